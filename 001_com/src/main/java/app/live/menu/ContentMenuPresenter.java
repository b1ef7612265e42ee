/*
 * Renders one entry of a content menu list in two layouts: a plain row for ordinary entries and a
 * group row for hide-group entries, all drawn into a single inflated view holder. The inner
 * presenter does the first bind. Afterwards the outer methods restyle holders that are already
 * bound as selection or focus changes. selectPosition moves the single checked mark between
 * entries and calls updateItem. updateItem sends definition entries to bindDefinitionItem and all
 * others to bindGroupHeader. Text colors for both layouts come from resolveColor, which is shared
 * with the first bind.
 */
package app.live.menu;

import static app.menu.model.MenuItemType.TYPE_definition;
import static app.menu.model.MenuItemType.TYPE_hideGroup;
import static app.menu.model.MenuItemType.TYPE_region;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Channel;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.util.AppConfig;
import app.util.ViewUtils;
import app.channel.ChannelGroupUtils;
import app.image.ImageLoader;
import app.menu.model.MenuItem;
import app.menu.model.MenuItemType;
import app.live.ui.base.BasePresenter;
import app.live.ui.AppSettings;

public class ContentMenuPresenter extends BasePresenter {

    public Context context;

    /**
     * These four hold drawable resource ids, not Drawable objects, so each restyle loads them
     * again by id. The three final fields below are color values resolved once from the context.
     */
    public int normalBackground;
    public int focusedBackground;
    public int focusedIcon;
    public int normalIcon;
    public final int crumbColor;
    public final int whiteColor;
    public final int textColor;


    @SuppressLint("UseCompatLoadingForDrawables")
    public ContentMenuPresenter(Context context) {
        this.context = context;
        crumbColor = context.getResources().getColor(R.color.color_crumb);
        focusedBackground = R.drawable.bg_item_kklive_menu_content;
        whiteColor = context.getResources().getColor(R.color.white);
        normalBackground = R.drawable.bg_item_kklive_menu_content_nor;
        textColor = context.getResources().getColor(R.color.color_txt);
        focusedIcon = R.drawable.ic_b_sure;
        normalIcon = R.drawable.ic_y_sure;
    }

    @Override
    public Presenter createPresenter() {
        return new ContentPresenter();
    }


    /**
     * Works on a single-checked model. It clears the first checked entry it finds and then checks
     * the entry at position. For example, if item 2 is checked and position is 5, item 2 is
     * unchecked and restyled as unselected, then item 5 is checked and restyled as selected. Only
     * the first checked entry is cleared; any later checked entries are left as they are.
     */
    public void selectPosition(int position) {
        MenuItem menuItem = null;
        int selectedPosition = -1;
        int itemCount = getItemCount();
        // Find the currently selected item and clear its selection
        for (int i = 0; i < itemCount; i++) {
            Object item = getItem(i);
            if (item instanceof MenuItem) {
                MenuItem mi = (MenuItem) item;
                if (mi.isChecked()) {
                    selectedPosition = i;
                    menuItem = mi;
                    menuItem.setChecked(false);
                    break;
                }
            }
        }
        // Choosing the entry that is already checked puts its mark back and returns without a
        // restyle. When nothing was checked, selectedPosition stays -1, which never equals a valid
        // position.
        if (selectedPosition == position) {
            menuItem.setChecked(true);
            return;
        }
        // A restyle happens only when an earlier checked entry was found. Its holder is passed
        // with the flag false.
        if (selectedPosition >= 0) {
            Presenter.ViewHolder viewHolder = getViewHolder(selectedPosition);
            updateItem(viewHolder, false, menuItem);
        }
        // If the lookup or the restyle throws, the exception is dropped, so a bad position leaves
        // the old entry unchecked and no entry checked.
        try {
            Object item = getItem(position);
            if (item instanceof MenuItem) {
                MenuItem mi = (MenuItem) item;
                mi.setChecked(true);
            }
            Presenter.ViewHolder viewHolder = getViewHolder(position);
            updateItem(viewHolder, true, item);
        } catch (Exception e) {
        }
    }


    /**
     * Inner presenter that handles the first bind; it is reached through createPresenter.
     */
    public class ContentPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_kklive_menu_content, parent, false);
            // Each inflated row is scaled once here, before its holder caches the child views.
            ScaleSizeUtil.getInstance().scaleView(view);
            return new ContentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, Object item) {
            // Items that are not a MenuItem are not bound, and the recycled view keeps whatever it
            // showed before.
            if (holder instanceof ContentViewHolder && item instanceof MenuItem) {
                MenuItem menuItem = (MenuItem) item;
                ContentViewHolder viewHolder = (ContentViewHolder) holder;
                // Hide-group entries use the group layout; all other types fall through to the
                // default layout.
                if (menuItem.getType() == TYPE_hideGroup) {
                    bindGroupItem(viewHolder, menuItem);
                    return;
                }
                bindContentItem(viewHolder, menuItem);
            }
        }

        /**
         * Switches the holder to the group layout and colors its text by the current focus of the
         * item view. It then picks a lock icon or a hide/show icon from the group's lock level.
         */
        public final void bindGroupItem(ContentViewHolder viewHolder, MenuItem menuItem) {
            ContentViewHolder.getDefaultView(viewHolder).setVisibility(View.GONE);
            ContentViewHolder.getGroupView(viewHolder).setVisibility(View.VISIBLE);
            boolean viewFocused = viewHolder.view != null && viewHolder.view.hasFocus();
            int textColor = resolveColor(viewFocused, menuItem);
            ViewUtils.setTextWithColors(ContentViewHolder.getGroupHideText(viewHolder), menuItem.getName(), textColor, textColor);
            int sizeH;
            int sizeW;
            int iconResId;
            Channel.PGroup group = menuItem.getGroup();
            int lockLevel = ChannelGroupUtils.getLockLevel(group);
            // Lock level 0 shows a 36x36 lock icon. A negative level also picks the lock icon but
            // hides both the root and the item view, so the row takes no visible space.
            if (lockLevel <= 0) {
                sizeW = 36;
                sizeH = 36;
                iconResId = R.drawable.ic_groupedit_lock;
                ViewUtils.setVisible(ContentViewHolder.getRoot(viewHolder), lockLevel == 0);
                ViewUtils.setVisible(viewHolder.view, lockLevel == 0);
            } else {
                // A positive lock level always shows the row, with a 40x24 icon chosen by whether
                // the group is hidden.
                sizeW = 40;
                sizeH = 24;
                iconResId = ChannelGroupUtils.isHidden(group) ? R.drawable.ic_groupedit_hide : R.drawable.ic_groupedit_show;
                ViewUtils.setVisible(ContentViewHolder.getRoot(viewHolder), true);
                ViewUtils.setVisible(viewHolder.view, true);
            }
            // The cast needs the icon's parent in the item layout to be a LinearLayout. The
            // unscaled sizes pass through the scale utility, so they match the scaled row.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ContentViewHolder.getGroupHideIcon(viewHolder).getLayoutParams();
            layoutParams.width = ScaleSizeUtil.getInstance().scaleWidth(sizeW);
            layoutParams.height = ScaleSizeUtil.getInstance().scaleHeight(sizeH);
            ContentViewHolder.getGroupHideIcon(viewHolder).setLayoutParams(layoutParams);
            ImageLoader.load(ContentViewHolder.getGroupHideIcon(viewHolder), iconResId);
        }

        /**
         * Switches to the default layout and hides the tag container, which only definition
         * entries show. It sets the title and the check icon from the checked state, without
         * focus.
         */
        public final void bindContentItem(ContentViewHolder viewHolder, MenuItem menuItem) {
            ContentViewHolder.getDefaultView(viewHolder).setVisibility(View.VISIBLE);
            ContentViewHolder.getGroupView(viewHolder).setVisibility(View.GONE);
            ContentViewHolder.getTagContainer(viewHolder).setVisibility(View.GONE);
            String title = menuItem.getName();
            int textColor = getWhiteColor();
            int iconId = 0;
            MenuItemType itemType = menuItem.getType();
            // Region entries show the region's name instead of the item name. Definition entries
            // add their detail on a second line only in debug mode.
            if (itemType == TYPE_region) {
                title = menuItem.getRegion().getName();
            } else if (itemType == TYPE_definition && AppSettings.isDebugMode()) {
                title = menuItem.getName() + "\n(" + menuItem.getDetail() + ")";
            }
            // A checked entry gets the unfocused check icon and the checked text color. An
            // unchecked entry keeps white text and icon id 0.
            if (menuItem.isChecked()) {
                iconId = getNormalIcon();
                textColor = getTextColor();
            }
            ViewUtils.setTextWithColors(ContentViewHolder.getTitleText(viewHolder), title, textColor, textColor);
            // Definition entries never show the icon here. bindDefinitionItem below decides it, so
            // this branch stops the icon flashing up before that call.
            if (iconId == 0 || itemType == TYPE_definition) {
                ContentViewHolder.getIconView(viewHolder).setVisibility(View.GONE);
            } else {
                ContentViewHolder.getIconView(viewHolder).setVisibility(View.VISIBLE);
                ImageLoader.load(ContentViewHolder.getIconView(viewHolder), iconId);
            }
            // Runs as unfocused. It rewrites the title, background, tag and icon that were set
            // above for definition entries.
            if (itemType == TYPE_definition) bindDefinitionItem(viewHolder, false, menuItem);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }

    /**
     * Focus always wins and gives the crumb color. For other entries, checked gives textColor and
     * unchecked gives white. Hide-group entries get white_90 when the lock level is positive, else
     * white_50, so locked groups look dimmer.
     */
    public final int resolveColor(boolean focused, MenuItem item) {
        if (focused) return crumbColor;
        if (item.getType() != TYPE_hideGroup) return item.isChecked() ? getTextColor() : getWhiteColor();
        return context.getResources().getColor(ChannelGroupUtils.getLockLevel(item.getGroup()) > 0 ? R.color.white_90 : R.color.white_50);
    }


    /**
     * Called by selectPosition with the selection flag, which the bind methods treat as focus.
     * Holders or items of any other type are ignored.
     */
    public void updateItem(Presenter.ViewHolder viewHolder, boolean selected, Object item) {
        if (viewHolder instanceof ContentViewHolder && item instanceof MenuItem) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) viewHolder;
            MenuItem menuItem = (MenuItem) item;
            MenuItemType itemType = menuItem.getType();
            if (itemType == TYPE_definition) bindDefinitionItem(contentViewHolder, selected, menuItem);
            else bindGroupHeader(contentViewHolder, selected, menuItem);
        }
    }

    /**
     * Restyles a bound non-definition row in place. It sets the background, recolors the text
     * already shown without rebuilding it, and shows the check icon only for checked entries.
     */
    public final void bindGroupHeader(ContentViewHolder contentViewHolder, boolean focused, MenuItem menuItem) {
        int iconVisibility = View.GONE;
        ContentViewHolder.getRoot(contentViewHolder).setBackgroundResource(focused ? focusedBackground : normalBackground);
        ContentViewHolder.getTagContainer(contentViewHolder).setVisibility(View.GONE);
        int itemColor = resolveColor(focused, menuItem);
        // Group rows only need a text recolor; their icons come from the lock level, set in
        // bindGroupItem.
        if (menuItem.getType() == TYPE_hideGroup) {
            ViewUtils.setTextWithColors(ContentViewHolder.getGroupHideText(contentViewHolder), ContentViewHolder.getGroupHideText(contentViewHolder).getText().toString(), itemColor, itemColor);
            return;
        }
        ViewUtils.setTextWithColors(ContentViewHolder.getTitleText(contentViewHolder), ContentViewHolder.getTitleText(contentViewHolder).getText().toString(), itemColor, itemColor);
        if (menuItem.isChecked()) iconVisibility = View.VISIBLE;
        // Visibility is written only when it differs, which avoids extra layout passes on each
        // focus move.
        if (ContentViewHolder.getIconView(contentViewHolder).getVisibility() != iconVisibility) ContentViewHolder.getIconView(contentViewHolder).setVisibility(iconVisibility);
        if (menuItem.isChecked()) {
            ImageLoader.load(ContentViewHolder.getIconView(contentViewHolder), focused ? focusedIcon : normalIcon);
        }
    }

    /**
     * Full styling for definition entries, used both at first bind and on restyle. It sets the
     * background and the optional tag pill with a speed icon, then the title, using a two-color
     * gradient for VIP, and the check icon. A null holder or item returns without changes.
     */
    public final void bindDefinitionItem(ContentViewHolder contentViewHolder, boolean focused, MenuItem menuItem) {
        int backgroundResid;
        if (contentViewHolder == null || menuItem == null) return;
        int nor = normalBackground;
        // VIP styling needs both level 2 and the global vipOpen flag. A level-2 entry with vipOpen
        // off is styled like any other entry.
        boolean isVip = menuItem.getLevel() == 2 && AppConfig.getInstance().vipOpen;
        if (focused) {
            backgroundResid = isVip ? R.drawable.selector_item_menu_vipfocus : focusedBackground;
        } else {
            backgroundResid = nor;
        }
        ContentViewHolder.getRoot(contentViewHolder).setBackgroundResource(backgroundResid);
        // Tag type 4 shows no tag; 1 and 2 are member tags, higher values are speed-up tags
        int tagType = menuItem.getTagType();
        Resources res = ContentViewHolder.getTitleText(contentViewHolder).getContext().getResources();
        // It drops to View.GONE below when the item is not selected.
        int iconVisibility = View.VISIBLE;
        // Type 4 hides the whole tag container; every other value shows a text pill.
        if (tagType != 4) {
            ContentViewHolder.getTagContainer(contentViewHolder).setVisibility(View.VISIBLE);
            // The tag text is picked by type: one string for 1, one for 2, and one for all
            // remaining values.
            String tagText = tagType == 1 ? "会员加速" : tagType == 2 ? "会员" : "加速";
            ContentViewHolder.getVipTagText(contentViewHolder).setText(tagText);
            // Types up to 2 use the VIP color pair and higher types use the theme/crumb pair, each
            // switched by focus. For example, type 3 unfocused gives color_crumb.
            int color = tagType <= 2 ? focused ? res.getColor(R.color.color_item_vipstart) : res.getColor(R.color.color_viptxt_focus) : focused ? res.getColor(R.color.theme_start) : res.getColor(R.color.color_crumb);
            ContentViewHolder.getVipTagText(contentViewHolder).setTextColor(color);
            // The default VIP pill background is used only for type 2. Type 1 swaps in the
            // VIP-speed pill and types above 2 the speed pill; for example, type 1 focused gives
            // bg_viptagspeed_menufocus.
            int drawableId = focused ? R.drawable.bg_viptag_menufocus : R.drawable.bg_viptag_menu;
            if (tagType > 2) {
                drawableId = focused ? R.drawable.bg_speedtag_menufocus : R.drawable.bg_speedtag_menu;
            } else if (tagType == 1) {
                drawableId = focused ? R.drawable.bg_viptagspeed_menufocus : R.drawable.bg_viptagspeed_menu;
            }
            ContentViewHolder.getVipTagText(contentViewHolder).setBackgroundResource(drawableId);
            ContentViewHolder.getVipTagText(contentViewHolder).setVisibility(View.VISIBLE);
            // The cast needs the tag text's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ContentViewHolder.getVipTagText(contentViewHolder).getLayoutParams();
            // With the speed icon shown, the pill moves right by a scaled 15 and gets extra left
            // padding (12 rather than 8) so the icon fits. Without it the margin goes back to 0,
            // which clears values left by a recycled holder.
            if (menuItem.isSpeedUp()) {
                ContentViewHolder.getSpeedTagIcon(contentViewHolder).setVisibility(View.VISIBLE);
                int iconId = focused ? R.drawable.ic_vipsource_speedfocus : menuItem.getLevel() == 2 ? R.drawable.ic_vipsource_speed : R.drawable.ic_source_speed;
                ImageLoader.load(ContentViewHolder.getSpeedTagIcon(contentViewHolder), iconId);
                layoutParams.leftMargin = ScaleSizeUtil.getInstance().scaleWidth(15);
                ContentViewHolder.getVipTagText(contentViewHolder).setPadding(ScaleSizeUtil.getInstance().scaleWidth(12), 0, ScaleSizeUtil.getInstance().scaleWidth(8), ScaleSizeUtil.getInstance().scaleHeight(2));
            } else {
                ContentViewHolder.getSpeedTagIcon(contentViewHolder).setVisibility(View.GONE);
                layoutParams.leftMargin = ScaleSizeUtil.getInstance().scaleWidth(0);
                ContentViewHolder.getVipTagText(contentViewHolder).setPadding(ScaleSizeUtil.getInstance().scaleWidth(8), 0, ScaleSizeUtil.getInstance().scaleWidth(8), ScaleSizeUtil.getInstance().scaleHeight(2));
            }
            ContentViewHolder.getVipTagText(contentViewHolder).setLayoutParams(layoutParams);
        } else {
            ContentViewHolder.getTagContainer(contentViewHolder).setVisibility(View.GONE);
        }
        String title = menuItem.getName();
        // In debug mode the detail is always added on a second line, so this overwrites the title
        // set in bindContentItem.
        if (AppSettings.isDebugMode()) {
            title = title + "\n(" + menuItem.getDetail() + ")";
        }
        if (isVip) {
            // Unfocused VIP text runs from vipstart to vipend; focused VIP text uses
            // color_viptxt_focus at both ends, which is a flat color.
            int gradient_start = focused ? R.color.color_viptxt_focus : R.color.color_item_vipstart;
            ViewUtils.setTextWithColors(ContentViewHolder.getTitleText(contentViewHolder), title, res.getColor(gradient_start), res.getColor(!focused ? R.color.color_item_vipend : R.color.color_viptxt_focus));
        } else {
            // For non-VIP entries this is the same order as resolveColor: focus, then checked,
            // then white.
            int color = focused ? crumbColor : menuItem.isChecked() ? textColor : whiteColor;
            ViewUtils.setTextWithColors(ContentViewHolder.getTitleText(contentViewHolder), title, color, color);
        }
        if (!menuItem.isChecked()) {
            iconVisibility = View.GONE;
        }
        if (ContentViewHolder.getIconView(contentViewHolder).getVisibility() != iconVisibility) {
            ContentViewHolder.getIconView(contentViewHolder).setVisibility(iconVisibility);
        }
        if (menuItem.isChecked()) {
            // The check icon has four variants: VIP or not, focused or not.
            int iconId = isVip ? focused ? R.drawable.ic_maincontent_detail_vipfocus : R.drawable.ic_maincontent_detail_vipselect : focused ? focusedIcon : normalIcon;
            ImageLoader.load(ContentViewHolder.getIconView(contentViewHolder), iconId);
        }
    }

    /**
     * Showing the icon always loads the focused check drawable, whatever the entry's state.
     */
    public void setIconVisible(ContentViewHolder contentViewHolder, int position, boolean visible) {
        if (visible) {
            ContentViewHolder.getIconView(contentViewHolder).setVisibility(View.VISIBLE);
            ImageLoader.load(ContentViewHolder.getIconView(contentViewHolder), focusedIcon);
            return;
        }
        ContentViewHolder.getIconView(contentViewHolder).setVisibility(View.GONE);
    }


    private int getWhiteColor() {
        return whiteColor;
    }

    private int getNormalIcon() {
        return normalIcon;
    }

    private int getTextColor() {
        return textColor;
    }

    /**
     * Caches the child views of one inflated row, which holds both the default and the group
     * layout. Any of these stay null if the layout lacks that id.
     */
    public static class ContentViewHolder extends Presenter.ViewHolder {
        public View root;
        public TextView titleText;
        public ImageView iconView;
        public TextView vipTagText;
        public View defaultView;
        public View groupView;
        public TextView groupHideText;
        public ImageView groupHideIcon;
        public ImageView speedTagIcon;
        public View tagContainer;

        public ContentViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.audio_content_menu_root);
            titleText = view.findViewById(R.id.audio_content_menu_tv);
            iconView = view.findViewById(R.id.audio_content_menu_iv);
            vipTagText = view.findViewById(R.id.audio_content_menu_viptag);
            defaultView = view.findViewById(R.id.audio_content_default);
            groupView = view.findViewById(R.id.maincontent_group);
            groupHideText = view.findViewById(R.id.maincontent_grouphide_tv);
            groupHideIcon = view.findViewById(R.id.maincontent_grouphide_iv);
            speedTagIcon = view.findViewById(R.id.audio_content_menu_speedtag);
            tagContainer = view.findViewById(R.id.audio_content_menu_tagcontainer);
        }

        /**
         * These static accessors just read the cached fields; the presenters use them instead of
         * direct field access.
         */
        public static View getDefaultView(ContentViewHolder contentViewHolder) {
            return contentViewHolder.defaultView;
        }

        public static TextView getGroupHideText(ContentViewHolder contentViewHolder) {
            return contentViewHolder.groupHideText;
        }

        public static View getRoot(ContentViewHolder contentViewHolder) {
            return contentViewHolder.root;
        }

        public static ImageView getGroupHideIcon(ContentViewHolder contentViewHolder) {
            return contentViewHolder.groupHideIcon;
        }

        public static TextView getVipTagText(ContentViewHolder contentViewHolder) {
            return contentViewHolder.vipTagText;
        }

        public static ImageView getSpeedTagIcon(ContentViewHolder contentViewHolder) {
            return contentViewHolder.speedTagIcon;
        }

        public static View getGroupView(ContentViewHolder contentViewHolder) {
            return contentViewHolder.groupView;
        }

        public static View getTagContainer(ContentViewHolder contentViewHolder) {
            return contentViewHolder.tagContainer;
        }

        public static TextView getTitleText(ContentViewHolder contentViewHolder) {
            return contentViewHolder.titleText;
        }

        public static ImageView getIconView(ContentViewHolder contentViewHolder) {
            return contentViewHolder.iconView;
        }
    }
}
