/*
 * Gathers string constants shared across the widget code: a log tag, bitmap names, intent action
 * strings and a placeholder value.
 */
package com.belmerex.src.properties;

public class Property {

    /**
     * This is the log tag.
     */
    public static final String LOGTITLE = "FATAL_ERROR_AZIM";

    public static final String BMP_NEW_CLOCK_BG = "BMP_NEW_CLOCK_BG";
    public static final String BMP_NEW_CLOCK_MINUTE_ARROW = "BMP_NEW_CLOCK_MINUTE_ARROW";
    /**
     * Unlike the symbolic names before them, the values from here to the charge arrow are PNG file
     * names.
     */
    public static final String BMP_NEW_CLOCK_ARROW_CENTER = "new_adoq_arr_center.png";
    public static final String BMP_NEW_CLOCK_HOUR_ARROW = "new_adoq_arr_hour.png";
    public static final String BMP_NEW_CLOCK_DAY_HOUR_ARROW = "new_adoq_arr_day_hour_arr.png";
    public static final String BMP_NEW_CLOCK_CHARGE_CENTER = "new_adoq_charge_center.png";
    public static final String BMP_NEW_CLOCK_CHARGE_ARROW = "new_adoq_charge_center_arr.png";
    public static final String BMP_WATCH_WIFI_OFF = "BMP_WATCH_WIFI_OFF";
    public static final String BMP_WATCH_WIFI_ON = "BMP_WATCH_WIFI_ON";
    /**
     * Six numbered battery images; Graph.drawBattery likewise has positions for counts 1 through 6
     * only.
     */
    public static final String BMP_BAT_1 = "BMP_BAT_1";
    public static final String BMP_BAT_2 = "BMP_BAT_2";
    public static final String BMP_BAT_3 = "BMP_BAT_3";
    public static final String BMP_BAT_4 = "BMP_BAT_4";
    public static final String BMP_BAT_5 = "BMP_BAT_5";
    public static final String BMP_BAT_6 = "BMP_BAT_6";

    /**
     * The value is three dashes, not an empty string, so isEmpty() checks do not match it.
     */
    public static final String EMPTY_STRING = "---";

    /**
     * Most actions carry the com.belmerex prefix so they do not collide with other apps' actions.
     */
    public static final String INTENT_TOGGLE_FLY = "com.belmerex.INTENT_TOGGLE_FLY";
    public static final String INTENT_TOGGLE_GPS = "com.belmerex.INTENT_TOGGLE_GPS";
    public static final String INTENT_TOGGLE_SCREEN_ROTATION = "com.belmerex.INTENT_TOGGLE_SCREEN_ROTATION";
    public static final String INTENT_TOGGLE_BLUE_TOOTH = "com.belmerex.INTENT_TOGGLE_BLUE_TOOTH";
    public static final String INTENT_TOGGLE_ON = "com.belmerex.INTENT_TOGGLE_ON";
    public static final String INTENT_TOGGLE_OFF = "com.belmerex.INTENT_TOGGLE_OFF";
    public static final String INTENT_TOGGLE_RAM = "com.belmerex.INTENT_TOGGLE_RAM";
    public static final String INTENT_TOGGLE_HOLD = "com.belmerex.INTENT_TOGGLE_HOLD";
    /**
     * No package prefix here, unlike the neighbouring toggle actions.
     */
    public static final String INTENT_RAM_PAGE = "INTENT_RAM_PAGE";
    public static final String INTENT_TOGGLE_WIFI = "com.belmerex.INTENT_TOGGLE_WIFI";

    /**
     * The constant's name and its POPUPCALL value differ, so search for both when tracing the
     * popup.
     */
    public static final String INTENT_WIDGET_POPUP = "com.belmerex.POPUPCALL";

    public static final String INTENT_DO_SWITCH_WIFI_OFF = "INTENT_DO_SWITCH_WIFI_OFF";

    public static final String EVENT_WIDGET_UPDATE = "com.belmerex.UPDATE";
    public static final String EVENT_WIDGET_ACTION = "com.belmerex.WIDGET_ACTION";

    /**
     * A bare two-letter value, not an action string like those above.
     */
    public static final String INTENT_WIDGET_DO = "do";

}
