/*
 * Ties one switch to the stored control side. The switch is loaded from SwitchConfig before its
 * listener is set, and each toggle is committed at once, so nothing has to be saved on leaving.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.rennedor.config.SwitchConfig;
import com.wdp.careu.R;

/**
 * The settings: the side of the live view's controls.
 */
public class SetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        final SwitchConfig switchConfig = new SwitchConfig(this);
        Switch sw_turn_left_right = (Switch) findViewById(R.id.sw_turn_left_right);
        // This runs before the listener exists, so setting the initial state doesn't write it
        // back.
        sw_turn_left_right.setChecked(switchConfig.readTurnLeftRight());
        sw_turn_left_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchConfig.writeTurnLeftRight(isChecked);
            }
        });
    }
}
