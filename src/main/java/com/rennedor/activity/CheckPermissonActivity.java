/*
 * Asks for the external-storage write permission at creation, and only when it isn't granted yet.
 * The request uses request code 1, and the activity carries on without waiting for the answer.
 */
package com.rennedor.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Asks for the storage permission that saving photos and videos needs, where it isn't granted.
 */
public class CheckPermissonActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity.checkSelfPermission and requestPermissions exist from API 23 on.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
