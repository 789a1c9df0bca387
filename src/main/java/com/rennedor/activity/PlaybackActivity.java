/*
 * Reads the file names in mediaDir once in onCreate, sorts them and shows them in a plain list.
 * The list isn't refreshed while the activity stays open.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rennedor.nativelibs.StreamSelf;
import com.wdp.careu.R;

import java.util.Arrays;
import java.util.Collections;

/**
 * Lists the photos and videos that StreamSelf saved, newest first.
 */
public class PlaybackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        String[] names = StreamSelf.mediaDir(this).list();
        // File.list() gives null when the path isn't a readable folder; the empty array then lets
        // the empty view show.
        if (names == null) {
            names = new String[0];
        }
        // The names are the times the files were made, so the reverse order is newest first.
        Arrays.sort(names, Collections.reverseOrder());
        ListView lv_media = (ListView) findViewById(R.id.lv_media);
        lv_media.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        // The ListView shows tv_empty in its place whenever the adapter has no names.
        lv_media.setEmptyView(findViewById(R.id.tv_empty));
    }
}
