/*
 * A fragment with two counters and a start button. The counters are static fields written from
 * outside, and onResume is the only place their text is refreshed, so a change made while the page
 * stays shown appears on the next resume. Back is never consumed, and each window focus change
 * re-reads the stored logo into the static logo field.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennedor.config.SwitchConfig;
import com.wdp.careu.R;

/**
 * The home page in MainInterfaceActivity: the device's battery level and minutes of use left, as
 * the live view stores them (-2 while unknown, shown as "--"), and the start control that opens
 * the live view.
 */
public class HomepageActivity extends Fragment implements FragmentBackHandler {
    /** The logo of the device identified last, as SwitchConfig stores it. */
    public static int logo = 0;
    public static int tvBattery = -2;
    public static int tvMin = -2;

    private TextView tv_battery;
    private TextView tv_min;

    public static HomepageActivity newInstance() {
        return new HomepageActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_homepage, container, false);
        tv_battery = (TextView) view.findViewById(R.id.tv_battery);
        tv_min = (TextView) view.findViewById(R.id.tv_min);
        view.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: tvBattery 80 gives "80%" as the battery string's argument, and tvBattery -2
        // gives "--".
        tv_battery.setText(getString(R.string.battery, tvBattery == -2 ? "--" : tvBattery + "%"));
        tv_min.setText(getString(R.string.minutes_left, tvMin == -2 ? "--" : String.valueOf(tvMin)));
    }

    /** The home page has nothing to close. */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gained or lost, because hasFocus isn't checked.
        logo = SwitchConfig.readBebird_logo(getActivity());
    }

    /** The binary digits of number, e.g. 5 gives "101". */
    public static String binaryToDecimal(int number) {
        return Integer.toBinaryString(number);
    }
}
