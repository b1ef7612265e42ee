/*
 * Maps a device brand string to a decode type code: 0 for entries under "sys", 1 under "ijk_hard"
 * and 2 under "ijk_soft". loadDecodeConfig fills a static map from JSON stored in plugin prefs.
 * getDecodeType looks a brand up in that map first and otherwise falls back to three built-in
 * brand tables. The two methods share only the static map, so getDecodeType sees stored values
 * only after a load has run; before that it can answer from the tables alone. -1 means no answer.
 */
package com.quatetec.plugin.config;

import android.text.TextUtils;
import android.util.Log;

import com.quatetec.plugin.net.NetHelper;
import com.quatetec.plugin.prefs.PluginPrefs;
import com.quatetec.plugin.utils.ContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取软硬解码配置类
 */
@Deprecated
public class DeviceDecodeConfig {

    /**
     * Filled by loadDecodeConfig and never cleared, so repeated loads add or overwrite keys but
     * never drop them.
     */
    private static final Map<String, Integer> decodeTypes = new HashMap<>();
    private static final String[] miBrands = new String[]{
        "MiBrand1@@@12345678",
        "MiBrand2@@@12345678",
    };

    private static final String[] hiSTBBrands = new String[]{
        "HiSTBAndroidV6@@@CM201-2-ZG"
    };

    private static final String[] huaweiBrands = new String[]{
        "HuaWeiBrand@@@12345678",
        "HuaWeiBrand2@@@12345678"
    };

    /**
     * 读取解码配置信息
     */
    public static void loadDecodeConfig() {
        try {
            // An empty stored string makes the JSONObject constructor throw; the catch below
            // swallows it and leaves the map as it was.
            String configStr = PluginPrefs.readString(ContextHolder.getContext(), "device_decode_config", "");
            JSONObject configObj = new JSONObject(configStr);
            JSONArray sysArr = configObj.optJSONArray("sys");
            JSONArray ijkHardArr = configObj.optJSONArray("ijk_hard");
            JSONArray ijkSoftArr = configObj.optJSONArray("ijk_soft");
            // The three arrays are read in the order sys, ijk_hard, ijk_soft, so a value listed in
            // more than one ends with the code of the last. For example, a value in both sys and
            // ijk_soft maps to 2.
            if (null != sysArr) {
                for (int i = 0; i < sysArr.length(); i++) {
                    JSONObject item = sysArr.optJSONObject(i);
                    String value = null == item ? null : item.optString("value");
                    if (!TextUtils.isEmpty(value)) {
                        decodeTypes.put(value, 0);
                    }
                }
            }
            if (null != ijkHardArr) {
                for (int i = 0; i < ijkHardArr.length(); i++) {
                    JSONObject item = ijkHardArr.optJSONObject(i);
                    String value = null == item ? null : item.optString("value");
                    if (!TextUtils.isEmpty(value)) {
                        decodeTypes.put(value, 1);
                    }
                }
            }
            if (null != ijkSoftArr) {
                for (int i = 0; i < ijkSoftArr.length(); i++) {
                    JSONObject item = ijkSoftArr.optJSONObject(i);
                    String value = null == item ? null : item.optString("value");
                    if (!TextUtils.isEmpty(value)) {
                        decodeTypes.put(value, 2);
                    }
                }
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Returns the stored code when the brand is a map key. Otherwise it returns the built-in table
     * code, if NetHelper.isExcluded is false for the brand and the brand equals a table entry
     * exactly. In every other case, including a null or empty brand, it returns -1.
     */
    public static int getDecodeType(String brand) {
        if (TextUtils.isEmpty(brand)) return -1;
        Integer decodeTypeObj = decodeTypes.get(brand);
        int localDecodeType = -1;
        // The tables are scanned in the same 0, 1, 2 order as the loader, each stopping at its
        // first equal entry; a brand found in several tables would keep the last code.
        if (!NetHelper.isExcluded(brand)) {
            if (null != miBrands) {
                for (String miBrand : miBrands) {
                    if (miBrand.equals(brand)) {
                        localDecodeType = 0;
                        break;
                    }

                }
            }
            if (null != hiSTBBrands) {
                for (String hiSTBBrand : hiSTBBrands) {
                    if (hiSTBBrand.equals(brand)) {
                        localDecodeType = 1;
                        break;
                    }
                }
            }
            if (null != huaweiBrands) {
                for (String huaweiBrand : huaweiBrands) {
                    if (huaweiBrand.equals(brand)) {
                        localDecodeType = 2;
                        break;
                    }
                }
            }

        }
        if (null != decodeTypeObj) {
            Log.d("DeviceDecodeConfig", "decodeType = " + decodeTypeObj);
            return decodeTypeObj;
        } else if (localDecodeType != -1) {
            Log.d("DeviceDecodeConfig", "localDecodeType = " + localDecodeType);
            return localDecodeType;
        }
        return -1;
    }
}
