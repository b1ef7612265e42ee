package com.norrovex.base.entity;

/**
 * A region of the location list: a province (parent "CN") or a city under its province.
 */
public class ProRegionEntity {
    private String code;
    private String name;
    private String parentCode;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParentCode() {
        return parentCode;
    }
}
