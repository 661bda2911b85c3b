package com.sonyericsson.video.settings;

import android.content.Context;
import android.preference.Preference;
import android.view.View;

import com.sonyericsson.video.R;

/**
 * A subtitle setting row; its current value is drawn by onViewBound into the row's widget.
 */
abstract class SubtitleSettingsPreference extends Preference {

    SubtitleSettingsPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.subtitle_settings_preference_widget);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        onViewBound(view);
    }

    abstract void onViewBound(View view);

    /** Binds the row again. */
    void refresh() {
        notifyChanged();
    }
}
