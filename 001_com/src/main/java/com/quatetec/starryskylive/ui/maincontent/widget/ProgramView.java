/*
 * Shows a channel's programme guide as a vertical list and moves the selection to the programme
 * airing at a given time. updateProgramSelection writes the channel, the play time in seconds and
 * the playing and timeshift flags into static fields of ProgramAdapter, where the rows read them.
 * setPrograms replaces the rows only when their content changed or a refresh was requested. It
 * then selects the last row, the first row or the one airing now. lastChannelId with hasPrograms
 * lets callers skip reloading the same channel, and setFocusCall forwards focused programmes.
 */
package com.quatetec.starryskylive.ui.maincontent.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import api.live.Channel;
import api.live.ProgramOuterClass.Program;

import app.channel.ChannelUtil;
import app.config.AppConfig;
import app.live.ui.AppSettings;
import app.util.ProgramManager;
import lib.tv.ui.main.content.adapter.ProgramAdapter;
import live.player.controller.LivePlayController;

import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.CarveLineVerticalGirdView;
import com.quatetec.tvsdk.plugin.PluginManager;

import java.util.List;

public class ProgramView extends CarveLineVerticalGirdView
{    public long playTime;
    /**
     * When true, setPrograms resets the items even if the new list matches the current rows; it
     * stays set until setRefresh changes it.
     */
    public boolean needRefresh = false;
    /** The channel whose programmes the list holds. */
    public String lastChannelId;

    /** Hears the programme that takes the focus (null for a row that is not one). */
    public interface FocusCall
    {
        /**
         * Called by the listener that setFocusCall installs, and only when a row gains focus.
         */
        void onProgramFocused(Program program);
    }

    public ProgramView(Context context)
    {
        this(context, null);
    }

    public ProgramView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProgramView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initItems()
    {
        // Padding depends on the app flavour: the audiovisual app gets 10 on both sides, kklive
        // gets 40 at top and bottom, and any other gets 15 on the left, all in scaled units.
        if(AppSettings.isAudiovisualApp())
            this.setPadding(ScaleSizeUtil.getInstance().scaleWidth(10),0,ScaleSizeUtil.getInstance().scaleWidth(10),0);
        else if(AppSettings.isKkliveApp())
            this.setPadding(ScaleSizeUtil.getInstance().scaleWidth(0),
                    ScaleSizeUtil.getInstance().scaleWidth(40),
                    0,
                    ScaleSizeUtil.getInstance().scaleWidth(40));
        else
            this.setPadding(ScaleSizeUtil.getInstance().scaleWidth(15),0,0,0);
        // getProgram, hasPrograms and refreshPrograms check presenter for null, but setPrograms
        // does not, so it needs this method to have run.
        presenter = new ProgramAdapter();
        this.setAdapter(presenter);
    }

    public void refreshSelectedItem()
    {
        // Does nothing unless the adapter is a ProgramAdapter; otherwise that adapter redraws the
        // row at the current selection.
        if(!(presenter instanceof ProgramAdapter))
            return;
        int position = getSelectedPosition();
        ProgramAdapter adapter = (ProgramAdapter)presenter;
        adapter.refreshSelected(position);
    }

    public void updateProgramSelection(Channel.PinDao channel,long playTime, int dir)
    {
        this.playTime = playTime;
        // The playing flag is true only for a positive time on the channel the controller played
        // last; a zero time means live, so the flag is false.
        ProgramAdapter.isPlaying = this.playTime > 0 && ChannelUtil.isSameChannel(channel, LivePlayController.lastPlayedChannel);

        if(this.playTime == 0)
            this.playTime = AppConfig.getInstance().getServerTime();

        // play time is kept in seconds from here on
        ProgramAdapter.playTime = this.playTime /= 1000;
        ProgramAdapter.channel = channel;
        // A null channel counts as supporting timeshift; otherwise the plugin manager decides by
        // the channel's pid.
        ProgramAdapter.supportTs = channel == null || PluginManager.isSupportTs(channel.getPid());

        int channelNavigate = dir;
        // The test uses the playTime parameter, not the field, so a zero time keeps the current
        // selection even though the field now holds server time; a nonzero dir also leaves it to
        // setPrograms.
        if(channelNavigate != 0 || presenter == null || presenter.getItemCount() <= 0 || playTime <= 0)
            return;

        int point = 0;
        int mItemCount = presenter.getItemCount();
        // Finds the first programme whose half-open range [start, end) holds the time: at 3600 a
        // programme running 3000–4000 matches, while one ending at 3600 does not. A row that is
        // not a Program ends the method without moving the selection, and if nothing matches, row
        // 0 is selected.
        for(int i =0;i< mItemCount;i++)
        {
            Object item = presenter.getItem(i);
            if(!(item instanceof Program))
                return;
            Program program = (Program)item;
            long epgStart = program.getStart();
            long epgEnd = program.getEnd();
            if(this.playTime >= epgStart && this.playTime < epgEnd)
            {
                point = i;
                break;
            }
        }
        if(point >= 0 && point < mItemCount)
        {
            this.setSelectedPosition(point);
        }
    }

    public Program getProgram()
    {
        if(presenter == null)
            return null;
        // Returns the programme at the selected row, or null when no valid row is selected.
        int selectedPoint = getSelectedPosition();
        if(selectedPoint >= 0 && selectedPoint < presenter.getItemCount())
        {
            return (Program) presenter.getItem(selectedPoint);
        }
        return null;
    }

    public void setPrograms(List<Program> programs, int channelNavigate)
    {
        boolean equals = false;
        // Rows are compared one by one with ProgramManager.isSameProgram only when the new list is
        // non-empty and the same size; any differing or non-Program row marks the lists as
        // different.
        if (programs != null && !programs.isEmpty() && programs.size() == presenter.getItemCount()) {
            equals = true;
            for(int i = 0; i < programs.size(); i++) {
                Program newProgram = programs.get(i);
                Object currentItem = presenter.getItem(i);

                if (currentItem instanceof Program) {
                    Program oldProgram = (Program) currentItem;

                    // 使用 ProgramManager.isSameProgram() 判断节目内容是否相同
                    if (!ProgramManager.isSameProgram(newProgram, oldProgram)) {
                        equals = false;
                        break;
                    }
                } else {
                    equals = false;
                    break;
                }
            }
        }
        // A null or empty list always reaches setItems, because equals stays false for it.
        if(!equals||needRefresh)
        {
            presenter.setItems(programs);
        }
        if(programs == null || programs.isEmpty())
            return;
        // A negative channelNavigate selects the last row and a positive one the first, skipping
        // the time search.
        if(channelNavigate < 0)
        {
            this.setSelectedPosition(programs.size() - 1);
            return;
        }
        if(channelNavigate > 0)
        {
            this.setSelectedPosition(0);
            return;
        }
        // With no step, this selects the programme airing at playTime, or at server time divided
        // by 1000 if playTime is not yet set. Null entries are skipped, and row 0 is kept when no
        // programme covers the time.
        int point = 0;
        long currentTime = playTime;
        if(currentTime <= 0L){
            currentTime = AppConfig.getInstance().getServerTime() / 1000;
        }


        for(int i = 0; i < programs.size(); i++)
        {
            Program program = (Program)programs.get(i);
            if(program != null)
            {
                long epgStart = program.getStart();
                long epgEnd = program.getEnd();
                if(currentTime >= epgStart && currentTime < epgEnd)
                {
                    point = i;
                    break;
                }
            }
        }
        this.setSelectedPosition(point);
    }

    public void setRefresh(boolean refresh) {
        this.needRefresh = refresh;
    }

    /**
     * The channel is a static field of ProgramAdapter, so every ProgramView instance returns the
     * same one.
     */
    public Channel.PinDao getShowChannel() {
        return ProgramAdapter.channel;
    }

    public void setLastChannelId(String channelId) {
        this.lastChannelId = channelId;
    }

    /**
     * True only when the id matches the stored one and the adapter holds rows; TextUtils.equals
     * treats two nulls as equal.
     */
    public boolean hasPrograms(String channelId) {
        return TextUtils.equals(lastChannelId, channelId) && presenter != null && presenter.getItemCount() > 0;
    }

    /** Binds the rows again, so their reservation and playing marks follow the data. */
    public void refreshPrograms() {
        if (presenter != null) {
            presenter.notifyItemRangeChanged(0, presenter.getItemCount());
        }
    }

    public void setFocusCall(FocusCall focusCall) {
        // Replaces any item focus listener set earlier; focusCall is called directly, so it must
        // not be null.
        setItemFocus((itemView, viewHolder, item, position, hasFocus) -> {
            if (hasFocus) {
                focusCall.onProgramFocused(item instanceof Program ? (Program) item : null);
            }
        });
    }
}
