/*
 * Renders menu rows in a leanback list and redraws them as focus and selection change.
 * ItemPresenter inflates one layout per row that holds both a default sub-layout and a group
 * sub-layout, and binds the one that fits the item's type. Default rows are then styled as
 * unfocused, through bindDefinitionItem for definition rows and bindNormalItem for the rest.
 * setItemFocus runs the same styling with a scale animation whenever focus changes. selectPosition
 * moves the checked mark by clearing and setting MenuItem checked flags. Colors are resolved and
 * drawable ids chosen once in the constructor and shared by every row.
 */
package app.menu.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Channel;

import app.channel.ChannelGroupUtils;
import app.image.ImageLoader;
import app.menu.model.MenuItem;
import app.menu.model.MenuItemType;
import app.util.AppConfig;
import app.live.ui.ScaleAnimator;
import app.util.ViewUtils;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.live.ui.base.BasePresenter;
import app.live.ui.AppSettings;

public class MenuPresenter extends BasePresenter{
    public Context context;
    /**
     * These are drawable resource ids, passed to setBackgroundResource, not Drawable objects.
     */
    public int focusBackground;
    public int normalBackground;
    public final int focusTextColor;
    /**
     * dimTextColor marks an unfocused checked row. Focused and normal text are both resolved from
     * white, so this is the only text color that differs.
     */
    public final int normalTextColor,dimTextColor;
    /**
     * focusIcon is the check-mark icon for a focused row and normalIcon the one for an unfocused
     * row.
     */
    public int focusIcon,normalIcon;
    /**
     * Only the getter and setter below touch this field. selectPosition tracks selection through
     * the MenuItem checked flags instead.
     */
    public int selectedPosition = -1;


    @SuppressLint("UseCompatLoadingForDrawables")
    public MenuPresenter(Context context) {
        this.context=context;
        focusTextColor= context.getResources().getColor(R.color.white);
        focusBackground = R.drawable.bg_item_audiovisual_menu_content;

        normalTextColor=context.getResources().getColor(R.color.white);
        normalBackground=R.drawable.bg_item_audiovisual_menu_content_nor;

        dimTextColor = context.getResources().getColor(R.color.color_txt);

        focusIcon= R.drawable.ic_w_sure;
        normalIcon= R.drawable.ic_r_sure;
    }

    /**
     * Finds the first checked item, clears it, repaints its row as unfocused, then checks the item
     * at position and repaints that row as focused. Rows are reached through getViewHolder;
     * setItemFocus ignores anything that is not an ItemViewHolder.
     */
    public void selectPosition(int position) {
        final int itemCount = getItemCount();
        int previousPosition = -1;
        MenuItem previousItem = null;

        // 查找当前已标记为选中（有“对号/已选”）的项
        for (int i = 0; i < itemCount; i++) {
            Object data = getItem(i);
            if (data instanceof MenuItem) {
                MenuItem current = (MenuItem) data;
                if (current.isChecked()) {
                    previousPosition = i;
                    previousItem = current;
                    // 先清除“已选”状态
                    current.setChecked(false);
                    // Only the first checked item is cleared. If several are checked, the others
                    // keep their flag.
                    break;
                }
            }
        }

        // 选中的仍是同一位置时直接返回
        if (previousPosition == position) {
            // The flag cleared in the loop is restored, and the row is not redrawn.
            if (previousItem != null) {
                previousItem.setChecked(true);
            }
            return;
        }

        // 更新之前那条为“不选中”外观
        if (previousPosition >= 0) {
            Presenter.ViewHolder oldVh = getViewHolder(previousPosition);
            setItemFocus(oldVh, false, previousItem);
        }

        // 把新的 position 标记为“唯一选中”
        try {
            Object data = getItem(position);
            if (data instanceof MenuItem) {
                MenuItem item = (MenuItem) data;
                // 标记为已选
                item.setChecked(true);
            }
            Presenter.ViewHolder newVh = getViewHolder(position);
            setItemFocus(newVh, true, data);            // hasFocus=true，表示获焦+已选
        } catch (Exception ignored) {
        }
    }

    /**
     * Restyles a row in place: focused text is focusTextColor, unfocused checked text is
     * dimTextColor, and any other text is normalTextColor. The check icon is shown only when
     * checked, with focusIcon if focused and normalIcon otherwise.
     */
    public final void bindNormalItem(ItemViewHolder holder, boolean hasFocus, boolean hasChecked) {
        holder.rootView.setBackgroundResource(hasFocus ? focusBackground : normalBackground);
        // 普通项不显示会员标签和加速标记
        holder.vipTagText.setVisibility(View.GONE);
        holder.speedTagIcon.setVisibility(View.GONE);

        int textColor = hasFocus ? focusTextColor
                : (hasChecked ? dimTextColor : normalTextColor);
        // Recolors the text already in nameText rather than setting new text.
        ViewUtils.setTextWithColors(holder.nameText, holder.nameText.getText().toString(), textColor, textColor);

        int iconVisible = hasChecked ? View.VISIBLE : View.GONE;
        // Visibility is written only when it actually changes.
        if (holder.iconImage.getVisibility() != iconVisible) {
            holder.iconImage.setVisibility(iconVisible);
        }
        if (hasChecked) {
            int iconId = hasFocus ? focusIcon : normalIcon;
            ImageLoader.setResource(holder.iconImage, iconId);
        }
    }

    /**
     * Styles a source row. For tags, tagType 4 hides both tags, 2 shows 会员, 1 shows 会员加速, and any
     * other value shows 加速. Example: tagType 3 gets white tag text on the speed-tag background.
     * The speed icon appears only when isSpeedUp is true, in its VIP variant for level 2.
     */
    public final void bindDefinitionItem(ItemViewHolder holder, boolean hasFocus, MenuItem productItem) {
        if (holder == null || productItem == null) return;

        int normalBg = normalBackground;

        // 只有等级为 2 且是会员时才走 VIP 样式
        int tagType = productItem.getTagType();
        // VIP style requires level 2 and vipOpen. It changes only the focused background, the name
        // colors and the check icon; the unfocused background stays normalBackground.
        boolean isVipStyle = (productItem.getLevel() == 2)
                                && AppConfig.getInstance().vipOpen;
        int background = hasFocus ? (isVipStyle ? R.drawable.selector_item_menu_vipfocus : focusBackground) : normalBg;
        holder.rootView.setBackgroundResource(background);

        Resources resources = holder.nameText.getContext().getResources();

        if(tagType == 4){
            holder.vipTagText.setVisibility(View.GONE);
            holder.speedTagIcon.setVisibility(View.GONE);
        }else {
            String vipText = "加速";
            if(tagType == 2) vipText = "会员";
            else if(tagType == 1) vipText = "会员加速";
            holder.vipTagText.setText(vipText);

            // Tag types 2 and below use the two VIP tag colors, switched by focus; higher types
            // use white.
            int vipTagTextColor = resources.getColor(tagType <=2 ? (hasFocus ? R.color.color_item_vipstart : R.color.color_viptxt_focus) : R.color.white);
            holder.vipTagText.setTextColor(vipTagTextColor);

            int bgResorce = hasFocus ? R.drawable.bg_viptag_menufocus : R.drawable.bg_viptag_menu;
            if(tagType > 2) {
                bgResorce = hasFocus ? R.drawable.bg_speedtag_menufocus: R.drawable.bg_speedtag_menu;
            }else if(tagType == 1){
                bgResorce = hasFocus ? R.drawable.bg_viptagspeed_menufocus : R.drawable.bg_viptagspeed_menu;
            }
            holder.vipTagText.setBackgroundResource(bgResorce);
            holder.vipTagText.setVisibility(View.VISIBLE);

            if (productItem.isSpeedUp()) {
                holder.speedTagIcon.setVisibility(View.VISIBLE);
                int resId =  productItem.getLevel() == 2 ? R.drawable.ic_vipsource_speed : R.drawable.ic_source_speed;
                ImageLoader.setResource(holder.speedTagIcon, resId);
            } else {
                holder.speedTagIcon.setVisibility(View.GONE);
            }
        }

        String displayName = productItem.getName();
        // Debug mode appends the detail on a second line, matching the text bindItem builds.
        if (AppSettings.isDebugMode()) {
            displayName = displayName + "\n(" + productItem.getDetail() + ")";
        }

        // 名称颜色
        if (isVipStyle) {
            int nameColor = resources.getColor(hasFocus ? R.color.color_viptxt_focus : R.color.color_item_vipstart);
            // VIP style passes two different colors, while the non-VIP branch passes the same
            // color twice.
            ViewUtils.setTextWithColors(holder.nameText, displayName, nameColor,
                    resources.getColor(hasFocus ? R.color.color_viptxt_focus : R.color.color_item_vipend));
        } else {
            int nameColor = hasFocus ? focusTextColor : (productItem.isChecked() ? dimTextColor : normalTextColor);
            ViewUtils.setTextWithColors(holder.nameText, displayName, nameColor, nameColor);
        }

        int iconVisible = productItem.isChecked() ? View.VISIBLE : View.GONE;
        if (holder.iconImage.getVisibility() != iconVisible) {
            holder.iconImage.setVisibility(iconVisible);
        }
        if (productItem.isChecked()) {
            // The check icon is picked by VIP style first and then by focus.
            int iconId = isVipStyle ? (hasFocus ? R.drawable.ic_maincontent_detail_vipfocus: R.drawable.ic_maincontent_detail_vipselect) : (hasFocus ? focusIcon : normalIcon) ;
            ImageLoader.setResource(holder.iconImage, iconId);

        }
    }

    @Override
    public Presenter createPresenter() {
        return new ItemPresenter();
    }

    /**
     * Scales the row with ScaleAnimator before the item type is checked, so a non-MenuItem row
     * still animates but is not restyled.
     */
    public void setItemFocus(Presenter.ViewHolder vh, boolean hasFocus, Object item) {
        if (!(vh instanceof ItemViewHolder)) return;
        ItemViewHolder holder = (ItemViewHolder) vh;
        long pitch = 80L;
        ScaleAnimator.animateScale(holder.rootView, hasFocus, 1.16f, 1.05f, pitch, pitch);

        if (!(item instanceof MenuItem)) return;
        MenuItem prod = (MenuItem) item;



        // Only definition rows take the definition styling. Every other type, group rows included,
        // goes through bindNormalItem.
        if (prod.getType() == MenuItemType.TYPE_definition) {
            bindDefinitionItem(holder, hasFocus, prod);
        } else {
            bindNormalItem(holder, hasFocus, prod.isChecked());
        }
    }

    /**
     * Shows the mark with focusIcon whatever the item's checked state, or hides it.
     */
    public void setMarkVisible(ItemViewHolder holder, int position, boolean visible) {
        if (visible) {
            holder.iconImage.setVisibility(View.VISIBLE);
            ImageLoader.setResource(holder.iconImage, focusIcon);
        } else {
            holder.iconImage.setVisibility(View.GONE);
        }
    }
    public class ItemPresenter extends Presenter{

        /**
         * Shows the default sub-layout and hides the group one, sets the name and check icon, then
         * styles the row as unfocused.
         */
        private void bindItem(ItemViewHolder holder, MenuItem item) {
            holder.getDefaultView().setVisibility(View.VISIBLE);
            holder.getGroupView().setVisibility(View.GONE);

            String name = item.getName();
            MenuItemType menuType = item.getType();
            // Region rows show the region entity's name. With AppSettings.isDebugMode(), definition rows
            // add the detail in parentheses on a second line.
            if(menuType == MenuItemType.TYPE_region){
                // Region rows built by MenuFactory always carry a non-null region entity, because
                // null entries are skipped there.
                name = item.getRegion().getName();
            }else if(menuType == MenuItemType.TYPE_definition && AppSettings.isDebugMode()){
                name = item.getName()+"\n("+item.getDetail()+")";
            }

            int iconResId = 0;
            int color = MenuPresenter.getNormalTextColor(MenuPresenter.this);

            if (item.isChecked()) {
                iconResId = MenuPresenter.getNormalIcon(MenuPresenter.this);
                color = MenuPresenter.getDimTextColor(MenuPresenter.this);
            }
            // Definition rows always hide the icon here. bindDefinitionItem then sets it again
            // from the checked flag.
            if(iconResId != 0 && menuType != MenuItemType.TYPE_definition) {
                holder.getIconImage().setVisibility(View.VISIBLE);
                ImageLoader.setResource(holder.getIconImage(), iconResId);
            }else {
                holder.getIconImage().setVisibility(View.GONE);
            }

            // This must come before bindNormal, which rereads this text. bindDefinition writes
            // the name itself instead.
            ViewUtils.setTextWithColors(holder.getNameText(), name, color, color);

            if(menuType == MenuItemType.TYPE_definition){
                // Focus is passed as false because binding draws the resting state. Later focus
                // changes go through setItemFocus.
                MenuPresenter.bindDefinition(MenuPresenter.this,holder, false, item);
            }else MenuPresenter.bindNormal(MenuPresenter.this,holder, false, item.isChecked());

        }


        /**
         * Draws a group row. A group with no valid pins shows a 36x36 lock icon with white_60
         * text. Otherwise it shows a 40x24 hide or show icon, chosen by
         * ChannelGroupUtils.isHidden, with white_90 text.
         */
        private void bindGroupItem(ItemViewHolder holder, MenuItem item) {
            holder.getDefaultView().setVisibility(View.GONE);
            holder.getGroupView().setVisibility(View.VISIBLE);
            holder.getGroupHideText().setText(item.getName());
            Channel.PGroup currentGroup = item.getGroup();

            int pinNum = ChannelGroupUtils.countValidPins(currentGroup);
            boolean hasPins = (pinNum > 0);

            int newResId;
            int newWidth=40,newHeight=24;

            if(!hasPins){
                newResId = R.drawable.ic_groupedit_lock;
                newWidth=newHeight=36;
                holder.getGroupHideText().setTextColor(holder.getGroupHideText().getResources().getColor(R.color.white_60));
                // pinNum is at most 0 in this branch, so the views are active only when the count
                // is exactly 0.
                ViewUtils.setActive(holder.getRootView(), pinNum == 0);
                ViewUtils.setActive(holder.view, pinNum == 0);
            }else{
                boolean isHidden = ChannelGroupUtils.isHidden(currentGroup);
                newResId = isHidden ? R.drawable.ic_groupedit_hide : R.drawable.ic_groupedit_show;
                holder.getGroupHideText().setTextColor(holder.getGroupHideText().getResources().getColor(R.color.white_90));
                ViewUtils.setActive(holder.getRootView(), true);
                ViewUtils.setActive(holder.view, true);
            }

            // The cast requires the icon's parent to be a LinearLayout. Sizes are in design units
            // and are converted by ScaleSizeUtil.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getGroupHideIcon().getLayoutParams();
            layoutParams.width = ScaleSizeUtil.getInstance().scaleWidth(newWidth);
            layoutParams.height = ScaleSizeUtil.getInstance().scaleHeight(newHeight);
            holder.getGroupHideIcon().setLayoutParams(layoutParams);

            ImageLoader.setResource(holder.getGroupHideIcon(), newResId);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            ItemViewHolder itemHolder = null;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audiovisual_menu_content, parent, false);
            // Scaling happens once, when the view is created, not on each bind.
            ScaleSizeUtil.getInstance().scaleView(itemView);
            itemHolder = new ItemViewHolder(itemView);
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, Object o) {
            // A holder that is not an ItemViewHolder, or an object that is not a MenuItem, is left
            // unbound.
            if (vh instanceof ItemViewHolder && o instanceof MenuItem) {
                ItemViewHolder holder = (ItemViewHolder) vh;
                MenuItem item = (MenuItem) o;
                if (item.getType() == MenuItemType.TYPE_hideGroup)
                    bindGroupItem(holder, item);
                else
                    bindItem(holder, item);
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }

    /**
     * One inflated view holds both sub-layouts, and binding toggles which one is visible. Each row
     * therefore reuses the same holder type whether it shows a group or a default item.
     */
    public static class ItemViewHolder extends Presenter.ViewHolder{
        public TextView nameText,vipTagText;
        public TextView groupHideText;
        public ImageView speedTagIcon,iconImage,groupHideIcon;

        public View defaultView,groupView,rootView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            //items
            rootView = itemView.findViewById(R.id.audio_content_menu_root);
            nameText = itemView.findViewById(R.id.audio_content_menu_tv);
            iconImage = itemView.findViewById(R.id.audio_content_menu_iv);
            vipTagText = itemView.findViewById(R.id.audio_content_menu_viptag);
            defaultView = itemView.findViewById(R.id.audio_content_default);

            //groups
            groupView= itemView.findViewById(R.id.maincontent_group);
            groupHideText = itemView.findViewById(R.id.maincontent_grouphide_tv);
            groupHideIcon = itemView.findViewById(R.id.maincontent_grouphide_iv);

            speedTagIcon = itemView.findViewById(R.id.audio_content_menu_speedtag);
        }

        public View getDefaultView() {
            return defaultView;
        }

        public TextView getGroupHideText() {
            return groupHideText;
        }

        public View getRootView() {
            return rootView;
        }

        public ImageView getGroupHideIcon() {
            return groupHideIcon;
        }

        public TextView getVipTagText(){
            return vipTagText;
        }


        public ImageView getSpeedTagIcon(){
            return speedTagIcon;
        }


        public View getGroupView() {
            return groupView;
        }

        public ImageView getIconImage() {
            return iconImage;
        }

        public TextView getNameText() {
            return nameText;
        }

    }

    /**
     * These static accessors read the given presenter's fields and are used by ItemPresenter
     * through MenuPresenter.this.
     */
    public static int getDimTextColor(MenuPresenter presenter) {
        return presenter.dimTextColor;
    }

    public static int getNormalTextColor(MenuPresenter presenter) {
        return presenter.normalTextColor;
    }

    public static int getNormalIcon(MenuPresenter presenter) {
        return presenter.normalIcon;
    }

    /**
     * These delegate to the instance binders.
     */
    public static void bindDefinition(MenuPresenter presenter, ItemViewHolder holder, boolean focused, MenuItem item) {
        presenter.bindDefinitionItem(holder, focused, item);
    }
    public static void bindNormal(MenuPresenter presenter, ItemViewHolder holder, boolean focused, boolean checked) {
        presenter.bindNormalItem(holder, focused, checked);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
