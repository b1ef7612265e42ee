package app.util;

import android.content.Context;
import android.text.TextUtils;

import api.live.Channel;

import app.AppConstants;
import app.channel.ChannelManager;
import app.live.ui.ServerClock;
import app.config.AppConfig;

import com.audiovisual.live.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrovex.base.entity.ProRegionEntity;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The province list of the local channels and the chosen province. Area codes follow the
 * national division codes, so a code's first two digits name its province. The chosen province
 * goes first in the list; the region group shows its local channels.
 */
public class RegionHelper {
    public static List<ProRegionEntity> regions = new ArrayList<>();
    public static String regionCode = "";
    /** Set when the user picks a province. */
    public static boolean regionSelected;
    /** Set by refresh; the channel panels reload their groups and clear it. */
    public static boolean needRefresh;
    private static List<ProRegionEntity> table;

    public static String provinceOf(String area) {
        if (area == null || area.length() < 2) {
            return "";
        }
        return area.substring(0, 2) + "0000";
    }

    /**
     * For a comma-separated list of area codes: their provinces' codes and the codes of every
     * local channel in those provinces.
     */
    public static List<String> getAreaCodes(String areas) {
        List<String> codes = new ArrayList<>();
        if (TextUtils.isEmpty(areas)) {
            return codes;
        }
        List<String> provinces = new ArrayList<>();
        for (String area : areas.split(",")) {
            String province = provinceOf(area.trim());
            if (!TextUtils.isEmpty(province) && !codes.contains(province)) {
                provinces.add(province);
                codes.add(province);
            }
        }
        for (Channel.PinDao pin : ChannelManager.getInstance().areaPins) {
            if (provinces.contains(provinceOf(pin.getArea())) && !codes.contains(pin.getArea())) {
                codes.add(pin.getArea());
            }
        }
        return codes;
    }

    public static List<String> getAreaCodes(ProRegionEntity region) {
        return region == null ? new ArrayList<String>() : getAreaCodes(region.getCode());
    }

    /**
     * The index of the area's province in the list, 0 when it is not listed.
     */
    public static int indexOf(String area) {
        String province = provinceOf(area);
        for (int i = 0; i < regions.size(); i++) {
            if (TextUtils.equals(regions.get(i).getCode(), province)) {
                return i;
            }
        }
        return 0;
    }

    public static ProRegionEntity getRegion(int index) {
        return index >= 0 && index < regions.size() ? regions.get(index) : null;
    }

    public static String getRegionName() {
        ProRegionEntity region = regions.isEmpty() ? null : regions.get(0);
        return region == null || !TextUtils.equals(region.getCode(), regionCode) ? "地方频道" : region.getName();
    }

    private static List<ProRegionEntity> loadTable(Context context) {
        if (table == null) {
            try (InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.regions), "UTF-8")) {
                table = new Gson().fromJson(reader, new TypeToken<List<ProRegionEntity>>() { }.getType());
            } catch (Exception e) {
                table = new ArrayList<>();
            }
        }
        return table;
    }

    /**
     * Lists the provinces that have local channels, the chosen one first (the saved choice, else
     * the first listed), and stores its area codes for the region group.
     */
    public static void refresh() {
        List<String> provinces = new ArrayList<>();
        for (Channel.PinDao pin : ChannelManager.getInstance().areaPins) {
            provinces.add(provinceOf(pin.getArea()));
        }
        List<ProRegionEntity> list = new ArrayList<>();
        for (ProRegionEntity region : loadTable(AppConstants.context)) {
            if (provinces.contains(region.getCode())) {
                list.add(region);
            }
        }
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = AppConfig.getInstance().getProvincesCode();
        }
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getCode(), regionCode)) {
                index = i;
            }
        }
        if (index > 0) {
            list.add(0, list.remove(index));
        } else if (index < 0) {
            regionCode = list.isEmpty() ? "" : list.get(0).getCode();
        }
        regions = list;
        ServerClock.getInstance().putString("lc_rg_Ids", new Gson().toJson(getAreaCodes(regionCode)));
        ChannelManager.getInstance().refreshRegionPins();
        needRefresh = true;
    }
}
