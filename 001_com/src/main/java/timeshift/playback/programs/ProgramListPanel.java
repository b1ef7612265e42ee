package timeshift.playback.programs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import api.live.ProgramOuterClass;

import app.config.AppConfig;
import app.live.ui.base.BasePresenter;
import app.util.ProgramManager;

import com.audiovisual.live.R;
import com.norrovex.base.entity.ContentEntity;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timeshift.playback.BaseShiftPanel;
import timeshift.playback.ShiftCallback;
import timeshift.program.ProgramItem;

/**
 * The programmes of one day of the channel. OK plays a past programme from its start or the one
 * on air live; down shows the focused programme in the seek bar; menu goes to the dates. The
 * programme being played stays marked.
 */
public class ProgramListPanel extends BaseShiftPanel {
    public interface Callback {
        /**
         * The programme at the asked time, or null with a message when there is none.
         */
        void onResult(@Nullable ContentEntity entity, String msg);
    }

    private HorizontalGridView grid;
    private BasePresenter presenter;
    private String pid;
    private int playingPosition = -1;

    public ProgramListPanel(Context context, ShiftCallback callback, View view) {
        super(context, callback, view);
    }

    @Override
    public void setupViews() {
        grid = (HorizontalGridView) view;
        presenter = new BasePresenter() {
            @Override
            public Presenter createPresenter() {
                return new ProgramPresenter();
            }
        };
        grid.setAdapter(presenter);
    }

    @Override
    public void setupListeners() {
        presenter.setOnItemViewClickedListener((itemView, position, viewHolder, item) -> {
            ProgramItem program = (ProgramItem) item;
            long now = AppConfig.getInstance().getServerTime() / 1000;
            if (program.getData().getStartTime() > now) {
                return;
            }
            callback.playProgram(program.getData(), program.getData().getEndTime() > now);
            callback.onProgramChanged(program, position);
        });
        presenter.setOnItemViewFocusedListener((itemView, viewHolder, item, position, hasFocus) -> {
            if (hasFocus) {
                callback.onPanelChanged(this);
            }
        });
        presenter.setItemKeyListener((itemView, position, event, keyCode, viewHolder, item) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            callback.reset();
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                callback.onMenuKey(1);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                callback.setProgram(((ProgramItem) item).getData(), callback.getCurrentPosition(), position == playingPosition);
                return true;
            }
            return false;
        });
    }

    /**
     * Loads the day of playTime (ms) and answers with the programme on at that time, or the next
     * one that has not ended. fromIndex is the mode the list was opened in (2 for a loop channel).
     */
    public void fetchPrograms(String pid, boolean replay, long serverTime, final long playTime, final Callback result, int fromIndex) {
        this.pid = pid;
        ProgramManager.getInstance().loadPrograms(pid, playTime, new ProgramManager.ProgramCallback() {
            @Override
            public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                int position = show(programs, playTime);
                if (position < 0) {
                    result.onResult(null, programs.getProgramsCount() == 0 ? "当前频道暂无可播放节目单" : "");
                    return;
                }
                playingPosition = position;
                grid.setSelectedPosition(position);
                markPlaying();
                result.onResult(((ProgramItem) presenter.getItem(position)).getData(), "");
            }
        });
    }

    /**
     * Shows the programmes and returns the position of the one at the time, or -1.
     */
    private int show(ProgramOuterClass.Programs programs, long timeMs) {
        List<ProgramItem> items = new ArrayList<>();
        int position = -1;
        for (ProgramOuterClass.Program program : programs.getProgramsList()) {
            if (position < 0 && program.getEnd() > timeMs / 1000) {
                position = items.size();
            }
            items.add(new ProgramItem(program));
        }
        presenter.setItems(items);
        return position;
    }

    /**
     * Shows the day of the programme and selects the position in it.
     */
    public void updateSelection(final ContentEntity data, final int position) {
        ProgramManager.getInstance().loadPrograms(pid, data.getStartTime() * 1000, new ProgramManager.ProgramCallback() {
            @Override
            public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                show(programs, data.getStartTime() * 1000);
                playingPosition = position;
                grid.setSelectedPosition(position);
                markPlaying();
            }
        });
    }

    private void markPlaying() {
        presenter.notifyDataSetChanged();
    }

    public void setActive(boolean active) {
        view.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    public void focusSelected() {
        setActive(true);
        if (playingPosition >= 0) {
            grid.setSelectedPosition(playingPosition);
        }
        grid.requestFocus();
    }

    /**
     * A seek may leave the programme, so nothing stays marked until a programme is chosen again.
     */
    public void clearSelection() {
        playingPosition = -1;
        markPlaying();
    }

    private class ProgramPresenter extends Presenter {
        private final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shift_cell, parent, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ProgramOuterClass.Program program = ((ProgramItem) item).getProgram();
            ((TextView) viewHolder.view).setText(format.format(program.getStart() * 1000) + "\n" + program.getName());
            viewHolder.view.setSelected(presenter.indexOf(item) == playingPosition);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }
}
