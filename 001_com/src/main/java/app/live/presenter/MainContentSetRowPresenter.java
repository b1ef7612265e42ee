/*
 * Supplies a leanback row presenter whose items show a MainContentSetData name in an inflated,
 * scaled layout. createPresenter hands the base class a SetItemPresenter, which builds
 * SetItemViewHolder instances and colours each title through the shared static updateTitleColor
 * helpers. Colour follows a fixed priority: highlighted (selected) first, then focused, then the
 * plain default. highlightItem marks one position as selected, but any later focus change on that
 * item recolours it with selected passed as false, so the highlight lasts only until focus moves
 * onto or off that item.
 */
package app.live.presenter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentSetData;

import app.live.ui.base.BasePresenter;

/**
 * MainContentSetData 列表的Presenter
 */
public class MainContentSetRowPresenter extends BasePresenter {
    public MainContentSetRowPresenter(){
    }

    @Override
    public Presenter createPresenter() {
        // A new item presenter is returned on each call; it holds no state, so every instance
        // behaves the same.
        return new SetItemPresenter();
    }

    /**
     * MainContentSetData 条目的Presenter
     */
    private static class SetItemPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The view is inflated with attachToRoot false because the row attaches it itself; it
            // is then scaled once here at creation, and again on every bind.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_maincontent_set, parent, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new SetItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Any other holder or item type is ignored, leaving the view showing whatever it was
            // last bound to.
            if (!(viewHolder instanceof SetItemViewHolder) || !(item instanceof MainContentSetData))
                return;

            // Failures while binding are swallowed, so a bad item can leave the view partly bound
            // instead of ending the row.
            try {
                SetItemViewHolder holder = (SetItemViewHolder) viewHolder;
                MainContentSetData setData = (MainContentSetData) item;

                ScaleSizeUtil.getInstance().scaleViewGroup(holder.rootView);
                holder.titleView.setText(setData.getName());
                // 初始状态为未选中、未获得焦点
                updateTitleColor(holder, false, false);

                // 为每个item设置独立的焦点监听器
                holder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // 只更新当前item的状态，不影响其他item
                        updateTitleColor(holder, false, hasFocus);
                        // Resource id 0 clears the background, so only the focused item shows the
                        // frame drawable.
                        holder.backgroundView.setBackgroundResource(hasFocus ? R.drawable.bg_item_maincontent : 0);
                    }
                });
            } catch (Exception ex) {
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }

    private static class SetItemViewHolder extends Presenter.ViewHolder {
        public ViewGroup rootView;
        public View backgroundView;
        public TextView titleView;

        public SetItemViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.maincontent_setitem_root);
            backgroundView = view.findViewById(R.id.maincontent_setitem_bg);
            titleView = view.findViewById(R.id.maincontent_setitem_tv);
        }
    }

    /**
     * 更新标题颜色
     *
     * @param holder ViewHolder
     * @param selected 是否选中
     * @param focused 是否获得焦点
     */
    public static void updateTitleColor(SetItemViewHolder holder, boolean selected, boolean focused) {
        // Forwards unchanged to updateTitleColorInternal, so both entry points apply the same
        // colour priority.
        updateTitleColorInternal(holder, selected, focused);
    }

    /**
     * 内部方法：更新标题颜色
     */
    public static void updateTitleColorInternal(SetItemViewHolder holder, boolean selected, boolean focused) {
        if (holder == null)
            return;

        try {
            Resources res = holder.titleView.getContext().getResources();
            int color;
            if (selected) {
                // Example: selected true with focused true still gives color_txt, because the
                // focus flag is read only when selected is false.
                color = res.getColor(R.color.color_txt);
            } else {
                if (focused) {
                    color = res.getColor(R.color.white);
                } else {
                    color = res.getColor(R.color.white_90);
                }
            }
            holder.titleView.setTextColor(color);
        } catch (Exception ex) {
            // 忽略异常
        }
    }

    /**
     * 高亮指定的item
     *
     * @param position 要高亮的item位置
     */
    public void highlightItem(int position) {
        // 验证position范围，避免越界
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        try {
            // Any value from getViewHolder that is not a SetItemViewHolder is skipped without
            // effect.
            Presenter.ViewHolder viewHolder = getViewHolder(position);
            if (viewHolder instanceof SetItemViewHolder) {
                SetItemViewHolder holder = (SetItemViewHolder) viewHolder;
                // 高亮选中状态，focused设为false
                updateTitleColorInternal(holder, true, false);
            }
        } catch (Exception ex) {
            // 忽略异常
        }
    }
}
