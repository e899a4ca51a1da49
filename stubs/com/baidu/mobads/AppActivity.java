package com.baidu.mobads;

/**
 * Stand-in for the Baidu ad SDK (an ad service): the colour theme of its landing pages.
 */
public class AppActivity {

    static ActionBarColorTheme theme;

    public static void setActionBarColorTheme(ActionBarColorTheme colorTheme) {
        theme = colorTheme;
    }

    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }
}
