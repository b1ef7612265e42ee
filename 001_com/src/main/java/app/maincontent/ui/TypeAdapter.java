package app.maincontent.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Channel;

import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.channel.GroupCategory;
import app.core.base.image.IconProvider;
import app.core.base.image.PictureLoader;
import app.live.ui.base.BasePresenter;
import app.util.RegionHelper;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.util.List;

/**
 * 分组类型适配器
 * <p>
 * 功能：
 * 1. 显示频道分组列表
 * 2. 支持分组项的选中和聚焦状态
 * 3. 支持分组图标和文字的颜色变化
 * 4. 支持收藏分组的名称显示
 * 5. 支持分组项的刷新和更新
 * 6. 支持置顶分组的动态添加和移除
 */
public class TypeAdapter extends BasePresenter {

    /**
     * 刷新分组项
     * <p>
     * 功能：
     * 刷新指定位置的分组项的显示样式
     * <p>
     * 参数：
     * - rootView: 根视图
     * - viewHolder: ViewHolder 对象
     * - item: 数据对象（GroupCategory 类型）
     * - position: 位置
     * - hasFocus: 是否有焦点
     * - isSelected: 是否选中
     */
    public static void refreshTypeItem(View rootView, Presenter.ViewHolder viewHolder, Object item, int position, boolean hasFocus, boolean isSelected) {
        updateTypeItem(rootView, viewHolder, item, position, hasFocus, isSelected);
    }

    /**
     * 更新分组项
     * <p>
     * 功能：
     * 1. 更新分组项的背景
     * 2. 更新分组项的图标
     * 3. 更新分组项的颜色
     * 4. 更新分组项的字体
     * <p>
     * 参数：
     * - rootView: 根视图
     * - viewHolder: ViewHolder 对象
     * - item: 数据对象
     * - position: 位置
     * - hasFocus: 是否有焦点
     * - isSelected: 是否选中
     */
    public static void updateTypeItem(View rootView, Presenter.ViewHolder viewHolder, Object item, int position, boolean hasFocus, boolean isSelected) {
        if (!(viewHolder instanceof TypeViewHolder) || !(item instanceof GroupCategory)) {
            return;
        }

        TypeViewHolder holder = (TypeViewHolder) viewHolder;
        GroupCategory category = (GroupCategory) item;

        // Only focus draws the background. Selection without focus leaves it cleared.
        holder.containerView.setBackgroundResource(hasFocus ? R.drawable.bg_item_maincontent : 0);

        Channel.PGroup tGroup = category.getGroup();
        // Precedence is selected, then focused, then default. This applies to the remote icon, the
        // fallback resource and the color. A null group gives an empty icon string, leaving the
        // resource fallback.
        final String icon = null != tGroup ? (isSelected ? tGroup.getSIcon() : hasFocus ? tGroup.getFIcon() : tGroup.getIcon()) : "";
        int iconRes = isSelected ? category.selectIcon : hasFocus ? category.focusIcon : category.defaultIcon;


        PictureLoader.load(holder.titleView.getContext(), icon, holder.iconView, IconProvider.getInstance().getIcon(iconRes));

        holder.titleView.setTextColor(holder.titleView.getResources().getColor(isSelected ? category.selectColor : hasFocus ? category.focusColor : category.defaultColor));
        // Bold is used only for the selected state.
        holder.titleView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * 创建 Presenter
     * <p>
     * 功能：
     * 创建分组项专用的 Presenter 实例
     * <p>
     * 返回值：
     * - Presenter: 分组项 Presenter
     */
    @Override
    public Presenter createPresenter() {
        return new TypePresenter();
    }

    /**
     * 分组项 Presenter
     * <p>
     * 功能：
     * 1. 创建分组项的 ViewHolder
     * 2. 绑定分组数据到视图
     * 3. 处理焦点变化事件
     */
    public static class TypePresenter extends Presenter {

        /**
         * 创建 ViewHolder
         * <p>
         * 功能：
         * 1. 加载分组项布局（item_maincontent_type）
         * 2. 进行屏幕适配缩放
         * 3. 创建 TypeViewHolder
         * <p>
         * 参数：
         * - parent: 父视图组
         * <p>
         * 返回值：
         * - TypeViewHolder: 分组项 ViewHolder
         */
        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_maincontent_type, parent, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new TypeViewHolder(view);
        }

        /**
         * 绑定 ViewHolder
         * <p>
         * 功能：
         * 1. 处理特殊分组的布局调整（"set"）
         * 2. 设置默认图标
         * 3. 设置分组名称（收藏分组使用特殊名称）
         * 4. 设置默认颜色
         * 5. 设置焦点变化监听器
         * <p>
         * 参数：
         * - viewHolder: ViewHolder 对象
         * - item: 数据对象（GroupCategory 类型）
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (!(viewHolder instanceof TypeViewHolder) || !(item instanceof GroupCategory)) {
                return;
            }

            final TypeViewHolder holder = (TypeViewHolder) viewHolder;
            final GroupCategory category = (GroupCategory) item;

            // The "set" group row is given a height of 382 before scaling.
            if (TextUtils.equals(category.typeId, "set")) {
                ViewGroup.LayoutParams lp = holder.view.getLayoutParams();
                lp.height = ScaleSizeUtil.getInstance().scaleHeight(382);
                holder.view.setLayoutParams(lp);
            }

            // Bind shows only the local default icon. Remote icons are loaded on the first focus
            // change or by updateTypeItem.
            holder.iconView.setImageResource(category.defaultIcon);
            // The favorite group shows the label from RegionHelper instead of its typeName.
            if (ChannelGroupUtils.isFavoriteGroup(category.getGroup())) {
                holder.titleView.setText(RegionHelper.getRegionName());
            } else {
                holder.titleView.setText(category.typeName);
            }
            holder.titleView.setTextColor(holder.titleView.getResources().getColor(category.defaultColor));

            holder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus changes always pass isSelected as false, so gaining or losing focus
                    // replaces the selected look.
                    TypeAdapter.refreshTypeItem(holder.containerView, viewHolder, item, 0, hasFocus, false);
                }
            });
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
     * 分组项的 ViewHolder
     * <p>
     * 功能：
     * 持有分组项的各个视图组件
     */
    public static class TypeViewHolder extends Presenter.ViewHolder {
        /** 图标 */
        public ImageView iconView;
        /** 标题文本 */
        public TextView titleView;
        /** 容器视图 */
        public View containerView;

        /**
         * 构造方法
         * @param view 视图
         * <p>
         * 功能：
         * 获取视图组件引用
         */
        public TypeViewHolder(View view) {
            super(view);
            containerView = view.findViewById(R.id.maincontent_typeitem_container);
            iconView = view.findViewById(R.id.maincontent_typeitem_iv);
            titleView = view.findViewById(R.id.maincontent_typeitem_tv);
        }
    }

    /**
     * 更新置顶分组的频道列表
     * <p>
     * 功能：
     * 1. 查找现有的置顶分组
     * 2. 如果没有置顶频道，移除置顶分组
     * 3. 如果有置顶频道但没有分组，创建置顶分组
     * 4. 如果有置顶频道且已有分组，不做处理
     * <p>
     * 参数：
     * - pinnedChannels: 置顶频道列表
     */
    public void updatePinGroup(List<Channel.PinDao> pinnedChannels) {
        int itemCount = getItemCount();
        GroupCategory toRemove = null;
        // Only the first pin group found is considered.
        for (int i = 0; i < itemCount; i++) {
            Object item = getItem(i);
            if (item instanceof GroupCategory) {
                GroupCategory category = (GroupCategory) item;
                if (ChannelGroupUtils.isLocalGroup(category.getGroup())) {
                    toRemove = category;
                    break;
                }
            }
        }

        // A null or empty list removes the pin group if present and refreshes the list.
        if (pinnedChannels == null || pinnedChannels.isEmpty()) {
            if (toRemove != null) {
                removeItem(toRemove);
                notifyDataSetChanged();
            }
            return;
        }

        // A pin group is created only when none exists. An existing group is kept, and
        // ChannelManager is not called with the new list in that case.
        if (toRemove == null) {
            GroupCategory pinGroup = ChannelGroupUtils.getPinCategory();
            addItem(pinGroup);
            notifyDataSetChanged();
            ChannelManager.getInstance().insertGroup(pinGroup.getGroup(), pinnedChannels);
        }
    }

    /**
     * 获取指定位置的 PGroup
     * <p>
     * 功能：
     * 根据位置获取对应的频道分组
     * <p>
     * 参数：
     * - position: 位置
     * <p>
     * 返回值：
     * - PGroup: 频道分组，如果位置无效或不是 GroupCategory 类型则返回 null
     */
    public Channel.PGroup getGroupAt(int position) {
        if (position >= 0 && position < getItemCount()) {
            // Any exception from getItem is swallowed, giving null as for an invalid position.
            try {
                Object item = getItem(position);
                if (item instanceof GroupCategory) {
                    return ((GroupCategory) item).getGroup();
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 查找收藏分组的索引位置
     * <p>
     * 功能：
     * 在分组列表中查找收藏分组的索引
     * <p>
     * 返回值：
     * - int: 收藏分组的索引，如果未找到则返回 -1
     */
    public int findPinGroupIndex() {
        int itemCount = getItemCount();
        // This matches the favorite group via isFavoriteGroup. It returns the first match, or -1.
        for (int i = 0; i < itemCount; i++) {
            Object item = getItem(i);
            if (item instanceof GroupCategory) {
                GroupCategory category = (GroupCategory) item;
                if (ChannelGroupUtils.isFavoriteGroup(category.getGroup())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 重置分组项
     * <p>
     * 功能：
     * 将指定位置的分组项恢复为默认状态
     * <p>
     * 参数：
     * - position: 位置
     */
    public void resetTypeItem(int position) {
        if (position < 0 || position >= getItemCount())
            return;
        // The row returns to the unfocused, unselected look, which also clears the focus
        // background.
        updateTypeItem(null, getViewHolder(position), getItem(position), position, false, false);
    }

    /**
     * 选中分组项
     * <p>
     * 功能：
     * 将指定位置的分组项设置为选中状态
     * <p>
     * 参数：
     * - position: 位置
     */
    public void selectTypeItem(int position) {
        if (position < 0 || position >= getItemCount())
            return;
        // The selected look is applied with focus cleared, so the background is removed and the
        // title turns bold.
        updateTypeItem(null, getViewHolder(position), getItem(position), position, false, true);
    }
}
