/*
 * Stand-in for the maker's com.ralnoro.util.SasPasswordEncodingException, which can't be
 * had: an encoded password could not be decoded.
 */
package com.ralnoro.util;

public class SasPasswordEncodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public SasPasswordEncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
