/*
 * Reports to the analytics tracker whether playback happens with a signed-in user or without one.
 * The constructor creates and initialises an account accessor for the activity. trackSenIdEvent
 * asks the accessor for the sign-in type and hands it a callback that sends the event. destroy
 * releases the accessor, so tracking calls must come before it, and it belongs in the activity's
 * teardown.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.account.AccountAccessorFactory;
import com.sonyericsson.video.account.IAccountAccessor;
import com.sonyericsson.video.account.OnGetSigninTypeCallback;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * SenIDEventTracker class.
 */
public final class SenIDEventTracker {
    private final Activity mActivity;
    private final IAccountAccessor mAccountAccessor;

    private static class SigninTypeCallback implements OnGetSigninTypeCallback {
        private final String mCategorySenId;
        private final String mPlayWithSenId;
        private final String mPlayWithoutSenId;

        /**
         * Resource strings are read once when the callback is built, and one callback is built for
         * each tracking request.
         */
        private SigninTypeCallback(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Null context is not allowed");
            }
            mCategorySenId = context.getString(R.string.category_sen_id);
            mPlayWithSenId = context.getString(R.string.play_with_sen_id);
            mPlayWithoutSenId = context.getString(R.string.play_without_sen_id);
        }

        @Override
        public void onGetSigninType(int apiLevel, int signinState) {
            SigninInfo.Type signinType = SigninInfo.Type.fromCode(signinState);
            String action;
            // Only the USER sign-in type counts as playing with an account; every other type that
            // fromCode yields maps to the "without" action.
            switch (signinType) {
                case USER:
                    action = mPlayWithSenId;
                    break;
                default:
                    action = mPlayWithoutSenId;
                    break;
            }
            trackEvent(mCategorySenId, action);
        }

        private void trackEvent(String category, String action) {
            // If the action string from resources is empty, the event is dropped rather than sent;
            // otherwise it goes out with an empty label and a value of 0.
            if (TextUtils.isEmpty(action)) {
                Logger.e("string is null");
                return;
            }
            EasyTrackerWrapper.getInstance().trackEvent(category, action, "", 0L);
        }
    }

    /**
     * Create SenIDEventTracker instance.
     * @param activity Activity
     */
    public SenIDEventTracker(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Null activity is not allowed");
        }
        mActivity = activity;
        mAccountAccessor = AccountAccessorFactory.create(mActivity);
        mAccountAccessor.init();
    }

    /**
     * Call in onDestroy().
     */
    public void destroy() {
        mAccountAccessor.destroy();
    }

    /**
     * Tracking SEN ID user state.
     */
    public void trackSenIdEvent() {
        // Nothing is returned here; the result arrives later through the callback, which then
        // sends the event.
        mAccountAccessor.getSigninType(new SigninTypeCallback(mActivity));
    }
}
