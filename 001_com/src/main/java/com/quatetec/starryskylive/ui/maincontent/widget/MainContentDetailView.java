/*
 * Shows the option rows of one settings set in a vertical grid. setContentData builds
 * MainContentDetailData rows through DataUtil. It records which row is marked for region, decoder,
 * upgrade type and default group, and sets the column width by set type. Region, decoder and type
 * are single-choice: their update methods move the mark from the stored index to the current grid
 * selection. toggleOption flips the selected row and writes the matching switch to ServerClock or
 * PreferenceStore. The index fields are public and survive later setContentData calls unless a
 * marked row replaces them.
 */
package com.quatetec.starryskylive.ui.maincontent.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.DataUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentDetailData;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentSetData;
import com.quatetec.starryskylive.ui.widget.CarveLineVerticalGirdView;

import app.AppConstants;
import app.channel.ChannelGroupUtils;
import app.live.ui.ServerClock;
import base.prefs.PreferenceStore;
import app.live.presenter.DetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainContentDetailView extends CarveLineVerticalGirdView {

    /**
     * The same object is stored in the inherited presenter field by initItems. It is null before
     * that.
     */
    public DetailAdapter adapter;

    /**
     * Indices of the rows marked for region, decoder and upgrade type, starting at 0.
     * setContentData overwrites them only when it finds a marked row, so a stale index can carry
     * over to a new set.
     */
    public int regionIndex = 0;
    public int decoderIndex = 0;
    public int typeIndex = 0;
    /**
     * -1 for HideGroup sets and before any data. Otherwise it is the index of the default-group
     * row, or 0 when no such row exists.
     */
    public int groupIndex = -1;

    public MainContentDetailView(@NonNull Context context) {
        super(context);
    }

    public MainContentDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainContentDetailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initItems() {
        int wPadding = ScaleSizeUtil.getInstance().scaleWidth(15);
        int hPadding = ScaleSizeUtil.getInstance().scaleHeight(78);
        // Top and bottom get a scaled 78, the left a scaled 15, and the right nothing.
        setPadding(wPadding, hPadding, 0, hPadding);
        presenter = adapter = new DetailAdapter();
        setAdapter(adapter);
    }

    /**
     * Rebinds a single row. The call is ignored before initItems.
     */
    public void refreshItem(int position) {
        if (adapter == null) {
            return;
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * The last set accepted, including one whose rows came out empty. Its type is compared on the
     * next call.
     */
    public MainContentSetData data = null;
    /**
     * Set when the last call emptied the adapter, so the next non-empty call refills even if the
     * type is the same.
     */
    private boolean itemsCleared = false;
    public void setContentData(MainContentSetData data) {
        // A null set is ignored, and all previous state and rows stay as they were.
        if (data == null) {
            return;
        }
        // groupIndex is reset on every call, before the scan may overwrite it.
        groupIndex = data.getType() == MainContentSetData.SetType.TYPE_HideGroup ? -1 : 0;
        List<MainContentDetailData> datas = DataUtil.getDetails(data);
        if (datas == null || datas.isEmpty()) {
            adapter.setItems(new ArrayList<MainContentDetailData>());
            itemsCleared = true;
            this.data = data;
            return;
        }
        // select is the row to focus. Later matches override earlier ones, and a default-group row
        // stops the scan. For example, a marked region row at 2 and a default group at 5 give
        // select 5, groupIndex 5 and regionIndex 2.
        int select = 0;
        for (int i = 0; i < datas.size(); i++) {
            MainContentDetailData detail = datas.get(i);
            if (detail == null) {
                continue;
            }
            if (detail.getRegion() != null && detail.isSelect()) {
                regionIndex = i;
                select = i;
            }
            if (detail.getDecoderMode() != null && detail.isSelect()) {
                decoderIndex = i;
                select = i;
            }
            // The type range runs from the upgrade-once constant to the upgrade-adj constant,
            // inclusive.
            if (detail.isSelect() && detail.getType() >= MainContentDetailData.Type_Detail_Upgrade_Once && detail.getType() <= MainContentDetailData.Type_Detail_Upgrade_Adj) {
                typeIndex = i;
                select = i;
            }
            if (ChannelGroupUtils.isDefaultGroup(detail.getGroup())) {
                groupIndex = i;
                select = i;
                break;
            }
        }
        // Width and items are replaced only when the set type changes, compared by enum name, or
        // when the items were cleared by an empty list. Otherwise a repeat call with the same type
        // keeps the shown items and only moves the selection.
        if (this.data == null || itemsCleared || !TextUtils.equals(this.data.getType().name(), data.getType().name())) {
            try {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                // Width is a scaled 500 for HideGroup sets and a scaled 340 otherwise. A failed
                // cast of the layout params is ignored, so the rows are still replaced.
                int width = data.getType() == MainContentSetData.SetType.TYPE_HideGroup ? 500 : 340;
                lp.width = ScaleSizeUtil.getInstance().scaleWidth(width);
                setLayoutParams(lp);
            } catch (Exception e) {}
            adapter.setItems(datas);
            itemsCleared = false;
        }
        this.data = data;
        // Runs on every non-null call that yields rows, including a repeat of the same type that
        // keeps the shown rows.
        setSelectedPosition(select);
    }

    /**
     * Moves the decoder mark. For example, with decoderIndex 1 and selection 3, row 1 is unmarked,
     * row 3 is marked, both are redrawn, and decoderIndex becomes 3. It does nothing when the
     * selection is already on the mark, and any exception is swallowed.
     */
    public void updateDecoderSelection() {
        try {
            if (adapter == null) {
                return;
            }
            int selectIndex = getSelectedPosition();
            if (selectIndex == decoderIndex) {
                return;
            }

            Object cntObject = adapter.getItem(decoderIndex);
            if (cntObject instanceof MainContentDetailData) {
                ((MainContentDetailData) cntObject).setSelect(false);
            }
            Object tarObject = adapter.getItem(selectIndex);
            if (tarObject instanceof MainContentDetailData) {
                ((MainContentDetailData) tarObject).setSelect(true);
            }
            if (adapter instanceof DetailAdapter) {
                ((DetailAdapter) adapter).updateFocusedItems(decoderIndex, selectIndex);
            }
            decoderIndex = selectIndex;
        } catch (Exception e) {}
    }

    /**
     * Same move for the region mark, with the adapter null check outside the try.
     */
    public void updateRegionSelection() {
        if (adapter == null) {
            return;
        }
        try {
            int selectIndex = getSelectedPosition();
            if (selectIndex == regionIndex) {
                return;
            }
            Object cntObject = adapter.getItem(regionIndex);
            if (cntObject instanceof MainContentDetailData) {
                ((MainContentDetailData) cntObject).setSelect(false);
            }
            Object tarObject = adapter.getItem(selectIndex);
            if (tarObject instanceof MainContentDetailData) {
                ((MainContentDetailData) tarObject).setSelect(true);
            }
            if (adapter instanceof DetailAdapter) {
                ((DetailAdapter) adapter).updateFocusedItems(regionIndex, selectIndex);
            }
            regionIndex = selectIndex;
        } catch (Exception e) {}
    }

    /**
     * -1 means the set hides groups or no data has been set.
     */
    public int getGroupIndex() {
        return groupIndex;
    }

    /**
     * Flips the selected row's flag and writes the new value to the setting chosen by code, which
     * comes from the caller rather than the row. An unknown code only flips and redraws the row.
     */
    public void toggleOption(int code) {
        try {
            int position = getSelectedPosition();
            Object object = adapter.getItem(position);
            if (object instanceof MainContentDetailData) {
                MainContentDetailData detail = (MainContentDetailData) object;
                detail.setSelect(!detail.isSelect());
                boolean _switch = detail.isSelect();
                switch (code) {
                    case MainContentDetailData.Type_Detail_Orther_Boot:
                        ServerClock.getInstance().setAutoStart(_switch);
                        break;
                    case MainContentDetailData.Type_Detail_Orther_PLAYRECORD:
                        ServerClock.getInstance().setOpenConfig(_switch);
                        break;
                    case MainContentDetailData.Type_Detail_Orther_Num:
                        ServerClock.getInstance().putBoolean("KEY_SHOW_CNNum", _switch);
                        break;
                    case MainContentDetailData.Type_Detail_Orther_Time:
                        ServerClock.getInstance().putBoolean("KEY_Time_Screen", _switch);
                        // Besides storing the flag, it broadcasts "showScreenTime" so a receiver
                        // can apply the clock setting.
                        Intent intent = new Intent();
                        intent.setAction("showScreenTime");
                        getContext().sendBroadcast(intent);
                        break;
                    case MainContentDetailData.Type_Detail_Orther_SwitchCtrl:
                        ServerClock.getInstance().putBoolean("KEY_Turn_Key", _switch);
                        break;
                    case MainContentDetailData.Type_Detail_Teaching:
                        // The Teaching option is written to PreferenceStore instead of
                        // ServerClock.
                        PreferenceStore.getInstance(AppConstants.appContext).setEnabled(_switch);
                        break;
                }
                // Redraws the toggled row with its new state.
                if (adapter instanceof DetailAdapter) {
                    ((DetailAdapter) adapter).updateItemState(position, _switch);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Same move for the upgrade-type mark: the row at typeIndex is unmarked, the selected row is
     * marked, both are redrawn, and typeIndex takes the selection.
     */
    public void updateTypeSelection() {
        try {
            if (adapter == null) {
                return;
            }
            int selectIndex = getSelectedPosition();
            if (selectIndex == typeIndex) {
                return;
            }

            Object cntObject = adapter.getItem(typeIndex);
            if (cntObject instanceof MainContentDetailData) {
                ((MainContentDetailData) cntObject).setSelect(false);
            }
            Object tarObject = adapter.getItem(selectIndex);
            if (tarObject instanceof MainContentDetailData) {
                ((MainContentDetailData) tarObject).setSelect(true);
            }
            if (adapter instanceof DetailAdapter) {
                ((DetailAdapter) adapter).updateFocusedItems(typeIndex, selectIndex);
            }
            typeIndex = selectIndex;
        } catch (Exception e) {}
    }
}
