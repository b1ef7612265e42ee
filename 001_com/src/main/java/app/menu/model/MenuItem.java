package app.menu.model;

import api.live.Channel;

import app.util.AppConfig;

import com.norrovex.base.entity.ProRegionEntity;
import com.quatetec.tvsdk.plugin.DecoderMode;

/**
 * One option of a settings menu page, built by MenuFactory: a stream, a decoder, an aspect mode, a
 * province, an upgrade policy, a preference toggle, a channel group or the favourite toggle.
 */
public class MenuItem {
    private MenuItemType type;
    private String name;
    private boolean checked;
    /** Preference toggle id (1012-1018) or upgrade policy code (1005-1009). */
    private int optionId;
    /** The stream id for a stream option, else empty. */
    private String detail = "";
    private int streamIndex;
    private int level = 1;
    private int dLevel = 1;
    private boolean speedUp;
    private DecoderMode decoderMode;
    private Channel.PGroup group;
    private ProRegionEntity region;
    /** Display mode of an aspect option. */
    private int sourceIndex;

    public MenuItem(String name, MenuItemType type) {
        this.name = name;
        this.type = type;
    }

    public MenuItem(String name, boolean checked, int optionId, MenuItemType type) {
        this(name, type);
        this.checked = checked;
        this.optionId = optionId;
    }

    public MenuItem(String name, boolean checked, int optionId, MenuItemType type, String detail) {
        this(name, checked, optionId, type);
        this.detail = detail;
    }

    public MenuItem(String name, String id, boolean checked, int streamIndex, int level, int dLevel, boolean speedUp) {
        this(name, MenuItemType.TYPE_definition);
        this.detail = id;
        this.checked = checked;
        this.streamIndex = streamIndex;
        this.level = level;
        this.dLevel = dLevel;
        this.speedUp = speedUp;
    }

    public MenuItem(String name, boolean checked, DecoderMode decoderMode, MenuItemType type) {
        this(name, type);
        this.checked = checked;
        this.decoderMode = decoderMode;
    }

    public MenuItem(Channel.PGroup group, MenuItemType type, String detail) {
        this(group == null ? null : group.getGName(), type);
        this.group = group;
        this.detail = detail;
    }

    public MenuItem(boolean checked, ProRegionEntity region, MenuItemType type) {
        this(region == null ? null : region.getName(), type);
        this.checked = checked;
        this.region = region;
    }

    public MenuItem(int sourceIndex, String name, boolean checked, MenuItemType type) {
        this(name, type);
        this.sourceIndex = sourceIndex;
        this.checked = checked;
    }

    public MenuItemType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getOptionId() {
        return optionId;
    }

    public int getUpgradeCode() {
        return optionId;
    }

    public String getDetail() {
        return detail;
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    /** The stream's level (2 = member stream). */
    public int getLevel() {
        return level;
    }

    public int getQualityLevel() {
        return level;
    }

    /** The stream's dLevel (3 = trial-able member stream). */
    public int getMaxLevel() {
        return dLevel;
    }

    public boolean isSpeedUp() {
        return speedUp;
    }

    /**
     * The stream's tag: 1 member speed-up, 2 member, 3 speed-up, 4 none (always 4 while member
     * streams are off), as MenuStreamData.getSourceState.
     */
    public int getTagType() {
        if (!AppConfig.getInstance().vipOpen) {
            return 4;
        }
        if (level == 2) {
            return speedUp ? 1 : 2;
        }
        return speedUp ? 3 : 4;
    }

    public DecoderMode getDecoderMode() {
        return decoderMode;
    }

    public String getDecoderLabel() {
        return name;
    }

    public Channel.PGroup getGroup() {
        return group;
    }

    public ProRegionEntity getRegion() {
        return region;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }
}
