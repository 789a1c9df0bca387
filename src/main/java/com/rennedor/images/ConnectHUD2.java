/*
 * A plain Dialog with no content set in this class.
 */
package com.rennedor.images;

import android.app.Dialog;
import android.content.Context;

public class ConnectHUD2 extends Dialog {

    public ConnectHUD2(Context context) {
        super(context);
    }
}
