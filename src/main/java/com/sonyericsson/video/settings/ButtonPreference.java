package com.sonyericsson.video.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sonyericsson.video.R;

/**
 * A Preference for providing custom Button to do the logic.
 *
 */
public class ButtonPreference extends Preference implements View.OnClickListener {

    private Button mButton;
    private OnButtonPreferenceListener mListener;
    private String mText = null;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs The attributes of the XML tag that is inflating the
     *                preference.
     */
    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the text of the button.
     * Note: Pass in null or empty string to hide (or not show) the button.
     *
     * @param text Text to set
     */
    public void setButtonText(String text) {
        // Stored so onCreateView can apply it later, since this may be called before the button
        // view exists.
        mText = text;

        if (mText == null || mText.isEmpty()) {
            // Not use button
            if (null != mButton) {
                mButton.setVisibility(View.GONE);
            }
        } else {
            if (null != mButton) {
                mButton.setText(mText);
                mButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        mButton = (Button) view.findViewById(R.id.preference_auth_button);
        if (mButton != null) {
            mButton.setOnClickListener(this);
            // Kept unfocusable so the preference row, not the button, takes focus in the list.
            mButton.setFocusable(false);
            mButton.setClickable(true);

            // An empty or null text hides the button, the same rule setButtonText applies.
            if (mText != null && !mText.isEmpty()) {
                mButton.setText(mText);
            } else {
                mButton.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Compared before super.setEnabled runs, so isEnabled() still reports the old state here.
        // The button is touched only on a real change.
        if (isEnabled() != enabled) {
            if (null != mButton) {
                mButton.setEnabled(enabled);
            }
        }
        super.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // Passes this preference, so one listener can serve several ButtonPreferences.
            mListener.onButtonClick(this);
        }
    }

    /**
     * Set listener for ButtonPreference events
     *
     * @param listener Callbacks
     */
    public void setOnButtonPreferenceListener(OnButtonPreferenceListener listener) {
        mListener = listener;
    }

    /**
     * An interface that listens for the events fired by the
     * {@link ButtonPreference}.
     */
    public interface OnButtonPreferenceListener {

        /**
         * Will be called when the Button is clicked.
         * @param preference the ButtonPreference.
         */
        void onButtonClick(Preference preference);
    }
}
