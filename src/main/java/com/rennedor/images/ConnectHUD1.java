/*
 * A plain Dialog with no content set in this class.
 */
package com.rennedor.images;

import android.app.Dialog;
import android.content.Context;

public class ConnectHUD1 extends Dialog {

    public ConnectHUD1(Context context) {
        super(context);
    }
}
