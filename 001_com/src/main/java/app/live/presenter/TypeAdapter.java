/*
 * Renders the category column of a leanback list with one row per GroupCategory, where tag groups
 * (VIP, special and Olympic) may show a remote tag image instead of the icon and title.
 * TypeItemPresenter sets the focus-independent layout at bind time and wires a focus listener.
 * applyTypeItemState decides, for each state, whether the tag image or the title container is
 * visible and which icon, colour and typeface apply. The adapter methods find rows by group kind,
 * add or remove the local pin group, and restyle bound rows through the same method. The static
 * isShowVipTag flag is shared by every instance and gates the tag image.
 */
package app.live.presenter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Channel;
import api.market.Product;

import app.channel.GroupCategory;
import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.image.ImageLoader;
import app.common.core.image.ImageOptions;
import app.member.MemberManager;
import app.subject.SubjectManager;
import app.util.AppConfig;
import app.util.DeviceUtil;
import app.util.RegionHelper;
import app.live.ui.base.BasePresenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.util.List;

/**
 * 直播类型适配器。
 */
public class TypeAdapter extends BasePresenter {

    /**
     * 是否启用 VIP 标签显示
     */
    public static boolean isShowVipTag = true;

    /**
     * 更新列表项的焦点状态。
     */
    public static void updateTypeItem(final View root, final Presenter.ViewHolder vholder, final Object object, final int position,
            final boolean focus, final boolean isSelect) {
        applyTypeItemState(root, vholder, object, position, focus, isSelect);
    }

    public static void applyTypeItemState(View root, Presenter.ViewHolder vholder, Object object, int position, boolean focus, boolean isSelect) {
        // Rows whose holder is not a TypeViewHolder, or whose item is not a GroupCategory, are
        // left untouched.
        if (false == (vholder instanceof TypeViewHolder) || false == (object instanceof GroupCategory)) {
            return;
        }
        try {
            final TypeViewHolder holder = (TypeViewHolder) vholder;
            final GroupCategory data = (GroupCategory) object;

            // 焦点背景
            holder.background.setBackgroundResource(focus ? R.drawable.bg_item_maincontent : 0);

            // A group matching several kinds is handled by the first match in the order VIP,
            // special, Olympic, and that match also picks the placeholder resource.
            boolean isSpecial = ChannelGroupUtils.isSpecialGroup(data.getGroup());
            boolean isVip = ChannelGroupUtils.isVipGroup(data.getGroup());
            boolean isOlympic = ChannelGroupUtils.isOlympicGroup(data.getGroup());
            // VIP 标签显示处理
            if ((isVip || isSpecial || isOlympic) && isShowVipTag) {
                String tagUrl = null;
                int placeholder = R.drawable.ic_typevip;
                if (isVip) {
                    String fImg = null;
                    String dImg = null;
                    // On special devices the tag URLs come from the app configuration. Otherwise
                    // they come from the member page, and a null page leaves both URLs null.
                    if (DeviceUtil.isSpecialDevice()) {
                        fImg = AppConfig.getInstance().productImgFocus;
                        dImg = AppConfig.getInstance().productImgDefault;
                    } else {
                        final Product.MemberPage page = MemberManager.getInstance().getMemberPage();
                        if (page != null) {
                            fImg = page.getFImg();
                            dImg = page.getDImg();
                        }
                    }
                    // The focused image is used while the row has focus, and the default image
                    // otherwise.
                    tagUrl = focus ? fImg : dImg;
                } else if (isSpecial) {
                    String fImg = null;
                    String dImg = null;
                    if (DeviceUtil.isSpecialDevice()) {
                        fImg = AppConfig.getInstance().specialFocus;
                        dImg = AppConfig.getInstance().specialDefault;
                    } else {
                        // Other devices read the special icons from the subject manager's fields.
                        final SubjectManager smanager = SubjectManager.getInstance();
                        fImg = smanager.fIcon;
                        dImg = smanager.sIcon;
                    }
                    tagUrl = focus ? fImg : dImg;
                    placeholder = R.drawable.ic_typespecial;
                } else if (isOlympic) {
                    String fImg = null;
                    String dImg = null;
                    if (DeviceUtil.isSpecialDevice()) {
                        fImg = AppConfig.getInstance().olympicFocus;
                        dImg = AppConfig.getInstance().olympicDefault;
                    } else {
                        final SubjectManager smanager = SubjectManager.getInstance();
                        fImg = smanager.getOlympicSubject().getFIcon();
                        dImg = smanager.getOlympicSubject().getSIcon();
                    }
                    tagUrl = focus ? fImg : dImg;
                    placeholder = R.drawable.ic_type_olympic;
                }

                // An empty URL, for example from a missing member page, falls through to the plain
                // title styling below.
                if (!TextUtils.isEmpty(tagUrl)) {
                    // Marking the image view records that a tag image was requested;
                    // setVipTagEnabled checks this marker before loading again.
                    holder.imageView.setTag(R.id.tag_url_view, "-");
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.container.setVisibility(View.GONE);
                    ImageLoader.load(holder.imageView.getContext(), tagUrl, holder.imageView,
                            new ImageOptions().placeholder(placeholder));
                    // Returning here skips the icon, colour and typeface steps, so a row showing
                    // its tag image ignores the selection flag.
                    return;
                }
            }

            // 默认标题样式
            holder.container.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);

            // 类型图标处理
            if (!DeviceUtil.isSimpleStyle() && !DeviceUtil.isCompactMode()) {
                String url = "";
                final Channel.PGroup group = data.getGroup();
                if (null != group) {
                    // The URL is chosen by selection first, then focus, then default; a null group
                    // keeps the empty URL.
                    if (isSelect) {
                        url = group.getSIcon();
                    } else if (focus) {
                        url = group.getFIcon();
                    } else {
                        url = group.getIcon();
                    }
                }

                // The placeholder follows the same priority and is loaded directly as a resource
                // when no URL is set. For example, a focused, unselected row whose group has no
                // focus icon URL gets data.focusIcon.
                int placeholder = isSelect ? data.selectIcon : (focus ? data.focusIcon : data.defaultIcon);
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.load(holder.titleText.getContext(), url, holder.iconView,
                            ImageOptions.defaults().placeholder(placeholder));
                } else {
                    ImageLoader.loadResource(holder.titleText.getContext(), placeholder, holder.iconView, null);
                }
            }

            // 文字颜色
            holder.titleText.setTextColor(holder.titleText.getResources().getColor(isSelect ? data.selectColor
                    : (focus ? data.focusColor : data.defaultColor)));
            // 文字类型
            holder.titleText.setTypeface(isSelect ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        } catch (Exception e) {

        }
    }

    /**
     * Inflates type rows and sets the parts of each row that do not depend on focus: height, icon
     * visibility, margin and title text.
     */
    public static class TypeItemPresenter extends Presenter {

        @Override
        public TypeViewHolder onCreateViewHolder(final ViewGroup viewGroup) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_maincontent_type, viewGroup, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            final TypeViewHolder viewHolder = new TypeViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final Object object) {
            if (false == (viewHolder instanceof TypeViewHolder)
                    || false == (object instanceof GroupCategory)) {
                return;
            }
            try {
                final TypeViewHolder holder = (TypeViewHolder) viewHolder;
                final GroupCategory data = (GroupCategory) object;

                // Visibility is first set by the VIP check alone. The updateTypeItem call below
                // may then switch it, for example back to the title when a VIP group has no tag
                // URL.
                boolean isVip = ChannelGroupUtils.isVipGroup(data.getGroup());
                if (isVip) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.container.setVisibility(View.GONE);
                } else {
                    holder.imageView.setVisibility(View.GONE);
                    holder.container.setVisibility(View.VISIBLE);
                }

                // Rows whose typeId is "set" get a fixed height of 382 scaled units.
                if (TextUtils.equals(data.typeId, "set")) {
                    ViewGroup.LayoutParams param = holder.view.getLayoutParams();
                    param.height = ScaleSizeUtil.getInstance().scaleHeight(382);
                    holder.view.setLayoutParams(param);
                }
                // In simple or compact mode the icon is hidden and the title gets a 40-unit left
                // margin instead.
                if (DeviceUtil.isSimpleStyle() || DeviceUtil.isCompactMode()) {
                    holder.iconView.setVisibility(View.GONE);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.titleText
                            .getLayoutParams();
                    param.leftMargin = ScaleSizeUtil.getInstance().scaleWidth(40);
                    holder.titleText.setLayoutParams(param);
                } else {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(data.defaultIcon);
                }
                // 区域分组使用区域标签作为标题
                if (ChannelGroupUtils.isRegionGroup(data.getGroup())) {
                    String regionLabel = RegionHelper.getRegionName();
                    holder.titleText.setText(regionLabel);
                } else {
                    holder.titleText.setText(data.typeName);
                }
                holder.titleText.setTextColor(holder.titleText.getResources().getColor(data.defaultColor));

                // 初始状态与焦点变化
                updateTypeItem(holder.container, viewHolder, object, 0, false, false);
                // The listener passes selection as false on every focus change, so focus movement
                // only switches between focus and default styling; selected styling comes from
                // refreshSelectedItem.
                holder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        updateTypeItem(holder.container, viewHolder, object, 0, hasFocus, false);
                    }
                });
            } catch (Exception e) {

            }
        }

        @Override
        public void onUnbindViewHolder(final ViewHolder viewHolder) {

        }

    }

    /**
     * Holds the title container, whose icon and text form the plain style, and a separate image
     * view for tag images; only one of the two is visible at a time.
     */
    public static class TypeViewHolder extends Presenter.ViewHolder {

        public View container;
        public ImageView iconView;
        public TextView titleText;
        public ImageView imageView;
        public View background;

        public TypeViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.maincontent_typeitem_container);
            iconView = view.findViewById(R.id.maincontent_typeitem_iv);
            titleText = view.findViewById(R.id.maincontent_typeitem_tv);
            imageView = view.findViewById(R.id.maincontent_typeitem_img);
            background = view.findViewById(R.id.maincontent_typeitem_bg);
        }

    }

    @Override
    public Presenter createPresenter() {
        return new TypeItemPresenter();
    }

    /**
     * 刷新置顶分组数据集合。
     */
    public void updatePinDaoList(final List<Channel.PinDao> dataList) {
        // Only the first local group found counts, and the scan stops there.
        try {
            final int count = getItemCount();
            GroupCategory pinGroup = null;
            for (int i = 0; i < count; i++) {
                final Object object = getItem(i);
                if (object instanceof GroupCategory && ChannelGroupUtils.isLocalGroup(((GroupCategory) object).getGroup())) {
                    pinGroup = (GroupCategory) object;
                    break;
                }
            }
            // A null or empty list removes that group and notifies the list; if no such group
            // exists, nothing changes.
            if (null == dataList || dataList.isEmpty()) {
                if (pinGroup != null) {
                    removeItem(pinGroup);
                    notifyDataSetChanged();
                }
                return;
            }
            // An existing local group is kept as is, and the new list is not passed on.
            if (null != pinGroup) {
                return;
            }
            // 无已存在分类，构建新分组
            pinGroup = ChannelGroupUtils.getPinCategory();
            addItem(pinGroup);
            notifyDataSetChanged();
            ChannelManager.getInstance().insertGroup(pinGroup.getGroup(), dataList);
        } catch (Exception e) {
        }
    }

    /**
     * 设置是否显示 VIP 标签
     */
    public void setVipTagEnabled(boolean enabled) {
        // The static flag is set before the loop, so the applyTypeItemState calls made below and
        // any later binds see the new value.
        isShowVipTag = enabled;
        try {
            final int size = getItemCount();
            for (int i = 0; i < size; i++) {
                final Object object = getItem(i);
                if (object instanceof GroupCategory) {
                    final GroupCategory data = (GroupCategory) object;
                    if (null == data.getGroup()) {
                        continue;
                    }
                    final Channel.PGroup group = data.getGroup();
                    boolean isVip = ChannelGroupUtils.isVipGroup(group);
                    boolean isSpecial = ChannelGroupUtils.isSpecialGroup(group);
                    boolean isOlympic = ChannelGroupUtils.isOlympicGroup(group);
                    // Only tag groups that have a bound TypeViewHolder are touched; other rows
                    // keep their state.
                    if (isVip || isSpecial || isOlympic) {
                        // 仅处理标签项的显示
                        final Presenter.ViewHolder vholder = getViewHolder(i);
                        if (vholder instanceof TypeViewHolder) {
                            TypeViewHolder holder = (TypeViewHolder) vholder;
                            // Only the default image is resolved here, because rows are restyled
                            // as unfocused. Sources follow the same device and kind rules as
                            // applyTypeItemState.
                            String dImg = null;
                            if (isVip) {
                                if (DeviceUtil.isSpecialDevice()) {
                                    dImg = AppConfig.getInstance().productImgDefault;
                                } else {
                                    final Product.MemberPage page = MemberManager.getInstance().getMemberPage();
                                    if (page != null) {
                                        dImg = page.getDImg();
                                    }
                                }
                            } else if (isSpecial) {
                                if (DeviceUtil.isSpecialDevice()) {
                                    dImg = AppConfig.getInstance().specialDefault;
                                } else {
                                    final SubjectManager smanager = SubjectManager.getInstance();
                                    dImg = smanager.sIcon;
                                }
                            } else if (isOlympic) {
                                if (DeviceUtil.isSpecialDevice()) {
                                    dImg = AppConfig.getInstance().olympicDefault;
                                } else {
                                    final SubjectManager smanager = SubjectManager.getInstance();
                                    dImg = smanager.getOlympicSubject().getSIcon();
                                }
                            }
                            // Enabling with a usable URL shows the image view. Disabling, or an
                            // empty URL, only switches visibility back to the title container,
                            // whose contents stay as last styled.
                            if (enabled && !TextUtils.isEmpty(dImg)) {
                                // 标签显示为图片
                                holder.imageView.setVisibility(View.VISIBLE);
                                holder.container.setVisibility(View.GONE);

                                // 尚未加载过标签图时才加载
                                if (holder.imageView.getTag(R.id.tag_url_view) == null) {
                                    // Rows already carrying the marker only have their visibility
                                    // switched here, with no new load.
                                    applyTypeItemState(null, holder, data, i, false, false);
                                }
                            } else {
                                // 显示默认标题样式
                                holder.container.setVisibility(View.VISIBLE);
                                holder.imageView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据索引获取分组。
     */
    public Channel.PGroup getGroupAt(int position) {
        // Out-of-range positions, items that are not GroupCategory and exceptions all yield null.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        try {
            final Object object = getItem(position);
            if (object instanceof GroupCategory) {
                return ((GroupCategory) object).getGroup();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 查找 VIP 分组所在位置。
     */
    public int findVipPosition() {
        // Returns the first VIP row's index, or -1 when there is none or the scan throws.
        int vipPos = -1;
        try {
            final int count = getItemCount();
            for (int i = 0; i < count; i++) {
                final Object object = getItem(i);
                if (object instanceof GroupCategory) {
                    final GroupCategory data = (GroupCategory) object;
                    if (ChannelGroupUtils.isVipGroup(data.getGroup())) {
                        vipPos = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return vipPos;
    }

    /**
     * 查找地域分组所在位置并刷新显示。
     */
    public int findSpecialPosition() {
        // The scan looks for the region group, and that row's title is refreshed before returning;
        // a result of -1 makes the refresh do nothing.
        int specialPos = -1;
        try {
            final int count = getItemCount();
            for (int i = 0; i < count; i++) {
                final Object object = getItem(i);
                if (object instanceof GroupCategory) {
                    final GroupCategory data = (GroupCategory) object;
                    if (ChannelGroupUtils.isRegionGroup(data.getGroup())) {
                        specialPos = i;
                        break;
                    }
                }
            }
            refreshItemTitle(specialPos);
        } catch (Exception e) {
        }
        return specialPos;
    }

    /**
     * Sets the bound row's title to the current region name. Positions out of range, or without a
     * bound TypeViewHolder, are ignored.
     */
    public final void refreshItemTitle(int position) {
        try {
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            final Presenter.ViewHolder vholder = getViewHolder(position);
            if (false == (vholder instanceof TypeViewHolder)) {
                return;
            }
            final TypeViewHolder holder = (TypeViewHolder) vholder;
            final String regionLabel = RegionHelper.getRegionName();
            holder.titleText.setText(regionLabel);
        } catch (Exception e) {
        }
    }

    /**
     * 刷新指定列表项。
     */
    public void refreshItem(int position) {
        // Restyles a bound row as unfocused and unselected; invalid positions do nothing.
        if (position >= 0 && position < getItemCount()) {
            final Presenter.ViewHolder vholder = getViewHolder(position);
            applyTypeItemState(null, vholder, getItem(position), position, false, false);
        }
    }

    /**
     * 刷新选中项。
     */
    public void refreshSelectedItem(int position) {
        // Restyles the row as selected but unfocused. A plain row gets the select icon, select
        // colour and bold title. A tag row with a usable tag URL instead shows its default tag
        // image and skips those steps.
        if (position >= 0 && position < getItemCount()) {
            final Presenter.ViewHolder vholder = getViewHolder(position);
            applyTypeItemState(null, vholder, getItem(position), position, false, true);
        }
    }

}
