package app.live.home.helper;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import app.base.common.BaseBindingDialog;

/**
 * Fragment steps of the home screen's child pages (container main_childcontent).
 */
public class TransactionHelper {
    /**
     * Runs the given transaction at once, so nothing queued on it is left to land after the
     * panel that follows.
     */
    public static void clearAll(FragmentTransaction transaction) {
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * The child page that an ACTION_SHOW_CHILDDIALOG broadcast names by class ("className"), or
     * null when it names none that can be made.
     */
    public static BaseBindingDialog createDialog(Intent intent) {
        String className = intent.getStringExtra("className");
        if (TextUtils.isEmpty(className)) return null;
        try {
            return (BaseBindingDialog) Class.forName(className).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
