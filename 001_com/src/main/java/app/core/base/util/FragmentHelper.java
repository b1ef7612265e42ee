package app.core.base.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callbacks.BoolCallback;

/**
 * Fragment moves of the home screen: the channel panel in its container and the child pages opened
 * over it on the back stack.
 */
public final class FragmentHelper {
    private FragmentHelper() {
    }

    /**
     * Shows the panel in the container, adding it the first time; the callback hears true once it
     * is on its way to the screen.
     */
    public static void addContent(FragmentActivity activity, Fragment fragment, int containerId, BoolCallback callback) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        transaction.commitAllowingStateLoss();
        if (callback != null) {
            callback.onEnabledChanged(true);
        }
    }

    /**
     * Closes the last child page; false when none is open.
     */
    public static boolean popBackStack(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            return false;
        }
        manager.popBackStack();
        return true;
    }

    public static void replace(FragmentTransaction transaction, Fragment fragment, int containerId) {
        transaction.replace(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
}
