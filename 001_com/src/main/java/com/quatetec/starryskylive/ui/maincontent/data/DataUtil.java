/*
 * Builds the data behind the main content screen: the ordered list of channel group tabs,
 * placeholder channel lists, the settings menu with its detail rows, and the player's decoder,
 * display mode and stream source menus. Several builders read current state from singletons such
 * as ChannelManager, ServerClock, AppConfig and PluginManager when called and return a new list,
 * so callers should fetch again after a setting changes. The only state kept here is the two
 * pending lists of hidden and re-shown group ids: addGroup fills them as the user toggles groups,
 * and reportHide uploads them in one event and resets both.
 */
package com.quatetec.starryskylive.ui.maincontent.data;

import android.text.TextUtils;

import api.live.Channel;
import api.live.Olympic;

import com.norrovex.base.data.DataUploader;
import com.norrovex.base.entity.ProRegionEntity;
import com.quatetec.tvsdk.plugin.DecoderMode;
import com.quatetec.tvsdk.plugin.PluginManager;

import app.AppConstants;
import app.util.RegionHelper;
import app.util.AppConfig;
import app.util.DeviceUtil;
import app.channel.ChannelManager;
import app.channel.GroupCategory;
import app.channel.ChannelGroupUtils;
import app.live.ui.ServerClock;
import app.local.LocalChannelStore;
import app.subject.SubjectManager;
import app.account.CacheConfig;
import base.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class DataUtil {

    //隐藏的
    private static List<String> hideGroups;
    //设置显示
    private static List<String> reShowGroups;

    /**
     * Maps 0 to the CCTV type and 1 to the WS type; 2 and any other value, including negatives,
     * fall through to the local type.
     */
    private static Channel.PType newPType(int index) {
        switch (index) {
            case 0: {
                return Channel.PType.PTypeCCTV;
            }
            case 1: {
                return Channel.PType.PTypeWS;
            }
            case 2:
            default: {
                return Channel.PType.PTypeLocal;
            }
        }
    }

    /**
     * Builds a PinDao from the given id, name, type and tag code; the channel number is drawn at
     * random from 0 to 999 on each call, so two calls with the same arguments give different
     * numbers.
     */
    private static Channel.PinDao newPindao(String pid, String name, Channel.PType pType, String area, String adCodes) {
        Channel.PinDao.Builder pindaoBuilder = Channel.PinDao.newBuilder();
        pindaoBuilder.setPid(pid);
        pindaoBuilder.setPName(name);
        pindaoBuilder.setPNumber(new Random().nextInt(1000));
        pindaoBuilder.setPType(pType);
        pindaoBuilder.setArea("510000");
        pindaoBuilder.setTagCode(adCodes);
        return pindaoBuilder.build();
    }

    /**
     * Assembles the group tabs in order: every non-null visible group, then the top category at
     * index 0 when addGroupAt returns true, then the pinned category, then the VIP and subject
     * categories when vipOpen is set. Each insertion position depends on the size the list has
     * reached by then, so these steps must stay in this order.
     */
    public static List<GroupCategory> getTypes() {
        List<GroupCategory> types = new ArrayList<>();

        ChannelManager utils = ChannelManager.getInstance();
        List<Channel.PGroup> groups = utils.getVisibleGroups();
        for (int i = 0; i < groups.size(); i++) {
            Channel.PGroup group = groups.get(i);
            if (group != null) {
                GroupCategory category = new GroupCategory(group, "");
                types.add(category);
            }
        }
        GroupCategory category = ChannelGroupUtils.getTopCategory();
        if (utils.addGroupAt(category.getGroup(),0) ) {
            types.add(0,category);
        }
        List<Channel.PinDao> pins = LocalChannelStore.getInstance(AppConstants.context).getChannels();
        if (DeviceUtil.isLocalMode()) {
            category = ChannelGroupUtils.getPinCategory();
            // In local mode the pinned category goes right after the first entry whether or not
            // stored channels exist, as long as insertGroup returns true.
            if (  utils.insertGroup(category.getGroup(),pins)){
                // Index 1 needs at least one entry already in types, so an empty list takes the
                // category at index 0.
                types.add(Math.min(1, types.size()),category);
            }

        } else if (pins != null && !pins.isEmpty() || DeviceUtil.isLocalMode()) {

            // Outside local mode the pinned category is added only when stored channels exist, and
            // it goes at the end.
            category = ChannelGroupUtils.getPinCategory();
            if ( utils.insertGroup(category.getGroup(),pins) ){
                types.add(category);
            }
        }
        // The VIP category goes right after the first hidden group: [Top, A, Hidden, B] gives
        // hideGroupIndex 3 and becomes [Top, A, Hidden, VIP, B]. With no hidden group it goes at
        // index 1, or at 0 when the list is empty.
        if (AppConfig.getInstance().vipOpen){
            int hideGroupIndex = -1;
            for (GroupCategory item: types){
                if (item!=null && ChannelGroupUtils.isHidden(item.getGroup())){
                    hideGroupIndex = types.indexOf(item)+1;
                    break;
                }
            }
            if(hideGroupIndex<0){
                hideGroupIndex = types.size()>0 ? 1 : 0;
            }
            if (types.isEmpty() || types.size() < hideGroupIndex) {
                types.add(ChannelGroupUtils.getVipCategory());
            } else {
                types.add(hideGroupIndex , ChannelGroupUtils.getVipCategory());
            }

        }
        // An Olympic subject with a non-negative sort position takes precedence; only when there
        // is none is the plain subject category placed by pgroupSort. Either one is added only
        // while vipOpen is set.
        Olympic.OlympicSubject olympicSubject = SubjectManager.getInstance().getOlympicSubject();
        if (olympicSubject != null && olympicSubject.getPgroupSortf() >= 0) {
            long groupSortf = olympicSubject.getPgroupSortf();
            if (AppConfig.getInstance().vipOpen){
                // Positions past the end are clamped to size - 1, which inserts before the last
                // entry rather than appending: with 5 entries and a sort of 9 the category lands
                // at index 4.
                if ( groupSortf >= types.size() ){
                    groupSortf = types.size()-1;
                }
                types.add((int) groupSortf, ChannelGroupUtils.getOlympicCategory());
            }

        } else if (SubjectManager.getInstance().pgroupSort >= 0) {
            int groupSort = SubjectManager.getInstance().pgroupSort;
            if (AppConfig.getInstance().vipOpen){
                if ( groupSort >= types.size() ){
                    groupSort = types.size()-1;
                }
                types.add(groupSort, ChannelGroupUtils.getSubjectCategory());
            }

        }
        return types;
    }

    /**
     * A null category yields one placeholder row with id 0. Otherwise twenty rows are generated,
     * named typeName plus 1 to 20, each with a random id from 2000 to 2999; only the fourth row (i
     * == 3) gets true as its last argument.
     */
    public static List<MainContentChannel> getChannels(GroupCategory data) {

        List<MainContentChannel> channels = new ArrayList<>();
        if (data == null) {
            //空数据
            channels.add(new MainContentChannel(0, "", "暂无数据", false));
            return channels;
        }

        Random random = new Random();
        for (int i = 0; i < 20; i++) {
            MainContentChannel _channel = new MainContentChannel(random.nextInt(1000) + 2000, data.typeName, data.typeName + (i + 1), i == 3);
            channels.add(_channel);
        }

        return channels;
    }

    /**
     * Builds the rows shown for one settings category, each tagged with setData.type so handlers
     * can tell where a row came from. Categories without a case body, such as personal,
     * self-built, about and reset, return an empty list; setData must not be null because its type
     * is read first.
     */
    public static List<MainContentDetailData> getDetails(MainContentSetData setData) {
        List<MainContentDetailData> details = new ArrayList<>();
        switch (setData.type) {
            case Type_Personal:
                break;
            case TYPE_HideGroup:
                // One row per non-null group, taken from all groups rather than only visible ones,
                // so hidden groups can still be listed and toggled. With no groups a single row
                // with a null group is added, which the constructor labels with a placeholder.
                List<Channel.PGroup> groups = ChannelManager.getInstance().getAllGroups();
                if (groups != null && !groups.isEmpty()) {
                    for (Channel.PGroup group : groups) {
                        if (group == null) {
                            continue;
                        }
                        details.add(new MainContentDetailData(group, MainContentDetailData.Type_Detail_HideGroup, setData.type));
                    }
                }else {
                    details.add(new MainContentDetailData(null, MainContentDetailData.Type_Detail_HideGroup, setData.type));
                }

                break;
            case TYPE_Official_Account:
                break;
            case Type_Location: {
                List<ProRegionEntity> regionList = RegionHelper.regions;
                if (regionList != null && !regionList.isEmpty()) {
                    for (ProRegionEntity region : RegionHelper.regions) {
                        if (region == null) {
                            continue;
                        }
                        // A region is selected only when a region code is saved and equals that
                        // region's code, so with no saved code no row is selected.
                        boolean select = !TextUtils.isEmpty(RegionHelper.regionCode)
                                && TextUtils.equals(region.getCode(), RegionHelper.regionCode);

                        MainContentDetailData detailData = new MainContentDetailData(select, region, setData.type);
                        details.add(detailData);
                    }
                }
                break;
            }
            case Type_DeCode: {
                // At most one of the three rows is selected, the one matching the plugin's default
                // decoder.
                DecoderMode decoderType = PluginManager.getDefaultDecoderType();
                details.add(new MainContentDetailData("系统解码", decoderType.equals(DecoderMode.DECODER_SYSTEM), DecoderMode.DECODER_SYSTEM, setData.type));
                details.add(new MainContentDetailData("IJK硬解", decoderType.equals(DecoderMode.DECODER_HARDWARE), DecoderMode.DECODER_HARDWARE, setData.type));
                details.add(new MainContentDetailData("IJK软解", decoderType.equals(DecoderMode.DECODER_SOFTWARE), DecoderMode.DECODER_SOFTWARE, setData.type));

                break;
            }
            case Type_Upgrade: {
                // Each row's select flag compares the stored check frequency with that row's code,
                // so the stored value must use the Type_Detail_Upgrade codes; a value outside them
                // selects no row.
                int upgradeType = ServerClock.getInstance().getUpdateFreq();

                details.add(new MainContentDetailData("每次检查", upgradeType == MainContentDetailData.Type_Detail_Upgrade_Once, MainContentDetailData.Type_Detail_Upgrade_Once, setData.type));
                details.add(new MainContentDetailData("每天检查", upgradeType == MainContentDetailData.Type_Detail_Upgrade_Day, MainContentDetailData.Type_Detail_Upgrade_Day, setData.type));
                details.add(new MainContentDetailData("每周检查", upgradeType == MainContentDetailData.Type_Detail_Upgrade_Week, MainContentDetailData.Type_Detail_Upgrade_Week, setData.type));
                details.add(new MainContentDetailData("每月检查", upgradeType == MainContentDetailData.Type_Detail_Upgrade_Month, MainContentDetailData.Type_Detail_Upgrade_Month, setData.type));
                details.add(new MainContentDetailData("手动检查", upgradeType == MainContentDetailData.Type_Detail_Upgrade_Adj, MainContentDetailData.Type_Detail_Upgrade_Adj, setData.type));
                break;
            }
            case Type_SelfBuild:
                break;
            case Type_StartCn: {
                // The two rows take opposite values of the same flag, so exactly one of them is
                // selected.
                boolean isRecommendFirst = ServerClock.getInstance().isStartCn();
                details.add(new MainContentDetailData("推荐频道", isRecommendFirst, MainContentDetailData.Type_Detail_StartCn_Recommond, setData.type));
                details.add(new MainContentDetailData("上次观看", !isRecommendFirst, MainContentDetailData.Type_Detail_StartCn_Last, setData.type));

                break;
            }
            case Type_Other: {
                // Each toggle shows its current stored value; KEY_Turn_Key defaults to false and
                // KEY_Time_Screen to true when never stored.
                boolean turnKey = ServerClock.getInstance().getBoolean("KEY_Turn_Key", false);
                details.add(new MainContentDetailData("换台反转",
                        turnKey, MainContentDetailData.Type_Detail_Orther_SwitchCtrl, setData.type));
                //时间屏显
                boolean screenTime = ServerClock.getInstance().getBoolean("KEY_Time_Screen", true);
                details.add(new MainContentDetailData("屏显时间",
                        screenTime, MainContentDetailData.Type_Detail_Orther_Time, setData.type));
                //开机自启
                boolean bootStar = ServerClock.getInstance().isAutoStart(AppConstants.context);
                details.add(new MainContentDetailData("开机自启",
                        bootStar, MainContentDetailData.Type_Detail_Orther_Boot, setData.type));

                //播放记忆
                boolean playRecord = ServerClock.getInstance().isOpenConfig();
                details.add(new MainContentDetailData("播放记忆",
                        playRecord, MainContentDetailData.Type_Detail_Orther_PLAYRECORD, setData.type));
                //教学提示
                boolean teaching = PreferenceStore.getInstance(AppConstants.context).isEnabled();
                details.add(new MainContentDetailData("教学提示", teaching, MainContentDetailData.Type_Detail_Teaching,
                        setData.type));

                break;
            }
            case Type_AboutUs:
                break;
            case Type_AppReset:
                break;
            default:
                break;
        }

        return details;
    }

    /**
     * Chosen by login state at call time, so getSetTypes must be called again after login or
     * logout to refresh this label.
     */
    public static String getUserCenterTitle() {
        return CacheConfig.getInstance().isLoggedIn() ? "个人中心" : "登录";
    }

    /**
     * Defines the order of the settings menu. The personal and customer-service entries appear
     * only when loginOpen is set, and the group management entry only when vipOpen is set; the
     * rest are always present.
     */
    public static List<MainContentSetData> getSetTypes() {
        List<MainContentSetData> setTypes = new ArrayList<>();

        if (AppConfig.getInstance().loginOpen){
            setTypes.add(new MainContentSetData(MainContentSetData.SetType.Type_Personal, getUserCenterTitle()));
        }
        setTypes.add(new MainContentSetData(MainContentSetData.SetType.Type_Location, "省份设置"));
        setTypes.add(new MainContentSetData(MainContentSetData.SetType.Type_DeCode, "播放解码"));
        setTypes.add(new MainContentSetData(MainContentSetData.SetType.Type_Upgrade, "升级检查"));
        if (AppConfig.getInstance().vipOpen){
            setTypes.add(new MainContentSetData(MainContentSetData.SetType.TYPE_HideGroup, "频道管理"));
        }
        setTypes.add(new MainContentSetData(MainContentSetData.SetType.Type_SelfBuild, "添加自建"));
        setTypes.add(new MainContentSetData(MainContentSetData.SetType.Type_Other, "偏好设置"));
        if (AppConfig.getInstance().loginOpen){
            setTypes.add(new MainContentSetData(MainContentSetData.SetType.TYPE_Official_Account, "客服"));
        }
        setTypes.add(new MainContentSetData(MainContentSetData.SetType.Type_AboutUs, "关于我们"));
        setTypes.add(new MainContentSetData(MainContentSetData.SetType.Type_AppReset, "应用重置"));

        return setTypes;
    }

    /**
     * Same three decoder rows as getDetails, but the selection comes from the argument and a null
     * mode leaves every row unselected.
     */
    public static List<MainContentDetailData> getMenuDecodes(DecoderMode type) {
        List<MainContentDetailData> details = new ArrayList<>();
        details.add(new MainContentDetailData("系统解码",
                type != null && type.equals(DecoderMode.DECODER_SYSTEM), DecoderMode.DECODER_SYSTEM, MainContentSetData.SetType.Type_DeCode));
        details.add(new MainContentDetailData("IJK硬解",
                type != null && type.equals(DecoderMode.DECODER_HARDWARE), DecoderMode.DECODER_HARDWARE, MainContentSetData.SetType.Type_DeCode));
        details.add(new MainContentDetailData("IJK软解",
                type != null && type.equals(DecoderMode.DECODER_SOFTWARE), DecoderMode.DECODER_SOFTWARE, MainContentSetData.SetType.Type_DeCode));

        return details;
    }

    /**
     * The first constructor argument is the display mode id, not the position: id 3 is listed
     * before id 2, so the menu reads 0, 1, 3, 2. The row whose id equals the stored display mode
     * is selected.
     */
    public static List<MenuScreenData> getScreenData() {
        List<MenuScreenData> screenDatas = new ArrayList<>();
        int type = ServerClock.getInstance().getDisplayMode();
        screenDatas.add(new MenuScreenData(0, "适应屏幕", type == 0));
        screenDatas.add(new MenuScreenData(1, "原始比例", type == 1));
        screenDatas.add(new MenuScreenData(3, "16：9", type == 3));
        screenDatas.add(new MenuScreenData(2, "4：3", type == 2));


        return screenDatas;
    }

    /**
     * Lists the current streams, ordered by dLevel 3, then 2, then 1.
     *
     * @return
     */
    public static List<MenuStreamData> getStreams() {
        List<MenuStreamData> streamDatas = new ArrayList<>();
        try {
            // Any failure while reading or walking the stream map, including a missing ids list,
            // is swallowed by the outer catch; rows built before it stay, and an empty result
            // falls back to a single default source.
            Map<String, List<String>> streams = PluginManager.getCurrentStreams();
            int currentStreamIndex = PluginManager.getCurrentStreamIndex();

            if (streams != null && !streams.isEmpty()) {
                List<String> titles = null;

                if (streams.containsKey("definitions")) {
                    titles = streams.get("definitions");
                }
                // Titles prefer the definitions list and fall back to title when definitions is
                // missing or empty; a stream beyond both lists gets a name built from its 1-based
                // position.
                if (titles == null || titles.isEmpty()) {
                    titles = streams.get("title");
                }

                List<String> levels = streams.get("levels");
                List<String> ids = streams.get("ids");
                List<String> dLevelList = streams.get("dLevel");
                List<String> speedList = streams.get("speed");
                int maxS = ids.size();
                final String[] no_dLevel = new String[]{"3", "2", "1"};
                // Three passes over the ids: i / maxS gives the pass 0, 1 or 2, mapped to dLevel
                // 3, 2 and 1, and each stream is emitted only in the pass matching its dLevel.
                // With ids [a, b, c] and dLevel [1, 3, 2] the output is b, c, a. A stream without
                // a dLevel counts as 1, and one whose dLevel is none of 1, 2 or 3 is never listed.
                // An empty ids list skips the loop, so maxS is never used as a zero divisor.
                for (int i = 0; i < ids.size() * 3; i++) {
                    int realIndex = i % maxS;
                    String curlevel = "1";
                    if (dLevelList != null && !dLevelList.isEmpty() && realIndex < dLevelList.size()) {
                        curlevel = dLevelList.get(realIndex);
                    }

                    String c_dLevel = no_dLevel[(i - realIndex) / maxS];
                    if (!TextUtils.equals(c_dLevel, curlevel)) {
                        continue;
                    }

                    String title = (titles == null || titles.isEmpty() || realIndex >= titles.size()) ? "源" + (realIndex + 1) : titles.get(realIndex);

                    String streamId = ids.get(realIndex);

                    String leve = levels != null && !levels.isEmpty() && realIndex < levels.size() ? levels.get(realIndex) : "1";

                    // Speed is true only for the exact value 1; level or dLevel strings that do
                    // not parse as integers keep the default of 1 below.
                    boolean speed = speedList != null && speedList.size() > realIndex ? TextUtils.equals(speedList.get(realIndex), "1") : false;

                    int level = 1;
                    int dLevel = 1;
                    try {
                        level = Integer.parseInt(leve);
                    } catch (Exception ef) {

                    }
                    try {
                        dLevel = Integer.parseInt(curlevel);
                    } catch (Exception ef) {

                    }
                    // realIndex is kept as the row's index so selection refers to the player's own
                    // stream order, and the row whose realIndex equals the current stream index is
                    // marked selected.
                    MenuStreamData streamData = new MenuStreamData(streamId, title, realIndex, level, currentStreamIndex == realIndex, dLevel, speed);
                    streamDatas.add(streamData);
                }
            }
        } catch (Throwable throwable) {

        }

        // The fallback source is selected at index 0 with an empty id, so the menu never receives
        // an empty list.
        if (streamDatas.isEmpty()) {
            streamDatas.add(new MenuStreamData("", "源1", 0, 1, true, 1, false));
        }

        return streamDatas;
    }

    /**
     * Records one user toggle for the next reportHide. Toggling a group back before reporting
     * cancels the pending opposite entry and records nothing new: hiding X and then showing X
     * leaves both lists without X. Empty ids are ignored and repeated toggles in the same
     * direction are not duplicated.
     */
    public static void addGroup(String groupId , boolean isHide){
        if (TextUtils.isEmpty(groupId)){
            return;
        }
        if(isHide){
            if(reShowGroups!=null && reShowGroups.contains(groupId)){
                reShowGroups.remove(groupId);
                return;
            }
            if(hideGroups==null){
                hideGroups = new ArrayList<>();
            }
            if (!hideGroups.contains(groupId)){
                hideGroups.add(groupId);
            }
        }else{
            if(hideGroups!=null && hideGroups.contains(groupId)){
                hideGroups.remove(groupId);
                return;
            }
            if(reShowGroups==null){
                reShowGroups = new ArrayList<>();
            }
            if (!reShowGroups.contains(groupId)){
                reShowGroups.add(groupId);
            }
        }


    }

    /**
     * Sends the pending changes as one upload event whose two values are JSON array strings; a
     * side with nothing pending is sent as an empty array. Does nothing when both lists are empty,
     * and after the upload both are reset to null so each change is reported once.
     */
    public static void reportHide(){
        if(hideGroups==null || hideGroups.isEmpty() )
        {
            if(reShowGroups==null || reShowGroups.isEmpty()){
                return;
            }
        }
        String hiddenKey = "hiddenChannelgroupid";
        String shownKey = "showChannelgroupid";

        JSONArray jsonArray = new JSONArray();
        if (hideGroups != null && !hideGroups.isEmpty()) {
            try {
                for (String group : hideGroups) {
                    jsonArray.put(group);
                }
            } catch (Exception e) {

            }
        }
        String hiddenIds = jsonArray.toString();

        jsonArray = new JSONArray();
        if (reShowGroups != null && !reShowGroups.isEmpty()) {
            try {
                for (String group : reShowGroups) {
                    jsonArray.put(group);
                }
            } catch (Exception e) {

            }
        }
        String shownIds = jsonArray.toString();
        Map<String, Object> map = new HashMap<>();
        map.put(hiddenKey, hiddenIds);
        map.put(shownKey, shownIds);
        DataUploader.uploadUm(AppConstants.context, "hide_channelgroup", map, false);
        hideGroups = null;
        reShowGroups = null;
    }
}
