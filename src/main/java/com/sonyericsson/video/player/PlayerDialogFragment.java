package com.sonyericsson.video.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.CheckBox;

import com.sonyericsson.video.R;

/**
 * The video player dialog fragment.
 */
public final class PlayerDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "PlayerDialogFragment";

    private final DialogInterface.OnClickListener mPosiListener;
    private final DialogInterface.OnClickListener mNegaListener;
    private final DialogInterface.OnCancelListener mCancelListener;
    private final String mTitle;
    private final String mMessage;
    private final CheckBox mCheckBox;
    private final Drawable mIcon;
    private final boolean mCanceledOnTouchOutside;

    /**
     * Default constructor
     */
    public PlayerDialogFragment() {
        // The framework recreates fragments through this constructor. A restored dialog therefore
        // has no title, message, checkbox, icon, buttons or cancel listener.
        super();
        mPosiListener = null;
        mNegaListener = null;
        mCancelListener = null;
        mTitle = null;
        mMessage = null;
        mCheckBox = null;
        mIcon = null;
        // true matches the builder's default, so both constructors behave the same on outside
        // touches.
        mCanceledOnTouchOutside = true; /*default*/
    }

    /**
     * Constructor which takes a builder object.
     *
     * @param builder Builder object to construct
     */
    public PlayerDialogFragment(Builder builder) {
        super();
        mPosiListener = builder.mPosiListener;
        mNegaListener = builder.mNegaListener;
        mCancelListener = builder.mCancelListener;
        mTitle = builder.mTitle;
        mMessage = builder.mMessage;
        mCheckBox = builder.mCheckBox;
        mIcon = builder.mIcon;
        mCanceledOnTouchOutside = builder.mCanceledOnTouchOutside;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (null != mTitle) {
            builder.setTitle(mTitle);
        }
        if (null != mIcon) {
            builder.setIcon(mIcon);
        }
        if (null != mMessage) {
            builder.setMessage(mMessage);
        }
        if (null != mCheckBox) {
            // The checkbox replaces the dialog's content view. isChecked() reads this same
            // instance, so it reflects the user's current choice.
            builder.setView(mCheckBox);
        }
        // A button appears only if its listener was set; with neither set, the dialog has no
        // buttons and can only be cancelled.
        if (null != mPosiListener) {
            builder.setPositiveButton(R.string.gui_ok_txt, mPosiListener);
        }
        if (null != mNegaListener) {
            builder.setNegativeButton(R.string.gui_cancel_txt, mNegaListener);
        }

        AlertDialog dialog = builder.create();
        // Only the false case is applied; otherwise the AlertDialog keeps its own default.
        if (!mCanceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only on cancellation (back key or outside touch, if allowed), not when a button is
        // clicked.
        if (null != mCancelListener) {
            mCancelListener.onCancel(dialog);
        }
    }

    /**
     * returns checkBox status.
     *
     * @return boolean value.
     */
    public boolean isChecked() {
        // Returns false when the dialog has no checkbox, such as after a restore through the
        // no-arg constructor.
        boolean result = false;
        if (null != mCheckBox) {
            result = mCheckBox.isChecked();
        }
        return result;
    }


    /**
     * Builder for PlayerDialogFragment.
     */
    public static class Builder {
        private DialogInterface.OnClickListener mPosiListener;
        private DialogInterface.OnClickListener mNegaListener;
        private DialogInterface.OnCancelListener mCancelListener;
        private String mTitle;
        private String mMessage;
        private CheckBox mCheckBox;
        private Drawable mIcon;
        private boolean mCanceledOnTouchOutside = true;

        /**
         * Constructor
         */
        public Builder() {
            // Do nothing
        }

        /**
         * Set the PosiListener of Dialog.
         *
         * @param posiListener called when the button is clicked.
         *
         * @return builder itself.
         */
        public Builder setPosiListener(DialogInterface.OnClickListener posiListener) {
            // The listener setters reject null with IllegalArgumentException. Title, message,
            // checkbox and icon accept null, which leaves that part out of the dialog.
            if (null != posiListener) {
                mPosiListener = posiListener;
            } else {
                throw new IllegalArgumentException("No values can be null.");
            }
            return this;
        }

        /**
         * Set the NegaListener of Dialog.
         *
         * @param negaListener called when the button is clicked.
         *
         * @return builder itself.
         */
        public Builder setNegaListener(DialogInterface.OnClickListener negaListener) {
            if (null != negaListener) {
                mNegaListener = negaListener;
            } else {
                throw new IllegalArgumentException("No values can be null.");
            }
            return this;
        }

        /**
         * Set the cancel listener of Dialog.
         *
         * @param cancelListener The DialogInterface.OnCancelListener
         *
         * @return builder itself.
         */
        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            if (null != cancelListener) {
                mCancelListener = cancelListener;
            } else {
                throw new IllegalArgumentException("No values can be null.");
            }
            return this;
        }

        /**
         * Set the title of Dialog.
         *
         * @param title The title of Dialog.
         *
         * @return builder itself.
         */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Set the message of Dialog.
         *
         * @param message The message of Dialog.
         *
         * @return builder itself.
         */
        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Set the checkbox shown in the dialog.
         *
         * @param checkBox CheckBox object
         *
         * @return builder itself.
         */
        public Builder setCheckBox(CheckBox checkBox) {
            mCheckBox = checkBox;
            return this;
        }

        /**
         * Set Drawable of Dialog Icon.
         *
         * @param drawable The icon of Dialog.
         *
         * @return builder itself.
         */
        public Builder setIcon(Drawable drawable) {
            mIcon = drawable;
            return this;
        }

        /**
         * Set whether the dialog is canceled when touched outside.
         *
         * @param setting true means the dialog is canceled on touch outside.
         *
         * @return builder itself.
         */
        public Builder setCanceledOnTouchOutside(boolean setting) {
            mCanceledOnTouchOutside = setting;
            return this;
        }

        /**
         * Returns a PlayerDialogFragment with the arguments supplied to this builder.
         *
         * @return  PlayerDialogFragment
         */
        public PlayerDialogFragment build() {
            // Each call returns a new fragment. All fragments built from one builder share the
            // same listener, checkbox and icon references.
            return new PlayerDialogFragment(this);
        }
    }
}
