/*
 * Shows a channel's name, its four-digit number, and the current and next programme, then hides
 * itself when the 10-second timer from scheduleHide fires or when it is set GONE directly.
 * setChannel fills the fields, asks ProgramManager for programmes (or goes straight to the
 * fallback text when the channel has none) and makes the view visible. The callback from
 * getListener picks the programme airing at the server time and the one after it.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.live.Channel;
import api.live.ProgramOuterClass;

import app.channel.ChannelUtil;
import app.config.AppConfig;
import app.live.ui.AppRuntime;
import app.util.ProgramManager;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.util.List;

public class PlayBillView extends RelativeLayout implements Runnable {
    public TextView nameView;
    public TextView numView;
    public TextView currentView;
    public TextView nextView;
    public Channel.PinDao channel;

    public PlayBillView(Context context) {
        super(context);
        initViews();
    }

    public PlayBillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PlayBillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_playbill, this, true);
        ScaleSizeUtil.getInstance().scaleViewGroup(this);
        nameView = findViewById(R.id.playbill_name);
        numView = findViewById(R.id.playbill_num);
        currentView = findViewById(R.id.playbill_current);
        nextView = findViewById(R.id.playbill_next);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Going GONE cancels any pending auto-hide, so a stale timer does not stay queued on the
        // shared handler.
        if (visibility == GONE) {
            AppRuntime.getInstance().getHandler().removeCallbacks(this);
        }
    }

    public void scheduleHide() {
        // Removing any pending callback first means at most one timer is queued, so each call
        // restarts the 10-second count instead of stacking hides.
        AppRuntime.getInstance().getHandler().removeCallbacks(this);
        AppRuntime.getInstance().getHandler().postDelayed(this, 10 * 1000);
    }

    @Override
    public void run() {
        hide();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setChannel(Channel.PinDao pinDao) {
        this.channel = pinDao;
        this.nameView.setText(pinDao.getPName());
        String num = String.valueOf(pinDao.getPNumber());
        // Pads with leading zeros to four characters: 7 becomes 0007, while 12345 is left as it
        // is.
        while (num.length() < 4) {
            num = "0" + num;
        }
        this.numView.setText(num);

        ProgramManager.ProgramCallback listener =  getListener();
        // Channels without programmes go straight to the callback with null, which sets the
        // fallback text without any load.
        if (ChannelUtil.hasNoProgram(pinDao)) {
            listener.onProgramsLoaded(null);
        } else {
            ProgramManager.getInstance().loadPrograms(pinDao, 0, listener);
        }
        // setChannel does not start the hide timer; that only happens when scheduleHide is called.
        setVisibility(VISIBLE);
    }

    private ProgramManager.ProgramCallback getListener() {
       return new ProgramManager.ProgramCallback() {
            @Override
            public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                if (programs != null && programs.getProgramsList() != null && !programs.getProgramsList().isEmpty()) {
                    try {
                        List<ProgramOuterClass.Program> list = programs.getProgramsList();
                        long now = AppConfig.getInstance().getServerTime();
                        ProgramOuterClass.Program cp = null;
                        ProgramOuterClass.Program np = null;
                        for (int i = 0; i < list.size(); ++i) {
                            ProgramOuterClass.Program p1 = list.get(i);
                            // start and end are multiplied by 1000 before comparing with server
                            // time, and end is exclusive; for example, start 1000 and end 2800
                            // contain now = 1,500,000 but not 2,800,000.
                            if (p1 != null && p1.getStart() * 1000L <= now && now < p1.getEnd() * 1000L) {
                                cp = p1;
                                // The next programme is the list entry right after the match; when
                                // the match is the last entry, np stays null and the fallback text
                                // is shown.
                                if (i < list.size() - 1) {
                                    np = list.get(++i);
                                }
                                break;
                            }
                        }
                        String curProgramName = cp != null ? cp.getName() : "暂无节目单";
                        String nextProgramName = np != null ? np.getName() : "暂无节目单";
                        currentView.setText("当前节目：" + curProgramName);
                        nextView.setText("下一节目：" + nextProgramName);
                    } catch (Exception e) {
                        currentView.setText("当前节目：" + "暂无节目单");
                        nextView.setText("下一节目：" + "暂无节目单");
                    }
                } else {
                    currentView.setText("当前节目：" + "暂无节目单");
                    nextView.setText("下一节目：" + "暂无节目单");
                }
            }
        };
    }
}
