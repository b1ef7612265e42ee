/*
 * Renders a row of UefaTabView tabs and keeps their look in line with focus and selection.
 * TabPresenter inflates, scales and labels each tab. updateSelection walks every holder the base
 * class reports and passes each one to applyTabState. applyTabState sets the text color and
 * forwards both flags to the tab view's own updateState.
 */
package app.live.olympic.ui;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.special.UefaTabView;

import app.live.ui.base.BasePresenter;

public class TabRowPresenter extends BasePresenter {
    public TabRowPresenter() {

    }

    @Override
    public Presenter createPresenter() {
        return new TabPresenter();
    }

    /**
     * Only the tab at selectIndex is selected, and it is focused only when focus is true. For
     * example, focus false with selectIndex 1 leaves tab 1 selected but unfocused and dims the
     * rest. Holders that are not TabViewHolder, including null, are skipped.
     */
    public void updateSelection(boolean focus, int selectIndex) {
        int index = 0;
        int iSize = getItemCount();
        while (index < iSize) {
            Presenter.ViewHolder itemHolder = getViewHolder(index);
            if (itemHolder instanceof TabViewHolder) {
                TabViewHolder viewHolder = (TabViewHolder) itemHolder;
                boolean select = selectIndex == index;
                applyTabState(viewHolder, focus && select, select);
            }

            index++;
        }
    }

    public static void applyTabState(TabViewHolder tabViewHolder, boolean focus, boolean select) {
        if (tabViewHolder == null) {
            return;
        }

        Resources resources = tabViewHolder.tabView.getContext().getResources();
        // Focused and selected tabs share the same white here, so any visual difference between
        // those two states comes from updateState.
        int tabTextColor = resources.getColor((focus || select) ? R.color.white : R.color.white_80);
        tabViewHolder.tabView.setTextColor(tabTextColor);
        tabViewHolder.tabView.updateState(focus, select);
    }

    public static class TabViewHolder extends Presenter.ViewHolder{
        public UefaTabView tabView;
        public TabViewHolder(View view) {
            super(view);
            tabView = view.findViewById(R.id.item_specialchild_tabtv);
        }
    }

    public static class TabPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uefachild_tab, parent,false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new TabViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (!(viewHolder instanceof TabViewHolder)) {
                return;
            }
            TabViewHolder holder = (TabViewHolder) viewHolder;
            holder.tabView.setText(item.toString());
            // The text comes from the item's toString, and the pixel size from a scaled 30 is
            // reset on every bind so recycled tabs stay uniform.
            holder.tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleSizeUtil.getInstance().scaleTextSize(30f));
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }
}
