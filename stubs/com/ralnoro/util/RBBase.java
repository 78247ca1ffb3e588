/*
 * Stand-in for the maker's com.ralnoro.util.RBBase, which can't be had: gives a subclass
 * the strings of the resource bundle <subclass's package>.<baseName>.
 */
package com.ralnoro.util;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class RBBase {

    private final String _bundleName;

    protected RBBase(String baseName) {
        _bundleName = getClass().getPackage().getName() + '.' + baseName;
    }

    protected String _getStringResource(String key) {
        return _getResources().getString(key);
    }

    protected String _getStringResource(String key, Locale locale) {
        return ResourceBundle.getBundle(_bundleName, locale, getClass().getClassLoader()).getString(key);
    }

    protected ResourceBundle _getResources() {
        return ResourceBundle.getBundle(_bundleName, Locale.getDefault(), getClass().getClassLoader());
    }
}
