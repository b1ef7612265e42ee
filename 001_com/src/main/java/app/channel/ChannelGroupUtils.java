/*
 * Recognises groups by comparing their id or tagCode with fixed strings, and builds the app's own
 * groups, which carry only an id and a name. Every predicate answers false for a null group.
 * getLockLevel and isDefaultGroup also consult the member flag in CacheConfig and the group
 * ChannelManager resolves, so their answers change with the account and the loaded list.
 */
package app.channel;

import android.text.TextUtils;

import api.live.Channel;

import app.account.CacheConfig;

/**
 * Group predicates and the groups the app adds to the server's list. The app's own groups are
 * known by their ids; the server marks its channel groups with a tagCode (cctv, ws, child, yslp,
 * classic).
 */
public class ChannelGroupUtils {
    /**
     * Every app group id starts with ID_GROUP_; getLockLevel relies on that prefix to keep these
     * groups from being hidden.
     */
    public static final String ID_REGION = "ID_GROUP_alllocal";
    public static final String ID_FAVORITE = "ID_GROUP_favorite";
    public static final String ID_HISTORY = "ID_GROUP_history";
    public static final String ID_LOCAL = "ID_GROUP_local";
    public static final String ID_VIP = "ID_GROUP_PRODUCT";
    public static final String ID_OLYMPIC = "ID_GROUP_Olympic";
    public static final String ID_SUBJECT = "ID_GROUP_subject";
    public static final String ID_SETTING = "ID_GROUP_setting";

    private static boolean hasId(Channel.PGroup group, String id) {
        return group != null && TextUtils.equals(group.getGId(), id);
    }

    private static boolean hasTag(Channel.PGroup group, String tag) {
        return group != null && TextUtils.equals(group.getTagCode(), tag);
    }

    public static boolean isCctvGroup(Channel.PGroup group) {
        return hasTag(group, "cctv");
    }

    public static boolean isSatelliteGroup(Channel.PGroup group) {
        return hasTag(group, "ws");
    }

    public static boolean isChildGroup(Channel.PGroup group) {
        return hasTag(group, "child");
    }

    public static boolean isMovieCarouselGroup(Channel.PGroup group) {
        return hasTag(group, "yslp");
    }

    public static boolean isClassicGroup(Channel.PGroup group) {
        return hasTag(group, "classic");
    }

    /**
     * The local channels of the chosen province, with the province list beside them.
     */
    public static boolean isRegionGroup(Channel.PGroup group) {
        return hasId(group, ID_REGION);
    }

    public static boolean isFavoriteGroup(Channel.PGroup group) {
        return hasId(group, ID_FAVORITE);
    }

    public static boolean isHistoryGroup(Channel.PGroup group) {
        return hasId(group, ID_HISTORY);
    }

    /**
     * The self-built channels.
     */
    public static boolean isLocalGroup(Channel.PGroup group) {
        return hasId(group, ID_LOCAL);
    }

    public static boolean isVipGroup(Channel.PGroup group) {
        return hasId(group, ID_VIP);
    }

    public static boolean isOlympicGroup(Channel.PGroup group) {
        return hasId(group, ID_OLYMPIC);
    }

    /**
     * The UEFA subject page.
     */
    public static boolean isSpecialGroup(Channel.PGroup group) {
        return hasId(group, ID_SUBJECT);
    }

    /**
     * The group playback falls back to.
     */
    public static boolean isDefaultGroup(Channel.PGroup group) {
        // The group ChannelManager resolves when none is asked for; the match is by id, so a
        // rebuilt copy of it still counts.
        Channel.PGroup def = ChannelManager.getInstance().resolveGroup(null);
        return group != null && def != null && TextUtils.equals(group.getGId(), def.getGId());
    }

    /**
     * Pages without a channel list keep the focus on the group list.
     */
    public static boolean keepsGroupFocus(Channel.PGroup group) {
        return isVipGroup(group) || isSpecialGroup(group) || isOlympicGroup(group);
    }

    public static boolean isHidden(Channel.PGroup group) {
        return group != null && ChannelManager.getInstance().isGroupHidden(group.getGId());
    }

    /**
     * Whether the user may hide the group: -1 never (the app's own groups), 0 only as a member,
     * 1 yes.
     */
    public static int getLockLevel(Channel.PGroup group) {
        // Example: ID_GROUP_favorite or a null group gives -1, a server group gives 1 for a member
        // and 0 otherwise.
        if (group == null || group.getGId().startsWith("ID_GROUP_")) {
            return -1;
        }
        return CacheConfig.getInstance().isVip() ? 1 : 0;
    }

    /**
     * Counts the channels ChannelUtil.isExcluded keeps: with three channels of which one is
     * self-built the count is 2; a null group, or one made by createGroup with no channels, gives
     * 0.
     */
    public static int countValidPins(Channel.PGroup group) {
        int count = 0;
        if (group == null) {
            return count;
        }
        for (Channel.PinDao pin : group.getPsList()) {
            if (!ChannelUtil.isExcluded(pin)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only id and name are set; with no tagCode the tag predicates are false for these groups.
     */
    private static Channel.PGroup createGroup(String id, String name) {
        return Channel.PGroup.newBuilder().setGId(id).setGName(name).build();
    }

    public static Channel.PGroup createDefaultGroup() {
        return createGroup(ID_REGION, "地方频道");
    }

    /**
     * Each category pairs its group with a type id; the app groups use their own id as type,
     * except the setting group.
     */
    public static GroupCategory getTopCategory() {
        return new GroupCategory(createGroup(ID_FAVORITE, "我的收藏"), ID_FAVORITE);
    }

    public static GroupCategory getPinCategory() {
        return new GroupCategory(createGroup(ID_LOCAL, "自建频道"), ID_LOCAL);
    }

    public static GroupCategory getVipCategory() {
        return new GroupCategory(createGroup(ID_VIP, "会员专区"), ID_VIP);
    }

    public static GroupCategory getOlympicCategory() {
        return new GroupCategory(createGroup(ID_OLYMPIC, "奥运专题"), ID_OLYMPIC);
    }

    public static GroupCategory getSubjectCategory() {
        return new GroupCategory(createGroup(ID_SUBJECT, "赛事专题"), ID_SUBJECT);
    }

    public static GroupCategory getSettingCategory() {
        // The setting category's type is GroupCategory.ID_TYPE_SETTING, not ID_SETTING.
        return new GroupCategory(createGroup(ID_SETTING, "设置"), GroupCategory.ID_TYPE_SETTING);
    }
}
