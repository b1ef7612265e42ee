package app.leanback.listener;

import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.Presenter;

/**
 * Every key event on an item of a BasePresenter list, before the list handles it; true consumes it.
 */
public interface ItemKeyListener {
    boolean onItemKey(View itemView, int position, KeyEvent event, int keyCode, Presenter.ViewHolder viewHolder, Object item);
}
