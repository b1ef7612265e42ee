/*
 * Represents one selectable row in a settings detail list or player menu, as built by DataUtil.
 * Each constructor fills the fields for one kind of row: a name with a numeric code, a channel
 * group, a decoder mode or a region, plus the select flag and the SetType of the category the row
 * belongs to. Fields a constructor does not set keep their defaults, so handlers should read the
 * field that matches the row's SetType.
 */
package com.quatetec.starryskylive.ui.maincontent.data;

import api.live.Channel;

import com.norrovex.base.entity.ProRegionEntity;
import com.quatetec.tvsdk.plugin.DecoderMode;

import app.util.RegionHelper;
import app.channel.ChannelGroupUtils;

public class MainContentDetailData {
    public String name;
    public boolean select;
    public ProRegionEntity region;
    public DecoderMode decoderMode;

    public Channel.PGroup group;
    /**
     * Holds a Type_Detail code for rows built with one; rows built without a code leave it 0.
     */
    public int type;
    public MainContentSetData.SetType setType;

    /**
     * Numeric row codes, all distinct from 1001 to 1019; DataUtil compares the stored upgrade
     * frequency directly against the Upgrade codes, so those numbers must match the stored values.
     */
    public static final int Type_Detail_Decode_Auto = 1001;
    public static final int Type_Detail_Decode_Sys = 1002;
    public static final int Type_Detail_Decode_Hard = 1003;
    public static final int Type_Detail_Decode_Soft = 1004;
    public static final int Type_Detail_Upgrade_Once = 1005;
    public static final int Type_Detail_Upgrade_Day = 1006;
    public static final int Type_Detail_Upgrade_Week = 1007;
    public static final int Type_Detail_Upgrade_Month = 1008;
    public static final int Type_Detail_Upgrade_Adj = 1009;

    public static final int Type_Detail_StartCn_Recommond = 1010;
    public static final int Type_Detail_StartCn_Last = 1011;
    public static final int Type_Detail_Orther_Num = 1012;
    public static final int Type_Detail_Orther_SwitchCtrl = 1013;
    public static final int Type_Detail_Orther_Time = 1014;
    public static final int Type_Detail_Orther_Boot = 1015;
    public static final int Type_Detail_Orther_PLAYRECORD = 1016;

    public static final int Type_Detail_Aboutus = 1017;
    public static final int Type_Detail_Teaching = 1018;

    public static final int Type_Detail_HideGroup = 1019;

    public MainContentDetailData(String name, boolean select, int type, MainContentSetData.SetType setType) {
        this.name = name;
        this.select = select;
        this.type = type;
        this.setType = setType;
    }

    public MainContentDetailData(String name, boolean select, MainContentSetData.SetType setType) {
        this.name = name;
        this.select = select;
        this.setType = setType;
    }

    /**
     * The name comes from the saved region when the group is the region group, from the group name
     * otherwise, and from a placeholder label when the group is null, as getDetails passes when
     * there are no groups.
     */
    public MainContentDetailData(Channel.PGroup group, int type, MainContentSetData.SetType setType) {
        if (ChannelGroupUtils.isRegionGroup(group)){
            this.name =    RegionHelper.getRegionName() ;
        }else{
            this.name = group == null ? "暂无数据" : group.getGName();
        }
        this.group = group;
        this.type = type;
        this.setType = setType;
    }

    public MainContentDetailData(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public MainContentDetailData(String name, boolean select, DecoderMode decoderMode,
                                 MainContentSetData.SetType setType) {
        this.name = name;
        this.select = select;
        this.decoderMode = decoderMode;
        this.setType = setType;
    }

    /**
     * proRegion must not be null, because its name is read here to label the row.
     */
    public MainContentDetailData(boolean select, ProRegionEntity proRegion, MainContentSetData.SetType setType) {
        this.select = select;
        this.region = proRegion;
        this.name = proRegion.getName();
        this.setType = setType;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public ProRegionEntity getRegion() {
        return region;
    }

    public DecoderMode getDecoderMode() {
        return decoderMode;
    }

    public Channel.PGroup getGroup() {
        return group;
    }

    public int getType() {
        return type;
    }

    public MainContentSetData.SetType getSetType() {
        return setType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setDecoderMode(DecoderMode decoderMode) {
        this.decoderMode = decoderMode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRegion(ProRegionEntity region) {
        this.region = region;
    }

    public void setSetType(MainContentSetData.SetType setType) {
        this.setType = setType;
    }

    /**
     * True only for rows of the preferences category, whose rows each carry their own on/off
     * value.
     */
    public boolean ortherData(){
        return this.setType!=null && this.setType== MainContentSetData.SetType.Type_Other;
    }
}
