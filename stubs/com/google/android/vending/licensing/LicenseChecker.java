// A plain stand-in for Google Play licensing (LVL): no licence server is asked and the check always
// refuses; nothing passes it.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /**
     * The key goes unchecked; LVL rejects a malformed one here.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * Always refuses: the callback gets dontAllow(Policy.NOT_LICENSED).
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
