/*
 * Draws a time-shift seek bar whose progress is counted in seconds from baseTimeMillis and kept
 * between 0 and liveProgress, and it lets the user move that progress by touch or D-pad.
 * setTimeRange sets the window, and onSizeChanged sets the bar geometry; onDraw derives the thumb
 * position from progress on every frame. Each change calls OnSeekListener.onProgressChanged.
 * onSeekTo is called only when a drag or key press ends with progress different from lastProgress,
 * and it passes 0 for the live edge. SeekHandler, on the main looper, repeats D-pad steps while a
 * key is held.
 */
package com.quatetec.starryskylive.ui.fragment.timeshift.seekbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.live.ui.AppSettings;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SeekView extends View {
    /** 进度条画笔 */
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 时间标签画笔 */
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled by onSizeChanged to place the label baseline, and reused so no metrics object is
     * allocated per layout.
     */
    public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /** 格式化时间时复用的Date */
    public final Date date = new Date();
    /** 进度条左右及底部内边距 */
    public int padding;
    /** 进度条长度 */
    public float barLength;
    /** 进度条Y坐标 */
    public float barY;
    /** 时间标签X坐标 **/
    public float textX;
    /** 直播进度条右端点X坐标 */
    public float progressEndX;
    /** 已播放时间线条颜色 */
    public int barProgressColor;
    /** 指示器外圈颜色 */
    public int indicatorOuterColor;
    /** 进度条左端X坐标 */
    public float barLeft;
    /** 移动进度条圆点半径 */
    public int thumbRadius;
    /** 移动进度条圆点颜色 */
    public final int thumbColor;
    /** 移动进度条圆点X轴位置 */
    public float thumbX;
    /** 进度条右端X坐标 */
    public float barRight;
    /** 当前进度 seconds */
    public int progress;
    /** 总时长 seconds */
    public int durationSeconds;
    /** 直播进度 seconds */
    public int liveProgress;
    /** 直播文字 */
    public final String liveLabel;
    /** 时间文字偏移值 */
    public final int labelOffsetX;
    /** 时间Y坐标和进度条Y坐标间距 */
    public final int labelSpacing;
    /** 时间字符Layout宽度一半 */
    public float textHalfWidth;
    /** 时间字符Layout的Y轴位置 */
    public float textBaselineY;
    /** 进度条颜色 */
    public int barColor;
    /** 进度条背景颜色 */
    public final int barBackgroundColor;
    /** 时间文字颜色(时间线条未获取焦点) */
    public final int unfocusedTextColor;
    /** 时间文字颜色(时间线条获取焦点) */
    public final int focusedTextColor;
    /** 拖动图标的中心X坐标 */
    public float bitmapCenterX = 0.0F;
    /**
     * A move must exceed this horizontal distance in pixels before an ACTION_MOVE that is not yet
     * dragging starts a drag.
     */
    public final int touchSlop;
    public final SeekHandler handler;
    /**
     * Set by the first left/right key down and cleared on key up; while set, further onKeyDown
     * calls are swallowed so system key repeats do not add steps on top of SeekHandler's.
     */
    public boolean isKeyRepeating = false;
    /**
     * Progress when the current key press began, or -1 when no key is held; SeekHandler measures
     * how far the user has travelled from it.
     */
    public int keyStartProgress = -1;
    /**
     * Seconds per D-pad step: 10 for the first press, raised by SeekHandler to 30 or 90, and reset
     * to 10 on key up.
     */
    public int keyStep = 10;
    public OnSeekListener onSeekListener;

    /** 进度起点时间，毫秒 */
    public long baseTimeMillis;

    public SeekView(Context context) {
        this(context, null);
    }

    public SeekView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styleable values by index with the given defaults and recycles the array, then
     * scales stroke, radius, padding and text size to the screen through ScaleSizeUtil.
     */
    public SeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekView);
        durationSeconds = typedArray.getInt(2, 100);
        liveProgress = typedArray.getInt(1, 100);
        progress = typedArray.getColor(5, 0);


        int linesHeight = typedArray.getDimensionPixelSize(6, 6);

        barProgressColor = typedArray.getColor(3, Color.RED);
        barColor = typedArray.getColor(4, Color.WHITE);
        barBackgroundColor = typedArray.getColor(0, Color.GRAY);

        thumbColor = typedArray.getColor(8, Color.WHITE);
        indicatorOuterColor = typedArray.getColor(11, Color.RED);
        thumbRadius = typedArray.getDimensionPixelSize(9, 10);
        padding = typedArray.getDimensionPixelSize(12, 20);


        liveLabel = typedArray.getString(13);
        int textSize = typedArray.getDimensionPixelSize(14, 30);
        unfocusedTextColor = typedArray.getColor(10, Color.WHITE);
        focusedTextColor = typedArray.getColor(7, Color.WHITE);
        typedArray.recycle();

        //按屏幕比例缩放尺寸
        linesHeight = ScaleSizeUtil.getInstance().scaleHeight(linesHeight);
        thumbRadius = ScaleSizeUtil.getInstance().scaleWidth(thumbRadius);
        padding = ScaleSizeUtil.getInstance().scaleWidth(padding);
        textSize = ScaleSizeUtil.getInstance().scaleTextSize(textSize);

        Resources resources = getResources();
        labelOffsetX = ScaleSizeUtil.getInstance().scaleWidth((int) resources.getDimension(R.dimen.p_12));
        labelSpacing = ScaleSizeUtil.getInstance().scaleHeight((int) resources.getDimension(R.dimen.p_15));


        barPaint.setStrokeWidth(linesHeight);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        // Sets only the initial label colour; later focus changes must go through updateTextColor.
        textPaint.setColor(isFocused() ? focusedTextColor : unfocusedTextColor);
        textPaint.setTextSize(textSize);

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        handler = new SeekHandler(this);
    }

    /**
     * Builds a new formatter on each call, fixed to HH:mm:ss in GMT+08:00, so labels show that
     * zone's clock whatever the device zone; for example, epoch 0 plus 3600 seconds formats as
     * 09:00:00.
     */
    public static SimpleDateFormat getSdf() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf;
    }

    /**
     * Clamps to [0, liveProgress]; for example, progress 5 with amount -10 becomes 0. At a limit
     * nothing changes, so there is no redraw or callback. onSeekTo is not called here; it waits
     * for key up or end of drag.
     */
    public final void moveProgress(int amount) {
        int old = progress;
        int newer = progress + amount;
        if (newer > liveProgress) {
            newer = liveProgress;
        } else if (newer < 0) {
            newer = 0;
        }
        if (old == newer) {
            return;
        }
        progress = newer;
        invalidate();
        if (null != onSeekListener) {
            onSeekListener.onProgressChanged();
        }
    }

    /**
     * 获取图标的中心位置
     */
    public float getBitmapCenter(){
        // Updated only by an onDraw that draws the icon, so it keeps its last value while the bar
        // is neither focused nor touched, and stays 0 before the first such draw.
        return bitmapCenterX;
    }


    /**
     * Keeps an enclosing container from taking over the gesture while the thumb is being dragged.
     */
    public final void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (null != parent) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * 根据相对秒数返回格式化的时间文字
     *
     * @param progress 相对单位秒
     */
    public final String formatTime(int progress) {
        long millis = toMillis(progress);
        date.setTime(millis);
        return getSdf().format(date);
    }

    public final long toMillis(int progress) {
        // Multiplies in long so large second counts cannot overflow int; for example, base
        // 1,000,000 with progress 90 gives 1,090,000.
        return baseTimeMillis + (progress * 1000L);
    }

    /**
     * Switches the label colour and redraws.
     */
    public void updateTextColor(boolean hasFocus) {
        if(hasFocus){
            textPaint.setColor(focusedTextColor);
        }else{
            textPaint.setColor(unfocusedTextColor);
        }
        invalidate();
    }

    public boolean dragging;

    public final void beginDrag() {
        dragging = true;
    }

    /**
     * Reports a seek only if progress moved since the last reported value. At the live edge, while
     * atLiveEdge holds, it reports 0 instead of a timestamp, so the listener must read 0 as a
     * return to live. The touch highlight is cleared only when a seek is reported.
     */
    public final void endDrag() {
        dragging = false;
        if (null != onSeekListener && progress != lastProgress) {
            if(progress == liveProgress && atLiveEdge){
                onSeekListener.onSeekTo(0);
            }else{
                onSeekListener.onSeekTo(toMillis(progress));
            }
            clearTouchState();
            // 记录最后一个进度值
            lastProgress = progress;
        }
    }

    /**
     * Drops the highlight set by onTouchEvent, redrawing only if it was on.
     */
    public final void clearTouchState() {
        if (touched) {
            touched = false;
            invalidate();
        }
    }

    /**
     * Set by every touch event, and makes onDraw use the selected colours and icon.
     */
    public boolean touched = false;
    /**
     * False when the current time lies past the window end, so the right end shows a time rather
     * than the live label and seeks send a timestamp.
     */
    public boolean atLiveEdge = true;

    /**
     * 设置直播时间
     *
     * @param baseTimeMillis 进度起点时间
     * @param durationMillis 进度终点时间
     * @param currentTimeMillis 直播进度时间
     * @param baseSeekTimeMillis 当前进度时间
     */
    public void setTimeRange(long baseTimeMillis, long durationMillis, long currentTimeMillis, long baseSeekTimeMillis) {
        // Converts every time to seconds after baseTimeMillis. For example, with base 10:00:00,
        // end 12:00:00, current 11:00:00 and seek 10:30:00, the values are durationSeconds 7200,
        // liveProgress 3600 and progress 1800. A current time of 13:00:00 gives 10800, which is
        // cut to 7200 with atLiveEdge false. Progress itself is not clamped here.
        this.baseTimeMillis = baseTimeMillis;

        durationSeconds = (int) ((durationMillis - baseTimeMillis) / 1000L);
        liveProgress = (int) ((currentTimeMillis - baseTimeMillis) / 1000L);
        progress = (int) ((baseSeekTimeMillis - baseTimeMillis) / 1000L);
        if (liveProgress > durationSeconds) {
            liveProgress = durationSeconds;
            atLiveEdge = false;
        }else{
            atLiveEdge = true;
        }

        /* form(barLeft) to(liveProgress) */
        float length = barLength * liveProgress / durationSeconds;
        progressEndX = barLeft + length;
        // 记录最后一个进度值
        lastProgress = progress;

        invalidate();
    }

    public float touchDownX;

    /**
     * Marks the view pressed, jumps the thumb to the finger and stops the parent from
     * intercepting, in that order, so the first touch already moves progress.
     */
    public final void startDrag(MotionEvent event) {
        setPressed(true);
        beginDrag();
        updateProgressFromTouch(event);
        disallowParentIntercept();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background track always spans the full bar, and the progress segment is drawn over
        // it.
        barPaint.setColor(barBackgroundColor);
        canvas.drawLine(barLeft, barY, barRight, barY, barPaint);

        final boolean selected = isFocused() || touched;
        if (!selected) {
            barPaint.setColor(barColor);
        } else {
            barPaint.setColor(barProgressColor);
        }

        // For example, barLength 960, progress 1800 and durationSeconds 7200 put the thumb 240 px
        // right of barLeft.
        float length = barLength * progress / durationSeconds;

        thumbX = barLeft + length;

        canvas.drawLine(barLeft, barY, thumbX, barY, barPaint);

        barPaint.setColor(thumbColor);
        canvas.drawCircle(thumbX, barY, thumbRadius, barPaint);


        //获取焦点或触摸时绘制拖动图标
        if (selected) {
            barPaint.setColor(Color.WHITE);
            // The icon is decoded and scaled again on each selected draw.
            Bitmap bitmap_C = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.timeshift_c);
            if (bitmap_C != null){
                // 按应用版本决定图标尺寸
                int size = 20;
                if (AppSettings.isAudiovisualApp()){
                    size = ScaleSizeUtil.getInstance().scaleWidth(20);
                }else if (AppSettings.isKkliveApp()){
                    size = ScaleSizeUtil.getInstance().scaleWidth(35);
                }else if (AppSettings.isVaciOrItvApp()){
                    size = ScaleSizeUtil.getInstance().scaleWidth(50);
                }
                bitmap_C = Bitmap.createScaledBitmap(bitmap_C, size, size, true);
                int halfHeight = bitmap_C.getHeight()/2;
                // The scaled bitmap is square, so half its height also serves as half its width.
                // It is clamped to the view; for example, thumbX 10 with size 50 gives viewX -15,
                // which becomes 0, and a centre of 25.
                float viewX = thumbX - halfHeight;

                if (viewX < 0) {
                    viewX = 0;
                }
                if (viewX + halfHeight*2 > this.getWidth()) {
                    viewX = this.getWidth() - halfHeight*2;
                }
                this.bitmapCenterX = (bitmap_C.getWidth()/2 + viewX);

                // Each app check uses its own vertical nudge to line the icon up with the bar.
                if (AppSettings.isAudiovisualApp()){
                    canvas.drawBitmap(bitmap_C, viewX, barY - halfHeight +2, barPaint);
                }else if (AppSettings.isKkliveApp()){
                    canvas.drawBitmap(bitmap_C, viewX, barY - halfHeight -3, barPaint);
                }else if (AppSettings.isVaciOrItvApp()){
                    canvas.drawBitmap(bitmap_C, viewX, barY - halfHeight -8, barPaint);
                }
            }
        }

        final String text;
        if (progress == liveProgress && atLiveEdge) {
            text = liveLabel;
        } else {
            text = formatTime(progress);
        }
        // Near the left end the label is left-aligned and shifted left by labelOffsetX, and near
        // the right end it is right-aligned and shifted right; for example, half width 40, barLeft
        // 20 and thumbX 50 give 10 < 20, so LEFT.
        textHalfWidth = textPaint.measureText(text) / 2;
        textX = thumbX;
        if (textX - textHalfWidth < barLeft) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textX -= labelOffsetX;
        } else if (textX + textHalfWidth > barRight) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textX += labelOffsetX;
        } else {
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        canvas.drawText(text, textX, textBaselineY, textPaint);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isEnabled()) {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if(progress <= 0) return true;

                if (isKeyRepeating) {
                    return true;
                }

                isKeyRepeating = true;
                keyStartProgress = progress;
                // Clears any pending repeat so that only one direction can be running.
                handler.removeCallbacksAndMessages(null);
                // 在500ms时延后发送运行local handler
                handler.sendEmptyMessageDelayed(0, 500);
                moveProgress(-keyStep);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(progress >= liveProgress) return true;

                if (isKeyRepeating) {
                    return true;
                }

                isKeyRepeating = true;
                keyStartProgress = progress;
                handler.removeCallbacksAndMessages(null);
                // 在500ms时延后发送运行local handler
                handler.sendEmptyMessageDelayed(1, 500);
                moveProgress(keyStep);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Last value sent through onSeekTo or set by setTimeRange; a release that leaves progress
     * equal to it reports nothing.
     */
    public int lastProgress;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Stops the repeat, resets the step to 10 and reports the seek with the same
                    // rules as endDrag.
                    handler.removeCallbacksAndMessages(null);
                    isKeyRepeating = false;
                    keyStartProgress = -1;
                    keyStep = 10;
                    if (null != onSeekListener && progress != lastProgress) {
                        if(progress == liveProgress && atLiveEdge){
                            onSeekListener.onSeekTo(0);
                        }else{
                            onSeekListener.onSeekTo(toMillis(progress));
                        }
                        clearTouchState();
                        // 记录最后一个进度值
                        lastProgress = progress;
                    }
                    return true;
                // Confirm keys call onSeekConfirm and then fall through to super.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (null != onSeekListener) {
                        onSeekListener.onSeekConfirm();
                    }
                    break;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int width = getWidth();
        final int height = getHeight();
        barLength = width - padding * 2f;
        barY = height - padding;

        barLeft = padding;
        barRight = width - padding;

        float length = barLength * liveProgress / durationSeconds;
        progressEndX = padding + length;

        textPaint.getFontMetrics(fontMetrics);
        textBaselineY = -fontMetrics.top - fontMetrics.bottom + labelSpacing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touched = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                startDrag(event);
                break;
            case MotionEvent.ACTION_UP:
                // An up without a drag is a tap: progress jumps to the tap point and the seek is
                // reported at once.
                if (dragging) {
                    updateProgressFromTouch(event);
                    endDrag();
                    setPressed(false);
                } else {
                    // 未拖动时按单击处理
                    beginDrag();
                    updateProgressFromTouch(event);
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateProgressFromTouch(event);
                } else if (Math.abs(event.getX() - touchDownX) > touchSlop) {
                    // 移动超过触摸阈值才开始拖动
                    startDrag(event);
                }
                break;
            // A cancel during a drag still reports the progress reached so far.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    setPressed(false);
                }
                break;
        }
        return true;
    }

    public final void updateProgressFromTouch(MotionEvent event) {
        float x = event.getX();
        int newProgress;
        // Any point past progressEndX snaps to liveProgress, so touch cannot seek beyond live.
        // Between the ends the value is proportional; for example, barLeft 20, barLength 960,
        // durationSeconds 7200 and x 260 give (240/960)*7200 = 1800.
        if (x >= progressEndX) {
            newProgress = liveProgress;
        } else if (x <= barLeft) {
            newProgress = 0;
        } else {
            newProgress = (int) ((x - barLeft) / barLength * durationSeconds);
        }
        if (progress == newProgress) {
            return;
        }
        progress = newProgress;
        invalidate();
        if (null != onSeekListener) {
            onSeekListener.onProgressChanged();
        }
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive. Message 0 steps left and 1
     * steps right, and each message moves once and reschedules itself after 50 ms until onKeyUp
     * removes them. At 0 or liveProgress, moveProgress leaves progress unchanged while messages
     * keep coming.
     */
    public static class SeekHandler extends Handler {
        public final WeakReference<SeekView> viewRef;

        public SeekHandler(SeekView view) {
            super((Looper.getMainLooper()));
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            SeekView view = viewRef.get();
            if (null == view) {
                return;
            }
            int ksp = getKeyStartProgress(view);
            int progress = getProgress(view);
            // Steps are 30 s, or 90 s once more than 900 s from the press start. At 20 ticks per
            // second that is 600 s, then 1800 s, of progress per second held.
            if (ksp != -1 && Math.abs(ksp - progress) > 900) {
                setKeyStep(view, 90);
            } else {
                setKeyStep(view, 30);
            }
            switch (msg.what) {
                case 0:
                    moveProgressBy(view, -getKeyStep(view));
                    sendEmptyMessageDelayed(0, 50);
                    break;
                case 1:
                    moveProgressBy(view, getKeyStep(view));
                    sendEmptyMessageDelayed(1, 50);
                    break;
            }
        }
    }

    /**
     * These static accessors give SeekHandler the view's key-repeat state.
     */
    public static int getKeyStep(SeekView view) {
        return view.keyStep;
    }

    public static int setKeyStep(SeekView view, int step) {
        view.keyStep = step;
        return step;
    }

    public static void moveProgressBy(SeekView view, int amount) {
        view.moveProgress(amount);
    }

    public static int getProgress(SeekView view) {
        return view.progress;
    }

    public static int getKeyStartProgress(SeekView view) {
        return view.keyStartProgress;
    }

    /**
     * onSeekTo receives epoch milliseconds, or 0 for the live edge; onProgressChanged fires on
     * every change during a drag or key press; onSeekConfirm fires when centre or enter is
     * released.
     */
    public interface OnSeekListener {
        void onSeekTo(long progress);

        void onSeekConfirm();

        void onProgressChanged();
    }

    /**
     * 设置已播放进度线条颜色
     */
    public void setBarProgressColor(@ColorInt int barProgressColor) {
        // Does not invalidate, so the new colour shows at the next draw.
        this.barProgressColor = barProgressColor;
    }

    /**
     * 设置指示器外圈颜色
     */
    public void setIndicatorOuterColor(@ColorInt int indicatorOuterColor) {
        this.indicatorOuterColor = indicatorOuterColor;
    }

    /**
     * May be null; every callback site checks for null first.
     */
    public void setOnSeekListener(OnSeekListener onSeekListener) {
        this.onSeekListener = onSeekListener;
    }
}
