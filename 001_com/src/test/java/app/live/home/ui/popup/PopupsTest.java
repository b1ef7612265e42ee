/*
 * Exercises the home screen's pop-ups in a LiveApplication sandbox with native graphics. setUp
 * starts StubBackend, writes its address into the settings and gives each test the fragment
 * manager of a bare FragmentActivity. The ProductDialog tests poll for the backend's products and
 * run the dialog's countdown on the looper's virtual clock; one of them marks the backend signed
 * in and paid and waits for the ACTION_Success broadcast. The remaining tests cover ProductPopup's
 * countdown text, SuccessDialog's mute and key callbacks through DialogCache, and ShopBannerView's
 * visibility by channel type.
 */
package app.live.home.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import api.live.Channel;

import app.live.home.ui.dialog.ProductDialog;
import c.g.a.fragment.DialogCache;

import com.audiovisual.live.LiveApplication;
import com.audiovisual.live.R;
import com.quatetec.starryskylive.ui.widget.KKProductView;
import com.quatetec.starryskylive.ui.widget.ShopBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/** The home screen's pop-ups as it shows them, against the stand-in backend (unpaid unless a test says otherwise). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentManager fm;

    @Before
    public void setUp() throws Exception {
        StubSettings.apply(app, StubBackend.start(0));
        fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /**
     * Scans every broadcast the application has recorded, so one sent at any earlier point in the
     * test counts.
     */
    private boolean successSent() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_Success".equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void theProductDialogListsTheServersProductsAndClosesAfterItsCountdown() throws Exception {
        // The first argument is the countdown in seconds; the checks at 14 and 16 virtual seconds
        // below bear out 15.
        ProductDialog.show(15, fm, "product");
        shadowOf(Looper.getMainLooper()).idle();
        ProductDialog dialog = (ProductDialog) fm.findFragmentByTag("product");
        KKProductView shop = dialog.binding.getRoot().findViewById(R.id.product_view);
        // Polls up to 100 times at 20 ms (about 2 s) for the backend's product list to reach the
        // presenter.
        for (int i = 0; i < 100 && shop.presenter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, shop.presenter.getItemCount());
        assertNotNull(dialog.binding.image.getDrawable());

        // idleFor advances the looper's virtual clock, so the countdown runs without real waiting.
        // After 14 of the 15 s the dialog still shows, and after 16 it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(DialogCache.isShowing("product"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(DialogCache.isShowing("product"));
        // The backend is unpaid by default, so closing on the countdown sends no success
        // broadcast.
        assertFalse(successSent());
    }

    @Test
    public void aMembershipTheServerConfirmsClosesTheProductDialogIntoSuccess() throws Exception {
        StubBackend.setSignedIn(true);
        StubBackend.setPaid(true);
        ProductDialog.show(15, fm, "product");
        // Each of up to 10 rounds advances the virtual clock by one second for timed work and
        // sleeps 100 ms of real time so the backend's reply can arrive.
        for (int i = 0; i < 10 && !successSent(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertTrue(successSent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // its countdown ends with it
        assertFalse(DialogCache.isShowing("product"));
    }

    @Test
    public void theTrialPopupCountsDownOnItsOwn() {
        // 3 is the trial time left in seconds; it appears in the message and drops by one for each
        // virtual second.
        ProductPopup.show(fm, 3);
        shadowOf(Looper.getMainLooper()).idle();
        ProductPopup popup = (ProductPopup) fm.findFragmentByTag(ProductPopup.TAG);
        assertEquals("会员试看剩余3秒，按右键开通会员", popup.binding.messageText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("会员试看剩余2秒，按右键开通会员", popup.binding.messageText.getText().toString());
    }

    @Test
    public void theSuccessDialogSilencesThePlayerAndMenuClosesItIntoTheSettings() {
        List<String> calls = new ArrayList<>();
        SuccessDialog dialog = new SuccessDialog(new SuccessDialog.Callback() {
            public void onMenu() { calls.add("menu"); }
            public void onBack() { calls.add("back"); }
            public void onMute() { calls.add("mute"); }
            public void onUnmute() { calls.add("unmute"); }
        });
        DialogCache.show(dialog, fm, SuccessDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the dialog on its own triggers onMute, exactly once.
        assertEquals(List.of("mute"), calls);

        // MENU is sent as a key-up event. The dialog answers with onMenu and then onUnmute, in
        // that order, and closes.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("mute", "menu", "unmute"), calls);
        assertFalse(DialogCache.isShowing(SuccessDialog.TAG));
    }

    @Test
    public void theShopBannerShowsOnlyOnAShoppingChannel() {
        ShopBannerView banner = ShopBannerView.create(new FrameLayout(app));
        // A PTypeShop channel shows the banner, while a PTypeWS channel hides it as GONE rather
        // than INVISIBLE.
        banner.show(Channel.PinDao.newBuilder().setPType(Channel.PType.PTypeShop).build());
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.show(Channel.PinDao.newBuilder().setPType(Channel.PType.PTypeWS).build());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
