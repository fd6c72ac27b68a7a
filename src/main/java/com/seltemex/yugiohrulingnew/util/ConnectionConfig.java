/*
 * Supplies one fixed browser-style user agent string, the same constant for every caller.
 */
package com.seltemex.yugiohrulingnew.util;

/**
 * Settings shared by every request to the card wiki.
 */
public class ConnectionConfig {

    private static final String USER_AGENT =
            "Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0 Mobile Safari/537.36";

    public static String getUserAgent() {
        return USER_AGENT;
    }
}
