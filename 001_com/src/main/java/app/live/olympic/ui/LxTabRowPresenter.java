/*
 * Renders a horizontal row of text tabs and recolors them as focus and selection move.
 * createPresenter supplies LxTabPresenter, which inflates, scales and labels each tab.
 * updateSelection walks every holder the base class reports and hands each one to applyTabColor,
 * which picks one of three text colors. getTabBackground is a separate helper that maps a
 * selection flag and a position to one of four drawables.
 */
package app.live.olympic.ui;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.live.ui.base.BasePresenter;

public class LxTabRowPresenter extends BasePresenter {
    public LxTabRowPresenter() {

    }

    @Override
    public Presenter createPresenter() {
        return new LxTabPresenter();
    }

    /**
     * Only the tab at selectIndex counts as selected, and it counts as focused only when focus is
     * also true; every other tab gets the dimmed color. For example, with focus true and
     * selectIndex 2, tab 2 gets the focus color and tabs 0, 1 and 3 get white_80. With focus
     * false, tab 2 turns plain white instead. Holders that are not LxTabViewHolder, including
     * null, are skipped.
     */
    public void updateSelection(boolean focus, int selectIndex) {
        int index = 0;
        int iSize = getItemCount();
        while (index < iSize) {
            Presenter.ViewHolder itemHolder = getViewHolder(index);
            if (itemHolder instanceof LxTabViewHolder) {
                LxTabViewHolder viewHolder = (LxTabViewHolder) itemHolder;
                boolean select = selectIndex == index;
                applyTabColor(viewHolder, focus && select, select);
            }

            index++;
        }
    }

    public static void applyTabColor(LxTabViewHolder holder, boolean focus, boolean select) {
        if (holder == null) {
            return;
        }

        Resources resources = LxTabViewHolder.getTabTextView(holder).getContext().getResources();
        // Focus outranks selection, so a focused tab gets the special color whatever select says.
        int resColor = focus ? R.color.color_bg_psecialbtn_lx : (select ? R.color.white : R.color.white_80);
        LxTabViewHolder.getTabTextView(holder).setTextColor(resources.getColor(resColor));
    }

    public static class LxTabViewHolder extends Presenter.ViewHolder{
        public TextView tabTextView;
        public LxTabViewHolder(View view) {
            super(view);
            tabTextView = view.findViewById(R.id.item_special_lxtabtv);
        }

        public static TextView getTabTextView(LxTabViewHolder viewHolder) {
            return viewHolder.tabTextView;
        }
    }

    public static class LxTabPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uefa_lxtab, parent,false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new LxTabViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (!(viewHolder instanceof LxTabViewHolder)) {
                return;
            }
            LxTabViewHolder holder = (LxTabViewHolder) viewHolder;
            LxTabViewHolder.getTabTextView(holder).setText(item.toString());
            // The size is set in pixels from a scaled 30 on every bind, so a recycled tab never
            // keeps an earlier size.
            LxTabViewHolder.getTabTextView(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleSizeUtil.getInstance().scaleTextSize(30f));
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }

    /**
     * Position 0 gets the left-edge drawable and any other position, not only 1, gets the
     * right-edge one. select chooses the focus variants over the select variants; for example,
     * (true, 3) returns ic_specialtab_focusright.
     */
    public static int getTabBackground(boolean select, int index){
        if (select) {
            return index == 0 ? R.drawable.ic_specialtab_focusleft : R.drawable.ic_specialtab_focusright;
        }

        return index == 0 ? R.drawable.ic_specialtab_selectleft : R.drawable.ic_specialtab_selectright;
    }
}
