/*
 * Inflates the exit layout and sets its two labels through data binding. executePendingBindings
 * applies them at once rather than on the next frame. It then wires both buttons, and focus starts
 * on cancel, so a single OK does not quit.
 */
package app.live.home.ui.popup;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.common.BaseBindingDialog;
import app.live.databinding.ExitBinding;
import com.norrovex.base.entity.ExitDialogData;

/**
 * The home screen's exit dialog, the last step of BACK: "exit" closes the player screen, "cancel"
 * goes back to the channel.
 */
public class PlayerMenuDialog extends BaseBindingDialog<ExitBinding> {
    public static final String TAG = PlayerMenuDialog.class.getName();

    @Override
    public ExitBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return ExitBinding.inflate(inflater, container, false);
    }

    @Override
    public void initViews() {
        binding.setExitData(new ExitDialogData("退出", "取消"));
        binding.executePendingBindings();
        // The dialog is dismissed before the activity finishes. requireActivity throws if the
        // fragment is already detached.
        binding.sureButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            requireActivity().finish();
        });
        binding.cancelButton.setOnClickListener(v -> dismissAllowingStateLoss());
        binding.cancelButton.requestFocus();
    }
}
