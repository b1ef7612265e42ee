/*
 * Holds a dialog only through a WeakReference, together with the FragmentManager and tag used to
 * show it. Once the reference is cleared, each method gives up with an empty tag or false; show
 * and dismiss also turn exceptions into false.
 */
package c.g.a.fragment;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import app.base.common.BaseBindingDialog;

import java.lang.ref.WeakReference;

public class DialogEntry<T extends BaseBindingDialog<?>> {
  public WeakReference<T> dialogRef;
  public FragmentManager manager;
  public String tag;

  public DialogEntry(T dialog, FragmentManager manager, String tag) {
    dialogRef = new WeakReference<T>(dialog);
    this.manager = manager;
    this.tag = tag;
  }

  public String getDialogTag() {
    T dialog = dialogRef.get();
    if (dialog == null) {
      return "";
    }
    return dialog.getDialogTag();
  }

  public boolean dismiss() {
    T dialog = dialogRef.get();
    if (dialog == null) {
      return false;
    }
    try {
      // Only a visible dialog is dismissed; one that is added but hidden returns false.
      if (dialog.isVisible()) {
        dialogRef.get().dismissAllowingStateLoss();
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  public boolean isShowing() {
    T dialog = dialogRef.get();
    return dialog != null && dialog.isAdded();
  }

  public boolean show() {
    if (dialogRef.get() == null || manager == null) {
      return false;
    }
    if (TextUtils.isEmpty(tag)) {
      tag = dialogRef.get().getClass().getName();
    }
    try {
      // A dialog that is already visible counts as shown and is not shown again.
      if (dialogRef.get().isVisible()) {
        return true;
      }
      dialogRef.get().show(manager, tag);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
