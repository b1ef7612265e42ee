/*
 * Robolectric tests of OlympicView against StubBackend. openPage starts the backend, builds a new
 * SubjectManager and waits for its Olympic schedules. It then adds the view at 1570x1080, attaches
 * the click callback, loads the view and lays it out. The tests find rows by adapter position
 * through contentList's layout manager, the head at 0 and the schedules at 2. Clicks the view
 * hands to its special-key callback land in clicks as "type/pid/time". tearDown stops the backend
 * and clears SubjectManager.instance.
 */
package com.quatetec.starryskylive.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import api.live.Olympic;

import app.live.ui.base.BasePresenter;
import app.olympic.fragment.OlympicFragment;
import app.subject.SubjectManager;

import com.audiovisual.live.LiveApplication;
import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
public class OlympicViewTest {
    private final List<String> clicks = new ArrayList<>();

    @After
    public void tearDown() {
        StubBackend.stop();
        SubjectManager.instance = null;
    }

    private FragmentActivity activity;
    private RecyclerView.LayoutManager rows;

    @Before
    public void openPage() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StubSettings.apply(activity.getApplication(), StubBackend.start(0));
        SubjectManager.instance = new SubjectManager();
        // Sleeps up to 250 × 20 ms, about 5 s, until the schedules list is no longer empty; the
        // looper is not idled, since the wait is on the list filling.
        for (int i = 0; i < 250 && SubjectManager.getInstance().olympicSchedules.isEmpty(); i++) {
            Thread.sleep(20);
        }
        ScaleSizeUtil.init(activity);
        // as the channel panel opens it for the Olympic group
        ViewGroup container = activity.findViewById(android.R.id.content);
        OlympicView view = new OlympicView(activity);
        // The fixed size matches the exact measure specs in layout(), so both passes use the same
        // 1570x1080 bounds.
        container.addView(view, new ViewGroup.LayoutParams(1570, 1080));
        view.setSpecialKeyCall((type, pid, time) -> clicks.add(type + "/" + pid + "/" + time));
        view.load();
        shadowOf(Looper.getMainLooper()).idle();
        // Measure and layout are run by hand here, then once more after the rows' layout manager
        // is taken, so the rows created by the first pass are laid out too.
        layout(view);
        // rows: head, image, schedules, buttons, image, recommendations, closing row
        rows = view.contentList.getLayoutManager();
        layout(view);
    }

    @Test
    public void listsTheBackendsScheduleAndHandsTheMemberClickToThePanel() {
        HorizontalGridView schedules = rows.findViewByPosition(2).findViewById(R.id.item_horigride);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < schedules.getChildCount(); i++) {
            names.add(((TextView) schedules.getChildAt(i).findViewById(R.id.item_schedule_title)).getText().toString());
        }
        // Only the first two tiles are compared: the third is the "more" tile the next test
        // clicks.
        assertEquals(List.of("男子100米决赛", "女子跳水预赛"), names.subList(0, 2));

        rows.findViewByPosition(0).findViewById(R.id.item_olympichead_product).performClick();
        // The product button sends type_click_product with a null pid and time 0.
        assertEquals(List.of("type_click_product/null/0"), clicks);
    }

    @Test
    public void theMoreTileOpensTheWholeScheduleByDay() {
        HorizontalGridView schedules = rows.findViewByPosition(2).findViewById(R.id.item_horigride);
        // Child 2, after the two schedule tiles, is the "more" tile; idling lets the dialog
        // fragment commit.
        schedules.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is looked up by its class name used as the fragment tag.
        OlympicFragment dialog = (OlympicFragment) activity.getSupportFragmentManager().findFragmentByTag(OlympicFragment.class.getName());
        BasePresenter list = (BasePresenter) dialog.binding.scheduleList.getAdapter();
        List<String> days = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            Olympic.OlympicMatchRel rel = (Olympic.OlympicMatchRel) list.getItem(i);
            // Each row records its name and whether its title is empty, so the check covers both
            // fields.
            days.add(rel.getName() + "@" + rel.getTitle().isEmpty());
        }
        assertEquals(List.of("男子100米决赛@false", "女子跳水预赛@false"), days);
        // Opening the whole schedule sends nothing to the panel's callback.
        assertEquals(List.of(), clicks);
    }

    /**
     * Exact specs force the 1570x1080 size no matter what the view asks for.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1570, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1570, 1080);
    }
}
