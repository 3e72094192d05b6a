// A plain stand-in for Google Play licensing (LVL): no licence server is asked and the check always
// refuses; nothing passes it.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
