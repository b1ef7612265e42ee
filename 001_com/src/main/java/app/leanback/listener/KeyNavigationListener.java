package app.leanback.listener;

import android.view.View;

import androidx.leanback.widget.Presenter;

/**
 * A direction key that leaves a list at its edge ("over step"). direction: 0 left, 1 up, 2 right,
 * 3 down. True consumes the key.
 */
public interface KeyNavigationListener {
    boolean onKeyNavigate(View itemView, Presenter.ViewHolder viewHolder, int direction);
}
