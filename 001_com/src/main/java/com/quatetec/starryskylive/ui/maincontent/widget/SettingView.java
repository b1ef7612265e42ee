/*
 * A vertical settings menu filled from DataUtil.getSetTypes. Selection changes go through
 * onChildSelected, which notifies EventManager and the SettingSelectListener. Clicks on the
 * "other" item are counted, and once ten are counted each further click enables PluginManager and
 * shows a toast. getData returns the selected item, and the two type checks build on it.
 */
package com.quatetec.starryskylive.ui.maincontent.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;

import app.live.ui.EventManager;
import app.util.ToastUtil;
import app.live.presenter.MainContentSetRowPresenter;
import app.leanback.listener.ItemClickListener;
import com.quatetec.tvsdk.plugin.PluginManager;

import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentSetData;
import com.quatetec.starryskylive.ui.widget.CarveLineVerticalGirdView;

public class SettingView extends CarveLineVerticalGirdView
        implements OnChildSelectedListener, ItemClickListener {
    public SettingSelectListener selectCallback;
    /**
     * Counts clicks on the Type_Other item and stops rising at 10.
     */
    public long unlockTapCount = 0;

    public interface SettingSelectListener {
        void onSettingSelected(MainContentSetData data);
    }

    public SettingView(Context context) {
        super(context);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initItems() {
        // The same scaled height of 78 pads the top and bottom.
        int mHeight = ScaleSizeUtil.getInstance().scaleHeight(78);
        this.setPadding(0, mHeight, 0, mHeight);
        presenter = new MainContentSetRowPresenter();
        // presenter is assigned before this view registers as the child-selected listener, because
        // onChildSelected reads presenter.
        presenter.setOnItemViewClickedListener(this);
        this.setOnChildSelectedListener(this);
        this.setAdapter(presenter);
        presenter.setItems(DataUtil.getSetTypes());
    }

    @Override
    public void onItemClicked(View view, int position, Presenter.ViewHolder viewHolder, Object item) {
        if (item instanceof MainContentSetData && ((MainContentSetData) item).getType() == MainContentSetData.SetType.Type_Other) {
            // Clicks one to ten raise the count from 0 to 10; the eleventh and every later click
            // enables the plugin and shows the toast again.
            if (unlockTapCount < 10)
                unlockTapCount++;
            else {
                PluginManager.setEnabled(true);
                ToastUtil.show(getContext(), "已解锁调试模式~");
            }
        }
    }

    public MainContentSetData getData() {
        int position = getSelectedPosition();
        // Returns null when no row is selected, the position is out of range, or initItems has not
        // run.
        if (position >= 0 && presenter != null && position < presenter.getItemCount()) {
            return (MainContentSetData) presenter.getItem(position);
        }
        return null;
    }

    public void refreshSelection() {
        // Posting runs the highlight on a later pass of the UI thread, so it uses the selection
        // after the pending updates.
        post(new Runnable() {
            @Override
            public void run() {
                if (presenter instanceof MainContentSetRowPresenter) {
                    ((MainContentSetRowPresenter) presenter).highlightItem(getSelectedPosition());
                }
            }
        });
    }

    public boolean isAboutUsSelected() {
        MainContentSetData settingData = getData();
        if (settingData == null)
            return false;
        // Matches the selected item's type by enum constant name.
        return TextUtils.equals(settingData.getType().name(), MainContentSetData.SetType.Type_AboutUs.name());
    }

    public boolean isSelfBuildSelected() {
        MainContentSetData settingData = getData();
        if (settingData == null)
            return false;
        return TextUtils.equals(settingData.getType().name(), MainContentSetData.SetType.Type_SelfBuild.name());
    }

    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        // Any in-range position notifies EventManager, even when no callback is set.
        if (position >= 0 && position < presenter.getItemCount()) {
            EventManager.getInstance().notifyEvent();
            Object obj = presenter.getItem(position);
            if (this.selectCallback != null && obj instanceof MainContentSetData) {
                MainContentSetData settingData = (MainContentSetData) obj;
                selectCallback.onSettingSelected(settingData);
            }
        }
    }

    public void setSelectCall(SettingSelectListener selectCallback) {
        this.selectCallback = selectCallback;
    }
}
