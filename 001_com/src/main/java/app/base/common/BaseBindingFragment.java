package app.base.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import api.live.Channel;

import live.player.controller.LivePlayController;

/**
 * Channel panel shown over the player, whose content is a data binding: the subclass creates the
 * binding, sets up its views in initView and fills them in loadData. The home screen shows and
 * hides it and tells it where the panel was entered from.
 */
public abstract class BaseBindingFragment<B extends ViewDataBinding> extends Fragment {
    /** Where the panel was last opened from (channel, a member page ...). */
    public static String entrySource;
    public B binding;
    /** The group the panel selects when it shows (the one asked for, else the playing one). */
    public Channel.PGroup currentGroup;
    /** The row the lists fall back to when they have no remembered one. */
    public int defaultPosition;
    /** The player the panel's channel and programme choices go to. */
    public LivePlayController livePlayController;
    /** The panel shows the channel list (not the region, shop or sign-in screens). */
    public boolean showChannelPanel;
    /** The selected group has no channels. */
    public boolean listEmpty;

    public abstract B createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    public void initView() {
    }

    public void loadData() {
    }

    /** The panel is on screen with its views set up. */
    public void onShow() {
    }

    /** The channel list changed; init is true for the first load. */
    public void onRefreshData(boolean init) {
    }

    /** The self-built channels changed. */
    public void refreshChannelList() {
    }

    public void onFocusRequested() {
    }

    public void onRelease() {
    }

    /** The panel closes after a choice; false when it was not showing. */
    public boolean onBackPressed() {
        return hide();
    }

    /** The home screen closed a child page opened from the panel. */
    public void onChildClosed() {
        onFocusRequested();
    }

    /** The player stopped while the panel stays. */
    public void pause() {
    }

    public void refreshSelfBuild() {
        refreshChannelList();
    }

    public void setPlayerManager(LivePlayController livePlayController) {
        this.livePlayController = livePlayController;
    }

    public void selectGroups(Channel.PGroup group, Channel.PGroup playingGroup) {
        this.currentGroup = group != null ? group : playingGroup;
    }

    public static void setEntrance(String source) {
        entrySource = source;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
        onShow();
    }

    @Override
    public void onDestroyView() {
        onRelease();
        super.onDestroyView();
    }

    public boolean isShowing() {
        return isAdded() && !isHidden();
    }

    /**
     * Hides the panel; false when it was not showing.
     */
    public boolean hide() {
        if (!isShowing()) {
            return false;
        }
        getParentFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        return true;
    }

    /**
     * Reloads the groups while the panel shows.
     */
    public void refreshTypes(boolean showing) {
        if (showing && binding != null) {
            loadData();
            onRefreshData(false);
        }
    }
}
