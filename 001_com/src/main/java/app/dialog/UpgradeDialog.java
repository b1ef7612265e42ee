/*
 * initViews wires the two buttons, and startDownload runs the download off the main thread. Each
 * progress update and the completion hop back to the main thread, where the file's length decides
 * between installing and resetting for a retry. The downloading flag is only read and written on
 * the main thread, and it blocks a second download while one runs.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import c.g.a.download.DownloadListener;
import c.g.a.download.Downloader;

import api.app.Upgrade;
import app.base.common.BaseBindingDialog;
import app.live.databinding.FragmentUpdateBinding;
import app.live.ui.AppRuntime;
import app.util.ToastUtil;
import com.norrovex.base.entity.ExitDialogData;
import core.tv.live.helper.ApkInstaller;

/**
 * Offers a newer app version: "upgrade" downloads its APK (progress in the count-down line) and
 * hands it to the installer; "later" closes the dialog.
 */
public class UpgradeDialog extends BaseBindingDialog<FragmentUpdateBinding> {
    private final Upgrade.UpgradeInfo info;
    private boolean downloading;

    public UpgradeDialog(Upgrade.UpgradeInfo info) {
        this.info = info;
    }

    @Override
    public FragmentUpdateBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return FragmentUpdateBinding.inflate(inflater, container, false);
    }

    @Override
    public void initViews() {
        binding.setData(new ExitDialogData("立即升级", "稍后再说"));
        binding.versionText.setText("发现新版本 V" + info.getVersionName());
        binding.contentText.setText(info.getContent());
        binding.sureButton.setOnClickListener(v -> startDownload());
        binding.cancelButton.setOnClickListener(v -> {
            // The cancel is reported to the base dialog's callback, when one is set, before the
            // dialog closes.
            if (callback != null) callback.onCancel(false);
            dismissAllowingStateLoss();
        });
        // Focus starts on the upgrade button, so the remote's OK starts the download at once.
        binding.sureButton.requestFocus();
    }

    private void startDownload() {
        // Repeated OK presses during a download are ignored until the failure branch clears the
        // flag.
        if (downloading) return;
        downloading = true;
        // The application context is used because the installer and the toast run after the dialog
        // may already be dismissed.
        final Context app = context.getApplicationContext();
        AppRuntime.getInstance().runInBackground(() -> Downloader.download(info.getUrl(), info.getMd5(),
                Downloader.getDownloadPath(app, "upgrade"), new DownloadListener() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void onProgress(float progress) {
                        // The cast truncates the progress, so 42.7 shows as "下载中 42%".
                        AppRuntime.getInstance().runOnMainThread(() -> showProgress("下载中 " + (int) progress + "%"));
                    }

                    @Override
                    public void onComplete(String path) {
                        // Downloader deletes a file whose MD5 doesn't match, and keeps none after a failure
                        File apk = new File(path);
                        AppRuntime.getInstance().runOnMainThread(() -> {
                            // File.length() is 0 for a missing file, so a deleted download and an
                            // empty one both take the failure branch.
                            if (apk.length() > 0) {
                                ApkInstaller.install(app, apk);
                                dismissAllowingStateLoss();
                            } else {
                                // Clearing the flag lets the user press upgrade again after the
                                // toast.
                                downloading = false;
                                showProgress("");
                                ToastUtil.show(app, "下载失败，请稍后重试");
                            }
                        });
                    }
                }));
    }

    private void showProgress(String text) {
        // Progress posts can arrive at any time, so the binding is checked on every call.
        if (binding != null) {
            // Empty text hides the line, which is how the failure branch clears the progress.
            binding.countDownText.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
            binding.countDownText.setText(text);
        }
    }
}
