/*
 * Builds the item list for each player menu page from current state: stream sources from
 * PluginManager, decoder modes, channel groups from ChannelManager, toggles and display or update
 * settings from ServerClock, and regions from RegionHelper. Each builder is static, reads state
 * when it is called and returns a new list whose checked flags mirror the current setting, so a
 * page must be rebuilt to show later changes. Every builder except buildRegionMenu returns a
 * non-empty list; that one returns null when there are no regions.
 */
package app.menu;

import android.text.TextUtils;

import api.live.Channel;

import app.AppConstants;
import app.channel.ChannelManager;
import app.menu.model.MenuItem;
import app.menu.model.MenuItemType;
import app.live.ui.ServerClock;
import app.util.RegionHelper;

import com.norrovex.base.entity.ProRegionEntity;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;
import com.quatetec.tvsdk.plugin.DecoderMode;
import com.quatetec.tvsdk.plugin.PluginManager;

import base.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuFactory {

    /**
     * Returns a single unchecked entry tagged with the about-us detail id and TYPE_aboutus.
     */
    public static List<MenuItem> buildUploadLogMenu() {
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem("上传日志", false, MainContentDetailData.Type_Detail_Aboutus, MenuItemType.TYPE_aboutus,""));
        return menuItems;
    }

    /**
     * Turns the plugin's parallel per-stream lists into source rows grouped by dLevel in the order
     * 3, 2, 1, and keeps the original stream order within each group. Each list is indexed by
     * stream position and may be missing or shorter than ids. Missing entries fall back to
     * defaults: name 源N, level 1, dLevel 1 and no speed flag.
     */
    public static List<MenuItem> buildStreamMenu() {
        List<MenuItem> streamItems = new ArrayList<>();
        try {
            Map<String, List<String>> streams = PluginManager.getCurrentStreams();
            int currentStream = PluginManager.getCurrentStreamIndex();
            if (streams != null && !streams.isEmpty()) {
                List<String> names = null;
                // Display names come from "definitions" when it is present and non-empty, and
                // otherwise from "title".
                if (streams.containsKey("definitions")) names = streams.get("definitions");
                if (names == null || names.isEmpty()) names = streams.get("title");
                List<String> levels = streams.get("levels");
                List<String> ids = streams.get("ids");
                List<String> dLevels = streams.get("dLevel");
                List<String> speeds = streams.get("speed");

                // The loop makes three passes over the streams, one per category. A stream is
                // emitted only in the pass that matches its dLevel, so a stream whose dLevel is
                // outside 3, 2 and 1 never appears.
                String[] categoryOrder = new String[]{"3", "2", "1"};
                if (ids != null && !ids.isEmpty()) {
                    int total = ids.size();
                    int blockSize = total;
                    // Example: two ids with dLevel [1, 3] give 6 iterations. The first pass
                    // (category 3) emits index 1, the second emits nothing, and the third
                    // (category 1) emits index 0, so the result is index 1 followed by index 0.
                    int totalListSize = blockSize * 3;
                    for (int currentIndex = 0; currentIndex < totalListSize; currentIndex++) {
                        int indexToUse = currentIndex % blockSize;
                        String dLevel = "1";
                        if (dLevels != null && !dLevels.isEmpty() && indexToUse < dLevels.size())
                            dLevel = dLevels.get(indexToUse);

                        // (currentIndex - indexToUse) / blockSize is the pass number 0, 1 or 2,
                        // which picks this pass's category.
                        String category = categoryOrder[(currentIndex - indexToUse) / blockSize];

                        if (TextUtils.equals(category, dLevel)) {
                            String name = "源" + (indexToUse + 1);
                            if (names != null && !names.isEmpty() && indexToUse < names.size())
                                name = names.get(indexToUse);

                            String id = ids.get(indexToUse);
                            String level = "1";
                            if (levels != null && !levels.isEmpty() && indexToUse < levels.size())
                                level = levels.get(indexToUse);


                            int levelValue = 1;
                            boolean hasVipSpeed = false;
                            if(speeds !=null) {
                                // The speed flag is set only when the speed entry equals the
                                // string "1".
                                if (speeds.size() > indexToUse)
                                    hasVipSpeed = TextUtils.equals(speeds.get(indexToUse), "1");
                            }

                            // Non-numeric level or dLevel text leaves the value at 1.
                            try {
                                levelValue = Integer.parseInt(level);
                            } catch (Exception ignored) {
                            }

                            int dlevelValue = 1;
                            try {
                                dlevelValue = Integer.parseInt(dLevel);
                            } catch (Exception ignored) {
                            }


                            // The checked flag compares the plugin's current index with the
                            // stream's original index, not with its position in this reordered
                            // list, and that original index is what the item stores.
                            MenuItem item = new MenuItem(name, id, currentStream == indexToUse, indexToUse,levelValue,dlevelValue,hasVipSpeed);
                            streamItems.add(item);

                        }
                    }
                }
            }

        } catch (Throwable ignored) {
        }
        // The list is still empty here when there are no ids, when no stream matched any category,
        // or when an error was swallowed above. In each case a single checked 源1 row with an empty
        // id keeps the menu non-empty.
        if (streamItems.isEmpty()) {
            streamItems.add(new MenuItem("源1", "", true, 0, 1, 1, false));
        }
        return streamItems;
    }

    /**
     * Builds three fixed rows and checks the one equal to PluginManager's default decoder type.
     */
    public static List<MenuItem> buildDecoderMenu() {
        List<MenuItem> decoderItems = new ArrayList<>();
        DecoderMode currentDecoder = PluginManager.getDefaultDecoderType();
        decoderItems.add(new MenuItem("系统解码", currentDecoder.equals(DecoderMode.DECODER_SYSTEM), DecoderMode.DECODER_SYSTEM, MenuItemType.TYPE_decode));// 系统解码
        decoderItems.add(new MenuItem("IJK硬解", currentDecoder.equals(DecoderMode.DECODER_HARDWARE), DecoderMode.DECODER_HARDWARE, MenuItemType.TYPE_decode));
        decoderItems.add(new MenuItem("IJK软解", currentDecoder.equals(DecoderMode.DECODER_SOFTWARE), DecoderMode.DECODER_SOFTWARE, MenuItemType.TYPE_decode));
        return decoderItems;
    }


    /**
     * Builds one row per non-null channel group. Each row is typed TYPE_hideGroup, so the
     * presenter draws it with the group layout.
     */
    public static List<MenuItem> buildGroupMenu() {
        List<MenuItem> groupItems = new ArrayList<>();
        ChannelManager cm = ChannelManager.getInstance();
        List<Channel.PGroup> allGroups = cm.getAllGroups();

        // With no groups, a single row holding a null group is returned instead of an empty list.
        if(allGroups==null||allGroups.isEmpty()){
            MenuItem allItem = new MenuItem(null, MenuItemType.TYPE_hideGroup,"");
            groupItems.add(allItem);
            return groupItems;
        }


        for (int i = 0; i < allGroups.size(); i++) {
            Channel.PGroup groupItem = allGroups.get(i);
            if(groupItem==null) continue;
            MenuItem groupMenuItem = new MenuItem(groupItem, MenuItemType.TYPE_hideGroup,"");
            groupItems.add(groupMenuItem);
        }

        return groupItems;
    }

    /**
     * Builds five toggle rows, each checked from its stored value. When unset, "KEY_Turn_Key"
     * defaults to off and "KEY_Time_Screen" to on.
     */
    public static List<MenuItem> buildSettingsMenu() {
        List<MenuItem> settingItems = new ArrayList<>();
        ServerClock sc = ServerClock.getInstance();
        boolean turnkey = sc.getBoolean("KEY_Turn_Key", false);
        settingItems.add(new MenuItem("换台反转", turnkey, MainContentDetailData.Type_Detail_Orther_SwitchCtrl, MenuItemType.TYPE_other,""));
        boolean screenTime = sc.getBoolean("KEY_Time_Screen", true);
        settingItems.add(new MenuItem("屏显时间", screenTime, MainContentDetailData.Type_Detail_Orther_Time, MenuItemType.TYPE_other,""));
        boolean isAutoStart = sc.isAutoStart(AppConstants.appContext);
        settingItems.add(new MenuItem("开机自启", isAutoStart, MainContentDetailData.Type_Detail_Orther_Boot, MenuItemType.TYPE_other,""));
        boolean remember =  sc.isOpenConfig();
        settingItems.add(new MenuItem("播放记忆", remember, MainContentDetailData.Type_Detail_Orther_PLAYRECORD, MenuItemType.TYPE_other,""));
        // This toggle reads its state from PreferenceStore rather than ServerClock.
        boolean showTip = PreferenceStore.getInstance(AppConstants.appContext).isEnabled();
        settingItems.add(new MenuItem("教学提示", showTip, MainContentDetailData.Type_Detail_Teaching, MenuItemType.TYPE_other,""));
        return settingItems;
    }


    /**
     * 获取地区的设置菜单item
     */
    public static List<MenuItem> buildRegionMenu() {
        // Returns null, not an empty list, when RegionHelper has no regions, so callers must check
        // for null.
        List<ProRegionEntity> regions = RegionHelper.regions;
        if(regions==null||regions.isEmpty()) return null;

        List<MenuItem> regionItems = new ArrayList<>();
        for (ProRegionEntity r : regions) {
            if(r==null) continue;
            // A row is selected only when a region code is set and equals the entity's code. An
            // empty code selects nothing.
            boolean selected = !TextUtils.isEmpty(RegionHelper.regionCode) && TextUtils.equals(r.getCode(),RegionHelper.regionCode);
            MenuItem item = new MenuItem(selected, r, MenuItemType.TYPE_region);
            regionItems.add(item);
        }
        return regionItems;
    }

    public static List<MenuItem> buildAspectMenu() {
        List<MenuItem> aspectItems = new ArrayList<>();
        // Mode ids don't follow list order: 16:9 is mode 3 and 4:3 is mode 2, so rows are matched
        // by the stored mode id rather than by position.
        int currentMode = ServerClock.getInstance().getDisplayMode();
        aspectItems.add(new MenuItem(0, "适应屏幕", currentMode == 0, MenuItemType.TYPE_proportion));
        aspectItems.add(new MenuItem(1, "原始比例", currentMode == 1, MenuItemType.TYPE_proportion));
        aspectItems.add(new MenuItem(3, "16：9", currentMode == 3, MenuItemType.TYPE_proportion));
        aspectItems.add(new MenuItem(2, "4：3", currentMode == 2, MenuItemType.TYPE_proportion));
        return aspectItems;
    }
    public static List<MenuItem> buildUpdateMenu() {
        List<MenuItem> updateItems = new ArrayList<>();
        ServerClock sc = ServerClock.getInstance();
        // The stored policy is compared with each detail id. If it matches none of them, no row is
        // checked.
        int policy = sc.getUpdateFreq();
        updateItems.add(new MenuItem("每次检查", policy == MainContentDetailData.Type_Detail_Upgrade_Once, MainContentDetailData.Type_Detail_Upgrade_Once, MenuItemType.TYPE_update));
        updateItems.add(new MenuItem("每天检查", policy == MainContentDetailData.Type_Detail_Upgrade_Day, MainContentDetailData.Type_Detail_Upgrade_Day, MenuItemType.TYPE_update));
        updateItems.add(new MenuItem("每周检查", policy == MainContentDetailData.Type_Detail_Upgrade_Week, MainContentDetailData.Type_Detail_Upgrade_Week, MenuItemType.TYPE_update));
        updateItems.add(new MenuItem("每月检查", policy == MainContentDetailData.Type_Detail_Upgrade_Month, MainContentDetailData.Type_Detail_Upgrade_Month, MenuItemType.TYPE_update));
        updateItems.add(new MenuItem("手动检查", policy == MainContentDetailData.Type_Detail_Upgrade_Adj, MainContentDetailData.Type_Detail_Upgrade_Adj, MenuItemType.TYPE_update));
        return updateItems;
    }
}
