package com.pelmedex.common;

import android.content.Context;

/**
 * Stops the app when it runs under a package that is not this maker's.
 */
public class ARHelper {
    public static void checkPackageValidaty(Context context) {
        if (!context.getPackageName().startsWith("com.pelmedex.")) {
            throw new SecurityException("Invalid package " + context.getPackageName());
        }
    }
}
