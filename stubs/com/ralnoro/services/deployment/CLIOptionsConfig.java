/*
 * Stand-in for the maker's com.ralnoro.services.deployment.CLIOptionsConfig, which can't be
 * had: reads an option's value, such as a password, from the first line of standard input.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.ServiceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CLIOptionsConfig {

    private CLIOptionsConfig() {
    }

    /**
     * @param optionName the option whose value is read, e.g. "-databaseUserPassword"
     * @param prompt unused here; the value is read without a prompt
     * @param defaultValue returned when standard input is empty
     */
    public static String getOptionValueFromSystemIn(String optionName, String prompt, String defaultValue)
    throws ServiceException {
        try {
            final String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
            return (null == line) ? defaultValue : line;
        } catch (IOException e) {
            throw new ServiceException("Unable to read the value of option " + optionName + " from standard input.", e);
        }
    }
}
