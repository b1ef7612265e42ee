/*
 * Downloads a JSON document listing blacklisted brand/model pairs and URL substrings, each grouped
 * under "sys", "ijk_hard" or "ijk_soft" and tagged with type 0, 1 or 2. loadRemoteConfig appends
 * the parsed entries to two static lists. isBlackDevice checks the running device against the
 * device list for one type, and matchSpecType returns the type of the first URL pattern a link
 * contains. Until a load succeeds both lists are empty, and the lookups answer false and -1.
 */
package com.quatetec.plugin.config;

import android.os.Build;
import android.text.TextUtils;

import com.quatetec.plugin.net.NetHelper;
import com.quatetec.plugin.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备配置
 */
public class RemoteDeviceConfig {

  /**
   * Both lists are appended to by loadRemoteConfig and never cleared; a second load appends
   * duplicates next to the first entries.
   */
  private static final List<DeviceRule> deviceRules = new ArrayList<>();
  private static final List<SpecUrlRule> specUrlRules = new ArrayList<>();

  /**
   * True only when Build.BRAND and Build.MODEL both equal a rule's brand and model exactly and
   * that rule carries the requested type.
   */
  public static boolean isBlackDevice(int type) {
    if (deviceRules.isEmpty()) return false;
    String brand = Build.BRAND;
    String model = Build.MODEL;
    for (DeviceRule item : deviceRules) {
      if (TextUtils.equals(brand, item.getBrand())
          && TextUtils.equals(model, item.getModel())
          && item.getType() == type) {
        return true;
      }
    }
    return false;
  }

  /**
   * Rules are checked in insertion order, sys before ijk_hard before ijk_soft, so the first
   * contained pattern decides. An empty pattern is contained in every URL.
   */
  public static int matchSpecType(String url) {
    if (TextUtils.isEmpty(url) || specUrlRules.isEmpty()) return -1;
    for (SpecUrlRule item : specUrlRules) {
      if (url.contains(item.getPattern())) return item.getType();
    }
    return -1;
  }

  /**
   * 解析黑名单设备
   */
  private static DeviceRule parseDeviceRule(String config, int type) {
    if (TextUtils.isEmpty(config)) return null;
    // split drops trailing empty parts, so "BrandA###" gives one part and is rejected, while
    // "###ModelB" gives an empty brand and is kept. A value with two separators yields more than
    // two parts and is also rejected.
    String[] keys = config.split("###");
    if (keys.length != 2) return null;
    DeviceRule deviceRule = new DeviceRule();
    deviceRule.setBrand(keys[0]);
    deviceRule.setModel(keys[1]);
    deviceRule.setType(type);
    return deviceRule;
  }

  public static void loadRemoteConfig() {
    try {
      String url = NetHelper.buildUrl("");
      String body = HttpHelper.get(url)
          .connectTimeout(5000)
          .readTimeout(5000)
          .prepare()
          .execute()
          .body();
      JSONObject bodyObj = new JSONObject(body);
      // getJSONObject throws when "black_devices" is absent, which ends the load before any rule
      // is added. A missing "spec_urls" likewise stops the load, but only after the device rules
      // are already stored.
      JSONObject blackdevices = bodyObj.getJSONObject("black_devices");
      JSONArray sysArr = blackdevices.optJSONArray("sys");
      JSONArray ijk_hardArr = blackdevices.optJSONArray("ijk_hard");
      JSONArray ijk_softArr = blackdevices.optJSONArray("ijk_soft");
      // 设备
      if (null != sysArr) {
        for (int i = 0; i < sysArr.length(); i++) {
          String source = sysArr.optString(i);
          DeviceRule item = parseDeviceRule(source, 0);
          if (null != item) {
            deviceRules.add(item);
          }
        }
      }
      if (null != ijk_hardArr) {
        for (int i = 0; i < ijk_hardArr.length(); i++) {
          String source = ijk_hardArr.optString(i);
          DeviceRule item = parseDeviceRule(source, 1);
          if (null != item) {
            deviceRules.add(item);
          }
        }
      }
      if (null != ijk_softArr) {
        for (int i = 0; i < ijk_softArr.length(); i++) {
          String source = ijk_softArr.optString(i);
          DeviceRule item = parseDeviceRule(source, 2);
          if (null != item) {
            deviceRules.add(item);
          }
        }
      }

      // 播放链接
      JSONObject spec_urls = bodyObj.getJSONObject("spec_urls");
      JSONArray sysUrlArr = spec_urls.optJSONArray("sys");
      JSONArray IjkHardUrlArr = spec_urls.optJSONArray("ijk_hard");
      JSONArray IjkSoftUrlArr = spec_urls.optJSONArray("ijk_soft");

      if (null != sysUrlArr) {
        for (int i = 0; i < sysUrlArr.length(); i++) {
          String pattern = sysUrlArr.optString(i);
          SpecUrlRule specUrlRule = new SpecUrlRule();
          specUrlRule.setPattern(pattern);
          specUrlRule.setType(0);
          specUrlRules.add(specUrlRule);
        }
      }
      if (null != IjkHardUrlArr) {
        for (int i = 0; i < IjkHardUrlArr.length(); i++) {
          String pattern = IjkHardUrlArr.optString(i);
          SpecUrlRule specUrlRule = new SpecUrlRule();
          specUrlRule.setPattern(pattern);
          specUrlRule.setType(1);
          specUrlRules.add(specUrlRule);
        }
      }
      if (null != IjkSoftUrlArr) {
        for (int i = 0; i < IjkSoftUrlArr.length(); i++) {
          String pattern = IjkSoftUrlArr.optString(i);
          SpecUrlRule specUrlRule = new SpecUrlRule();
          specUrlRule.setPattern(pattern);
          specUrlRule.setType(2);
          specUrlRules.add(specUrlRule);
        }
      }
    } catch (Throwable e) {
    }
  }
}
