/*
 * Holds the outcome of one URL config request: an int status code and the parsed UrlConfig, both
 * set through setters.
 */
package com.quatetec.plugin.config;

public class ConfigResult {
    private int code;
    private UrlConfig config;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public UrlConfig getConfig() {
        return config;
    }

    public void setConfig(UrlConfig config) {
        this.config = config;
    }
}
