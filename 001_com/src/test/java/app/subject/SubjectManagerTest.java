package app.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import api.live.Olympic;

import com.audiovisual.live.LiveApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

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
        for (int i = 0; i < 250 && (manager.getOlympicMatchRels().isEmpty() || manager.getSchedules().isEmpty()); i++) {
            Thread.sleep(20);
        }

        List<String> names = new ArrayList<>();
        for (Olympic.OlympicMatchRel rel : manager.getOlympicMatchRels()) names.add(rel.getName());
        assertEquals(List.of("男子100米决赛", "女子跳水预赛"), names);
        assertFalse(manager.olympicSchedules.isEmpty());
        assertFalse(manager.getSchedules().isEmpty());
    }
}
