// Stand-in for the outside account-manager library (sign-in service client).
package com.draratro.snei.np.android.account.oauth;

public class MalformedApkException extends Exception {
}
