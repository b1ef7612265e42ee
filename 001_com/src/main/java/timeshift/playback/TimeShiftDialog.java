/*
 * Hosts the time-shift dialog for the channel a LivePlayController is playing, and serves as the
 * ShiftCallback of its program list, date list and seek bar panels, which initPanels builds before
 * loadPrograms fetches the channel's programs. Requests from the panels, such as playProgram,
 * seekTo and togglePause, go through the PlaybackListener built in the constructor, which drives
 * the player; a position of 0 means live and other positions are milliseconds. A shared
 * ShiftTimeoutHandler closes the dialog after inactivity: interaction restarts its 10-second
 * delay, pausing suspends it, and onResume arms it. onDismiss releases both timeout handlers and,
 * if paused, restarts playback.
 */
package timeshift.playback;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.Presenter;

import api.live.Channel;

import app.config.AppConfig;
import app.base.common.BaseBindingDialog;
import app.leanback.listener.KeyNavigationListener;
import app.live.databinding.FragmentTimeshiftBinding;
import app.live.ui.AppRuntime;
import app.live.ui.ServerClock;
import live.player.controller.LivePlayController;

import timeshift.playback.programs.ProgramListPanel;
import timeshift.playback.dates.DateListPanel;
import timeshift.playback.seek.SeekBarPanel;
import timeshift.playback.seek.SeekTimeoutHandler;
import timeshift.program.ProgramItem;

import com.audiovisual.live.R;
import com.norrovex.base.entity.ContentEntity;
import com.quatetec.tvsdk.plugin.PluginManager;

/**
 * 时移播放对话框
 * 1. 管理多个功能面板
 * - 日期列表面板 dateList
 * - 节目列表面板 programList
 * - 进度条面板 seekBar
 * 
 * 2. 控制播放行为
 * - 播放/暂停控制
 * - 时移播放定位
 * 
 * 3. 处理焦点管理
 * - 面板间焦点切换
 * - 按键事件分发
 * 
 * 4. 生命周期管理
 * - 资源初始化
 * - 状态保存/恢复
 * - 资源释放
 */
public class TimeShiftDialog extends BaseBindingDialog<FragmentTimeshiftBinding> implements KeyNavigationListener, ShiftCallback {
    // ======================== 常量定义 ========================
    public static final String TAG = TimeShiftDialog.class.getName();

    // ======================== UI组件 ========================
    /** 节目列表面板 - 显示指定日期的节目 */
    public ProgramListPanel programList;
    /** 日期列表面板 - 显示可回看的日期 */
    public DateListPanel dateList;
    /** 进度条面板 - 显示和控制播放进度 */
    public SeekBarPanel seekBar;
    /** 播放器实例 - 控制视频播放 */
    public LivePlayController player = null;
    // ======================== 数据成员 ========================
    /** 当前选中的节目 */
    public ContentEntity selectedEntity;
    /** 当前播放的节目 */
    public ContentEntity playingEntity;
    /** 对话框是否可见 */
    public boolean resumed = false;
    /** 保存的播放位置 - 用于暂停/恢复 */
    public long savedPosition = 0;

    /** 是否自动播放 - 控制进度条是否随播放更新 */
    public boolean autoPlay = true;
    /** 当前是否暂停 */
    public boolean paused = false;

    /** 开始索引 - 传给节目列表加载 */
    public int fromIndex = -1;

    @NonNull
    @Override
    public FragmentTimeshiftBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        this.binding = FragmentTimeshiftBinding.inflate(inflater, container, false);
        return binding;
    }

    // ======================== 核心方法 ========================
    /**
     * 关闭对话框
     * 触发关闭回调
     */
    public void close() {
        // dismiss is overridden below, so closing runs dismiss, then listener.onDismiss, then
        // dismissAllowingStateLoss; the timeout handler closes the dialog through this path.
        dismiss();
    }

    /**
     * 按键导航事件
     * 不处理, 直接返回false
     * 
     * @param view       焦点视图
     * @param container  ViewHolder容器
     * @param keyCode    按键编码
     * @return true-事件已处理, false-事件未处理
     */
    @Override
    public boolean onKeyNavigate(View view, Presenter.ViewHolder container, int keyCode) {

             // 向上传递事件
            return false;

    }

    public void hideControls() {
        binding.epgLoadingView.setVisibility(View.GONE);
        binding.epgLoadingView.setVisibility(View.GONE);
    }

    @Override
    public long getCurrentPosition() {
        if(player != null) {
            return player.getTimeShiftPosition();
        }
        return 0;
    }


    /**
     * from_index is stored here and later passed to fetchPrograms; the listener is built here
     * because it is final and every playback path below calls it.
     */
    public TimeShiftDialog(final LivePlayController player, int from_index){
        this.fromIndex = from_index;
        this.player = player;

        listener = new PlaybackListener() {
            @Override
            public void onSeekRequested(long position) {
                restartTimeout();

                // A position of 0 means live: instead of seeking, the current channel is replayed
                // with the force-refresh flag set.
                if (position == 0) {
                    // 切换到直播
                    player.setForceRefresh(true);
                    player.playChannelInGroup(player.getCurrentChannel(), null);
                } else {
                    // 跳转到指定时移位置
                    player.seekTimeShift(position);
                }
            }

            @Override
            public void onPositionSaved(long position) {
                // The stop point is kept so onResume and onDismiss can restart from it; 0 here
                // means the pause happened while live.
                savedPosition = position;
                // 暂停超时定时器
                pauseTimeout();
                // 暂停播放
                player.stopPlayer();
            }

            @Override
            public void onInteraction() {
                restartTimeout();
            }

            @Override
            public void onDismiss() {
                dismissAllowingStateLoss();
            }

            @Override
            public void onResume() {
                restartTimeout();
                // Example: paused while live, savedPosition is 0, so playback seeks to the
                // AppConfig server time rather than to position 0.
                if (savedPosition == 0) {
                    // 回到直播
                    player.seekTimeShift(AppConfig.getInstance().getServerTime());
                } else {
                    // 回到停止位置继续播放
                    player.seekTimeShift(savedPosition);
                }
            }
        };
    }

    // 重新开始超时计时器
    public void restartTimeout() {
        // Cancel first so only one message stays queued, then reset the shared delay to 10000 ms
        // before scheduling reads it.
        ShiftTimeoutHandler.getInstance().cancelTimeout();
        ShiftTimeoutHandler.resetTimeout();
        ShiftTimeoutHandler.getInstance().scheduleTimeout();
    }

    // 暂停超时计时器
    public void pauseTimeout() {
        // Same sequence as restartTimeout, but with the 999999 ms delay, so the dialog stays open
        // while paused.
        ShiftTimeoutHandler.getInstance().cancelTimeout();
        ShiftTimeoutHandler.suspendTimeout(); // 设置为很长的超时
        ShiftTimeoutHandler.getInstance().scheduleTimeout();
    }

    public void updateProgress() {
        if (seekBar != null && seekBar.isVisible() && selectedEntity != null) {
            long start = selectedEntity.getStartTime();
            long end = selectedEntity.getEndTime();
            // A time-shift position of 0 means live, so server time stands in as the current
            // point.
            long current = player.getTimeShiftPosition() != 0 ? player.getTimeShiftPosition() : AppConfig.getInstance().getServerTime();

            if (!paused) {
                // 通过AppRuntime投递UI更新
                AppRuntime.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable re-checks seekBar and autoPlay when it runs, but start, end
                        // and current were captured when it was posted.
                        if (seekBar != null && autoPlay) {
                            // Entity times are scaled by 1000 into milliseconds, e.g. a start of
                            // 3600 becomes 3,600,000; current is passed as is.
                            seekBar.startUpdates(start * 1000, end * 1000, current, seekBar.getSyncPosition());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void togglePause() {
        // The flag flips first, so the branch below tests the new state: true means the user just
        // paused.
        paused = !paused;

        if(listener != null) {

            // Pausing saves the current position, suspends the timeout and stops the player;
            // resuming seeks back to the saved point.
            if (paused) {
                // 通知监听器暂停并保存位置
                listener.onPositionSaved(player.getTimeShiftPosition());
            } else {
                // 通知监听器恢复播放
                listener.onResume();
            }
        }

        if(seekBar != null){
            seekBar.setPaused(paused);
        }
    }

    @Override
    public void onProgramChanged(ProgramItem program, int position) {
        if (programList != null) {
            programList.updateSelection(program.getData(), position);
        }
    }

    @Override
    public void showControls() {
        binding.epgLoadingView.setVisibility(View.VISIBLE);
        binding.epgLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // Routes through the listener rather than super.dismiss, ending in
        // dismissAllowingStateLoss.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    /**
     * Only the panels other than the reported one are changed, and a panel of any other type
     * changes nothing. All three panels are used without null checks, so initPanels must have run.
     */
    @Override
    public void onPanelChanged(BaseShiftPanel panel) {
        // 1. 日期列表面板激活时
        if (panel instanceof DateListPanel) {
            // 隐藏其他面板
            programList.setActive(false);
            seekBar.setActive(false);
        }

        // 2. 节目列表面板激活时
        else if (panel instanceof ProgramListPanel) {
            // 显示日期面板,隐藏进度条
            dateList.setActive(true);
            seekBar.setActive(false);
        }

        // 3. 进度条面板激活时
        else if (panel instanceof SeekBarPanel) {
            // 显示日期面板和节目面板
            dateList.setActive(true);
            programList.setActive(true);
        }
    }

    @Override
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            // Key code 1 returns focus to the program list's selected item; every other code is
            // ignored.
            case 1:
                // 焦点切换到节目列表
                if (programList != null) {
                    programList.focusSelected();
                }
                break;

            // 其他按键不处理
            default:
                break;
        }
    }

    @Override
    public void setProgram(ContentEntity entity, long position, boolean autoPlay) {
        // 1. 设置播放参数
        this.autoPlay = autoPlay;  // 是否自动播放

        // Only playingEntity changes here; selectedEntity, which updateProgress reads, is left as
        // it was, and the player is not touched.
        playingEntity  = entity;

        // 2. 初始化进度条范围
        long start = playingEntity.getStartTime();
        long end = playingEntity.getEndTime();
        // position is handed to the seek bar unchanged, while the entity's start and end are
        // multiplied by 1000.
        seekBar.setRange(start * 1000, end * 1000, position);  // 转换为毫秒
    }

    @Override
    public void onDirectionKey(int keyCode) {
        switch (keyCode) {
            // Direction key code 3 returns focus to the selected program; other codes are ignored.
            case 3:
                // 焦点返回节目列表
                if (programList != null) {
                    programList.focusSelected();
                }
                break;

            // 其他按键不处理
            default:
                break;
        }
    }

    /**
     * programList is used without a check, so this requires initPanels to have run; seekTo checks
     * it before calling here.
     */
    public final void resumeAt(long position) {
        // 1. 清除节目列表的焦点框
        programList.clearSelection();
        // 2. 更新状态
        paused = false;



        // 3. 通过回调接口触发播放
        if (listener != null) {
            // The listener restarts the timeout and either replays the live channel for position 0
            // or seeks to the given position.
            listener.onSeekRequested(position);
        }

        // 4. 更新进度条状态
        if (seekBar != null) {
            seekBar.setPaused(paused);
        }
    }

    @Override
    public void playProgram(ContentEntity entity, boolean isLive) {
        // 1. 设置播放参数
        this.autoPlay = true;

        try {

        // selectedEntity is set before anything that can throw, so it stays updated even if the
        // steps below fail.
        selectedEntity = entity;

        // 2. 获取节目时间范围
        long start = entity.getStartTime();
        long end = entity.getEndTime();

        // 3. 根据节目状态设置播放参数
        if (isLive) {
            // Live: the time-shift state is reset and the seek bar is placed at server time, then
            // resumeAt(0) replays the channel live.
            player.resetTimeShift();
            seekBar.setRange(start * 1000, end * 1000, AppConfig.getInstance().getServerTime());  // 转换为毫秒
            resumeAt(0);
        }  else {
            // Catch-up: for a start of 3600 the seek bar opens at 3,600,000 ms and playback seeks
            // to that same position.
            seekBar.setRange(start * 1000, end * 1000, start * 1000);  // 转换为毫秒
            resumeAt(start * 1000);
        }

        } catch (Exception e){
            // Any exception is logged and dropped; panels and player keep whatever state was set
            // before it.
            Log.e("CLICK_ERROR", "节目单播放异常");
        }
    }



    @Override
    public void onMenuKey(int keyCode) {


        switch (keyCode) {
            // Menu code 1 moves focus to the date list.
            case 1:

                    if (dateList != null) {
                        dateList.focus();
                    }

                break;

            // Code 3 releases the seek bar, then falls into default, which only breaks.
            case 3: {
                if (seekBar != null) {
                    seekBar.release();
                }
            }


            // 其他按键不处理
            default:
                break;
        }
    }


    // 播放监听器
    public final PlaybackListener listener;


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Both timers stop so no MSG_TIMER reaches a dismissed dialog. If paused, playback restarts
        // at the stop point, or at server time when paused live, because onPositionSaved stopped the player.
        SeekTimeoutHandler.getInstance().release();


        // 1. 停止超时计时
        ShiftTimeoutHandler.getInstance().cancelTimeout();



                if (paused && player!=null) {
                    player.seekTimeShift(savedPosition != 0 ? savedPosition : AppConfig.getInstance().getServerTime());
                    Toast.makeText(context, "返回播放", Toast.LENGTH_LONG).show();
                }

        resumed = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

            // resumed mirrors visibility, so a timeout message only closes the dialog while it is
            // shown.
            if (!hidden) {
                // Fragment 变为可见
                resumed = true;

            } else {
                // Fragment 变为不可见
                resumed = false;
            }

    }


    // ======================== 生命周期方法 ========================
    @Override
    public void onResume() {
        super.onResume();
        // Set before the timer is armed, since ShiftTimeoutHandler only closes a dialog whose
        // resumed flag is true.
        resumed = true;
        SeekTimeoutHandler.getInstance().bind(this);
        SeekTimeoutHandler.getInstance().start();
        ShiftTimeoutHandler.getInstance().setDialog(this);
        // This schedules with whatever delay timeoutMillis currently holds, without resetting it
        // first.
        ShiftTimeoutHandler.getInstance().scheduleTimeout();

    }

    @Override
    public void initViews() {
        // Order matters: loadPrograms calls methods on all three panels, so they must be built
        // first.
        initPanels();
        loadPrograms();
    }

    /**
     * 加载节目单数据
     * 1. 检查频道状态和回看支持
     * 2. 设置时间范围
     * 3. 初始化各个面板
     * 4. 处理加载结果
     */
    public void loadPrograms() {
        if(player == null)
            return;

        Channel.PinDao group = this.player.getCurrentChannel();
        // 1. 检查频道有效性
        if (group == null) {
            dismiss();
            return;
        }

        final String pid = group.getPid();

        // 2. 获取时间信息
        long serverTime =  ServerClock.getInstance(context).currentTimeMillis();  // 服务器时间
        // A time-shift position of 0 means live, so server time is the play time. An "initTime"
        // argument (ms) opens the list at that time instead.
        long initTime = getArguments() == null ? -1 : getArguments().getLong("initTime", -1);
        // initTime must be positive to take effect; an argument of 0 or -1 falls back to the
        // player position.
        long playTime = initTime > 0 ? initTime : this.player.getTimeShiftPosition() == 0
                ? serverTime
                : player.getTimeShiftPosition();  // 播放时间
        final long finalPlayTime = playTime;

        // 3. 显示加载界面
        showControls();

        // 4. 获取节目实体
        programList.fetchPrograms(pid, true, serverTime, playTime, new ProgramListPanel.Callback() {
            @Override
            public void onResult(@Nullable ContentEntity entity, String msg) {
                // 5. 处理失败情况
                if (entity == null) {
                    long serverHour = ServerClock.normalizeTime(serverTime);
                    long pt = ServerClock.normalizeTime(finalPlayTime);
                    // If the normalized play time is more than 86400 * 300 = 25,920,000 past the
                    // normalized server time, the time-exceeded string is shown; otherwise the
                    // result message is shown when it is not empty.
                    if(pt - serverHour > 86400L * 300)
                    {
                        Toast.makeText(getContext(), getResources().getString(R.string.live_time_shift_time_exceed), Toast.LENGTH_LONG).show();
                    } else if (!msg.isEmpty()) {
                        Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                    }
                    dismiss();
                } else {
                    // 6. 检查播放支持
                    boolean playSupported = group == null ||
                            PluginManager.isSupportTs(group.getPid());
                    //检查是否支持播放
                    if(!playSupported)
                    {
                        // A channel whose pid PluginManager does not support for time-shift gets a
                        // toast and closes the dialog.
                        Toast.makeText(getContext(), "当前频道节目暂不支持回看", Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                    else {
                        // 7. 隐藏加载界面
                        hideControls();

                        // 8. 更新节目状态
                        selectedEntity = entity;
                        // Both entities start out the same; later, playProgram changes only
                        // selectedEntity and setProgram only playingEntity.
                        playingEntity = entity;

                        // 9. 初始化日期面板
                        dateList.loadDates(true, serverTime, playTime, pid);

                        // The seek bar covers the program from start to end in milliseconds and
                        // starts at playTime, the same point used to load the dates.
                        seekBar.enableSeek(true, entity.getStartTime() * 1000, (entity.getEndTime() * 1000), playTime);
                    }
                }
            }
        }, fromIndex);
    }

    /**
     * 初始化面板
     * 1. 创建各个功能面板
     * 2. 设置面板回调
     * 3. 初始化面板状态
     */
    public void initPanels() {
        // 1. 设置初始焦点到占位符
        binding.focusPlaceholder.requestFocus();


        // 2. 初始化节目列表面板
        // 显示指定日期范围的节目列表
        programList = new ProgramListPanel(getContext(),
                this,  // 回调接口
                binding.getRoot().findViewById(R.id.hgv_shift_programs));

        // 3. 初始化日期面板
        // 显示可回看的日期列表
        dateList = new DateListPanel(getContext(),
                this,  // 回调接口
                binding.getRoot().findViewById(R.id.hgv_shift_program_dates));

        // 4. 初始化进度条面板
        // 控制时移播放的进度
        seekBar = new SeekBarPanel(getContext(),
                this,  // 回调接口
                binding.getRoot().findViewById(R.id.fl_shift_seek));
    }

    @Override
    public void reset() {
        // 直接调用 PlaybackListener 的方法
        if (listener != null) {
            // Any panel activity restarts the countdown at 10 s; called while paused, this
            // replaces the suspended delay as well.
            listener.onInteraction();
        }
    }

    @Override
    public void seekTo(long position)
    {
        // Seeks only once panels exist, since resumeAt uses programList without a check.
        if(programList != null) {
            resumeAt(position);
        }
    }
}
