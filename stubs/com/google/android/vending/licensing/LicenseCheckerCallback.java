// A plain stand-in for Google Play licensing (LVL): no licence server is asked and the check always
// refuses; nothing passes it.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    int ERROR_INVALID_PACKAGE_NAME = 1;
    int ERROR_NOT_MARKET_MANAGED = 3;

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
