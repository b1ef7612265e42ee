package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.audiovisual.live.R;
import com.norrovex.base.entity.OlympicData;

import app.live.olympic.ui.OlympicRowsAdapter;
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
