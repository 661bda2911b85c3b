package com.sonyericsson.video.widget;

import android.content.Context;
import android.preference.SwitchPreference;

/**
 * The switch preference the settings use on releases before Lollipop.
 */
public class CustomizedSwitchPreference extends SwitchPreference {

    public CustomizedSwitchPreference(Context context) {
        super(context);
    }
}
