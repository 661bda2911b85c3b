package com.sonyericsson.video.account;

/**
 * Access to the signed-in account. Results come back through the given callbacks.
 */
public interface IAccountAccessor {

    void init();

    void destroy();

    void getSigninType(OnGetSigninTypeCallback callback);

    void getSigninId(OnGetSigninIdCallback callback);

    void getDob(OnGetDobCallback callback);

    void addAccountListener(AccountListener listener);

    void removeAccountListener(AccountListener listener);
}
