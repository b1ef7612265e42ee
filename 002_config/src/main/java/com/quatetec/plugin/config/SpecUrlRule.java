package com.quatetec.plugin.config;

/**
 * A play URL pattern and the decoder type (0 sys, 1 ijk hard, 2 ijk soft) it calls for.
 */
public class SpecUrlRule {
    private String pattern;
    private int type;

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
