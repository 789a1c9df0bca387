/*
 * A plain Dialog with no content set in this class.
 */
package com.rennedor.images;

import android.app.Dialog;
import android.content.Context;

public class ZProgressHUD extends Dialog {

    public ZProgressHUD(Context context) {
        super(context);
    }
}
