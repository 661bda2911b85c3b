/*
 * Keeps a navigation drawer's account entry in step with two asynchronous sources: a loader that
 * reads the sign-in type and id from the account info URI, and an availability check started in
 * the constructor. Each result is stored in fields and reported through IListener.onChange, after
 * which the listener can call setUpView to redraw the row from that state. release destroys the
 * loader and drops the listener so no further change is reported.
 */
package com.sonyericsson.video.browser.adapter;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.vu.VUAvailableChecker;
import com.sonyericsson.video.vu.VUSupportLevel;

class AccountDrawerMenuItem {

    /**
     * Stays UNDEFINED until the loader delivers a row; isReady tests against it, and both view
     * methods treat it like a not-signed-in state.
     */
    private SigninInfo.Type mSigninType = SigninInfo.Type.UNDEFINED;
    private String mSigninId;
    private boolean mIsVUAvailable;

    private IListener mListener;

    private final Context mContext;
    private final LoaderManagerWrapper mLoaderManagerWrapper;
    /**
     * -1 means no loader was started; release only destroys a loader once initLoader has replaced
     * this value.
     */
    private int mLoaderId = -1;

    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries the account info URI with no projection, selection or sort order; only the
            // first row is read.
            return new SafeCursorLoader(mContext, BrowserUris.getAccountInfoUri(), null, null,
                    null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An empty or missing cursor leaves the previous sign-in state untouched and sends no
            // change, so isReady stays false until a real row arrives.
            if (data == null || data.getCount() <= 0 || !data.moveToFirst()) {
                return;
            }
            int code = data.getInt(data.getColumnIndex("signin_type"));
            mSigninType = SigninInfo.Type.fromCode(code);
            mSigninId = data.getString(data.getColumnIndex("signin_id"));
            // mListener is null after release, so late results still update the fields but notify
            // nobody.
            if (mListener != null) {
                mListener.onChange();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Do nothing.
        }
    };

    private final VUAvailableChecker.OnGetAvailableCallback mVUAvailableListener
            = new VUAvailableChecker.OnGetAvailableCallback() {
        @Override
        public void onGetAvailable(boolean available) {
            // Only the latest answer is kept; isAccountEnable combines it with the device support
            // level.
            mIsVUAvailable = available;
            if (mListener != null) {
                mListener.onChange();
            }
        }
    };

    AccountDrawerMenuItem(Context context, IListener listener,
            LoaderManagerWrapper loaderManager) {
        if (context == null || loaderManager == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mListener = listener;

        // The check is given the context argument directly, so starting it before mContext is
        // assigned does not depend on field order.
        VUAvailableChecker checker = new VUAvailableChecker(context);
        checker.checkAvailabilityAsync(UserSetting.getInstance(context), mVUAvailableListener);

        // mContext must be set before initLoader, because onCreateLoader reads it if the loader is
        // created during this call.
        mContext = context;
        mLoaderManagerWrapper = loaderManager;
        mLoaderId = mLoaderManagerWrapper.initLoader(null, mLoaderCallbacks);
    }

    void release() {
        if (mLoaderId != -1) {
            mLoaderManagerWrapper.destroyLoader(mLoaderId);
        }
        mListener = null;
    }

    boolean isAccountEnable() {
        return VUSupportLevel.isFullSupport(mContext) && mIsVUAvailable;
    }

    void setUpView(View convertView) {
        // INVISIBLE rather than GONE keeps the row's space in the drawer while the account feature
        // is unavailable.
        if (isAccountEnable()) {
            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.INVISIBLE);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.mv_sony_entertainment_network_txt);

        TextView summary = (TextView) convertView.findViewById(R.id.summary);
        updateSigninIdView(summary);

        View separator = convertView.findViewById(R.id.separator);
        separator.setVisibility(View.GONE);

        // The tag carries the intent for this row; a signed-in user gets a null intent, so the tag
        // holds no action.
        convertView.setTag(R.integer.tag_key_intent, getIntent());
    }

    /**
     * Guest, not-signed-in and undefined states show the welcome text, a user shows the sign-in
     * id, and any other type clears the text. The view is hidden whenever the resulting text is
     * empty, for example a USER row with a null or empty signin_id.
     */
    private void updateSigninIdView(TextView textView) {
        switch (mSigninType) {
            case AUTO_GUEST:
            case FORCE_GUEST:
            case NOT_SIGNIN:
            case GUEST:
            case UNDEFINED:
                textView.setText(R.string.mv_welcome_banner_sub_txt);
                break;

            case USER:
                textView.setText(mSigninId);
                break;

            default:
                textView.setText(null);
                break;
        }
        if (!TextUtils.isEmpty(textView.getText())) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    boolean isReady() {
        return mSigninType != SigninInfo.Type.UNDEFINED;
    }

    boolean isUserSignIn() {
        return (mSigninType == SigninInfo.Type.USER);
    }

    /**
     * FORCE_GUEST maps to the store client action, USER to no intent, and every other type,
     * including UNDEFINED before the first load, to the sign-in action.
     */
    private Intent getIntent() {
        Intent intent;
        switch (mSigninType) {
            case USER:
                intent = null;
                break;

            case FORCE_GUEST:
                intent = new Intent("com.sonyericsson.video.action.START_VU_STORE_CLIENT");
                break;

            case AUTO_GUEST:
            case NOT_SIGNIN:
            case GUEST:
            case UNDEFINED:
            default:
                intent = new Intent("com.sonyericsson.video.action.SIGNIN");
                break;
        }
        return intent;
    }

    interface IListener {
        void onChange();
    }
}
