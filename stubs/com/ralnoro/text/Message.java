/*
 * Stand-in for the maker's com.ralnoro.text.Message, which can't be had: formats a
 * resource bundle's pattern with java.text.MessageFormat.
 */
package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class Message {

    private Message() {
    }

    public static String format(ResourceBundle bundle, String key, Object... args) {
        return new MessageFormat(bundle.getString(key), bundle.getLocale()).format(args);
    }
}
