/*
 * Plain holder for one device rule: brand and model strings matched against the running device,
 * and an int type tagging its source list.
 */
package com.quatetec.plugin.config;

public class DeviceRule {
  private String brand;
  private String model;
  private int type;

  public String getBrand() {
    return brand;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public String getModel() {
    return model;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
}
