/*
 * Receives the programs loaded for a head-row click and acts on the holder and channel kept in the
 * HeadClickListener that created it. A program that has not started by server time has its
 * reservation toggled, and the button text and a toast follow. A program that has already started
 * is played through the adapter's listener.
 */
package app.live.olympic.ui;

import android.view.View;

import api.live.ProgramOuterClass;

import app.subject.SubjectManager;
import app.live.ui.ServerClock;
import app.util.ProgramManager;
import app.util.ToastUtil;
import app.live.reservation.ReservationManager;

/**
 * 按时间查到节目后: 未开始则切换预约状态, 否则播放
 */
public class HeadProgramCallback implements ProgramManager.ProgramCallback {
    public final HeadClickListener clickListener;
    public final long matchRelTime;
    public final View view;

    public HeadProgramCallback(HeadClickListener clickListener, long matchRelTime, View view) {
        this.clickListener = clickListener;
        this.matchRelTime = matchRelTime;
        this.view = view;
    }

    @Override
    public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
        try {
            ProgramOuterClass.Program program = ProgramManager.getInstance().findProgram(programs, matchRelTime);
            if (program == null || clickListener.pin == null) {
                ToastUtil.show(view.getContext(), "节目还没有开始哦");
                return;
            }
            // Program start is on the seconds scale, so server time is divided by 1000 first. With
            // server time 90,500 the comparison uses 90, so a start of 91 counts as not started.
            if (program.getStart() > ServerClock.getInstance().getServerTime() / 1000L) {//未开始
                ReservationManager favoriteManager = ReservationManager.getInstance();
                // Reservations are keyed by channel pid, build id and program, the same key the
                // head row uses when it draws the button text.
                boolean isAppointed = favoriteManager.isReserved(clickListener.pin.getPid(), clickListener.pin.getBuildId(), program);//是否已预约
                if (isAppointed) {
                    favoriteManager.cancelReservation(clickListener.pin.getPid(), clickListener.pin.getBuildId(), program);
                    OlympicRowsAdapter.OlympicHeadHolder.getPlayText(clickListener.headHolder).setText("预约");
                    ToastUtil.show(view.getContext(), "已取消预约");
                } else {
                    favoriteManager.addReservation(clickListener.pin.getPid(), clickListener.pin.getBuildId(), program);
                    OlympicRowsAdapter.OlympicHeadHolder.getPlayText(clickListener.headHolder).setText("已预约");
                    ToastUtil.show(view.getContext(), "预约成功");
                }
            } else {//播放
                // Records the match id and the head row's index before playing. The index is -1 if
                // this row's data object is no longer in the adapter.
                SubjectManager.getInstance().setGroup(clickListener.rel.getID(), clickListener.presenter.getAdapter().findPosition(clickListener.data));
                // The start time is divided by 1000 to match the scale of program start and end.
                clickListener.presenter.getAdapter().notifyClick("type_click_schedule", clickListener.rel.getPid(), matchRelTime / 1000L);
            }
        } catch (Exception e) {
        }
    }
}
