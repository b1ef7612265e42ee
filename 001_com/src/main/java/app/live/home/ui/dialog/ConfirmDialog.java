/*
 * Confirms the clear of the self-built channels before doing it. show packs the title, content and
 * both button labels into the fragment arguments and hands the dialog to DialogCache under TAG,
 * and initViews reads the same four keys back onto the binding. Focus starts on cancel, so one OK
 * press only closes the dialog.
 */
package app.live.home.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.base.common.BaseBindingDialog;
import app.live.databinding.CommonConfirmBinding;
import app.local.LocalChannelStore;
import c.g.a.fragment.DialogCache;

/**
 * Asks before clearing the self-built channels: "sure" empties the local channel store and tells
 * the home screen to refresh its self-built group ("refreshSelfBuild"); "cancel" only closes.
 */
public class ConfirmDialog extends BaseBindingDialog<CommonConfirmBinding> {
    public static final String TAG = ConfirmDialog.class.getName();

    /**
     * The argument keys written here must match the ones initViews reads. A null label is stored
     * as null, and setText then shows empty text.
     */
    public static void show(FragmentManager manager, String title, String content, String sure, String cancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("sure", sure);
        args.putString("cancel", cancel);
        dialog.setArguments(args);
        DialogCache.show(dialog, manager, TAG);
    }

    @Override
    public CommonConfirmBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return CommonConfirmBinding.inflate(inflater, container, false);
    }

    @Override
    public void initViews() {
        Bundle args = requireArguments();
        binding.titleText.setText(args.getString("title"));
        binding.contentText.setText(args.getString("content"));
        binding.sureButton.setText(args.getString("sure"));
        binding.cancelButton.setText(args.getString("cancel"));
        binding.sureButton.setOnClickListener(v -> {
            // The store is emptied by saving an empty list. The broadcast goes out after the save,
            // so the home screen's refresh sees the emptied store. setPackage limits delivery to
            // this app's own receivers.
            LocalChannelStore.getInstance(context).saveChannels(new ArrayList<>());
            context.sendBroadcast(new Intent("refreshSelfBuild").setPackage(context.getPackageName()));
            dismissAllowingStateLoss();
        });
        binding.cancelButton.setOnClickListener(v -> dismissAllowingStateLoss());
        // Default focus is on cancel, so reaching sure takes a deliberate move.
        binding.cancelButton.requestFocus();
    }
}
