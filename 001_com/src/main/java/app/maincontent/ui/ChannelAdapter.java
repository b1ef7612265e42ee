/*
 * Presents live channel rows in a leanback list and restyles rows that are already bound when
 * focus, selection or the last-played channel changes. ChannelPresenter inflates one of three
 * layouts chosen from AppSettings. It fills in the number, name, current program text, favorite
 * mark and rhythm indicator, then resets the style through refreshItemStyle. The adapter's
 * index-based methods fetch the bound ChannelViewHolder and either call applyItemStyle or
 * recompute text widths, where each visible favorite icon or last-played indicator reserves 45
 * units off a base width. Favorite backgrounds are only switched once some ChannelAdapter has been
 * constructed, because they read the static appContext.
 */
package app.maincontent.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Channel;
import api.live.ProgramOuterClass;

import app.channel.ChannelUtil;
import live.player.controller.LivePlayController;
import app.live.ui.AppSettings;
import app.live.ui.base.BasePresenter;
import app.util.FavoriteManager;
import app.util.ProgramManager;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.RhythmView;

/**
 * 频道列表适配器
 * <p>
 * 功能：
 * 1. 显示频道列表
 * 2. 支持选中/聚焦状态的样式变化
 * 3. 显示收藏图标与上次播放的节奏动画
 * 4. 显示当前节目信息
 * <p>
 * 使用说明：
 * 1. setItemFocused: 设置项的聚焦状态
 * 2. selectItem: 设置项的选中状态
 * 3. deselectItem: 取消项的选中状态
 * 4. refreshItemStyle: 更新项的显示样式
 * 5. refreshPinStatus: 刷新上次播放标记
 */
public class ChannelAdapter extends BasePresenter {

    /** 应用上下文 */
    public static Context appContext;

    /**
     * 构造方法
     * @param context 应用上下文
     * <p>
     * 功能：
     * 1. 保存应用上下文
     * 2. 用于获取资源和样式
     */
    public ChannelAdapter(Context context) {
        // The field is static and shared by all instances, so the most recently constructed
        // adapter's context is the one applyItemStyle uses for favorite icon drawables.
        appContext = context;
    }

    /**
     * 设置文本的最大宽度
     * 根据应用类型动态调整宽度
     *
     * @param nameView 目标文本框
     * @param extraReserve 额外预留的宽度（如图标空间）
     */
    public static void setNameMaxWidth(TextView nameView, int extraReserve) {
        // Any TextView may be passed here; when isKkliveApp() is true, the callers in this file
        // pass the program line rather than the name line.
        setAdaptiveMaxWidth(nameView, extraReserve);
    }

    /**
     * 设置文本的最大宽度
     * 使用固定的基础宽度
     *
     * @param programView 目标文本框
     * @param extraReserve 额外预留的宽度（如图标空间）
     */
    public static void setProgramMaxWidth(TextView programView, int extraReserve) {
        // Uses the fixed 320 base; when isKkliveApp() is true, the callers in this file pass the
        // name line here.
        setFixedMaxWidth(programView, extraReserve);
    }

    /**
     * 更新频道项的样式
     * 根据选中与聚焦状态更新文本颜色、背景等样式
     *
     * @param holder ViewHolder 对象
     * @param isSelected 是否选中
     * @param isFocused 是否获得焦点
     */
    public static void refreshItemStyle(ChannelViewHolder holder, boolean isSelected, boolean isFocused) {
        // Entry point used by bind and by the index-based methods; it delegates unchanged to
        // applyItemStyle.
        applyItemStyle(holder, isSelected, isFocused);
    }

    /**
     * 设置固定的最大宽度
     *
     * @param textView 目标文本视图
     * @param extraReserve 额外预留的宽度（如图标占位、节目占位等）
     */
    public static void setFixedMaxWidth(TextView textView, int extraReserve) {
        // A null view makes the call a no-op.
        if (textView == null) {
            return;
        }

        // 基础宽度 320 像素，根据扣除项进行缩放
        textView.setMaxWidth(ScaleSizeUtil.getInstance().scaleWidth(320 - extraReserve));
    }

    /**
     * 设置自适应的最大宽度（根据应用类型动态调整）
     *
     * @param textView 目标文本视图
     * @param extraReserve 额外预留的宽度（如图标占位、节目占位等）
     */
    public static void setAdaptiveMaxWidth(TextView textView, int extraReserve) {
        if (textView == null) {
            return;
        }

        // The base width depends on AppSettings: 310 when isAudiovisualApp(), else 280 when
        // isKkliveApp(), else 340. The reserve is subtracted before scaling, so a reserve of 90 in
        // the last case gives scaleWidth(250). isAudiovisualApp() is tested first and wins if both
        // flags are true.
        if (AppSettings.isAudiovisualApp()) {
            // Audiovisual: 基础宽度 310
            textView.setMaxWidth(ScaleSizeUtil.getInstance().scaleWidth(310 - extraReserve));
        } else if (AppSettings.isKkliveApp()) {
            // Kklive: 基础宽度 280
            textView.setMaxWidth(ScaleSizeUtil.getInstance().scaleWidth(280 - extraReserve));
        } else {
            // 其他应用: 基础宽度 340
            textView.setMaxWidth(ScaleSizeUtil.getInstance().scaleWidth(340 - extraReserve));
        }
    }

    /**
     * 应用指定状态下的统一样式：
     * - numView / nameView / programView 的字体颜色
     * - rhythmView 的颜色
     * - favView 的背景
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static void applyItemStyle(ChannelViewHolder holder, boolean isSelected, boolean isFocused) {
        if (holder == null) {
            return;
        }

        // Colors and drawables are resolved from the number view's context, so holder.numView must
        // be non-null.
        final Context context = holder.numView.getContext();
        final Resources res = context.getResources();

        // 选中且未显示自建图标时才使用选中样式
        boolean effectiveSelected = isSelected && ChannelViewHolder.getIconView(holder).getVisibility() != View.VISIBLE;

        int nameColor;
        int numColor;
        // When isKkliveApp() is true, name, program and number colors each have three states
        // (selected, focused, normal) and the number view also gets a state background. Otherwise
        // the number simply reuses the name color.
        if (AppSettings.isKkliveApp()) {
            // ---- Kklive 分支 ----
            nameColor = effectiveSelected
                    ? res.getColor(R.color.color_txt)
                    : res.getColor(isFocused ? R.color.color_crumb : R.color.white_90);

            holder.programView.setTextColor(effectiveSelected
                    ? res.getColor(R.color.color_txt60)
                    : res.getColor(isFocused ? R.color.color_crumb : R.color.white_70));

            // In this branch the rhythm color follows focus only, not selection; setColor receives
            // a drawable resource id.
            holder.getRhythmView().setColor(isFocused ? R.drawable.bg_item_kklive_rhg : R.drawable.selector_rhy_focus);

            holder.numView.setBackground(effectiveSelected
                    ? res.getDrawable(R.drawable.bg_channel_num_select)
                    : res.getDrawable(isFocused ? R.drawable.bg_channel_num_foucs : R.drawable.bg_channel_num_nor));

            // Number color: effective selection gives color_crumb, focus gives white_100,
            // otherwise white_80.
            numColor = effectiveSelected
                    ? res.getColor(R.color.color_crumb)
                    : res.getColor(isFocused ? R.color.white_100 : R.color.white_80);

        } else {
            // ---- 默认分支 ----
            nameColor = effectiveSelected
                    ? res.getColor(R.color.color_txt)
                    : res.getColor(isFocused ? R.color.white_100 : R.color.white_90);

            // Outside the selected state, program text becomes white_100 only when
            // isAudiovisualApp() is true and the row is focused; otherwise it is white_70.
            holder.programView.setTextColor(effectiveSelected
                    ? res.getColor(R.color.color_txt60)
                    : (AppSettings.isAudiovisualApp() && isFocused ? res.getColor(R.color.white_100) : res.getColor(R.color.white_70)));

            // In this branch the rhythm color follows the effective selection rather than focus.
            holder.getRhythmView().setColor(effectiveSelected ? R.drawable.selector_rhy_focus : R.drawable.selector_rhy_default);

            // Outside the isKkliveApp() layout, the number and name always share one color.
            numColor = nameColor;
        }

        holder.numView.setTextColor(numColor);
        holder.nameView.setTextColor(nameColor);

        // 名称区域：聚焦时进入选中态
        holder.nameView.setSelected(isFocused);

        // 收藏图标根据聚焦状态切换背景
        if (holder.favView.getVisibility() == View.VISIBLE && appContext != null) {
            // Only a visible favorite icon is touched. Focus gives the focus drawable and any
            // other state gives the is-favorite drawable, whatever the selection.
            if (isFocused) {
                holder.favView.setBackground(appContext.getResources().getDrawable(R.drawable.ic_maincontent_fav_focus));
            } else {
                holder.favView.setBackground(appContext.getResources().getDrawable(R.drawable.ic_maincontent_fav_isfav));
            }
        }
    }

    @Override
    public Presenter createPresenter() {
        // Supplies the ChannelPresenter that creates and binds every channel row.
        return new ChannelPresenter();
    }

    /**
     * 频道项的 Presenter 实现
     * <p>
     * 功能：
     * 1. 创建频道项的 ViewHolder
     * 2. 绑定频道数据到视图
     * 3. 处理频道项的显示样式
     */
    public static class ChannelPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // isKkliveApp() is checked before isAudiovisualApp(); the chosen layout is then scaled
            // by ScaleSizeUtil before the holder looks up its views.
            int id = R.layout.item_maincontent_channel;
            if (AppSettings.isKkliveApp()) {
                id = R.layout.item_maincontent_channel_kklive;
            } else if (AppSettings.isAudiovisualApp()) {
                id = R.layout.item_maincontent_channel_adv;
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(id, parent, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Rows with any other holder type or item type are left untouched.
            if (!(viewHolder instanceof ChannelViewHolder) || !(item instanceof Channel.PinDao)) {
                return;
            }

            Channel.PinDao channel = (Channel.PinDao) item;
            ChannelViewHolder holder = (ChannelViewHolder) viewHolder;

            // --- 设置频道编号 ---
            String numStr = String.valueOf(channel.getPNumber());
            // Pads the channel number with leading zeros to at least four characters: 7 becomes
            // "0007", 123 becomes "0123", and 12345 stays as is.
            while (numStr.length() < 4) {
                numStr = "0" + numStr;
            }
            holder.numView.setText(numStr);

            // --- 设置频道名称 ---
            holder.nameView.setText(channel.getPName());

            // --- 如果是音视频应用并且有自建图标，显示图标，隐藏编号 ---
            boolean hasSelfBuildIcon = AppSettings.isAudiovisualApp() && channel.getSelfBuildIcon() != 0;
            // The number uses INVISIBLE, so it keeps its space, while an absent icon uses GONE;
            // applyItemStyle later reads the icon's visibility to suppress the selected style.
            holder.numView.setVisibility(hasSelfBuildIcon ? View.INVISIBLE : View.VISIBLE);
            ChannelViewHolder.getIconView(holder).setVisibility(hasSelfBuildIcon ? View.VISIBLE : View.GONE);

            // --- 加载当前节目节目单（使用 ProgramManager 统一管理） ---
            ProgramManager.ProgramCallback programCallback = new ProgramManager.ProgramCallback() {
                @Override
                public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                    // Looks up the program current at the time value 0 and shows its name, or the
                    // placeholder text when ProgramManager returns none.
                    long currentTime = 0;
                    ProgramManager manager = ProgramManager.getInstance();
                    ProgramOuterClass.Program currentProgram = manager.getCurrentProgram(programs, currentTime);
                    if (null != currentProgram) {
                        holder.programView.setText(currentProgram.getName());
                    } else {
                        holder.programView.setText("暂无节目单");
                    }
                }
            };
            // Channels flagged by ChannelUtil.hasNoProgram skip loading entirely; the callback is
            // invoked directly with null programs on the calling thread.
            if (ChannelUtil.hasNoProgram(channel)) {
                programCallback.onProgramsLoaded(null);
            } else {
                // 使用统一的 ProgramManager 加载节目单
                long currentTime = 0;
                // Whether the callback runs before this call returns is up to ProgramManager; the
                // callback writes into this holder's programView.
                ProgramManager.getInstance().loadPrograms(channel, currentTime, programCallback);
            }

            // --- 收藏标记 ---
            int extraReserve = 0;
            // Each indicator reserves 45 before scaling. A favorite that is also the last played
            // channel gives 90, so the default layout's name width becomes scaleWidth(340 - 90).
            FavoriteManager favoriteManager = FavoriteManager.getInstance();
            if (favoriteManager.isFavorite(channel)) {
                holder.favView.setVisibility(View.VISIBLE);
                extraReserve += 45;
            } else {
                holder.favView.setVisibility(View.GONE);
            }

            // --- 上次播放标记 ---
            boolean isLast = ChannelUtil.isSameChannel(LivePlayController.lastPlayedChannel, channel);
            // The last-played match compares against the static
            // LivePlayController.lastPlayedChannel through ChannelUtil.isSameChannel.
            if (isLast) {
                extraReserve += 45;
            }

            // When isKkliveApp() is true, the program line gets the adaptive width and the name
            // line gets the fixed 320-based width; in other layouts only the name width is set.
            if (AppSettings.isKkliveApp()) {
                setNameMaxWidth(holder.programView, extraReserve);
                setProgramMaxWidth(holder.nameView, extraReserve);
            } else {
                setNameMaxWidth(holder.nameView, extraReserve);
            }

            // --- 控制播放动画 ---
            holder.getRhythmView().setVisibility(isLast ? View.VISIBLE : View.GONE);
            // The first getRhythmView call inflates the stub. The default color set here is
            // replaced by refreshItemStyle below, after the root background is cleared and the
            // style is reset to unselected and unfocused, so a recycled row drops its old state.
            holder.getRhythmView().setColor(R.drawable.selector_rhy_default);

            // --- 其他初始化 ---
            holder.rootView.setBackgroundResource(0);
            // 调用统一的样式更新方法
            ChannelAdapter.refreshItemStyle(holder, false, false);
        }

        /**
         * No listeners or loads are released here.
         */
        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            // 空实现
        }
    }

    /**
     * 频道项的 ViewHolder
     * <p>
     * 功能：
     * 1. 持有频道项的各个视图组件
     * 2. 负责视图的初始化和管理
     * 3. 管理上次播放动画的 ViewStub
     */
    public static class ChannelViewHolder extends Presenter.ViewHolder {
        /** 频道编号文本框 */
        public TextView numView;
        /** 频道名称文本框 */
        public TextView nameView;
        /** 收藏图标 */
        public ImageView favView;
        /** 当前节目文本框 */
        public TextView programView;
        /** 根容器视图 */
        public View rootView;
        /** 自建图标 */
        public ImageView iconView;
        /**
         * Static accessor for the icon view; holder must be non-null.
         */
        public static ImageView getIconView(ChannelViewHolder holder) {
            return holder.iconView;
        }

        /** 播放节奏 View，由 ViewStub 延迟加载 */
        public RhythmView rhythmView;

        /**
         * Inflates the ViewStub on the first call and caches the result, since a stub can only be
         * inflated once and later lookups would not find it. On inflation it copies the row view's
         * current selected state and enables animation.
         */
        public RhythmView getRhythmView() {
            if(rhythmView == null) {
                rhythmView = (RhythmView) inflateStub(R.id.maincontent_channelitem_stub);
                rhythmView.setSelected(view.isSelected());
                rhythmView.setOpenAnimation(true);
            }
            return rhythmView;
        }

        /**
         * 构造方法
         * @param view 视图
         * <p>
         * 功能：
         * 获取视图组件引用
         */
        public ChannelViewHolder(View view) {
            // Resolves each child view once so that binding and restyling can use the fields
            // directly.
            super(view);
            numView = view.findViewById(R.id.maincontent_channelitem_num);
            nameView = view.findViewById(R.id.maincontent_channelitem_name);
            programView = view.findViewById(R.id.maincontent_channelitem_program);
            favView = view.findViewById(R.id.maincontent_channelitem_fav);
            rootView = view.findViewById(R.id.maincontent_channelitem_root);
            iconView = view.findViewById(R.id.maincontent_channelitem_icon);
        }
        /**
         * Finds the stub by id and returns the view it inflates; the stub is replaced in the
         * hierarchy, so only the first call with a given id finds it.
         */
        public final View inflateStub(int id) {
            ViewStub viewStub = view.findViewById(id);
            return viewStub.inflate();
        }
    }

    /**
     * 设置项的聚焦状态
     * 更新根容器的背景和项的显示状态
     *
     * @param index 项的索引
     * @param isFocused 是否聚焦
     */
    public void setItemFocused(int index, boolean isFocused) {
        // Indexes outside the range and rows whose holder is not a ChannelViewHolder are ignored.
        if (index < 0 || index > getItemCount()) {
            return;
        }

        Presenter.ViewHolder viewHolder = getViewHolder(index);
        if (viewHolder instanceof ChannelViewHolder) {
            ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
            // Focus shows the item background on the root. Restyling passes isSelected false, so
            // focusing or unfocusing a row clears selected styling, and the later of
            // setItemFocused and selectItem decides the look.
            holder.rootView.setBackgroundResource(isFocused ? R.drawable.bg_item_maincontent : 0);
            refreshItemStyle(holder, false, isFocused);
        }
    }

    /**
     * 设置项的选中状态
     * 更新项的显示样式
     *
     * @param index 项的索引
     */
    public void selectItem(int index) {
        if (index < 0 || index > getItemCount()) {
            return;
        }

        Presenter.ViewHolder viewHolder = getViewHolder(index);
        if (viewHolder instanceof ChannelViewHolder) {
            ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
            // Applies the selected style with focus off, which also clears the name view's
            // selected state and reverts a visible favorite icon to its normal drawable.
            refreshItemStyle(holder, true, false);
        }
    }

    /**
     * 取消项的选中状态
     * 更新项的显示样式
     *
     * @param index 项的索引
     */
    public void deselectItem(int index) {
        if (index < 0 || index > getItemCount()) {
            return;
        }

        Presenter.ViewHolder viewHolder = getViewHolder(index);
        if (viewHolder instanceof ChannelViewHolder) {
            ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
            // Restores the same normal style that bind ends with, but leaves the root background
            // as it is.
            refreshItemStyle(holder, false, false);
        }
    }

    /**
     * 刷新指定频道项的上次播放标记与文本宽度
     * @param index 频道项的索引
     */
    public void refreshPinStatus(int index) {
        int count = getItemCount();
        // This method rejects an index equal to the item count.
        if (index < 0 || index >= count) return;

        Object item = getItem(index);
        if (!(item instanceof Channel.PinDao)) return;

        Presenter.ViewHolder viewHolder = getViewHolder(index);
        if (!(viewHolder instanceof ChannelViewHolder)) return;

        Channel.PinDao channel = (Channel.PinDao) item;
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        final int favIconMaxWidth = 45;

        // Rhythm visibility is updated first, inflating the stub if needed. Playing and a visible
        // favorite icon each reserve 45, and favorite state is read from the view's visibility set
        // at bind time rather than re-queried.
        boolean isPlaying = ChannelUtil.isSameChannel(LivePlayController.lastPlayedChannel, channel);
        int rightMargin = 0;
        holder.getRhythmView().setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        if (isPlaying) {
            // 播放动画占位
            rightMargin += favIconMaxWidth;
        }
        if (holder.favView.getVisibility() == View.VISIBLE) {
            // 收藏图标占位
            rightMargin += favIconMaxWidth;
        }
        // Same width split as in bind: adaptive width to the program line and fixed width to the
        // name line when isKkliveApp() is true.
        if (AppSettings.isKkliveApp()) {
            setNameMaxWidth(holder.programView, rightMargin);
            setProgramMaxWidth(holder.nameView, rightMargin);
        } else {
            setNameMaxWidth(holder.nameView, rightMargin);
        }
    }

    /**
     * 刷新所有频道项的上次播放标记
     * @return 上次播放频道的索引，未找到时返回 -1
     */
    public int findPinnedIndex() {
        // Walks every item, updating each bound row's rhythm visibility and text widths, and
        // returns the matching index. The loop does not stop early, so the last matching row wins;
        // the result is -1 when no bound row matches.
        int count = getItemCount();
        int pinnedIndex = -1;
        for (int i = 0; i < count; i++) {
            Object item = getItem(i);
            if (item instanceof Channel.PinDao) {
                Presenter.ViewHolder viewHolder = getViewHolder(i);
                // Rows skipped here are never counted, even when their item is the last played
                // channel.
                if (!(viewHolder instanceof ChannelViewHolder)) continue;
                Channel.PinDao channel = (Channel.PinDao) item;
                ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
                final int favIconMaxWidth = 45;
                boolean isPlaying = ChannelUtil.isSameChannel(LivePlayController.lastPlayedChannel, channel);
                if (isPlaying) {
                    pinnedIndex = i;
                }
                holder.getRhythmView().setVisibility(isPlaying ? View.VISIBLE : View.GONE);
                int rightMargin = 0;
                if (holder.favView.getVisibility() == View.VISIBLE) {
                    // 收藏图标占位
                    rightMargin += favIconMaxWidth;
                }
                if (isPlaying) {
                    // 播放动画占位
                    rightMargin += favIconMaxWidth;
                }
                if (AppSettings.isKkliveApp()) {
                    setNameMaxWidth(holder.programView, rightMargin);
                    setProgramMaxWidth(holder.nameView, rightMargin);
                } else {
                    setNameMaxWidth(holder.nameView, rightMargin);
                }
            }
        }
        return  pinnedIndex;
    }


}
