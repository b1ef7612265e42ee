/*
 * Shows live-TV channels in a vertical grid. initItems builds a ChannelPresenter as the adapter,
 * and the load methods then fill it from the local store, a region, or a group category, selecting
 * the last played channel where they can. A click on an item broadcasts a "playChannel" intent
 * with the channel number, channel id and category group id. A long press adds or removes a
 * favorite and reports the action. A scroll listener copies the RecyclerView scroll state into the
 * scrolling flag. loadRegionChannels and loadCategoryChannels use adapter without a null check, so
 * initItems has to run before them.
 */
package com.quatetec.starryskylive.ui.maincontent.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import api.live.Channel;

import com.norrovex.base.data.DataUploader;
import com.norrovex.base.entity.ProRegionEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.CarveLineVerticalGirdView;
import com.quatetec.tvsdk.plugin.PluginManager;

import app.AppConstants;
import app.channel.GroupCategory;
import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.channel.ChannelUtil;
import app.local.LocalChannelStore;
import live.player.controller.LivePlayController;
import app.channel2.PlaybackTracker;
import app.util.DeviceUtil;
import app.util.FavoriteManager;
import app.util.HistoryManager;
import app.util.ToastUtil;
import app.leanback.listener.ItemClickListener;
import app.leanback.listener.ItemFocusListener;
import app.live.presenter.ChannelPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelView extends CarveLineVerticalGirdView implements ItemClickListener, ItemFocusListener {

    /**
     * The same object is stored in the inherited presenter field by initItems. It is null until
     * then, and the getters that check it return 0 or null.
     */
    public ChannelPresenter adapter;

    public ItemClickListener clickedListener = null;

    public ItemFocusListener focusedListener = null;

    /**
     * True while the grid's scroll state is anything but idle, that is, dragging or settling. It
     * is written only by the listener from initScrollListener.
     */
    public AtomicBoolean scrolling = new AtomicBoolean(false);

    /**
     * The group last passed to a load method. It supplies the categoryId extra on click and tells
     * the long-press handler whether the favorites group is on screen.
     */
    public GroupCategory category;
    /**
     * Makes the next loadCategoryChannels replace its items even when they match. It is cleared
     * only after the comparison, so it stays set if that call returns early on a null category or
     * an empty list.
     */
    public boolean forceRefresh = false;

    public ChannelView(@NonNull Context context) {
        super(context);
        // Each constructor registers the scroll listener, so the flag tracks the scroll state from
        // creation.
        initScrollListener();
    }

    public ChannelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public ChannelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }

    /**
     * Moves up one pixel through the overridden scrollBy, so any failure is swallowed.
     * loadRegionChannels posts it to run on a later UI message, after a full item replacement.
     */
    private void nudgeScroll() {
        scrollBy(0, -1);
    }

    @Override
    public void initItems() {
        // Padding depends on the device form: tablets pad all four sides, phones pad only top and
        // bottom, and other devices pad only the left by a scaled 15.
        if (DeviceUtil.isTablet()) {
            int hPadding = ScaleSizeUtil.getInstance().scaleHeight(40);
            int wPadding = ScaleSizeUtil.getInstance().scaleWidth(10);
            setPadding(wPadding, hPadding, wPadding, hPadding);
        } else if (DeviceUtil.isPhone()) {
            int hPadding = ScaleSizeUtil.getInstance().scaleHeight(40);
            int wPadding = 0;
            setPadding(wPadding, hPadding, wPadding, hPadding);
        } else {
            int wPadding = ScaleSizeUtil.getInstance().scaleWidth(15);
            setPadding(wPadding, 0, 0, 0);
        }
        // This view is registered as both the click and the focus listener, so presenter events
        // pass through onItemClicked and onItemFocused before reaching the outer listeners.
        presenter = adapter = new ChannelPresenter(getContext());
        adapter.setOnItemViewClickedListener(this);
        adapter.setOnItemViewFocusedListener(this);
        // A long press on a PinDao is always consumed by returning true. Any other item type
        // returns false and is left to default handling.
        adapter.setOnItemViewLongClickedListener((parent, position, viewHolder, item) -> {
            if (item instanceof Channel.PinDao) {
                Channel.PinDao pin = (Channel.PinDao) item;
                // Self-built channels are refused with a toast, and the press is still consumed.
                if (ChannelUtil.isSelfBuilt(pin)) {
                    ToastUtil.showToast(parent.getContext(), "自建频道不能收藏");
                    return true;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("channelId", pin.getPid());
                params.put("channelName", pin.getPName());
                String actionName;
                FavoriteManager favoriteManager = FavoriteManager.getInstance();
                if (favoriteManager.isFavorite(pin)) {
                    favoriteManager.removeFavorite(pin);
                    ToastUtil.showToast(parent.getContext(), "已取消收藏");
                    if (viewHolder instanceof ChannelPresenter.ChannelViewHolder) {
                        ((ChannelPresenter.ChannelViewHolder) viewHolder).setFavoriteVisible(false);
                    }
                    // When the favorites group is on screen, it is reloaded with focus 0 so the
                    // removed channel leaves the list. The selection then moves to the last played
                    // channel or to index 0.
                    if (category != null && ChannelGroupUtils.isFavoriteGroup(category.getGroup())) {
                        loadCategoryChannels(category, 0);
                    }
                    actionName = "collect_cancel";
                } else {
                    favoriteManager.addFavorite(pin);
                    ToastUtil.showToast(parent.getContext(), "收藏成功");
                    if (viewHolder instanceof ChannelPresenter.ChannelViewHolder) {
                        ((ChannelPresenter.ChannelViewHolder) viewHolder).setFavoriteVisible(true);
                    }
                    actionName = "collect_success";
                }
                // Reports "collect_success" or "collect_cancel" with the channel id and name. This
                // happens after the favorite state and the row icon have changed.
                DataUploader.uploadUm(AppConstants.appContext, actionName, params);
                refreshSelectedItem();
                return true;
            }
            return false;
        });
        setAdapter(adapter);
    }

    public boolean isScrolling() {
        return scrolling.get();
    }

    public final void initScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // newState is compared with idle, so both dragging and settling count as
                // scrolling.
                getScrolling(ChannelView.this).set(newState != SCROLL_STATE_IDLE);
            }
        });
    }

    public int getItemSize() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Returns null with no adapter or when the selected position is outside the item range, for
     * example -1 when nothing is selected.
     */
    public Channel.PinDao getSelectChannel() {
        if (adapter == null) {
            return null;
        }
        int position = getSelectedPosition();
        if (position >= 0 && position < adapter.getItemCount()) {
            return (Channel.PinDao) adapter.getItem(position);
        }
        return null;
    }

    public void refreshSelectedItem() {
        if (adapter instanceof ChannelPresenter) {
            ((ChannelPresenter) adapter).refreshFavIcon(getSelectedPosition());
        }
    }

    @Override
    public void onItemClicked(View itemView, int pos, Presenter.ViewHolder holder, Object info) {
        if (info instanceof Channel.PinDao) {
            Channel.PinDao channel = (Channel.PinDao) info;
            // An item with a nonzero self-build icon ignores the click entirely: no outer
            // listener, plugin click, tracking or broadcast.
            if (channel.getSelfBuildIcon() != 0) {
                return;
            }
        }

        // The outer listener is called before the play broadcast is sent.
        if (clickedListener != null) {
            clickedListener.onItemClicked(itemView, pos, holder, info);
        }

        PluginManager.triggerClick();

        PlaybackTracker.switchChannel("频道列表");

        Intent intent = new Intent();
        intent.setAction("playChannel");
        Channel.PinDao channel = (Channel.PinDao) info;
        intent.putExtra("channelNum", channel.getBuildId());
        intent.putExtra("channelId", channel.getPid());
        // categoryId is added only when a category has been loaded, so a receiver may get the
        // intent without it.
        if (category != null) {
            intent.putExtra("categoryId", category.getGroup().getGId());
        }
        getContext().sendBroadcast(intent);
    }

    /**
     * Passes the current group, or null when no category is loaded, to updateGroupItems and
     * returns its result. The result is -1 only when the adapter is not a ChannelPresenter, which
     * includes null.
     */
    public int getCategoryPosition() {
        if (adapter instanceof ChannelPresenter) {
            Channel.PGroup group = null;
            if (category != null) {
                group = category.getGroup();
            }
            return ((ChannelPresenter) adapter).updateGroupItems(group);
        }
        return -1;
    }

    /**
     * Shows the locally stored channels and selects index 0. On tablets the self-built entry is
     * put first. Unlike the other loaders, it neither sets category nor notifies emptyListener.
     */
    public void loadChannels() {
        if (adapter == null) {
            return;
        }
        List<Channel.PinDao> pinDaos = new ArrayList<>();
        List<Channel.PinDao> lastPins = LocalChannelStore.getInstance(AppConstants.appContext).getChannels();
        if (lastPins != null && !lastPins.isEmpty()) {
            pinDaos.addAll(lastPins);
        }
        if (DeviceUtil.isTablet()) {
           pinDaos.add(0, ChannelUtil.getSelfBuildChannel());
        }
        adapter.setItems(pinDaos);
        setSelectedPosition(0);
    }

    public void notifySelectionChanged() {
        if (adapter instanceof ChannelPresenter) {
            ((ChannelPresenter) adapter).applyLockedStyle(getSelectedPosition());
        }
    }

    /**
     * Does nothing when the list is empty. Otherwise it selects the final index, e.g. 9 for 10
     * items.
     */
    public void selectLast() {
        if (adapter != null && adapter.getItemCount() > 0) {
            setSelectedPosition(adapter.getItemCount() - 1);
        }
    }

    public void loadRegionChannels(GroupCategory category, ProRegionEntity region) {
        // category is stored before the empty check, so it changes even when nothing is shown.
        this.category = category;
        List<Channel.PinDao> pinDaos = ChannelManager.getInstance().getPinsInRegion(region);
        if (pinDaos == null || pinDaos.isEmpty()) {
            adapter.setItems(new ArrayList<>());
            if (emptyListener != null) {
                emptyListener.onEmpty(true);
            }
            return;
        }
        if (emptyListener != null) {
            emptyListener.onEmpty(false);
        }

        // The list counts as changed if the sizes differ, or if any index holds a non-PinDao or a
        // different channel. For example, with 10 shown and 10 new items that differ at index 4,
        // the items are replaced.
        boolean resetData = false;
        int original = adapter.getItemCount();
        if (original != pinDaos.size()) {
            resetData = true;
        } else {
            for (int i = 0; i < original; i++) {
                Object item = adapter.getItem(i);
                if (!(item instanceof Channel.PinDao)) {
                    resetData = true;
                    break;
                }
                Channel.PinDao a = pinDaos.get(i);
                Channel.PinDao b = (Channel.PinDao) item;
                if (!ChannelUtil.isSameChannel(a, b)) {
                    resetData = true;
                    break;
                }
            }
        }
        // The target index stays 0 when the last played channel is not in the region.
        int toPos = 0;
        for (int i = 0; i < pinDaos.size(); i++) {
            Channel.PinDao pinDao = pinDaos.get(i);
            if (ChannelUtil.isSameChannel(pinDao, LivePlayController.lastPlayedChannel)) {
                toPos = i;
                break;
            }
        }
        int curPos = getSelectedPosition();
        // The style is cleared at the old position before the selection moves, on both branches
        // below.
        if (adapter instanceof ChannelPresenter) {
            ((ChannelPresenter) adapter).resetItemStyle(curPos);
        }
        // If nothing changed and the target is at most 3 rows away, only the selection moves. For
        // example, current 5 and target 7 just reselects. Target 12 replaces the items even when
        // they are identical, then posts the one-pixel nudge.
        if (!resetData && Math.abs(toPos - curPos) <= 3) {
            setSelectedPosition(toPos);
        } else {
            adapter.setItems(pinDaos);
            setSelectedPosition(toPos);
            post(this::nudgeScroll);
        }
    }

    /**
     * For focus, a negative value selects the last item, a positive value the first, and 0
     * searches for the last played channel. Only 0 can skip the item replacement.
     */
    public void loadCategoryChannels(GroupCategory category, int focus) {
        this.category = category;
        if (category == null) {
            if (emptyListener != null) {
                emptyListener.onEmpty(true);
            }
            return;
        }
        List<Channel.PinDao> pinDaos = new ArrayList<>();
        Channel.PGroup pGroup = category.getGroup();
        // The source depends on the group kind: favorites, history, region, or local with the
        // self-built entry first on tablets. Any other non-null group uses its own list. A null
        // group that matches none of these keeps the empty list.
        if (ChannelGroupUtils.isFavoriteGroup(pGroup)) {
            pinDaos = FavoriteManager.getInstance().getFavorites();
        } else if (ChannelGroupUtils.isHistoryGroup(pGroup)) {
            pinDaos = HistoryManager.getInstance().getHistory();
        } else if (ChannelGroupUtils.isRegionGroup(pGroup)) {
            pinDaos = ChannelManager.getInstance().getRegionPins();
        } else if (ChannelGroupUtils.isLocalGroup(pGroup)) {
            List<Channel.PinDao> lastPins = LocalChannelStore.getInstance(AppConstants.appContext).getChannels();
            if (lastPins != null && !lastPins.isEmpty()) {
                pinDaos.addAll(lastPins);
            }
            if (DeviceUtil.isTablet()) {
                pinDaos.add(0, ChannelUtil.getSelfBuildChannel());
            }
        } else if (pGroup != null) {
            pinDaos = pGroup.getPsList();
        }
        if (pinDaos == null || pinDaos.isEmpty()) {
            adapter.setItems(new ArrayList<>());
            if (emptyListener != null) {
                emptyListener.onEmpty(true);
            }
            return;
        }
        if (emptyListener != null) {
            emptyListener.onEmpty(false);
        }

        boolean resetData = false;
        int original = adapter.getItemCount();
        // forceRefresh is treated the same as a size difference.
        if (original != pinDaos.size() || forceRefresh) {
            resetData = true;
        } else {
            for (int i = 0; i < original; i++) {
                Object item = adapter.getItem(i);
                if (!(item instanceof Channel.PinDao)) {
                    resetData = true;
                    break;
                }
                Channel.PinDao a = pinDaos.get(i);
                Channel.PinDao b = (Channel.PinDao) item;
                if (!ChannelUtil.isSameChannel(a, b)) {
                    resetData = true;
                    break;
                }
            }
        }
        forceRefresh = false;

        int toPos = 0;
        // True when this group has the same id as the group currently playing. Only then can a
        // build-pin match stand in for an exact channel match.
        boolean sameGroup = pGroup != null && LivePlayController.currentGroup != null &&
                TextUtils.equals(pGroup.getGId(), LivePlayController.currentGroup.getGId());
        if (focus < 0) {
            toPos = pinDaos.size() - 1;
        } else if (focus > 0) {
            toPos = 0;
        } else {
            // The first index that matches the last played channel exactly ends the search. Within
            // the same group, the first index with the same build pin also ends it. With no match
            // at all, the target stays 0.
            for (int i = 0; i < pinDaos.size(); i++) {
                Channel.PinDao pinDao = pinDaos.get(i);
                if (ChannelUtil.isSameChannel(pinDao, LivePlayController.lastPlayedChannel)) {
                    toPos = i;
                    break;
                }
                if (sameGroup && ChannelUtil.isSameBuildPin(pinDao, LivePlayController.lastPlayedChannel)) {
                    toPos = i;
                    break;
                }
            }
            int curPos = getSelectedPosition();
            if (adapter instanceof ChannelPresenter) {
                ((ChannelPresenter) adapter).resetItemStyle(curPos);
            }
            // Same shortcut as the region load: an unchanged list and a move of at most 3 rows
            // return without replacing items.
            if (!resetData && Math.abs(toPos - curPos) <= 3) {
                setSelectedPosition(toPos);
                return;
            }
        }
        // Reached whenever focus is nonzero, and when focus is 0 but the list changed or the
        // target is more than 3 rows away. The one-pixel smooth scroll runs at once rather than
        // being posted.
        adapter.setItems(pinDaos);
        setSelectedPosition(toPos);
        smoothScrollBy(0, -1);
    }

    @Override
    public void scrollBy(int x, int y) {
        try {
            super.scrollBy(x, y);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setClickedListener(ItemClickListener listener) {
        clickedListener = listener;
    }

    public EmptyListener emptyListener = null;

    /**
     * Told true when a load leaves the grid empty, or when a category load gets a null category.
     * Told false once a non-empty list is found, before it is shown.
     */
    public interface EmptyListener {
        void onEmpty(boolean empty);
    }

    public void setEmptyListener(EmptyListener listener) {
        emptyListener = listener;
    }

    public void setFocusedListener(ItemFocusListener listener) {
        focusedListener = listener;
    }

    public void setForceRefresh(boolean force) {
        forceRefresh = force;
    }

    @Override
    public void onItemFocused(View itemView, Presenter.ViewHolder holder, Object info, int position, boolean focus) {
        // The presenter is updated on both focus gain and focus loss. The outer listener hears
        // only about gains.
        if (adapter instanceof ChannelPresenter) {
            ((ChannelPresenter) adapter).setItemSelected(position, focus);
        }
        if (focus) {
            if (focusedListener != null) {
                focusedListener.onItemFocused(itemView, holder, info, position, focus);
            }
        }
    }

    /**
     * Static access to the flag, used by the anonymous scroll listener.
     */
    public static AtomicBoolean getScrolling(ChannelView channelView) {
        return channelView.scrolling;
    }

    public static GroupCategory getCategory(ChannelView channelView) {
        return channelView.category;
    }
}
