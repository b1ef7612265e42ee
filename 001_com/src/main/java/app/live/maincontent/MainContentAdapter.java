/*
 * Presents the category column of the main content list, one GroupCategory per item. TypePresenter
 * inflates and binds items through bindTypeView. bindTypeView picks between a text container and
 * an icon container: VIP, special and Olympic groups show an icon when the static showBadges flag
 * is on and an image URL exists. On special devices icon URLs come from AppConfig; otherwise they
 * come from MemberManager or SubjectManager. setShowBadges changes the shared flag and adjusts
 * holders that are already bound. setPinnedChannels adds or removes the local pinned category and
 * hands its rows to ChannelManager.
 */
package app.live.maincontent;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Channel;
import api.market.Product;

import app.channel.GroupCategory;
import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.subject.SubjectManager;
import app.util.AppConfig;
import app.util.DeviceUtil;
import app.util.RegionHelper;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.image.ImageLoader;
import app.common.core.image.ImageOptions;
import app.live.ui.base.BasePresenter;
import app.member.MemberManager;

import java.util.List;

public class MainContentAdapter extends BasePresenter {
    /**
     * Only a TypeViewHolder paired with a GroupCategory is bound; any other holder or item leaves
     * the view untouched.
     */
    public static class TypePresenter extends Presenter {
        @Override
        public void onBindViewHolder(ViewHolder holder, Object item) {
            if (holder instanceof TypeViewHolder && item instanceof GroupCategory) {
                TypeViewHolder typeHolder = (TypeViewHolder) holder;
                GroupCategory typeItem = (GroupCategory) item;
                // Region groups take their title from RegionHelper instead of the category's own
                // typeName.
                if (ChannelGroupUtils.isRegionGroup(typeItem.getGroup())) {
                    typeHolder.titleView.setText(RegionHelper.getRegionName());
                } else {
                    typeHolder.titleView.setText(typeItem.typeName);
                }
                // The default color is set up front; in text mode bindTypeView overwrites it with
                // the color for the current state.
                typeHolder.titleView.setTextColor(typeHolder.titleView.getResources().getColor(typeItem.defaultColor));
                updateItemView(typeHolder.container, holder, item, false, false);
                // Each focus change rebinds the item with isSelected false, so a focus change
                // always draws the unselected style.
                typeHolder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        updateItemView(typeHolder.container, holder, item, hasFocus, false);
                    }
                });
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder holder) {

        }

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_maincontent_type_kklive, parent, false);
            // The inflated layout is scaled through ScaleSizeUtil before the holder caches its
            // child views.
            ScaleSizeUtil.getInstance().scaleView(view);
            return new TypeViewHolder(view);
        }
    }

    /**
     * The flag is static, so every adapter and presenter shares it, and bindTypeView reads it on
     * every bind.
     */
    public static boolean showBadges = true;

    public static void updateItemView(View root, Presenter.ViewHolder holder, Object item, boolean hasFocus, boolean isSelected) {
        bindTypeView(root, holder, item, hasFocus, isSelected);
    }

    /**
     * Draws one category item in either icon mode or text mode. Icon mode returns early once an
     * image load starts; every other path falls through to text mode.
     */
    public static void bindTypeView(View root, Presenter.ViewHolder holder, Object item, boolean hasFocus, boolean isSelected) {
        if (holder instanceof TypeViewHolder && item instanceof GroupCategory) {
            GroupCategory typeItem = (GroupCategory) item;
            // A resource of 0 clears the focus background when the item is not focused.
            int fgRes = hasFocus ? R.drawable.bg_item_maincontent : 0;
            TypeViewHolder typeHolder = (TypeViewHolder) holder;
            boolean isProduct = ChannelGroupUtils.isVipGroup(typeItem.getGroup());
            boolean isSpecial = ChannelGroupUtils.isSpecialGroup(typeItem.getGroup());
            boolean isOlympic = ChannelGroupUtils.isOlympicGroup(typeItem.getGroup());
            // Icon mode needs both a badge group and showBadges; otherwise control goes straight
            // to text mode.
            if ((isProduct || isSpecial || isOlympic) && showBadges) {
                typeHolder.opContainer.setVisibility(View.VISIBLE);
                typeHolder.opContainer.setBackgroundResource(fgRes);
                typeHolder.container.setVisibility(View.GONE);
                String iconUrl = null;
                // The placeholder shown while the image loads is ic_typevip for VIP groups and is
                // replaced below for special and Olympic groups.
                int defaultRes = R.drawable.ic_typevip;
                if (isProduct) {
                    String focusUrl;
                    String defaultUrl;
                    if (DeviceUtil.isSpecialDevice()) {
                        focusUrl = AppConfig.getInstance().productImgFocus;
                        defaultUrl = AppConfig.getInstance().productImgDefault;
                    } else {
                        Product.MemberPage productIconPage = MemberManager.getInstance().getMemberPage();
                        // With no member page both URLs stay null, so a VIP group falls back to
                        // text mode.
                        if (productIconPage != null) {
                            focusUrl = productIconPage.getFImg();
                            defaultUrl = productIconPage.getDImg();
                        } else {
                            focusUrl = null;
                            defaultUrl = null;
                        }
                    }
                    // The focused URL is used while the item has focus and the default URL
                    // otherwise.
                    iconUrl = hasFocus ? focusUrl : defaultUrl;
                } else if (isSpecial) {
                    String focusUrl;
                    String defaultUrl;
                    if (DeviceUtil.isSpecialDevice()) {
                        focusUrl = AppConfig.getInstance().specialFocus;
                        defaultUrl = AppConfig.getInstance().specialDefault;
                    } else {
                        SubjectManager manager = SubjectManager.getInstance();
                        focusUrl = manager.fIcon;
                        defaultUrl = manager.sIcon;
                    }
                    iconUrl = hasFocus ? focusUrl : defaultUrl;
                    defaultRes = R.drawable.ic_typespecial;
                } else if (isOlympic) {
                    String focusUrl;
                    String defaultUrl;
                    if (DeviceUtil.isSpecialDevice()) {
                        focusUrl = AppConfig.getInstance().olympicFocus;
                        defaultUrl = AppConfig.getInstance().olympicDefault;
                    } else {
                        SubjectManager manager = SubjectManager.getInstance();
                        focusUrl = manager.getOlympicSubject().getFIcon();
                        defaultUrl = manager.getOlympicSubject().getSIcon();
                    }
                    iconUrl = hasFocus ? focusUrl : defaultUrl;
                    defaultRes = R.drawable.ic_type_olympic;
                }
                // An empty URL skips the load and drops to text mode, even for a badge group. For
                // example, a non-special device with no member page shows the VIP title as text.
                if (!TextUtils.isEmpty(iconUrl)) {
                    ImageLoader.load(typeHolder.iconView.getContext(), iconUrl, typeHolder.iconView,
                            new ImageOptions().placeholder(defaultRes));
                    // The "-" tag marks that an icon load was started. setShowBadges treats a null
                    // tag as "never loaded" and binds in that case.
                    typeHolder.iconView.setTag(R.id.tag_url_view, "-");
                    return;
                }
            }

            // Text mode hides the icon container and moves the focus background onto the title
            // container.
            typeHolder.opContainer.setVisibility(View.GONE);
            typeHolder.container.setVisibility(View.VISIBLE);
            typeHolder.container.setBackgroundResource(fgRes);

            // Selection beats focus. An item that is both selected and focused gets selectColor;
            // focused only gets focusColor; neither gets defaultColor.
            int color = isSelected ? typeItem.selectColor : hasFocus ? typeItem.focusColor : typeItem.defaultColor;
            typeHolder.titleView.setTextColor(typeHolder.titleView.getResources().getColor(color));
            // Bold text marks only the selected state.
            typeHolder.titleView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /**
     * Caches the text container, the icon container, the title and the icon, looked up once when
     * the holder is created.
     */
    public static class TypeViewHolder extends Presenter.ViewHolder {
        public View container;
        public View opContainer;
        public TextView titleView;
        public ImageView iconView;

        public TypeViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.maincontent_typeitem_container);
            opContainer = view.findViewById(R.id.maincontent_typeitem_opcontainer);
            titleView = view.findViewById(R.id.maincontent_typeitem_tv);
            iconView = view.findViewById(R.id.maincontent_typeitem_img);
        }
    }

    @Override
    public Presenter createPresenter() {
        return new TypePresenter();
    }

    // 设置置顶频道
    public void setPinnedChannels(List<Channel.PinDao> rows) {
        // Looks for an existing local group category and stops at the first match, so at most one
        // is handled.
        GroupCategory pinnedCategory = null;
        int cnt = getDataCount();
        for (int i = 0; i < cnt; i++) {
            Object obj = getItem(i);
            if (obj instanceof GroupCategory) {
                GroupCategory tmp = (GroupCategory) obj;
                if (ChannelGroupUtils.isLocalGroup(tmp.getGroup())) {
                    pinnedCategory = tmp;
                    break;
                }
            }
        }
        // A null or empty row list removes the pinned category if there is one, and notifies only
        // when something was removed.
        if (rows == null || rows.isEmpty()) {
            if (pinnedCategory != null) {
                removeItem(pinnedCategory);
                notifyDataSetChanged();
            }
            return;
        }

        // If the category already exists the method returns without calling ChannelManager, so
        // rows are handed over only when the category is first added.
        if (pinnedCategory != null) {
            return;
        }

        // The new category is added through addItem and the list is notified before its rows are
        // inserted under its group.
        pinnedCategory = ChannelGroupUtils.getPinCategory();
        addItem(pinnedCategory);
        notifyDataSetChanged();
        ChannelManager.getInstance().insertGroup(pinnedCategory.getGroup(), rows);
    }

    /**
     * Stores the new flag for all presenters, then walks every item and adjusts only bound holders
     * of VIP, special or Olympic groups. Each default URL is resolved the same way bindTypeView
     * resolves it.
     */
    public void setShowBadges(boolean showBadges) {
        MainContentAdapter.showBadges = showBadges;
        int cnt = getDataCount();
        for (int i = 0; i < cnt; i++) {
            Object obj = getItem(i);
            if (obj instanceof GroupCategory) {
                GroupCategory item = (GroupCategory) obj;
                Channel.PGroup pGroup = item.getGroup();
                if (pGroup == null) {
                    continue;
                }
                boolean isProduct = ChannelGroupUtils.isVipGroup(pGroup);
                boolean isSpecial = ChannelGroupUtils.isSpecialGroup(pGroup);
                boolean isOlympic = ChannelGroupUtils.isOlympicGroup(pGroup);
                if (!isProduct && !isSpecial && !isOlympic) {
                    continue;
                }
                // Positions whose holder is not a TypeViewHolder are skipped.
                Presenter.ViewHolder holder = getViewHolder(i);
                if (!(holder instanceof TypeViewHolder)) {
                    continue;
                }
                TypeViewHolder typeHolder = (TypeViewHolder) holder;
                String defaultUrl = null;
                if (isProduct) {
                    if (DeviceUtil.isSpecialDevice()) {
                        defaultUrl = AppConfig.getInstance().productImgDefault;
                    } else {
                        Product.MemberPage productIconPage = MemberManager.getInstance().getMemberPage();
                        if (productIconPage != null) {
                            defaultUrl = productIconPage.getDImg();
                        }
                    }
                } else if (isSpecial) {
                    defaultUrl = DeviceUtil.isSpecialDevice() ? AppConfig.getInstance().specialDefault : SubjectManager.getInstance().sIcon;
                } else if (isOlympic) {
                    defaultUrl = DeviceUtil.isSpecialDevice() ? AppConfig.getInstance().olympicDefault : SubjectManager.getInstance().getOlympicSubject().getSIcon();
                }
                // With badges off or no default URL, the title container is shown and the icon
                // view is hidden. Otherwise the icon view is shown instead of the container.
                if (!showBadges || TextUtils.isEmpty(defaultUrl)) {
                    typeHolder.container.setVisibility(View.VISIBLE);
                    typeHolder.iconView.setVisibility(View.GONE);
                } else {
                    typeHolder.iconView.setVisibility(View.VISIBLE);
                    typeHolder.container.setVisibility(View.GONE);
                    // A full bind runs only when no icon load was started yet, as marked by the
                    // null tag; holders that already loaded an icon keep it.
                    if (typeHolder.iconView.getTag(R.id.tag_url_view) == null) {
                        bindTypeView(null, typeHolder, item, false, false);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the position is out of range, the item is not a GroupCategory, or lookup
     * throws.
     */
    public Channel.PGroup getGroupAt(int position) {
        if (position >= 0 && position < getItemCount()) {
            try {
                Object obj = getItem(position);
                if (obj instanceof GroupCategory) {
                    GroupCategory item = (GroupCategory) obj;
                    return item.getGroup();
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * Returns the index of the first VIP group, or -1 when there is none. An exception can only
     * happen before a match, so a failed lookup also yields -1.
     */
    public int findVipPosition() {
        int position = -1;
        try {
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                Object obj = getItem(i);
                if (!(obj instanceof GroupCategory)) {
                    continue;
                }
                GroupCategory category = (GroupCategory) obj;
                Channel.PGroup pGroup = category.getGroup();
                if (ChannelGroupUtils.isVipGroup(pGroup)) {
                    position = i;
                    break;
                }
            }
        } catch (Exception ignore) {
        }
        return position;
    }

    /**
     * Redraws the item as neither focused nor selected, for example to pick up new icon URLs.
     */
    public void refreshItemAt(int position) {
        if (position >= 0 && position < getItemCount()) {
            bindTypeView(null, getViewHolder(position), getItem(position), false, false);
        }
    }

    /**
     * Redraws the item with isSelected true and hasFocus false, so in text mode it shows
     * selectColor in bold. No focus request is made.
     */
    public void focusItemAt(int position) {
        if (position >= 0 && position < getItemCount()) {
            bindTypeView(null, getViewHolder(position), getItem(position), false, true);
        }
    }
}
