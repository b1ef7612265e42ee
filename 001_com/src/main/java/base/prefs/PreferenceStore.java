package base.prefs;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import api.live.Channel;
import app.live.ui.AppRuntime;
import app.live.ui.PrefStore;
import app.util.ViewUtils;

import com.audiovisual.live.R;

/**
 * The "教学提示" (teaching hint) setting: whether the operation tips are shown. On by default.
 * The home screen shows the tips through it, one at a time, at the foot of the screen for a few
 * seconds.
 */
public class PreferenceStore {
    private static final String KEY_TEACHING_HINT = "teaching_hint";
    private static PreferenceStore instance;
    private static final long TIP_TIME = 5000L;
    private final PrefStore store;
    private Activity host;
    private boolean menuEnabled = true;
    private TextView tipView;
    private final Runnable hideTip = this::dismissMenu;

    private PreferenceStore(Context context) {
        store = new PrefStore(context.getApplicationContext());
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return store.getBoolean(KEY_TEACHING_HINT, true);
    }

    public void setEnabled(boolean enabled) {
        store.putBoolean(KEY_TEACHING_HINT, enabled);
    }

    /** The screen that shows the tips that come without one (the recommendation). */
    public void addListener(Activity host) {
        this.host = host;
    }

    /** While the menu can't open (the player is locked) its tip is not shown. */
    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    public void dismissMenu() {
        AppRuntime.getInstance().getHandler().removeCallbacks(hideTip);
        ViewUtils.removeView(tipView);
        tipView = null;
    }

    public void showTip(Activity activity, boolean show) {
        if (show) {
            showHint(activity, activity.getString(R.string.home_tip_ok));
        } else {
            dismissMenu();
        }
    }

    public void showTipsBar(Activity activity) {
        showHint(activity, activity.getString(R.string.home_tip_timeshift));
    }

    public void showMenu(Activity activity) {
        if (menuEnabled) showHint(activity, activity.getString(R.string.home_tip_menu));
    }

    public void showBufferMenu(Activity activity) {
        showHint(activity, activity.getString(R.string.home_tip_buffer));
    }

    public void showCollect(Activity activity) {
        showHint(activity, activity.getString(R.string.home_tip_collect));
    }

    public void showRecommend(Channel.PGroup group) {
        if (host == null || group == null) return;
        showHint(host, host.getString(R.string.home_tip_recommend, group.getGName()));
    }

    /** Nothing is shown while the teaching hint setting is off. */
    private void showHint(Activity activity, String text) {
        if (!isEnabled()) return;
        dismissMenu();
        FrameLayout content = activity.findViewById(android.R.id.content);
        tipView = (TextView) LayoutInflater.from(activity).inflate(R.layout.mini_toast, content, false);
        tipView.setText(text);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.p_24) * 4;
        content.addView(tipView, lp);
        AppRuntime.getInstance().getHandler().postDelayed(hideTip, TIP_TIME);
    }
}
