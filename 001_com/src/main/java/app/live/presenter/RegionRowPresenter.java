/*
 * Presents a leanback row of ProRegionEntity names and tracks which position is shown as chosen.
 * Binding gives a name color_txt60 only when regionSelected is true and selectedRegionId equals
 * the value indexOf returns for that item; every other name is white. Focus and selection changes
 * after binding are applied straight to existing holders through updateViewState, and
 * moveSelection uses it to shift the chosen look between two positions. The fields stored by
 * setSelectedRegion are read only at bind time, so callers keep them in step with moveSelection
 * for rebound views to match what is already on screen.
 */
package app.live.presenter;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.base.entity.ProRegionEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.AppConstants;
import app.util.DeviceUtil;
import app.live.ui.base.BasePresenter;

/**
 * Region选择条
 */
public class RegionRowPresenter extends BasePresenter {

    /**
     * 已选地区
     */
    public int selectedRegionId;
    //地区是否已选择
    public boolean regionSelected;

    public RegionRowPresenter() {
    }

    public class RegionViewHolder extends Presenter.ViewHolder {
        public TextView nameView;
        public RelativeLayout backgroundView;

        public RegionViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_region_name);
            backgroundView = view.findViewById(R.id.rl_region_bg);
        }
    }

    public class RegionCardPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new RegionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object o) {
            if (viewHolder == null || o == null) {
                return;
            }
            // The casts assume the row holds only ProRegionEntity items bound to RegionViewHolder
            // views.
            final RegionViewHolder holder = (RegionViewHolder) viewHolder;
            ProRegionEntity entity = (ProRegionEntity) o;
            if (selectedRegionId == indexOf(o) && regionSelected) {
                holder.nameView.setTextColor(AppConstants.context.getResources().getColor(R.color.color_txt60));
            } else {
                holder.nameView.setTextColor(AppConstants.context.getResources().getColor(R.color.white));
            }
            holder.nameView.setText(entity.getName());
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }

        @Override
        public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(Presenter.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public Presenter createPresenter() {
        return new RegionCardPresenter();
    }

    public void updateViewState(View view, Presenter.ViewHolder itemViewHolder, Object item, int index, boolean focused, boolean selected) {
        if (!(itemViewHolder instanceof RegionViewHolder)) {
            return;
        }
        RegionViewHolder holder = (RegionViewHolder) itemViewHolder;

        Resources res = holder.nameView.getContext().getResources();

        // Resource id 0 clears the background, so only the focused item shows the frame drawable.
        holder.backgroundView.setBackgroundResource(focused ? R.drawable.bg_item_maincontent : 0);

        // Focus colour wins over selection, while the bold typeface below depends on selected
        // alone. Example: focused and selected gives bold white text (color_crumb in crumb style);
        // unfocused and selected gives bold color_txt60.
        if (focused) {
            if (DeviceUtil.isCrumbStyle()) {
                holder.nameView.setTextColor(res.getColor(R.color.color_crumb));
            } else {
                holder.nameView.setTextColor(res.getColor(R.color.white));
            }
        } else {
            if (selected) {
                holder.nameView.setTextColor(res.getColor(R.color.color_txt60));
            } else {
                holder.nameView.setTextColor(res.getColor(R.color.white));
            }
        }

        holder.nameView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    //把选中状态从旧位置移到新位置
    public void moveSelection(int oldPosition, int newPosition) {
        // A newPosition outside 0..getItemCount()-1 returns before the old item is touched, so neither
        // item changes.
        int count = getItemCount();
        if (newPosition < 0 || newPosition >= count) {
            return;
        }
        // Both calls pass focused false, so the old item turns white with a regular typeface and
        // the new one turns bold color_txt60. oldPosition goes straight to getViewHolder, and any
        // returned value that is not a RegionViewHolder is ignored by updateViewState.
        updateViewState(null, getViewHolder(oldPosition), null, 0, false, false);
        updateViewState(null, getViewHolder(newPosition), null, 0, false, true);
    }

    //更新选中的地区信息
    public void setSelectedRegion(int selectedRegionId, boolean regionSelected) {
        // Only stores the values; views already bound keep their colours until they are rebound or
        // updated through updateViewState.
        this.selectedRegionId = selectedRegionId;
        this.regionSelected = regionSelected;
    }

}
