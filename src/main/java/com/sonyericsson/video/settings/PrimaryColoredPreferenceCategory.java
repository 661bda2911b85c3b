/*
 * A preference category that, after the standard binding, recolors its title view with the app's
 * primary color resource each time the row is bound.
 */
package com.sonyericsson.video.settings;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.video.R;

/**
 * A preference category whose title is drawn in the primary color.
 */
public class PrimaryColoredPreferenceCategory extends PreferenceCategory {

    public PrimaryColoredPreferenceCategory(Context context) {
        super(context);
    }

    public PrimaryColoredPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        // If the bound layout has no view with the framework title id, the title keeps its
        // standard color.
        if (title != null) {
            title.setTextColor(getContext().getColor(R.color.material_primary));
        }
    }
}
