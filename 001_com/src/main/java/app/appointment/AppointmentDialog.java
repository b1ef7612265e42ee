/*
 * Shows a prompt for a booked program that is about to start. initViews checks the ProgramChannel,
 * builds the message with the program name highlighted, and wires both buttons for focus and
 * click. Confirm sends a broadcast that carries the serialized ProgramChannel and then dismisses
 * the dialog. Cancel only dismisses it.
 */
package app.appointment;

import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.live.ProgramOuterClass;

import com.audiovisual.live.R;

import app.base.common.BaseBindingDialog;
import app.live.common.databinding.AppointmentBinding;

public class AppointmentDialog extends BaseBindingDialog<AppointmentBinding> implements View.OnFocusChangeListener {
    public static final String TAG = AppointmentDialog.class.getName();
    public final ProgramOuterClass.ProgramChannel programChannel;

    public AppointmentDialog(ProgramOuterClass.ProgramChannel pc) {
        this.programChannel = pc;
    }

    /**
     * Serializes the whole ProgramChannel with toByteArray so a receiver of
     * ACTION_Appointment_PLAY can parse it back. Dismissing with state loss allowed avoids an
     * exception if the host has already saved its state.
     */
    private void onConfirm(View v) {
        Intent intent = new Intent("ACTION_Appointment_PLAY");
        intent.putExtra("program", programChannel.toByteArray());
        v.getContext().sendBroadcast(intent);
        dismissAllowingStateLoss();
    }

    private void onCancel(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public AppointmentBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return AppointmentBinding.inflate(inflater, container, false);
    }

    /**
     * Focused buttons get color_crumb text and unfocused ones get black_80. Views that are not
     * TextViews are left alone.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof TextView) {
            Resources r = v.getContext().getResources();
            ((TextView) v).setTextColor(r.getColor(hasFocus ? R.color.color_crumb : R.color.black_80));
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void initViews() {
        // Without a channel, a program or a non-empty channel ID there is nothing to play, so the
        // dialog closes before any view is bound.
        if (this.programChannel == null || this.programChannel.getProgram() == null || TextUtils.isEmpty(this.programChannel.getChannelID())) {
            dismissAllowingStateLoss();
            return;
        }
        ProgramOuterClass.Program program = this.programChannel.getProgram();
        int highLightColor = getContext().getResources().getColor(R.color.color_txt);
        String programName = program.getName();
        String message = String.format("您预约的%s即将开始，是否前往观看？", programName);
        SpannableString text = new SpannableString(message);
        // The span starts at index 4 because the text before %s is four characters long. A
        // six-character name gives span 4 to 10, with the end exclusive.
        text.setSpan(new ForegroundColorSpan(highLightColor), 4, 4 + programName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.messageText.setText(text);
        binding.confirmButton.setOnFocusChangeListener(this);
        binding.cancelButton.setOnFocusChangeListener(this);
        // Confirm gets the initial focus, so pressing OK right away chooses to watch.
        binding.confirmButton.requestFocus();
        binding.confirmButton.setOnClickListener(v -> onConfirm(v));
        binding.cancelButton.setOnClickListener(v -> onCancel(v));
    }
}
