package timeshift.playback;

import android.content.Context;
import android.view.View;

/**
 * 时移播放面板基类
 * 1. 三个功能面板的基类
 * - DateListPanel 日期选择面板
 * - ProgramListPanel 节目列表面板
 * - SeekBarPanel 进度条面板
 * 
 * 2. 提供基础的初始化流程
 */
public abstract class BaseShiftPanel {
    // 面板所属的上下文
    public final Context context;
    // 面板回调接口
    public final ShiftCallback callback;
    // 面板绑定的视图
    public final View view;

    /**
     * 构造函数
     * @param context    上下文
     * @param callback   面板回调接口
     * @param view       面板绑定的视图
     */
    public BaseShiftPanel(Context context, ShiftCallback callback, View view) {
        this.context = context;
        this.callback = callback;
        this.view = view;
        // These run from the base constructor, before subclass field initializers, so
        // implementations must not rely on a subclass field having its declared initial value yet.
        setupViews();    // 初始化视图
        setupListeners(); // 注册事件监听
    }

    /**
     * 初始化视图
     */
    public abstract void setupViews();
    
    /**
     * 注册事件监听
     */
    public abstract void setupListeners();

    /**
     * 判断面板是否可见
     * @return true表示可见, false表示隐藏
     */
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }
}
