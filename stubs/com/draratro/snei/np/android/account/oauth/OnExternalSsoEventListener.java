// Stand-in for the outside account-manager library (sign-in service client).
package com.draratro.snei.np.android.account.oauth;

import android.os.Bundle;

public interface OnExternalSsoEventListener {
    void onExternalSsoEvent(NpAccountManager.SsoEventType eventType, Bundle extras);
}
