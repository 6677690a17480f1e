package com.norlavik.utils;

/**
 * The ad settings the server sends at launch, log-in and registration, held while the app runs.
 * key1 to key4 are JSON arrays of ad unit ids: key1 and key2 for ad type "0" (banner, full
 * screen), key3 and key4 for ad type "1".
 */
public class Preferences {
    private static String key1, key2, key3, key4;
    private static int minSecond, maxSecond;

    public static String getKey1() {
        return key1;
    }

    public static void setKey1(String key) {
        key1 = key;
    }

    public static String getKey2() {
        return key2;
    }

    public static void setKey2(String key) {
        key2 = key;
    }

    public static String getKey3() {
        return key3;
    }

    public static void setKey3(String key) {
        key3 = key;
    }

    public static String getKey4() {
        return key4;
    }

    public static void setKey4(String key) {
        key4 = key;
    }

    public static void setMinSecond(int second) {
        minSecond = second;
    }

    public static void setMaxSecond(int second) {
        maxSecond = second;
    }
}
