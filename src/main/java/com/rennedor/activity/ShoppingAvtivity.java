/*
 * Shows the activity_shopping layout and nothing else; it keeps no state and handles no input.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.wdp.careu.R;

public class ShoppingAvtivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
    }
}
