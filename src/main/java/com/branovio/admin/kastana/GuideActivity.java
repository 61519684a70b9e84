/*
 * Inflates the guide layout and does nothing else; there is no state and no handler.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.os.Bundle;

public class GuideActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }


}
