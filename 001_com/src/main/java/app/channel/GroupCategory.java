/*
 * Turns a live channel group into what a category tab needs to draw itself: drawable resource ids
 * for its default, focused and selected states, text color ids, a type id and a display name. The
 * constructor tests the group against a chain of ChannelGroupUtils predicates and stops at the
 * first match. If none match, it uses the common icons and the caller's id. Everything is computed
 * once there; the setters later overwrite single fields without recomputing the others.
 */
package app.channel;

import api.live.Channel;

import app.util.DeviceUtil;

import com.norrovex.base.R;

import java.io.Serializable;

public class GroupCategory implements Serializable {
    private Channel.PGroup group;
    /**
     * The icon and color fields hold Android resource ids, not colors or bitmaps, so they must be
     * resolved through resources before use.
     */
    public int defaultIcon;
    public int focusIcon;
    public int selectIcon;
    public int defaultColor;
    public int focusColor;
    public int selectColor;
    /**
     * Set to one of the ID_TYPE constants, except when no predicate matches; then it is the id
     * passed to the constructor.
     */
    public String typeId;
    public String typeName;

    public static final String ID_TYPE_SETTING = "set";//设置
    public static final String ID_TYPE_CCTV = "cctv";//央视频道
    public static final String ID_TYPE_WS = "ws";//卫视频道
    public static final String ID_TYPE_REGION = "region";//地区频道
    public static final String ID_TYPE_CLASSIC = "classic";//经典频道
    public static final String ID_TYPE_ALL_LOCAL = "alllocal";//全部我的
    public static final String ID_TYPE_Fav = "favorite";//收藏
    public static final String ID_TYPE_His = "history";//历史

    /**
     * Branch order decides the result when a group passes several checks: a group for which
     * isCctvGroup and isFavoriteGroup both return true gets the CCTV icons and type. The id
     * argument is read only in the final else branch. group must be non-null, because getGName is
     * called on it at the end.
     */
    public GroupCategory(Channel.PGroup group, String id) {
        if (ChannelGroupUtils.isCctvGroup(group)) {
            //央视
            defaultIcon = R.drawable.ic_maincontent_cctv_default;
            selectIcon = R.drawable.ic_maincontent_cctv_select;
            focusIcon = R.drawable.ic_maincontent_cctv_focus;
            typeId = ID_TYPE_CCTV;
        } else if (ChannelGroupUtils.isSatelliteGroup(group)) {
            //卫视
            defaultIcon = R.drawable.ic_maincontent_ws_default;
            selectIcon = R.drawable.ic_maincontent_ws_select;
            focusIcon = R.drawable.ic_maincontent_ws_focus;
            typeId = ID_TYPE_WS;
        } else if (ChannelGroupUtils.isRegionGroup(group)) {
            //地区
            defaultIcon = R.drawable.ic_maincontent_region_default;
            selectIcon = R.drawable.ic_maincontent_region_select;
            focusIcon = R.drawable.ic_maincontent_region_focus;
            typeId = ID_TYPE_REGION;
        } else if (ChannelGroupUtils.isHistoryGroup(group)) {
            //历史
            defaultIcon = R.drawable.ic_maincontent_his_default;
            selectIcon = R.drawable.ic_maincontent_his_select;
            focusIcon = R.drawable.ic_maincontent_his_focus;
            typeId = ID_TYPE_His;
        } else if (ChannelGroupUtils.isFavoriteGroup(group)) {
            //收藏
            defaultIcon = R.drawable.ic_maincontent_fav_default;
            selectIcon = R.drawable.ic_maincontent_fav_select;
            focusIcon = R.drawable.ic_maincontent_fav_focus;
            typeId = ID_TYPE_Fav;
        } else if (ChannelGroupUtils.isChildGroup(group)) {
            // 少儿频道
            defaultIcon = R.drawable.ic_maincontent_child_default;
            selectIcon = R.drawable.ic_maincontent_child_select;
            focusIcon = R.drawable.ic_maincontent_child_focus;
            typeId = ID_TYPE_CLASSIC;
        } else if (ChannelGroupUtils.isMovieCarouselGroup(group)) {
            //影视轮播
            defaultIcon = R.drawable.ic_maincontent_yslp_default;
            selectIcon = R.drawable.ic_maincontent_yslp_select;
            focusIcon = R.drawable.ic_maincontent_yslp_focus;
            typeId = ID_TYPE_CLASSIC;
        } else if (ChannelGroupUtils.isClassicGroup(group)) {
            //经典频道
            defaultIcon = R.drawable.ic_maincontent_classic_default;
            selectIcon = R.drawable.ic_maincontent_classic_select;
            focusIcon = R.drawable.ic_maincontent_classic_focus;
            typeId = ID_TYPE_CLASSIC;
        } else if (ChannelGroupUtils.isRegionGroup(group)) {
            //全部本地频道
            defaultIcon = R.drawable.ic_maincontent_classic_default;
            selectIcon = R.drawable.ic_maincontent_classic_select;
            focusIcon = R.drawable.ic_maincontent_classic_focus;
            typeId = ID_TYPE_ALL_LOCAL;
        } else {
            defaultIcon = R.drawable.ic_maincontent_common_default;
            selectIcon = R.drawable.ic_maincontent_common_select;
            focusIcon = R.drawable.ic_maincontent_common_focus;
            typeId = id;
        }
        // Only the focus color depends on the device style: crumb style gets color_crumb, any
        // other style gets white.
        if (DeviceUtil.isCrumbStyle()) {
            focusColor = R.color.color_crumb;
        } else {
            focusColor = R.color.white;
        }

        // The select and default text colors are the same on every device.
        selectColor = R.color.color_txt;
        defaultColor = R.color.white_90;

        this.group = group;
        // The name is copied once here, so later changes to the group's name are not reflected in
        // typeName.
        this.typeName = group.getGName();
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public int getFocusIcon() {
        return focusIcon;
    }

    public Channel.PGroup getGroup() {
        return group;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public void setFocusIcon(int focusIcon) {
        this.focusIcon = focusIcon;
    }

    /**
     * Swapping the group leaves the icons, colors, typeId and typeName as they were computed for
     * the old group. Call the other setters if they must follow the new group.
     */
    public void setGroup(Channel.PGroup group) {
        this.group = group;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
