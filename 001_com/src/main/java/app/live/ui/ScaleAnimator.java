/*
 * Gives a view a two-phase "surprise" scale animation, or eases it back to normal size. Starting a
 * new animation first cancels every AnimatorSet in the shared runningAnimators list, including
 * sets running on other views. Each set's listener removes the set from the list when it ends or
 * is cancelled. The view's tag_animation_surprise tag is true while the animation runs and false
 * once it ends or is reset.
 */
package app.live.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.norrovex.base.R;

import java.util.ArrayList;
import java.util.List;

public class ScaleAnimator {
    private static final List<AnimatorSet> runningAnimators = new ArrayList<>();

    public static List getRunningAnimators() {
        return runningAnimators;
    }

    /**
     * Goes from 1.0 to 1.16 in 200 ms, then to 1.1 in 200 ms, leaving the view at 1.1.
     */
    public static void playSurprise(View view, boolean targetScale) {
        animateScale(view, targetScale, 1.16f, 1.1f);
    }

    public static void animateScale(View view, boolean targetScale, float scaleTo, float scaleFrom) {
        animateScale(view, targetScale, scaleTo, scaleFrom, 200, 200);
    }

    /**
     * Scales 1.0 → scaleTo in upMillis, then to scaleFrom in downMillis, where the view stays.
     */
    public static void animateScale(final View view, final boolean targetScale, float scaleTo, float scaleFrom, long upMillis, long downMillis) {
        if (view == null) {
            return;
        }

        view.setTag(R.id.tag_animation_surprise, true);
        // Stops any pending resetScale animation on this view, so it cannot override the new
        // scale.
        view.animate().cancel();

        // 取消时监听会从列表中移除，所以遍历副本
        for (AnimatorSet set : new ArrayList<>(runningAnimators)) {
            if (set == null) {
                continue;
            }

            try {
                set.cancel();
            } catch (Exception ignored) {

            }
        }

        // When targetScale is false, the tag is cleared and the view animates back to 1.0 over 250
        // ms.
        if (targetScale) {
            ObjectAnimator scaleToX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scaleTo).setDuration(upMillis);
            ObjectAnimator scaleToY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scaleTo).setDuration(upMillis);
            AnimatorSet scaleUpSet = new AnimatorSet();
            scaleUpSet.playTogether(scaleToX, scaleToY);

            ObjectAnimator scaleFromX = ObjectAnimator.ofFloat(view, "scaleX", scaleTo, scaleFrom).setDuration(downMillis);
            ObjectAnimator scaleFromY = ObjectAnimator.ofFloat(view, "scaleY", scaleTo, scaleFrom).setDuration(downMillis);
            AnimatorSet scaleDownSet = new AnimatorSet();
            scaleDownSet.playTogether(scaleFromX, scaleFromY);

            final AnimatorSet surprise = new AnimatorSet();
            surprise.playSequentially(scaleUpSet, scaleDownSet);
            surprise.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Animator calls onAnimationEnd after a cancel too, so the tag is cleared
                    // whichever way the set stops.
                    view.setTag(R.id.tag_animation_surprise, false);

                    try {
                        getRunningAnimators().remove(surprise);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    try {
                        getRunningAnimators().remove(surprise);
                    } catch (Exception ignored) {

                    }
                }
            });
            surprise.start();
            // The set is added only after start; it must be in the list so the next call's cancel
            // loop can find it.
            runningAnimators.add(surprise);
        } else {
            view.setTag(R.id.tag_animation_surprise, false);
            resetScale(view, 1.0f);
        }
    }

    public static void resetScale(View view, float scale) {
        if (view == null) {
            return;
        }

        view.animate().cancel();
        // Forces the view visible before the 250 ms scale animation starts.
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(scale).scaleY(scale).setDuration(250);
    }
}
