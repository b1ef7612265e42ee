package app.leanback.listener;

import android.view.View;

import androidx.leanback.widget.Presenter;

/**
 * Click (OK) on an item of a BasePresenter list.
 */
public interface ItemClickListener {
    void onItemClicked(View itemView, int position, Presenter.ViewHolder viewHolder, Object item);
}
