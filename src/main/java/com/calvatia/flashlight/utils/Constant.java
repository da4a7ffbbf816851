/*
 * Holds string keys shared by the app's screens and stored settings. SIGNAL is the key the signal
 * screen passes to Preference.getIntro and Preference.saveIntro to record whether its intro has
 * been shown.
 */
package com.calvatia.flashlight.utils;

public class Constant {
    public static final String FLASHLIGHT ="flashlight" ;
    public static final String BRIGHTNESS ="brightness" ;
    public static final String CURRENT_BRIGHTNESS ="current_brightness";
    public static final String POLICE ="police" ;
    public static final String SIGNAL ="signal" ;
    public static final String COLOR ="color" ;
    public static final String SHORTCUT ="shortcut" ;
    public static final String IS_SHORTCUT = "IS_SHORTCUT";
    public static final String IS_RATE ="IS_RATE" ;
    public static final String SHARED_PREFS = "ConnectPreferences";
    public static final String INCOMMING_PHONE = "incomming_phone";
    public static final String INCOMMING_SMS = "incomming_sms";
    public static final String ONCREATE = "oncreate";
}
