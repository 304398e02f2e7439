package com.syrerio.dsm.adminapi.util;

/**
 * The API's settings, read from the Java system properties
 * (for example -Dtcp.timeout=5000).
 */
public class Options {

    private Options() {
    }

    /**
     * Gets a setting.
     *
     * @param name the name of the setting
     * @return its value, or null when it is not set
     */
    public static String getOption(String name) {
        return System.getProperty(name);
    }
}
