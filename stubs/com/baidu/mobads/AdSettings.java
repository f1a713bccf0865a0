// Stand-in for the Baidu ad SDK's AdSettings.
package com.baidu.mobads;

public class AdSettings {
    public static void setSupportHttps(boolean https) {
    }
}
