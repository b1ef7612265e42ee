/*
 * Binds MainContentDetailData entries to option rows, making region entries narrower than other
 * entries. Each bind sets the title, marker visibility, title color and icon, then installs a
 * focus listener on the root layout. The listener swaps the background, icon and title color on
 * each focus change and re-checks the icon again after 20 ms. Marker visibility follows
 * isSelect(), while the icon image and title color follow isDetaileSelect().
 */
package app.maincontent.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import app.image.ImageLoader;
import app.live.ui.AppRuntime;
import app.live.ui.base.BasePresenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;

/**
 * 频道列表详情项适配器
 * <p>
 * 功能：
 * 1. 显示频道列表中的详情项
 * 2. 支持详情项的选择状态显示
 * 3. 支持焦点变化时的样式切换
 * <p>
 * 使用说明：
 * 1. 创建 DetailAdapter 实例
 * 2. 设置 MainContentDetailData 数据
 * 3. 绑定到列表控件
 */
public class DetailAdapter extends BasePresenter {

    /**
     * 创建 Presenter
     * <p>
     * 功能：
     * 创建详情项专用的 Presenter 实例
     * <p>
     * 返回值：
     * - Presenter: 详情项 Presenter
     */
    @Override
    public Presenter createPresenter() {
        // Supplies the DetailPresenter that creates and binds every detail row.
        return new DetailPresenter();
    }
    /**
     * 频道列表详情项 Presenter
     * <p>
     * 功能：
     * 1. 绑定详情数据到视图
     * 2. 管理选中状态的显示
     * 3. 处理焦点变化时的样式
     */
    public static class DetailPresenter extends Presenter {

        /**
         * 创建 ViewHolder
         * <p>
         * 功能：
         * 1. 加载详情项布局（item_maincontent_detail）
         * 2. 进行屏幕适配缩放
         * 3. 创建 DetailViewHolder
         * <p>
         * 参数：
         * - parent: 父视图组
         * <p>
         * 返回值：
         * - ViewHolder: 详情项 ViewHolder
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates one fixed layout and scales it with ScaleSizeUtil before the holder
            // resolves its views.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_maincontent_detail, parent, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new DetailViewHolder(view);
        }

        /**
         * 绑定 ViewHolder
         * <p>
         * 功能：
         * 1. 设置详情项的标题文本
         * 2. 根据是否为地区详情调整宽度
         * 3. 根据选中状态显示/隐藏图标
         * 4. 设置焦点状态变化的监听器
         * 5. 加载对应的图标
         * 6. 设置文本颜色
         * <p>
         * 参数：
         * - viewHolder: ViewHolder 对象
         * - item: 数据对象（MainContentDetailData 类型）
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Rows with any other holder type or item type are left untouched.
            if (viewHolder instanceof DetailViewHolder && item instanceof MainContentDetailData) {
                final DetailViewHolder holder = (DetailViewHolder) viewHolder;
                final MainContentDetailData detailData = (MainContentDetailData) item;

                //是否地区切换的详情
                boolean isDetailType = (detailData.getRegion() != null);
                // A non-null region gives a 230 base width and anything else gives 340; the scaled
                // value is written back into the root layout's params, so a recycled row always
                // gets a fresh width.
                int w = 230;
                if (isDetailType) {
                    w = 230;
                } else {
                    w = 340;
                }
                ViewGroup.LayoutParams lp = holder.rootLayout.getLayoutParams();
                lp.width = ScaleSizeUtil.getInstance().scaleWidth(w);
                holder.rootLayout.setLayoutParams(lp);
                holder.titleView.setText(detailData.getName());
                // Visibility uses isSelect(), a different flag from the isDetaileSelect() that
                // drives colors and the icon image.
                holder.iconView.setVisibility(detailData.isSelect() ? View.VISIBLE : View.GONE);
                final Context context = holder.titleView.getContext();
                final Resources res = context.getResources();
                holder.titleView.setTextColor(res.getColor(R.color.white_90));
                // Detail-selected rows get color_txt and all others white_90; this is the color
                // shown until the first focus change.
                holder.titleView.setTextColor(res.getColor(detailData.isDetaileSelect() ? R.color.color_txt : R.color.white_90));
                // Each bind replaces the listener on a recycled root, and the new listener
                // captures this holder and this data item.
                holder.rootLayout.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                // Gaining focus gives the item background, the focus icon and a
                                // white title. Losing focus shows the detail icon and color_txt
                                // when the item is detail-selected, otherwise the focus icon and
                                // white_90.
                                holder.bgView.setBackgroundResource(hasFocus ? R.drawable.bg_item_maincontent : 0);
                                ImageLoader.load(context, (!hasFocus && detailData.isDetaileSelect() ? R.drawable.ic_maincontent_detail_detail : R.drawable.ic_maincontent_detail_focus), holder.iconView, null);
                                holder.titleView.setTextColor(hasFocus ? res.getColor(R.color.white) : (detailData.isDetaileSelect() ? res.getColor(R.color.color_txt) : res.getColor(R.color.white_90)));
                                // After 20 ms the focus icon is loaded again if the item is
                                // detail-selected and focus was gained. isDetaileSelect() is read
                                // when the runnable runs, while hasFocus is the value captured at
                                // the event.
                                AppRuntime.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (detailData.isDetaileSelect() && hasFocus) {
                                            ImageLoader.load(context, R.drawable.ic_maincontent_detail_focus, holder.iconView, null);
                                        }

                                    }
                                }, 20L);
                            }
                        });
                // Sets the initial icon before any focus change: the detail icon for
                // detail-selected items, otherwise the focus icon.
                ImageLoader.load(context, (detailData.isDetaileSelect() ? R.drawable.ic_maincontent_detail_detail : R.drawable.ic_maincontent_detail_focus), holder.iconView, null);

            }
        }

        /**
         * 解绑 ViewHolder
         * <p>
         * 功能：
         * 无需清理（空实现）
         * <p>
         * 参数：
         * - viewHolder: ViewHolder 对象
         */
        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            // 空实现
        }
    }

    /**
     * 详情项的 ViewHolder
     * <p>
     * 功能：
     * 持有详情项的各个视图组件
     */
    public static class DetailViewHolder extends Presenter.ViewHolder {
        /** 根布局 */
        public ViewGroup rootLayout;
        /** 背景视图 */
        public View bgView;
        /** 标题文本 */
        public TextView titleView;
        /** 图标 */
        public ImageView iconView;

        /**
         * 构造方法
         * @param view 视图
         * <p>
         * 功能：
         * 获取视图组件引用
         */
        public DetailViewHolder(View view) {
            // Resolves each child view once so that binding and the focus listener can use the
            // fields directly.
            super(view);
            rootLayout = view.findViewById(R.id.maincontent_detailitem_root);
            bgView = view.findViewById(R.id.maincontent_detailitem_bg);
            titleView = view.findViewById(R.id.maincontent_detailitem_tv);
            iconView = view.findViewById(R.id.maincontent_detailitem_iv);
        }
    }
}
