/*
 * Builds a tabbed sports page. load fills the tab row and shows the first tab, and each time a tab
 * gains focus, showTab swaps in a new presenter and item list for the content grid. The tab
 * presenter and each content presenter report edge moves here through KeyNavigationListener, which
 * moves focus between the tab row and the list or hands LEFT on to overStepListener. Schedule
 * clicks reach specialKeyCall through onTypeClicked, which subclasses can intercept. load must run
 * before anything shows, and release detaches the page and drops both listeners.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import api.live.Uefa;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.leanback.listener.KeyNavigationListener;
import app.live.olympic.ui.AssistorRowSelector;
import app.live.olympic.ui.LxTabRowPresenter;
import app.live.olympic.ui.ScheduleHolder;
import app.live.olympic.ui.ShooterRowPresenter;
import app.live.olympic.ui.TeamRankSelector;
import app.live.olympic.ui.UefaScheduleRowPresenter;
import app.live.ui.base.BasePresenter;
import app.subject.SubjectManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The UEFA subject page that the channel panel shows for its special group: tabs for the
 * schedule, the group standings, the top scorers and the top assists of SubjectManager. A schedule
 * click goes to the panel (setSpecialKeyCall) to play or reserve; LEFT out of the page hands the
 * focus back (setOverStep).
 */
public class UefaView extends FrameLayout implements ScheduleHolder.ScheduleListener, KeyNavigationListener {
    public KeyNavigationListener overStepListener = null;
    public ScheduleHolder.ScheduleListener specialKeyCall = null;
    public VerticalGridView contentList;
    public HorizontalGridView tabList;
    public LxTabRowPresenter tabs;
    /**
     * -1 means no tab is shown yet, so the first showTab(0) is not skipped by the same-tab check.
     */
    public int currentTab = -1;

    public UefaView(Context context) {
        this(context, null);
    }

    public UefaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        ScaleSizeUtil.getInstance().scaleViewGroup(this);
        contentList = findViewById(R.id.special_list);
        tabList = findViewById(R.id.uefa_tab_list);
    }

    public int getLayoutId() {
        return R.layout.view_uefa;
    }

    public void setOverStep(KeyNavigationListener overStepListener) {
        this.overStepListener = overStepListener;
    }

    public void setSpecialKeyCall(ScheduleHolder.ScheduleListener specialKeyCall) {
        this.specialKeyCall = specialKeyCall;
    }

    public void load() {
        tabs = new LxTabRowPresenter();
        tabs.setOverStepListener(this);
        // Runs on focus gain and on focus loss. Gaining focus switches the tab, and either way
        // every bound tab is redrawn so that only currentTab looks selected.
        tabs.setOnItemViewFocusedListener((view, holder, item, position, hasFocus) -> {
            if (hasFocus) {
                showTab(position);
            }
            tabs.updateSelection(tabList.hasFocus(), currentTab);
            for (int i = 0; i < tabs.getItemCount(); i++) {
                Presenter.ViewHolder tab = tabs.getViewHolder(i);
                // A tab that has no view holder yet is skipped.
                if (tab != null) {
                    tab.view.setBackgroundResource(LxTabRowPresenter.getTabBackground(i == currentTab, i));
                }
            }
        });
        tabList.setAdapter(tabs);
        tabs.setItems(Arrays.asList("赛程", "积分榜", "射手榜", "助攻榜"));
        showTab(0);
        SubjectManager.getInstance().uploadPageShow();
    }

    public final void showTab(int index) {
        // Refocusing the tab already shown keeps its adapter instead of rebuilding the list.
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        SubjectManager manager = SubjectManager.getInstance();
        BasePresenter list;
        List<Object> items = new ArrayList<>();
        if (index == 0) {
            list = new UefaScheduleRowPresenter();
            items.addAll(manager.getSchedules());
            list.setOnItemViewClickedListener((view, position, holder, item) -> {
                Uefa.Schedule schedule = (Uefa.Schedule) item;
                onTypeClicked("type_click_schedule", schedule.getPid(), schedule.getProgramTime());
            });
        } else if (index == 1) {
            list = new TeamRankSelector();
            // The standings of all groups are flattened into one list, group after group.
            for (Uefa.GroupRank group : manager.getGroupRanks()) {
                items.addAll(group.getTeamRanksList());
            }
        } else if (index == 2) {
            list = new ShooterRowPresenter();
            items.addAll(manager.getShooters());
        } else {
            list = new AssistorRowSelector();
            items.addAll(manager.getAssistors());
        }
        // Each new list presenter reports its edges here, so UP from its top can return to the
        // tabs.
        list.setOverStepListener(this);
        contentList.setAdapter(list);
        list.setItems(items);
    }

    public void requestDefaultFocus() {
        tabList.requestFocus();
    }

    @Override
    public void onTypeClicked(String type, String pid, long time) {
        if (specialKeyCall != null) {
            specialKeyCall.onTypeClicked(type, pid, time);
        }
    }

    /**
     * Edges of the tabs and the list: DOWN from the tabs enters the list, UP from its top returns
     * to the tabs, LEFT leaves the page.
     */
    @Override
    public boolean onKeyNavigate(View view, Presenter.ViewHolder holder, int direction) {
        if (direction == 0) {
            onKeyMove(KeyEvent.KEYCODE_DPAD_LEFT, 0);
        } else if (direction == 3 && tabList.hasFocus()) {
            contentList.requestFocus();
        } else if (direction == 1 && contentList.hasFocus()) {
            tabList.requestFocus();
        }
        // Returns true for every direction, including those it does not act on.
        return true;
    }

    /**
     * LEFT leaves the page; UP and DOWN move to the next row that takes the focus.
     */
    @Override
    public void onKeyMove(int keyCode, int position) {
        View focused = findFocus();
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (overStepListener != null) {
                // focused may be null when nothing in the page holds focus, and it is passed on as
                // is.
                overStepListener.onKeyNavigate(focused, null, 0);
            }
        } else if (focused != null && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            // focusSearch looks outward from the focused view, so UP or DOWN can leave this page
            // if no closer view takes focus.
            View next = focused.focusSearch(keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN);
            if (next != null) {
                next.requestFocus();
            }
        }
    }

    public void release() {
        // Drops the current list's adapter. After release, no clicks or LEFT moves are passed on.
        contentList.setAdapter(null);
        overStepListener = null;
        specialKeyCall = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
