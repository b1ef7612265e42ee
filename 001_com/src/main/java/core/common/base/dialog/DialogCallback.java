package core.common.base.dialog;

/**
 * Told by a BaseBindingDialog when it is cancelled (force: the user may not go on without it) and
 * when it has been dismissed (result: the dialog's tag).
 */
public interface DialogCallback {
    void onCancel(boolean force);

    void onDismiss(String result);
}
