// A plain stand-in for Google Play licensing (LVL): no licence server is asked and the check always
// refuses; nothing passes it.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
