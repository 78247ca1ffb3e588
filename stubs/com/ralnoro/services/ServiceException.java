/*
 * Stand-in for the maker's com.ralnoro.services.ServiceException, which can't be had.
 */
package com.ralnoro.services;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
