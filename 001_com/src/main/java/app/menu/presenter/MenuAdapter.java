/*
 * Styles the category titles of the menu over the player and tracks which title counts as
 * selected. TitlePresenter inflates and binds each title, and notifyFocus is fed focus changes.
 * selectedHolder is the state the two share. Binding and focus both pass through applyStyle, where
 * focus takes priority over selection.
 */
package app.menu.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.live.ui.base.BasePresenter;
import app.menu.model.MenuTitleItem;

/**
 * Category row of the menu over the player: one title per menu page. The focused title is
 * highlighted; when focus leaves for the options the title keeps a selected mark until
 * clearSelection.
 */
public class MenuAdapter extends BasePresenter {
    public Context context;
    public TitleViewHolder selectedHolder;
    public final int focusTextColor;
    public final int normalTextColor;
    public final int selectedTextColor;

    public MenuAdapter(Context context) {
        this.context = context;
        // Colours are resolved once here, so applyStyle only has to set them.
        focusTextColor = context.getResources().getColor(R.color.white);
        normalTextColor = context.getResources().getColor(R.color.white_60);
        selectedTextColor = context.getResources().getColor(R.color.color_crumb);
    }

    @Override
    public Presenter createPresenter() {
        return new TitlePresenter();
    }

    /**
     * A focused title becomes the selected one; a title losing focus keeps the selected colour.
     */
    public void notifyFocus(Presenter.ViewHolder viewHolder, boolean hasFocus, int position) {
        // Trace: when focus moves from title A to title B, A is reset to normal, B becomes
        // selectedHolder and B is drawn focused. When focus then moves into the options, B gets
        // hasFocus false but is still selectedHolder, so it takes the selected colour.
        if (!(viewHolder instanceof TitleViewHolder)) return;
        TitleViewHolder holder = (TitleViewHolder) viewHolder;
        if (hasFocus) {
            if (selectedHolder != null && selectedHolder != holder) {
                applyStyle(selectedHolder, false, false);
            }
            selectedHolder = holder;
        }
        applyStyle(holder, hasFocus, holder == selectedHolder);
    }

    /**
     * Drops the selected mark of the last focused title.
     */
    public void clearSelection() {
        // A title that still holds focus keeps its mark, so calling this while that title is
        // focused does nothing.
        if (selectedHolder != null && !selectedHolder.view.hasFocus()) {
            applyStyle(selectedHolder, false, false);
            selectedHolder = null;
        }
    }

    public void applyStyle(TitleViewHolder holder, boolean focused, boolean selected) {
        holder.root.setBackgroundResource(focused ? R.drawable.bg_item_audiovisual_menu_content
                : R.drawable.bg_item_audiovisual_menu_content_nor);
        // Focus wins over selection for the text colour; the background reflects only focus.
        holder.titleText.setTextColor(focused ? focusTextColor : selected ? selectedTextColor : normalTextColor);
    }

    public class TitlePresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audiovisual_menu_title, parent, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new TitleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (viewHolder instanceof TitleViewHolder && item instanceof MenuTitleItem) {
                TitleViewHolder holder = (TitleViewHolder) viewHolder;
                holder.titleText.setText(((MenuTitleItem) item).getText());
                // The style is recomputed on each bind, so a recycled holder shows its current
                // focus and selection state rather than its previous one.
                applyStyle(holder, holder.view.hasFocus(), holder == selectedHolder);
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }

    public static class TitleViewHolder extends Presenter.ViewHolder {
        public final View root;
        public final TextView titleText;

        public TitleViewHolder(View view) {
            super(view);
            // Both views come from item_audiovisual_menu_title; root carries the background and
            // titleText the colour.
            root = view.findViewById(R.id.audio_menu_root);
            titleText = view.findViewById(R.id.audio_menu_tv);
        }
    }
}
