/*
 * Routes a click on the Olympic head row. A click on the play view reports a recommend click, then
 * loads programs for the match time and hands them to HeadProgramCallback, which reads this
 * listener's public fields. Any other view it is attached to is treated as the membership entry
 * and reported to the adapter's listener.
 */
package app.live.olympic.ui;

import android.text.TextUtils;
import android.view.View;

import api.live.Channel;
import api.live.Olympic;

import com.norrovex.base.entity.OlympicData;

import app.subject.SubjectManager;
import app.util.ProgramManager;

/**
 * 直播点击后去播放，预约，或者回看
 */
public class HeadClickListener implements View.OnClickListener {
    public final OlympicRowsAdapter.OlympicHeadPresenter presenter;
    public final OlympicRowsAdapter.OlympicHeadHolder headHolder;
    public final Olympic.OlympicMatchRel rel;
    public final Channel.PinDao pin;
    public final OlympicData data;

    public HeadClickListener(OlympicRowsAdapter.OlympicHeadPresenter presenter, OlympicRowsAdapter.OlympicHeadHolder headHolder, Olympic.OlympicMatchRel rel, Channel.PinDao pin, OlympicData data) {
        this.presenter = presenter;
        this.headHolder = headHolder;
        this.rel = rel;
        this.pin = pin;
        this.data = data;
    }


    @Override
    public void onClick(View view) {
        // The same listener is set on the play and product views, so the view id alone decides the
        // branch.
        if (view.getId() == OlympicRowsAdapter.OlympicHeadHolder.getPlayView(headHolder).getId()) {
            //播放或预约
            final long matchRelTime = OlympicData.getMatchRelTime(rel);
            // The third argument is true only when the match has a channel pid and a positive
            // program start time.
            SubjectManager.getInstance().uploadRecommendClick(rel.getID(), 0, !TextUtils.isEmpty(rel.getPid()) && rel.getProgram().getStartTime() > 0, "主推");
            ProgramManager.getInstance().loadPrograms(rel.getPid(), matchRelTime, new HeadProgramCallback(this, matchRelTime, view));//根据时间查找节目
        } else {
            //会员
            SubjectManager.getInstance().uploadMemberClick();
            presenter.getAdapter().notifyClick("type_click_product", null, 0);
        }
    }

}
