/*
 * Presents the title strip of the menu, where one title at a time has the focused style.
 * updateSelection records the focused position and holder when focus arrives. The bind step
 * compares each item's index with that position, so a recycled or rebound holder gets the right
 * style again. The drawables and colors are resolved once in the constructor and shared by every
 * row.
 */
package app.live.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.menu.model.MenuTitleItem;
import app.live.ui.base.BasePresenter;

public class TitleMenuPresenter extends BasePresenter {

    /**
     * Starts at 0, so the first title is styled as focused before any focus event. It changes only
     * when updateSelection gets hasFocus true.
     */
    public int selectedPosition = 0;
    public Context context;
    /**
     * The holder last given the focused style, by focus or by bind; clearSelectedHolder needs it
     * set first.
     */
    public TitleViewHolder selectedHolder;

    public Drawable normalBackground;
    public Drawable focusedBackground;
    public final int focusedTextColor;
    public final int whiteColor;
    public final int normalTextColor;


    @SuppressLint("UseCompatLoadingForDrawables")
    public TitleMenuPresenter(Context context) {
        this.context = context;
        focusedTextColor = context.getResources().getColor(R.color.color_crumb);
        focusedBackground = context.getResources().getDrawable(R.drawable.bg_item_kklive_menu_title);

        whiteColor = context.getResources().getColor(R.color.white);
        normalBackground = context.getResources().getDrawable(R.drawable.bg_item_kklive_menu_title_nor);
        normalTextColor = context.getResources().getColor(R.color.color_txt);

    }

    @Override
    public Presenter createPresenter() {
        return new TitlePresenter();
    }

    /**
     * Losing focus restyles the holder but keeps selectedPosition and selectedHolder. The selected
     * state of the root follows hasFocus, so state-based drawables react too.
     */
    public void updateSelection(Presenter.ViewHolder viewHolder, boolean hasFocus, int position) {
        if(viewHolder instanceof TitleMenuPresenter.TitleViewHolder) {
            TitleMenuPresenter.TitleViewHolder holder = (TitleMenuPresenter.TitleViewHolder) viewHolder;
            if(hasFocus) {
                selectedPosition = position;
                selectedHolder = holder;
                applyFocusedStyle(holder, position);
            }else {
                applyNormalStyle(holder, position);
            }
            TitleMenuPresenter.TitleViewHolder.getRoot(holder).setSelected(hasFocus);
        }
    }

    /**
     * Uses normalTextColor (color_txt), unlike applyNormalStyle, which uses white. The cleared
     * title therefore stays apart from the titles that were never focused.
     */
    public void clearSelectedHolder(){
        TitleViewHolder.getRoot(selectedHolder).setBackground(normalBackground);
        TitleViewHolder.getTitleText(selectedHolder).setTextColor(normalTextColor);
    }

    public void applyFocusedStyle(TitleMenuPresenter.TitleViewHolder holder, int position) {
        TitleMenuPresenter.TitleViewHolder.getRoot(holder).setBackground(focusedBackground);
        TitleMenuPresenter.TitleViewHolder.getTitleText(holder).setTextColor(focusedTextColor);
    }


    /**
     * The position argument does not affect either style method.
     */
    public void applyNormalStyle(TitleMenuPresenter.TitleViewHolder holder, int position) {
        TitleMenuPresenter.TitleViewHolder.getRoot(holder).setBackground(normalBackground);
        TitleMenuPresenter.TitleViewHolder.getTitleText(holder).setTextColor(whiteColor);
    }

    public class TitlePresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_kklive_menu_titile, parent, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new TitleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (viewHolder instanceof TitleViewHolder && item instanceof MenuTitleItem) {
                MenuTitleItem menuItem = (MenuTitleItem) item;
                TitleViewHolder holder = (TitleViewHolder) viewHolder;
                TitleViewHolder.getTitleText(holder).setText(menuItem.getText());
                // Position comes from indexOf on the item, not from the adapter. If the same item
                // appears twice, both copies get the position of the first.
                int position = indexOf(item);
                if (position == selectedPosition) {
                    selectedHolder = holder;
                    applyFocusedStyle(holder, position);
                } else {
                    applyNormalStyle(holder, position);
                }

            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }


    public static class TitleViewHolder extends Presenter.ViewHolder {
        public View root;
        public TextView titleText;

        public TitleViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.audio_menu_root);
            titleText = view.findViewById(R.id.audio_menu_tv);
        }

        public static TextView getTitleText(TitleMenuPresenter.TitleViewHolder titleViewHolder) {
            return titleViewHolder.titleText;
        }

        public static View getRoot(TitleMenuPresenter.TitleViewHolder titleViewHolder) {
            return titleViewHolder.root;
        }
    }
}
