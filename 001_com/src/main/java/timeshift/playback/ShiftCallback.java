package timeshift.playback;

import com.norrovex.base.entity.ContentEntity;

import timeshift.program.ProgramItem;

/**
 * 时移播放回调接口
 * 1. 面板切换回调
 * 2. 按键事件回调
 * 3. 数据更新回调
 * 4. 界面控制回调
 */
public interface ShiftCallback {
    /**
     * 面板切换回调
     * @param panel 当前激活的面板
     */
    void onPanelChanged(BaseShiftPanel panel);

    /**
     * 按键事件回调
     * @param keyCode 按键编码
     */
    void onKeyPressed(int keyCode);

    /**
     * 方向键事件回调
     * @param keyCode 按键编码
     */
    void onDirectionKey(int keyCode);
    
    /**
     * 获取当前播放位置
     * 返回时移位置
     * @return 当前播放位置(毫秒)
     */
    long getCurrentPosition();
    
    /**
     * 重置定时器
     * 重置自动隐藏倒计时
     */
    void reset();

    /**
     * 显示加载界面
     */
    void showControls();

    /**
     * 播放节目
     * @param entity 节目实体
     * @param isLive 是否实时播放
     */
    void playProgram(ContentEntity entity, boolean isLive);

    /**
     * 菜单键事件回调
     * @param keyCode 按键编码
     */
    void onMenuKey(int keyCode);

    /**
     * 节目变化回调
     * @param program 新的节目信息
     * @param position 节目在列表中的位置
     */
    void onProgramChanged(ProgramItem program, int position);

    /**
     * 跳转到指定位置
     * 用于进度条拖动定位
     * @param position 目标位置(毫秒)
     */
    void seekTo(long position);

    /**
     * 暂停/播放切换
     * 处理暂停/播放状态切换
     */
    void togglePause();

    /**
     * 设置要播放的节目
     * @param entity 节目实体
     * @param position 进度条位置(毫秒)
     * @param autoPlay 是否随播放更新进度条
     */
    void setProgram(ContentEntity entity, long position, boolean autoPlay);

}
