// A plain stand-in for Google Play licensing (LVL): no licence server is asked and the check always
// refuses; nothing passes it.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
