/*
 * Renders the rows of a leanback detail list from MainContentDetailData items, where each item is
 * drawn either as a normal entry or, for the hide-group type, as a group entry with a state icon
 * and a tip image. DetailItemPresenter inflates each row, binds it and picks the visible layer by
 * item type. It then installs a focus listener that sends every focus change through
 * applyDetailState, which sets the icon, text colour and group tip. The adapter-level methods look
 * up already bound holders by position and call that same static method, so list-driven refreshes
 * and focus callbacks style rows the same way.
 */
package app.live.presenter;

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
import app.util.ViewUtils;
import app.live.ui.base.BasePresenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;

/**
 * 直播详情适配器，处理详情项和分组项的渲染。
 */
public class DetailAdapter extends BasePresenter {

    /**
     * 更新详情项状态。
     */
    public static void updateDetailItem(final DetailViewHolder holder, final boolean focus, final boolean isSelect, final MainContentDetailData data) {
        // Delegates unchanged to applyDetailState, so both names give the same styling.
        applyDetailState(holder, focus, isSelect, data);
    }

    public static void applyDetailState(DetailViewHolder holder, boolean focus, boolean isSelect, MainContentDetailData data) {
        // Returns at once on a null holder or item; this also covers the adapter methods, which
        // pass null data for items that are not MainContentDetailData.
        if (holder == null || data == null) return;
        // Group items only use the tip image here, because their icon and name colour are set in
        // bindGroup, so this branch returns before the normal-item styling below.
        if (data.getType() == MainContentDetailData.Type_Detail_HideGroup) {
            // Losing focus always hides the tip, whatever the group's pin count.
            if (!focus) {
                holder.groupTipView.setVisibility(View.GONE);
                return;
            }
            final Channel.PGroup group = data.getGroup();
            final int playId = ChannelGroupUtils.countValidPins(group);
            // The tip shows only for groups with at least one valid pin; a count of zero or less
            // hides it.
            if (playId > 0) {
                holder.groupTipView.setVisibility(View.VISIBLE);
                final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.groupTipView
                        .getLayoutParams();
                param.height = ScaleSizeUtil.getInstance().scaleHeight(34);
                // A hidden group shows the wider cancel tip at 172 by 34 scaled units, and a
                // visible group shows the narrower hide tip at 132 by 34.
                if (ChannelGroupUtils.isHidden(group)) {
                    ImageLoader.setResource(holder.groupTipView, R.drawable.ic_groupedit_tipcancle);
                    param.width = ScaleSizeUtil.getInstance().scaleWidth(172);
                } else {
                    ImageLoader.setResource(holder.groupTipView, R.drawable.ic_groupedit_tiphide);
                    param.width = ScaleSizeUtil.getInstance().scaleWidth(132);
                }
                holder.groupTipView.setLayoutParams(param);
            } else {
                holder.groupTipView.setVisibility(View.GONE);
            }
            return;
        }

        // An item whose ortherData flag is set is styled like a focused one: white text, and the
        // focus icon when selected.
        final boolean hasOtherData = data.ortherData();
        final Context context = holder.view.getContext();
        final Resources res = context.getResources();

        // Unselected items pass resource 0 to the loader. A selected item gets the detail icon
        // only when it is neither focused nor flagged with other data. For example, selected and
        // unfocused with no other data gives the detail icon, while selected and focused gives the
        // focus icon.
        int iconRes = 0;
        if (isSelect) {
            iconRes = (!focus && !hasOtherData) ? R.drawable.ic_maincontent_detail_detail : R.drawable.ic_maincontent_detail_focus;
        }
        ImageLoader.loadResource(context, iconRes, holder.iconView, null);

        int textColor;
        // Colour priority is focus or other data first, then selection, then the default 90
        // percent white.
        if (focus || hasOtherData) {
            textColor = res.getColor(R.color.white);
        } else if (isSelect) {
            textColor = res.getColor(R.color.color_txt);
        } else {
            textColor = res.getColor(R.color.white_90);
        }
        holder.nameText.setTextColor(textColor);
    }

    /**
     * Inflates one row layout that holds both layers, and decides on each bind which layer is
     * visible.
     */
    public static class DetailItemPresenter extends Presenter {

        /**
         * Binds a normal entry: it shows the default layer and marks the row active. The width is
         * 230 scaled units when the item has a region and 340 otherwise. Styling is then applied
         * as unfocused, using the item's own selection flag.
         */
        public final void bindNormal(final DetailViewHolder viewHolder, final MainContentDetailData data) {
            viewHolder.defaultLayer.setVisibility(View.VISIBLE);
            viewHolder.groupLayer.setVisibility(View.GONE);
            ViewUtils.setActive(viewHolder.root, true);
            ViewUtils.setActive(viewHolder.view, true);
            final ViewGroup.LayoutParams param = viewHolder.root.getLayoutParams();
            param.width = ScaleSizeUtil.getInstance().scaleWidth(data.getRegion() != null ? 230 : 340);
            viewHolder.root.setLayoutParams(param);
            viewHolder.nameText.setText(data.getName());
            DetailAdapter.updateDetailItem(viewHolder, false, data.isSelect(), data);
        }

        /**
         * Binds a hide-group entry. With one or more valid pins, the icon reflects the hidden
         * state and the row stays active. Otherwise a lock icon and dimmed text are used, and the
         * row is active only when the count is exactly zero, so a negative count leaves it
         * inactive.
         */
        public final void bindGroup(final DetailViewHolder viewHolder, final MainContentDetailData data) {
            viewHolder.defaultLayer.setVisibility(View.GONE);
            viewHolder.groupLayer.setVisibility(View.VISIBLE);
            viewHolder.groupNameText.setText(data.getName());
            final Channel.PGroup group = data.getGroup();
            final int playId = ChannelGroupUtils.countValidPins(group);
            if (playId > 0) {
                final boolean isHide = ChannelGroupUtils.isHidden(group);
                ImageLoader.setResource(viewHolder.groupIconView,
                        isHide ? R.drawable.ic_groupedit_hide : R.drawable.ic_groupedit_show);
                viewHolder.groupNameText.setTextColor(viewHolder.groupNameText.getResources().getColor(R.color.white_90));
                ViewUtils.setActive(viewHolder.root, true);
                ViewUtils.setActive(viewHolder.view, true);
            } else {
                ImageLoader.setResource(viewHolder.groupIconView, R.drawable.ic_groupedit_lock);
                viewHolder.groupNameText.setTextColor(viewHolder.groupNameText.getResources().getColor(R.color.white_50));
                ViewUtils.setActive(viewHolder.root, 0 == playId);
                ViewUtils.setActive(viewHolder.view, 0 == playId);
            }
            // A rebind while the row already holds focus raises no focus change, so the focused
            // tip state is applied here directly.
            if (viewHolder.view.hasFocus()) {
                DetailAdapter.updateDetailItem(viewHolder, true, data.isSelect(), data);
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final Object object) {
            // A holder or item of another type is ignored, and the row keeps whatever it showed
            // from its last bind.
            if (false == (viewHolder instanceof DetailViewHolder)
                    || false == (object instanceof MainContentDetailData)) {
                return;
            }
            try {
                final DetailViewHolder holder = (DetailViewHolder) viewHolder;
                final MainContentDetailData data = (MainContentDetailData) object;

                if (data.getType() == MainContentDetailData.Type_Detail_HideGroup) {
                    bindGroup(holder, data);
                } else {
                    bindNormal(holder, data);
                }
                // Each bind replaces the row's listener, so the listener always refers to the
                // current item. It toggles the focus background and restyles the row using the
                // selection flag read at callback time.
                holder.root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        holder.background.setBackgroundResource(hasFocus ? R.drawable.bg_item_maincontent : 0);
                        DetailAdapter.updateDetailItem(holder, hasFocus, data.isSelect(), data);
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup viewGroup) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_maincontent_detail, viewGroup, false);
            // Scaling is applied once, at creation, before any bind adjusts sizes.
            ScaleSizeUtil.getInstance().scaleView(view);
            final ViewHolder viewHolder = new DetailViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onUnbindViewHolder(final ViewHolder viewHolder) {

        }

    }

    /**
     * Caches the views of both layers: the default-layer fields serve normal items and the group
     * fields serve hide-group items.
     */
    public static class DetailViewHolder extends Presenter.ViewHolder {

        public ViewGroup root;
        public View background;
        public TextView nameText;
        public ImageView iconView;

        public View defaultLayer;

        public View groupLayer;
        public TextView groupNameText;
        public ImageView groupIconView;
        public ImageView groupTipView;

        public DetailViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.maincontent_detailitem_root);
            background = view.findViewById(R.id.maincontent_detailitem_bg);
            nameText = view.findViewById(R.id.maincontent_detailitem_tv);
            iconView = view.findViewById(R.id.maincontent_detailitem_iv);

            defaultLayer = view.findViewById(R.id.maincontent_default);

            groupLayer = view.findViewById(R.id.maincontent_group);
            groupNameText = view.findViewById(R.id.maincontent_grouphide_tv);
            groupIconView = view.findViewById(R.id.maincontent_grouphide_iv);
            groupTipView = view.findViewById(R.id.maincontent_grouphide_tip);
        }

    }

    @Override
    public Presenter createPresenter() {
        return new DetailItemPresenter();
    }

    /**
     * 批量刷新焦点变化带来的视觉状态。
     */
    public void updateFocusedItems(final int oldPosition, final int newPosition) {
        // The old row is restyled as unfocused and unselected, and the new one as focused and
        // selected. Holders of other types are skipped, and any exception is swallowed.
        try {
            final Presenter.ViewHolder oldHolder = getViewHolder(oldPosition);
            if (oldHolder instanceof DetailViewHolder) {
                final Object oldObj = getItem(oldPosition);
                MainContentDetailData data = oldObj instanceof MainContentDetailData ? (MainContentDetailData) oldObj : null;
                applyDetailState((DetailViewHolder) oldHolder, false, false, data);
            }
            final Presenter.ViewHolder nHolder = getViewHolder(newPosition);
            if (nHolder instanceof DetailViewHolder) {
                final Object nObj = getItem(newPosition);
                MainContentDetailData data = nObj instanceof MainContentDetailData ? (MainContentDetailData) nObj : null;
                applyDetailState((DetailViewHolder) nHolder, true, true, data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 更新单个列表项的焦点状态。
     */
    public void updateItemState(int position, boolean focused) {
        // Styling is applied with focus fixed to true and the given flag passed as the selection
        // state.
        try {
            final Presenter.ViewHolder holder = getViewHolder(position);
            if (holder instanceof DetailViewHolder) {
                Object obj = getItem(position);
                MainContentDetailData data = obj instanceof MainContentDetailData ? (MainContentDetailData) obj : null;
                applyDetailState((DetailViewHolder) holder, true, focused, data);
            }
        } catch (Exception e) {
        }
    }

}
