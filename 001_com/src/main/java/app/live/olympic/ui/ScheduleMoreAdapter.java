/*
 * Gives BasePresenter a single leanback Presenter for a row of text buttons: each item is inflated
 * from one layout, scaled to the screen, and labelled with String.valueOf of the item, so a null
 * item reads "null".
 */
package app.live.olympic.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.live.ui.base.BasePresenter;

/**
 * The Olympic page's button row ("全部赛程", "比赛数据"): one text button per label.
 */
public class ScheduleMoreAdapter extends BasePresenter {

    @Override
    public Presenter createPresenter() {
        return new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_more, parent, false);
                ScaleSizeUtil.getInstance().scaleViewNew(view);
                return new ViewHolder(view);
            }

            // Casts the root view to TextView, so item_schedule_more must have a TextView as its
            // root.
            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                ((TextView) viewHolder.view).setText(String.valueOf(item));
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {
            }
        };
    }
}
