// Stand-in for the vendor audio-effect library: the ClearAudio+ global switch, kept as a system
// setting (off unless set to 1).
package com.velnenor.audioeffect;

import android.content.Context;
import android.provider.Settings;

public class ClearAudioPlus {

    private final Context mContext;

    public ClearAudioPlus(Context context) {
        mContext = context;
    }

    public boolean isGlobalSetting() {
        return Settings.System.getInt(mContext.getContentResolver(), "clear_audio_plus", 0) == 1;
    }
}
