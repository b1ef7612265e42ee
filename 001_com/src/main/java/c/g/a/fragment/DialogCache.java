/*
 * Keeps a static, insertion-ordered registry of dialogs by tag, treats the last entry as the top
 * one, and delegates show, dismiss and state checks to DialogEntry. When a MainContentHost is set
 * and its content is visible, it takes precedence: showTop reports true, getTopTag returns
 * "main_content_tag", and dismissTop closes that content. Entries are added by show and taken out
 * only by remove; dismiss hides a dialog but leaves its entry in place.
 */
package c.g.a.fragment;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import app.base.common.BaseBindingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DialogCache {
  public static MainContentHost mainContentHost;
  /**
   * Iteration follows insertion order; putting an existing tag again keeps its original position,
   * so showing again under the same tag does not make that dialog the top.
   */
  public static final LinkedHashMap<String, DialogEntry> dialogs = new LinkedHashMap<>();

  public static void show(BaseBindingDialog<?> dialog, FragmentManager manager, String tag) {
    // A null dialog with a tag shows the entry already stored for that tag, if there is one.
    if (dialog == null && !TextUtils.isEmpty(tag)) {
      DialogEntry entry = getEntry(tag);
      if (entry != null) {
        entry.show();
        return;
      }
    }
    if (dialog == null || manager == null) {
      return;
    }
    if (TextUtils.isEmpty(tag)) {
      tag = dialog.getClass().getName();
    }
    // Closes any dialog already registered under this tag before its entry is replaced.
    dismiss(tag);
    DialogEntry entry = new DialogEntry(dialog, manager, tag);
    dialogs.put(tag, entry);
    entry.show();
  }

  public static void remove(BaseBindingDialog<?> dialog) {
    if (dialog == null ||
            dialogs.isEmpty()) {
      return;
    }
    String dialogTag = dialog.getDialogTag();
    if (TextUtils.isEmpty(dialogTag)) {
      return;
    }
    // Matches by the tag each dialog reports rather than by map key, and stops right after the
    // first removal, because removing through the map mid-iteration would make the next iterator
    // step throw ConcurrentModificationException.
    Iterator<String> it = dialogs.keySet().iterator();
    while (it.hasNext()) {
      String key = it.next();
      DialogEntry entry = dialogs.get(key);
      if (entry != null &&
              entry.dialogRef != null &&
              TextUtils.equals(entry.getDialogTag(), dialogTag)) {
        dialogs.remove(key);
        break;
      }
    }
  }

  public static DialogEntry getEntry(String dialogTag) {
    if (dialogs.isEmpty() ||
            TextUtils.isEmpty(dialogTag)) {
      return null;
    }
    return dialogs.get(dialogTag);
  }

  public static boolean showTop() {
    if (mainContentHost != null &&
            mainContentHost.isMainContentVisible()) {
      return true;
    }
    if (dialogs.isEmpty()) {
      return false;
    }
    // the most recently added entry is the top one
    Iterator<Map.Entry<String, DialogEntry>> iterator = dialogs.entrySet().iterator();
    DialogEntry entry = null;
    while (iterator.hasNext()) {
      Map.Entry<String, DialogEntry> val = iterator.next();
      if (val == null) {
        continue;
      }
      entry = val.getValue();
    }
    if (entry == null) {
      return false;
    }
    // Returns false if the top dialog has been collected or fails to show.
    return entry.show();
  }

  public static String getTopTag() {
    if (mainContentHost != null &&
            mainContentHost.isMainContentVisible()) {
      return "main_content_tag";
    }
    if (dialogs.isEmpty()) {
      return null;
    }
    String tag = null;
    Set<Map.Entry<String, DialogEntry>> entrySet = dialogs.entrySet();
    Iterator<Map.Entry<String, DialogEntry>> it = entrySet.iterator();
    while (it.hasNext()) {
      Map.Entry<String, DialogEntry> next = it.next();
      if (next == null) {
        continue;
      }
      // Ends holding the last key, that is, the most recently added tag.
      tag = next.getKey();
    }
    return tag;
  }

  public static boolean dismiss(String tag) {
    if (TextUtils.isEmpty(tag)) {
      return false;
    }
    // This reserved tag is routed to the host instead of the map.
    if (TextUtils.equals(tag, "main_content_tag")) {
      if (mainContentHost == null) {
        return false;
      }
      mainContentHost.dismissMainContent(true);
      return true;
    }
    try {
      if (dialogs.isEmpty()) {
        return false;
      }
      if (TextUtils.isEmpty(tag)) {
        return false;
      }
      if (dialogs.containsKey(tag)) {
        DialogEntry dialogEntry =  dialogs.get(tag);
        // Only a visible dialog is dismissed and counted; its entry stays registered.
        return dialogEntry.dismiss();
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean dismissTop() {
    if (mainContentHost != null &&
            mainContentHost.isMainContentVisible()) {
      return dismiss("main_content_tag");
    }
    String tag = getTopTag();
    if (TextUtils.isEmpty(tag)) {
      return false;
    }
    return dismiss(tag);
  }

  public static boolean isShowing(String tag) {
    DialogEntry entry = getEntry(tag);
    // Showing means added to its FragmentManager, which can hold for a dialog that is not visible.
    return entry != null && entry.isShowing();
  }

  public static boolean hasShowing() {
    for (String tag : dialogs.keySet()) {
      if (isShowing(tag)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Dismisses every registered dialog; true when one of them was showing.
   */
  public static boolean dismissAll() {
    boolean dismissed = false;
    // Iterates over a copy of the keys, so changes to the map during a dismissal cannot break the
    // loop.
    for (String tag : new ArrayList<>(dialogs.keySet())) {
      dismissed |= dismiss(tag);
    }
    return dismissed;
  }

  public static void setMainContentHost(MainContentHost host) {
    mainContentHost = host;
  }

  public interface MainContentHost {
    boolean isMainContentVisible();

    boolean dismissMainContent(boolean removeSelf);
  }
}
