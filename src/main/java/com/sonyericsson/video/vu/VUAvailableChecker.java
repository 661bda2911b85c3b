/*
 * Decides whether VU features may be used, answering either synchronously through a return value
 * or asynchronously through a callback posted on the checker's Handler. All three public checks go
 * through doCheck. It applies, in order, the global config and DRM gates, the user's network-usage
 * consent, a cached answer, and finally a package probe or an updater query. The cached fields are
 * shared by every check on one instance and are reset by clear().
 */
package com.sonyericsson.video.vu;

import android.content.Context;
import android.os.Handler;

import com.sonyericsson.video.common.ApplicationUpdater;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.UserSetting;

/**
 * 外部パッケージと{@link UserSetting}の両方をチェックし、VUのfunctionalityが使用可能かを確認するクラス。<br/>
 * <p>
 * <b>仕様:</b><br/>
 * - {@link Config#isEnableVuFunctionality()}がfalseの場合、全てのチェックメソッドでfalseを返します。<br/>
 * - {@link VUSupportLevel#isFullSupport(Context)}がtrueで、
 * {@link DeviceProperty#isMediaDrmMarinSupported()}がfalseの場合、全てのチェックメソッドでfalseを返します。
 */
public class VUAvailableChecker {

    /**
     * 非同期チェックに用いる結果返答用コールバック
     */
    public interface OnGetAvailableCallback {
        /**
         * チェック結果のコールバック
         * 
         * @param isAvailable 判定結果がtrueの場合、VUの機能が使用可能
         */
        void onGetAvailable(boolean isAvailable);
    }

    private final Context mContext;

    private final ApplicationUpdater mApplicationUpdater;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * checker. That thread must have one, and it runs every callback.
     */
    private Handler mCallbackHandler;

    /**
     * Set only when the package is found installed. It lets later checks skip the package lookup.
     */
    private boolean mIsAvailableChecked;

    private boolean mIsAvailable;

    /**
     * チェッカーを作成します。
     * 
     * @param context
     */
    public VUAvailableChecker(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("param is null");
        }
        mContext = context;
        mApplicationUpdater = new ApplicationUpdater(mContext);
        mCallbackHandler = new Handler();
    }

    /**
     * クラス内部の機能情報をクリアし、再度VU機能の判定を受け付けます。
     */
    public void clear() {
        mIsAvailableChecked = false;
        mIsAvailable = false;
    }

    /**
     * VUの機能が使用可能かを非同期にチェックします。
     * 
     * @param userSetting {@link UserSetting}
     * @param onGetAvailableCallback 結果を返すコールバック
     */
    public void checkAvailabilityAsync(UserSetting userSetting,
            OnGetAvailableCallback onGetAvailableCallback) {
        if (userSetting == null || onGetAvailableCallback == null) {
            throw new IllegalArgumentException("param is null");
        }

        doCheck(userSetting, onGetAvailableCallback);
    }

    /**
     * VUの機能が使用可能かを同期チェックします。
     * 
     * @param userSetting {@link UserSetting}
     * @return VUの機能が使用可能な場合はtrue
     */
    public boolean checkAvailability(UserSetting userSetting) {
        // Passing no callback makes doCheck skip the asynchronous updater query and use the
        // blocking one.
        return doCheck(userSetting, null);
    }

    /**
     * 機能が使用可能かを非同期にチェックします。
     * 
     * @param onGetAvailableCallback 結果を返すコールバック
     */
    public void checkCapabilityAsync(OnGetAvailableCallback onGetAvailableCallback) {
        if (onGetAvailableCallback == null) {
            throw new IllegalArgumentException("param is null");
        }
        // A null UserSetting skips the consent check, so only the device and installation
        // conditions count.
        doCheck(null, onGetAvailableCallback);
    }

    private boolean doCheck(UserSetting userSetting,
            final OnGetAvailableCallback onGetAvailableCallback) {
        boolean result = false;
        // && binds tighter than ||. The result is false when VU is disabled, or when full support
        // is claimed but the DRM is missing. In this branch the cache is neither read nor written.
        if (!Config.isEnableVuFunctionality() || VUSupportLevel.isFullSupport(mContext)
                && !DeviceProperty.isMediaDrmMarinSupported()) {
            notifyCallbackOnHandler(onGetAvailableCallback, false);
        } else {
            // Consent counts only once the setting is loaded. An unloaded setting is treated like
            // accepted and falls through.
            if (userSetting != null && userSetting.isLoaded()
                    && !userSetting.isNetworkUsageAccepted()) {
                notifyCallbackOnHandler(onGetAvailableCallback, false);
            } else if (mIsAvailableChecked) {
                // The cached answer is returned and, if a callback was given, also posted.
                notifyCallbackOnHandler(onGetAvailableCallback, mIsAvailable);
                result = mIsAvailable;
            } else {
                if (VUUtils.isVUClientInstalled(mContext)) {
                    // パッケージのインストールが確認できればavailableを即時true
                    mIsAvailableChecked = true;
                    mIsAvailable = true;
                    notifyCallbackOnHandler(onGetAvailableCallback, true);
                    result = true;
                } else {
                    // 非同期呼び出し
                    if (onGetAvailableCallback != null) {
                        // Asynchronous path: the return value stays false. The listener stores the
                        // update availability and posts it to the caller.
                        mApplicationUpdater.checkUpdate("com.draratro.snei.vu",
                                new ApplicationUpdater.Listener() {
                                    @Override
                                    public void onUpdateAvailability(boolean isVuUpdateAvailable) {
                                        mIsAvailable = isVuUpdateAvailable;
                                        notifyCallbackOnHandler(onGetAvailableCallback,
                                                mIsAvailable);
                                    }
                                });
                    } else if (mApplicationUpdater.checkUpdateAndGetId("com.draratro.snei.vu")
                            != null) {
                        // 同期呼び出しの場合、更新のIDが取得できればavailableを即時true
                        mIsAvailable = true;
                        // A null id leaves result false. Neither updater path sets
                        // mIsAvailableChecked, so the next check queries the updater again.
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    private void notifyCallbackOnHandler(final OnGetAvailableCallback onGetAvailableCallback,
            final boolean isAvailable) {
        // Synchronous checks pass a null callback, so nothing is posted for them.
        if (onGetAvailableCallback != null) {
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    onGetAvailableCallback.onGetAvailable(isAvailable);
                }
            });
        }
    }
}
