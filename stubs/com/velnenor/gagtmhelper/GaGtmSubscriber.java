// Stand-in for the vendor analytics helper library: re-applies the device's analytics setting
// whenever it changes while subscribed.
package com.velnenor.gagtmhelper;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class GaGtmSubscriber {

    private final Context mContext;
    private final ContentObserver mObserver;

    public GaGtmSubscriber(Context context) {
        mContext = context;
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                GaGtmSystemSetting.readAndSetSomcGa(mContext);
            }
        };
    }

    public void subscribeGaSettingChanges() {
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(GaGtmSystemSetting.SETTING), false, mObserver);
    }

    public void unsubscribeGaSettingChanges() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }
}
