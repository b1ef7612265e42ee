/*
 * Renders title text items and restyles one of them on demand. TitlePresenter inflates, scales and
 * fills each title at a scaled size of 38 with bold turned off. updateTitleState later fetches a
 * single holder by index from the base class and sets its color and fake-bold flag.
 */
package app.live.olympic.ui;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.live.ui.base.BasePresenter;

public class TitleRowPresenter extends BasePresenter {
    public TitleRowPresenter() {

    }

    @Override
    public Presenter createPresenter() {
        return new TitlePresenter();
    }


    /**
     * Focus picks the color first, then selection: a focused title is 0xFF53393D, a selected but
     * unfocused one is 0xFFFFEA99, and any other is 0xCCFFFFFF, white at 80 percent alpha. Bold
     * follows selected alone, so a title that is both focused and selected is also bold. Any
     * exception is swallowed, leaving the title unchanged.
     */
    public void updateTitleState(int index, boolean focus, boolean selected) {
        try {
            Presenter.ViewHolder viewHolder = getViewHolder(index);
            if (viewHolder instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                int color = focus ? 0xFF53393D : (selected ? 0xFFFFEA99 : 0xCCFFFFFF);
                titleViewHolder.titleView.setTextColor(color);
                titleViewHolder.titleView.getPaint().setFakeBoldText(selected);
            }


        }catch (Exception e) {

        }
    }

    public static class TitleViewHolder extends Presenter.ViewHolder{
        public TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_specialchild_titletv);
        }
    }

    public static class TitlePresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uefachild_title, parent,false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new TitleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Both casts are unchecked, so this presenter expects TitleViewHolder holders and
            // String items only; any other item type throws ClassCastException.
            TitleViewHolder holder = (TitleViewHolder) viewHolder;
            holder.titleView.setText((String) item);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleSizeUtil.getInstance().scaleTextSize(38f));
            // Bold is cleared on every bind because a recycled holder may still carry the bold set
            // by updateTitleState.
            holder.titleView.getPaint().setFakeBoldText(false);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }
}
