/*
 * Shows the shop screen, where a back image finishes this activity and a cards category image
 * opens CardsShopActivity on top of it. Leaving the card shop therefore returns here, and leaving
 * this screen returns to whatever started it.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ShopActivity extends Activity {
    ImageView backbtn, cardsshopbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        backbtn = (ImageView) findViewById(R.id.shopbackbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cardsshopbtn = (ImageView) findViewById(R.id.cardscategorybtn);
        cardsshopbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shop is not finished, so it stays on the back stack beneath the card shop.
                Intent in = new Intent(ShopActivity.this, CardsShopActivity.class);
                startActivity(in);
            }
        });
    }
}
