package app.leanback.listener;

import android.view.View;

import androidx.leanback.widget.Presenter;

/**
 * Focus gained or lost by an item of a BasePresenter list.
 */
public interface ItemFocusListener {
    void onItemFocused(View itemView, Presenter.ViewHolder viewHolder, Object item, int position, boolean hasFocus);
}
