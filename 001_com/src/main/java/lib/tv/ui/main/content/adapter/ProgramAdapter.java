package lib.tv.ui.main.content.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import api.live.Channel;
import api.live.ProgramOuterClass.Program;
import app.live.reservation.ReservationManager;
import app.live.ui.ServerClock;
import app.live.ui.base.BasePresenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Programme rows of the guide: start time, name and what OK does with the programme (replay a
 * past one where the channel supports it, reserve a future one). ProgramView sets the channel,
 * the play time (seconds) and whether that channel is being replayed before it loads the rows.
 */
public class ProgramAdapter extends BasePresenter {
    public static Channel.PinDao channel;
    public static long playTime;
    public static boolean isPlaying;
    public static boolean supportTs = true;

    @Override
    public Presenter createPresenter() {
        return new ProgramPresenter();
    }

    /**
     * Redraws the row at the position, e.g. after its reservation changed.
     */
    public void refreshSelected(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    static String statusOf(Program program) {
        long now = ServerClock.getInstance().currentTimeMillis() / 1000;
        if (isPlaying && playTime >= program.getStart() && playTime < program.getEnd()) {
            return "回看中";
        }
        if (program.getEnd() <= now) {
            return supportTs ? "回看" : "";
        }
        if (program.getStart() > now) {
            boolean reserved = channel != null
                    && ReservationManager.getInstance().isReserved(channel.getPid(), channel.getBuildId(), program);
            return reserved ? "已预约" : "预约";
        }
        return "正在直播";
    }

    private static class ProgramPresenter extends Presenter {
        private final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program, parent, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (!(item instanceof Program)) {
                return;
            }
            Program program = (Program) item;
            ((TextView) viewHolder.view.findViewById(R.id.program_item_time)).setText(format.format(new Date(program.getStart() * 1000L)));
            ((TextView) viewHolder.view.findViewById(R.id.program_item_name)).setText(program.getName());
            ((TextView) viewHolder.view.findViewById(R.id.program_item_status)).setText(statusOf(program));
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }
}
