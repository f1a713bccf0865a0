// Stand-in for the Baidu ad SDK's AppActivity.
package com.baidu.mobads;

public class AppActivity {
    public enum ActionBarColorTheme { ACTION_BAR_WHITE_THEME }

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
    }
}
