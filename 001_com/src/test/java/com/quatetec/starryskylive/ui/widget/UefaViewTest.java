/*
 * Drives UefaView against the stub backend. Each test points the app's settings at a freshly
 * started StubBackend, installs a new SubjectManager as the shared instance and polls until it has
 * data. It then builds the view at 1570x1080, loads it, idles the main looper and lays it out so
 * the RecyclerView has bound rows to inspect. The first test checks a match row, the click
 * callback and the standings tab. The second swaps in two finished matches and reads each row's
 * scores and arrows.
 */
package com.quatetec.starryskylive.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import api.live.Uefa;

import app.subject.SubjectManager;

import com.audiovisual.live.LiveApplication;
import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import org.junit.After;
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
public class UefaViewTest {

    @After
    public void tearDown() {
        StubBackend.stop();
        // SubjectManager.instance is static, so leaving it set would hand the next test this
        // test's manager and its data.
        SubjectManager.instance = null;
    }

    @Test
    public void listsTheBackendsMatchesAndHandsTheClickedOneToThePanel() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StubSettings.apply(activity.getApplication(), StubBackend.start(0));
        SubjectManager manager = SubjectManager.instance = new SubjectManager();
        // The manager fills its lists asynchronously. This polls up to 250 x 20 ms = 5 s and stops
        // as soon as both schedules and group ranks are non-empty.
        for (int i = 0; i < 250 && (manager.getSchedules().isEmpty() || manager.getGroupRanks().isEmpty()); i++) {
            Thread.sleep(20);
        }
        ScaleSizeUtil.init(activity);
        // as the channel panel opens it for the special group
        UefaView view = new UefaView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(1570, 1080));
        List<String> clicks = new ArrayList<>();
        // Each click is recorded as one type/pid/time string, so the assertion below can compare a
        // single list entry.
        view.setSpecialKeyCall((type, pid, time) -> clicks.add(type + "/" + pid + "/" + time));
        view.load();
        // Idling runs whatever load() queued on the main looper. The explicit measure and layout
        // at the size the view was added with then make the RecyclerView create its visible rows,
        // so findViewByPosition can find them.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1570, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1570, 1080);

        View match = view.contentList.getLayoutManager().findViewByPosition(0);
        // The stub backend's first match has 甲队 as its left team name.
        assertEquals("甲队", ((TextView) match.findViewById(R.id.item_specialchild_scdleftname)).getText().toString());
        match.performClick();
        // The click must reach the callback with the schedule click type, the channel pid cctv2
        // and the first match's program time.
        assertEquals(List.of("type_click_schedule/cctv2/" + manager.getSchedules().get(0).getProgramTime()), clicks);

        // the standings tab lists every group's teams
        view.showTab(1);
        // Showing tab 1 swaps the list's adapter to the standings, and the stub data gives it two
        // items.
        assertEquals(2, view.contentList.getAdapter().getItemCount());
    }

    @Test
    public void aPlayedMatchShowsBothScoresAndOnlyTheWinnersArrow() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StubSettings.apply(activity.getApplication(), StubBackend.start(0));
        SubjectManager manager = SubjectManager.instance = new SubjectManager();
        // Only schedules are needed here, so the poll waits for them alone, again at most 5 s.
        for (int i = 0; i < 250 && manager.getSchedules().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // two played matches, neither went to penalties: 2:1 and 1:1
        Uefa.Schedule played = manager.getSchedules().get(0).toBuilder().setStatus("已结束")
                .setScore(Uefa.ScoreInfo.newBuilder().setLeftRegularScore("2").setRightRegularScore("1")).build();
        // The drawn match is copied from played, so all its other fields match and only the score
        // differs (1:1).
        Uefa.Schedule drawn = played.toBuilder()
                .setScore(Uefa.ScoreInfo.newBuilder().setLeftRegularScore("1").setRightRegularScore("1")).build();
        // Overwriting the manager's schedules field directly makes the view load exactly these two
        // rows instead of the backend's.
        manager.schedules = List.of(played, drawn);
        ScaleSizeUtil.init(activity);
        UefaView view = new UefaView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(1570, 1080));
        view.load();
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1570, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1570, 1080);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = view.contentList.getLayoutManager().findViewByPosition(i);
            // Each row becomes the left score, "<" if the left arrow is visible, ":", ">" if the
            // right arrow is visible, then the right score. For example, the 2:1 match with only
            // the left arrow shown gives "2<:1".
            rows.add(((TextView) row.findViewById(R.id.item_specialchild_leftscore)).getText()
                    + (row.findViewById(R.id.item_specialchild_leftarrow).getVisibility() == View.VISIBLE ? "<" : "")
                    + ":" + (row.findViewById(R.id.item_specialchild_rightarrow).getVisibility() == View.VISIBLE ? ">" : "")
                    + ((TextView) row.findViewById(R.id.item_specialchild_rightscore)).getText());
        }
        // Only the winning side's arrow shows, and a draw shows neither.
        assertEquals(List.of("2<:1", "1:1"), rows);
    }
}
