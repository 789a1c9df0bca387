/*
 * An AlertDialog whose message, the battery_low string, is set when it is made; nothing else is
 * set here.
 */
package com.rennedor.images;

import android.app.AlertDialog;
import android.content.Context;

import com.wdp.careu.R;

/**
 * The dialog that says that the device's battery is low.
 */
public class ConnectHUD extends AlertDialog {

    public ConnectHUD(Context context) {
        super(context);
        setMessage(context.getString(R.string.battery_low));
    }
}
