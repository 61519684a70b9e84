/*
 * Shows a retry screen when the device has no connection; the retry button only closes it, and the
 * screen closes at once if ConnectivityReceiver.connected is already true.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class Noconnection extends Activity {
    ImageView retrybtn;
    public static Activity currentActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noconnection);
        retrybtn=(ImageView) findViewById(R.id.retrybtn);
        currentActivity=this;
         retrybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checked only once, at creation.
        if (ConnectivityReceiver.connected){
            finish();
        }
    }

}
