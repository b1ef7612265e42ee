/*
 * Lists the regions held in RegionHelper in a vertical grid and reports each focused region to a
 * RegionSelectListener, together with the parent category set through setRegion. initItems creates
 * the RegionRowPresenter and its focus listener, and loadRegions needs that presenter to exist.
 * loadRegions fills the rows, selects one and installs key handling. That handling reports left
 * and direction 2 as over-steps and consumes directions 1 and 3.
 */
package com.quatetec.starryskylive.ui.maincontent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.Presenter;

import app.channel.GroupCategory;
import app.leanback.listener.ItemFocusListener;
import app.leanback.listener.KeyNavigationListener;
import app.live.presenter.RegionRowPresenter;
import app.util.RegionHelper;

import com.norrovex.base.entity.ProRegionEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.CarveLineVerticalGirdView;

import java.util.List;

public class RegionView extends CarveLineVerticalGirdView
{
    /**
     * Parent category that is passed along with every focused region.
     */
    public GroupCategory region;
    public RegionRowPresenter regionAdapter;
    public RegionSelectListener selectListener;
    /**
     * Index most recently given to loadRegions.
     */
    public int selectedIndex = 0;

    public RegionView(Context context)
    {
        this(context, null);
    }

    public RegionView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public RegionView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        ScaleSizeUtil.getInstance().scaleView(this);
    }

    @Override
    public void initItems()
    {
        regionAdapter = new RegionRowPresenter();
        this.setAdapter(regionAdapter);
        regionAdapter.setOnItemViewFocusedListener(new ItemFocusListener()
        {
            @Override
            public void onItemFocused(View itemView, Presenter.ViewHolder itemViewHolder, Object item, int position, boolean selected)
            {
                // Each focus change restyles the row; the last argument tells whether the row is
                // the grid's selected position.
                regionAdapter.updateViewState(itemView,itemViewHolder,item,position,selected
                ,position == getSelectedPosition());
                // The listener only hears ProRegionEntity items, and only once one has been set.
                if (item instanceof ProRegionEntity && RegionView.this.selectListener != null) {
                    selectListener.onRegionChanged(region,(ProRegionEntity) item);
                }
            }
        });
    }

    public void setRegion(GroupCategory region,int index)
    {
        this.region = region;
    }

    public void loadRegions(int selectedIndex, boolean isHot)
    {
        List<ProRegionEntity> regions = RegionHelper.regions;
        // A null or empty shared list leaves the current rows and selection as they are.
        if (regions == null || regions.size() <= 0)
            return;
        // The presenter learns the selected index and hot flag before it gets the items, and the
        // grid then selects the same index.
        regionAdapter.setSelectedRegion(selectedIndex, isHot);
        regionAdapter.setItems(regions);
        setSelectedPosition(selectedIndex);
        this.selectedIndex = selectedIndex;
        regionAdapter.notifyDataSetChanged();
        post(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
        // Each call installs a new listener in place of the previous one.
        regionAdapter.setOverStepListener(new KeyNavigationListener()
        {
            @Override
            public boolean onKeyNavigate(View itemView, Presenter.ViewHolder itemViewHolder, int direction)
            {
                // Direction 0 reports onOverStep(true) and 2 reports onOverStep(false), while 1
                // and 3 are consumed so focus does not move. Any other value returns false and
                // leaves navigation to the default handling.
                switch (direction)
                {
                    case 1:
                    case 3:
                        return true;
                    case 2:
                        if (selectListener != null)
                            selectListener.onOverStep(false);
                        return true;
                    case 0: // left
                        if (selectListener != null)
                            selectListener.onOverStep(true);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public void setSelectListener(RegionSelectListener selectListener)
    {
        this.selectListener = selectListener;
    }

    public interface RegionSelectListener
    {
        void onRegionChanged(GroupCategory parRegion, ProRegionEntity item);
        void onOverStep(boolean left);
    }
}
