/*
 * Renders menu rows in a leanback list from MainContentDetailData items. MenuItemPresenter
 * inflates each row, writes the name and installs a focus listener that also plays a scale
 * animation. Every visual change goes through applyMenuItemState, which derives the text colour
 * and icon from the selected and focused flags. refreshMenuItems lets the owning list move the
 * highlight between two already bound rows by position, using the same styling method.
 */
package app.live.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import app.image.ImageLoader;
import app.live.ui.ScaleAnimator;
import app.live.ui.base.BasePresenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;

/**
 * 菜单项适配器。
 */
public class MenuAdapter extends BasePresenter {

    /**
     * 根据焦点/选中刷新菜单项视觉样式。
     */
    public static void updateMenuItem(final MenuViewHolder holder, final boolean isSelect, final boolean focus) {
        applyMenuItemState(holder, isSelect, focus);
    }

    /**
     * Text colour follows focus first, then selection: focused rows are white, selected unfocused
     * rows use the text colour, and all others are 90 percent white. Icons appear only on selected
     * rows, using the focus variant when focused; unselected rows pass resource 0 to the loader.
     * Any exception, such as one from a missing text view, is swallowed.
     */
    public static void applyMenuItemState(MenuViewHolder holder, boolean isSelect, boolean focus) {
        if (holder == null) return;
        try {
            final Context context = MenuViewHolder.getText(holder).getContext();
            final Resources res = context.getResources();
            final int textColorId = focus
                    ? R.color.white
                    : (isSelect ? R.color.color_txt : R.color.white_90);
            MenuViewHolder.getText(holder).setTextColor(res.getColor(textColorId));

            final int iconId = isSelect
                    ? (focus ? R.drawable.ic_maincontent_detail_focus : R.drawable.ic_maincontent_detail_detail)
                    : 0;
            ImageLoader.loadResource(context, iconId, MenuViewHolder.getIcon(holder), null);
        } catch (Exception e) {
        }
    }

    public static class MenuItemPresenter extends Presenter {

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final Object object) {
            if (false == (viewHolder instanceof MenuViewHolder)) {
                return;
            }
            try {
                final MenuViewHolder holder = (MenuViewHolder) viewHolder;

                // Items of other types leave the row's text and listener as they were.
                if (object instanceof MainContentDetailData) {
                    final MainContentDetailData data = (MainContentDetailData) object;
                    // The row starts unfocused. The listener set below replaces any earlier one
                    // and reads the item's selection flag on each focus change, so it picks up
                    // later selection updates to the same item.
                    MenuViewHolder.getText(holder).setText(data.getName());
                    // 初始样式
                    updateMenuItem(holder, data.isSelect(), false);

                    // 焦点变化
                    MenuViewHolder.getRoot(holder).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // 焦点背景
                            v.setBackgroundResource(hasFocus ? R.drawable.selector_item_menu_focus : R.drawable.selector_item_menu_default);
                            // 文字与图标
                            updateMenuItem(holder, data.isSelect(), hasFocus);
                            // 焦点动画
                            ScaleAnimator.playSurprise(v, hasFocus);
                        }
                    });
                }
            } catch (Exception e) {

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_menu_screen, parent, false);
            // Scaling runs once at creation, so layout sizes match the screen before the first
            // bind.
            ScaleSizeUtil.getInstance().scaleView(view);
            final ViewHolder viewHolder = new MenuViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onUnbindViewHolder(final ViewHolder viewHolder) {

        }

    }

    /**
     * Caches the row's text, icon and root views; the static getters are the accessors the styling
     * code uses.
     */
    public static class MenuViewHolder extends Presenter.ViewHolder {

        public TextView text;
        public ImageView icon;
        public View root;

        public MenuViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.item_menu_tv);
            icon = view.findViewById(R.id.item_menu_iv);
            root = view.findViewById(R.id.item_menu_root);
        }

        public static TextView getText(MenuViewHolder holder) {
            return holder.text;
        }

        public static ImageView getIcon(MenuViewHolder holder) {
            return holder.icon;
        }

        public static View getRoot(MenuViewHolder holder) {
            return holder.root;
        }

    }

    @Override
    public Presenter createPresenter() {
        return new MenuItemPresenter();
    }

    /**
     * 切换菜单项焦点效果。
     */
    public void refreshMenuItems(final int oldPosition, final int newPosition) {
        // A negative old position skips the old item only; the new item is still refreshed.
        try {
            // The old row returns to unselected, unfocused styling and the new row becomes
            // selected and focused. Holders of other types are skipped and exceptions are
            // swallowed.
            final Presenter.ViewHolder oldHolder = oldPosition < 0 ? null : getViewHolder(oldPosition);
            if (oldHolder instanceof MenuViewHolder) {
                applyMenuItemState((MenuViewHolder) oldHolder, false, false);
            }
            final Presenter.ViewHolder nHolder = getViewHolder(newPosition);
            if (nHolder instanceof MenuViewHolder) {
                applyMenuItemState((MenuViewHolder) nHolder, true, true);
            }
        } catch (Exception e) {
        }
    }

}
