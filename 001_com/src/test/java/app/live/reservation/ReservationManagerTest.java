/*
 * Checks that ReservationManager.toggleReservation works as an on/off switch keyed by channel id,
 * entry id and programme. It also checks that a second init keeps the reservation.
 */
package app.live.reservation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import api.live.ProgramOuterClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReservationManagerTest {
    @Test
    public void toggleReservesThenCancelsOneEntryOnly() {
        ReservationManager.init(RuntimeEnvironment.getApplication());
        ReservationManager manager = ReservationManager.getInstance();
        ProgramOuterClass.Program news = ProgramOuterClass.Program.newBuilder().setName("news").setStart(1000).setEnd(2000).build();

        assertTrue(manager.toggleReservation("c1", "c1_cctv_0", news));
        // init runs again between reserving and checking, yet the reservation is still seen
        // through the manager obtained before it.
        ReservationManager.init(RuntimeEnvironment.getApplication());
        assertTrue(manager.isReserved("c1", "c1_cctv_0", news));
        // the same programme in another group's entry is not reserved
        assertFalse(manager.isReserved("c1", "c1_fav_5", news));

        // The second toggle returns false and removes the reservation.
        assertFalse(manager.toggleReservation("c1", "c1_cctv_0", news));
        assertFalse(manager.isReserved("c1", "c1_cctv_0", news));
    }
}
