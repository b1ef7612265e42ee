package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.audiovisual.live.R;
import com.norrovex.base.entity.OlympicData;

import app.live.olympic.ui.OlympicRowsAdapter;
import app.olympic.fragment.OlympicFragment;
import app.subject.SubjectManager;

/**
 * The Olympic subject page that the channel panel shows for the Olympic group: head match, the
 * nearest schedules, the schedule/data buttons and the recommendation rows of OlympicRowsAdapter.
 */
public class OlympicView extends UefaView {
    public OlympicRowsAdapter adapter;

    public OlympicView(Context context) {
        this(context, null);
    }

    public OlympicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_olympic;
    }

    @Override
    public void load() {
        adapter = new OlympicRowsAdapter();
        adapter.setListener(this);
        contentList.setAdapter(adapter);
        adapter.setItems(SubjectManager.getInstance().buildOlympicEntities());
        SubjectManager.getInstance().uploadOlympicShow();
    }

    /**
     * The schedule and data buttons open the full schedule / medal dialog; the other clicks go to
     * the panel.
     */
    @Override
    public void onTypeClicked(String type, String pid, long time) {
        if ((TextUtils.equals(type, "type_click_scheduleall") || TextUtils.equals(type, "type_click_list"))
                && getContext() instanceof FragmentActivity) {
            OlympicFragment.newInstance(type).show(((FragmentActivity) getContext()).getSupportFragmentManager());
        } else {
            super.onTypeClicked(type, pid, time);
        }
    }

    /**
     * Focus returns to the item last clicked (SubjectManager.setGroup), else to the first row.
     */
    @Override
    public void requestDefaultFocus() {
        final int row = SubjectManager.getInstance().getGroupPosition();
        final Object data = adapter != null ? adapter.getItem(row) : null;
        if (data instanceof OlympicData) {
            contentList.setSelectedPosition(row);
            contentList.post(new Runnable() {
                @Override
                public void run() {
                    adapter.focusItemById(row, SubjectManager.getInstance().getGroupId(), (OlympicData) data);
                }
            });
        } else {
            contentList.requestFocus();
        }
    }
}
