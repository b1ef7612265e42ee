/*
 * Checks how SubjectManager handles the backend's Olympic and UEFA subjects in an app booted
 * through LiveApplication. Each test only constructs a SubjectManager and then polls its getters
 * with real sleeps, up to 250 × 20 ms, so loading starts from construction alone. The first test
 * checks match names, schedules, and that the lead match's program day is found when its time is
 * given in milliseconds. The second feeds an edited subject back through applyOlympicSubject and
 * checks the order of the recommendation cards.
 */
package app.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import api.live.Channel;
import api.live.Olympic;

import com.audiovisual.live.LiveApplication;
import com.norrovex.base.entity.OlympicRecommond;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.util.ProgramManager;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** Booted as the app starts (LiveApplication), in its own sandbox (native graphics). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubjectManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void theOlympicAndUefaSchedulesComeFromTheBackendsSubjects() throws Exception {
        StubSettings.apply(app, StubBackend.start(0));
        SubjectManager manager = new SubjectManager();
        // The loop stops once both lists fill or after about five seconds; if either stays empty,
        // the assertions below fail.
        for (int i = 0; i < 250 && (manager.getOlympicMatchRels().isEmpty() || manager.getSchedules().isEmpty()); i++) {
            Thread.sleep(20);
        }

        List<String> names = new ArrayList<>();
        for (Olympic.OlympicMatchRel rel : manager.getOlympicMatchRels()) names.add(rel.getName());
        // The names are compared as an ordered list, so the order of the match relations is
        // checked as well.
        assertEquals(List.of("男子100米决赛", "女子跳水预赛"), names);
        assertFalse(manager.olympicSchedules.isEmpty());
        assertFalse(manager.getSchedules().isEmpty());
        // the UEFA lead match's time is in seconds: its day is loaded, not the 1970 day it gives as milliseconds
        Channel.PinDao pin = Channel.PinDao.newBuilder().setPid(manager.leadMatch.getPid()).build();
        // getMatchRelTime gives seconds, and findProgram is asked with seconds × 1000; a time of
        // 90 s, for example, is looked up as 90,000 ms.
        long seconds = manager.getMatchRelTime(manager.leadMatch);
        // The program day loads separately, so the lookup is polled for up to about five seconds
        // before it is asserted.
        for (int i = 0; i < 250 && ProgramManager.getInstance().findProgram(pin, seconds * 1000) == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(ProgramManager.getInstance().findProgram(pin, seconds * 1000));
        assertNull(ProgramManager.getInstance().findProgram(pin, seconds));
    }

    @Test
    public void anOlympicHighlightSortedBeforeTheSlotsIsStillRecommended() throws Exception {
        StubSettings.apply(app, StubBackend.start(0));
        SubjectManager manager = new SubjectManager();
        // Only the Olympic relations are awaited, because applyOlympicSubject below needs the
        // subject that arrives with them.
        for (int i = 0; i < 250 && manager.getOlympicMatchRels().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // the backend's subject with one more highlight, sorted ahead of the numbered slots (sortf -1)
        Olympic.OlympicSubject subject = manager.getOlympicSubject();
        // toBuilder copies the first highlight and changes only its ID, title and sortf, so the
        // added card differs from its source in those fields alone.
        manager.applyOlympicSubject(subject.toBuilder().addHighlightsRel(
                subject.getHighlightsRel(0).toBuilder().setID(22).setTitle("开幕式").setSortf(-1)).build());

        List<String> cards = new ArrayList<>();
        for (OlympicRecommond card : manager.olympicRecommonds) {
            // Each card carries either a highlight or a match. The title is taken from the
            // highlight when one is set, otherwise the match's name.
            cards.add(card.highlightsRel != null ? card.highlightsRel.getTitle() : card.matchRel.getName());
        }
        // The added highlight must lead the three cards even though it was appended after the
        // subject's existing highlights.
        assertEquals(List.of("开幕式", "女子跳水预赛", "昨日精彩回顾"), cards);
    }
}
