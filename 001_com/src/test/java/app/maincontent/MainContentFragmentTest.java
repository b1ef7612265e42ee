/*
 * Robolectric tests of MainContentFragment in layout A, under LiveApplication and against
 * StubBackend. Setup loads the test channels plus a members group holding one VIP-tagged channel,
 * initialises the API and config singletons, turns membership on and takes the activity out of
 * touch mode. It then opens the panel on the first group, with a LivePlayController whose
 * setAudioMuted only records the value in muted. Tests move through the panel with key, open
 * groups with openGroup and wait with await. They cover playback and closing, the members shop,
 * subject pages, the region group, key navigation into programmes and a refused replay on a member
 * channel.
 */
package app.maincontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import api.ApiManager;
import api.live.Channel;
import api.live.ProgramOuterClass;

import c.g.a.fragment.DialogCache;

import app.channel.ChannelGroupUtils;
import app.channel.ChannelManager;
import app.channel.ChannelManagerTest;
import app.channel.ChannelUtil;
import app.live.home.ui.dialog.ProductDialog;
import app.live.ui.ServerClock;
import app.olympic.fragment.OlympicFragment;
import app.subject.SubjectManager;
import app.util.AppConfig;
import app.util.RegionHelper;

import com.audiovisual.live.LiveApplication;
import com.audiovisual.live.R;
import com.norrovex.base.widget.PopAdView;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.OlympicView;
import com.quatetec.starryskylive.ui.widget.UefaView;
import com.quatetec.tvsdk.plugin.PluginManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import live.player.controller.LivePlayController;

import net.ellazo.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.StartApp;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
public class MainContentFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    private MainContentFragment panel;
    /**
     * Boxed so that null means setAudioMuted was never called; assertions compare it with
     * Boolean.TRUE or Boolean.FALSE.
     */
    private Boolean muted;

    @Before
    public void openPanel() throws Exception {
        // the test channels plus a member channel
        assertTrue(ChannelManagerTest.load(ChannelManagerTest.plist().toBuilder().addList(Channel.PGroup.newBuilder()
                .setGId("members").setGName("members")
                .addPs(Channel.PinDao.newBuilder().setPid("v1").setPName("v1").setTagCode(ChannelUtil.TAG_VIP))).build()));
        StubSettings.apply(context, StubBackend.start(0));
        ApiManager.getInstance().init(context);
        ApiConfig.getInstance().init(context);
        AppConfig.getInstance().vipOpen = true;
        Channel.PGroup cctv = ChannelManager.getInstance().getVisibleGroups().get(0);
        // a TV: remote-control keys, no touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScaleSizeUtil.init(activity);
        // as SSHomeActivity.showContent opens it in layout A
        panel = new MainContentFragment();
        // The anonymous subclass overrides setAudioMuted, so each mute request is recorded instead
        // of reaching the player.
        panel.setPlayerManager(new LivePlayController(activity, new FrameLayout(activity)) {
            @Override
            public void setAudioMuted(boolean value) {
                muted = value;
            }
        });
        panel.selectGroups(cctv, cctv);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        StubBackend.stop();
        // SubjectManager.instance is static and one test installs its own, so it is cleared after
        // every test.
        SubjectManager.instance = null;
    }

    /**
     * Polls up to 250 times at 20 ms (about 5 s), idling the main looper each time; the test fails
     * if the condition stays false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void choosingAChannelPlaysItAndClosesThePanel() {
        assertEquals(2, panel.binding.channelView.getItemSize());
        panel.binding.channelView.measure(1920, 1080);
        panel.binding.channelView.layout(0, 0, 1920, 1080);
        panel.binding.channelView.getLayoutManager().findViewByPosition(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent play = sent.get(sent.size() - 1);
        assertEquals("playChannel", play.getAction());
        assertEquals("c2", play.getStringExtra("channelId"));
        assertFalse(panel.isShowing());
        // Choosing a channel unmutes the player, so muted ends as FALSE.
        assertEquals(Boolean.FALSE, muted);
    }

    @Test
    public void productGroupShowsTheShopThatSellsAndIsSilencedUntilThePanelCloses() throws Exception {
        int vip = panel.groupAdapter.findVipPosition();
        assertTrue(ChannelGroupUtils.isVipGroup(panel.groupAdapter.getGroupAt(vip)));
        // The grid position is set and the selection applied directly, with no key press.
        panel.binding.typeGrid.setSelectedPosition(vip);
        panel.applySelectedGroup(vip);

        // Selecting the members group puts a product view into the content container in place of
        // the hidden channel list, and mutes the player.
        assertNotNull(panel.productView);
        assertEquals(panel.binding.contentContainer, panel.productView.getParent());
        assertEquals(View.GONE, panel.binding.channelView.getVisibility());
        assertEquals(Boolean.TRUE, muted);
        // the server's two member products
        await(() -> panel.productView.presenter.getItemCount() == 2);
        // a card opens the purchase dialog
        panel.productView.productList.measure(1920, 1080);
        panel.productView.productList.layout(0, 0, 1920, 1080);
        // Clicking the first card adds a ProductDialog to the panel's child fragment manager under
        // PopAdView.PRODUCT_TAG; DialogCache.dismiss must then report that it closed it.
        panel.productView.productList.getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.getChildFragmentManager().findFragmentByTag(PopAdView.PRODUCT_TAG) instanceof ProductDialog);
        assertTrue(DialogCache.dismiss(PopAdView.PRODUCT_TAG));

        // Hiding the panel unmutes the player and empties the content container.
        panel.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, muted);
        assertEquals(0, panel.binding.contentContainer.getChildCount());
    }

    @Test
    public void theSubjectGroupStandsAtItsSortAndOpensItsPage() throws Exception {
        // the backend's subjects: Olympic (sort 1) takes the place of UEFA (sort 2)
        SubjectManager subjects = SubjectManager.instance = new SubjectManager();
        // Waits for the backend's subject data: two medal entries, one shooter and an Olympic sort
        // that is zero or more.
        await(() -> subjects.getMedalList().size() == 2 && subjects.getShooters().size() == 1
                && subjects.getOlympicSubject().getPgroupSortf() >= 0);
        // shown by the server's picture for the group (config.json)
        AppConfig.getInstance().olympicDefault = "/media/ad.png";
        // refreshTypes(true) rebuilds the group list, so the subject group appears at position 1
        // with its picture.
        panel.refreshTypes(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.binding.typeGrid.getLayoutManager().findViewByPosition(1).findViewById(R.id.maincontent_typeitem_img).isShown());
        UefaView olympic = openGroup(1);
        assertTrue(olympic instanceof OlympicView);
        // right enters the page, down passes its image to the schedules, right walks them to 全部赛程
        for (int code : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) key(code);
        // The medals page is added to the activity's fragment manager under its class name, not to
        // the panel's child manager.
        OlympicFragment medals = (OlympicFragment) activity.getSupportFragmentManager().findFragmentByTag(OlympicFragment.class.getName());
        assertEquals(2, medals.binding.scheduleList.getAdapter().getItemCount());
        // BACK removes the medals page, and focus goes back to the Olympic view.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(medals.isAdded());
        assertTrue(olympic.hasFocus());

        // without an Olympic subject (its download failed) the next panel has UEFA's group
        subjects.applyOlympicSubject(null);
        // The panel is hidden and shown again, then refreshed, so the groups are rebuilt without
        // the Olympic subject and the UEFA group sits at position 2.
        panel.hide();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().beginTransaction().show(panel).commitNow();
        panel.refreshTypes(true);
        UefaView uefa = openGroup(2);
        assertFalse(uefa instanceof OlympicView);
        // The UEFA page lists one item in its first tab and, after showTab(2), one item in the
        // scorers tab.
        assertEquals(1, uefa.contentList.getAdapter().getItemCount());
        // the scorers tab
        uefa.showTab(2);
        assertEquals(1, uefa.contentList.getAdapter().getItemCount());
    }

    /** Moves to the group list and along it to index with the arrows; gives the page it opened. */
    private UefaView openGroup(int index) {
        // If the grid lacks focus, LEFT moves focus to it from the channel list. At most 9 UP or
        // DOWN presses then step toward index, so a group more than 9 steps away is not reached.
        // The method gives panel.uefaView whatever group was opened.
        if (!panel.binding.typeGrid.hasFocus()) key(KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 0; i < 9 && panel.binding.typeGrid.getSelectedPosition() != index; i++) {
            key(panel.binding.typeGrid.getSelectedPosition() > index ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
        }
        return panel.uefaView;
    }

    /**
     * Each key is pressed through the activity, and the looper is idled so its effects are in
     * place before the next key.
     */
    private void key(int code) {
        StartApp.press(activity, code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRegionGroupListsItsProvincesChannelsWhileNothingPlays() {
        // as the start-up lists the provinces of the local channels; nothing has played yet
        RegionHelper.refresh();
        // The region group is the last one in the group list.
        int region = panel.groupAdapter.getItemCount() - 1;
        assertTrue(ChannelGroupUtils.isRegionGroup(panel.groupAdapter.getGroupAt(region)));
        openGroup(region);

        assertEquals(View.VISIBLE, panel.binding.regionView.getVisibility());
        List<Channel.PinDao> pins = ChannelManager.getInstance().getPinsInRegion(RegionHelper.getRegion(0));
        // The province must have channels; otherwise the membership check below could not pass.
        assertFalse(pins.isEmpty());
        assertTrue(pins.contains(panel.binding.channelView.getSelectChannel()));
    }

    @Test
    public void keysMoveThroughTheChannelsStepTheGroupAtTheListsEndsAndEnterTheProgrammes() throws Exception {
        // The panel opens on channel 0 of a group that has two channels.
        int cctv = panel.binding.typeGrid.getSelectedPosition();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, panel.binding.channelView.getSelectedPosition());
        // down at the last channel opens the next group, up at its first the previous one
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN at channel 1, the last of the group, opens the next group.
        assertEquals(cctv + 1, panel.binding.typeGrid.getSelectedPosition());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(cctv, panel.binding.typeGrid.getSelectedPosition());
        // UP at the next group's first channel goes back to the previous group, with its last
        // channel, 1, selected.
        assertEquals(1, panel.binding.channelView.getSelectedPosition());

        // right shows the channel's programme days, right again enters its programmes
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(panel.binding.programDateView.hasFocus());
        // c2's programmes come from the backend, so the test waits for them before entering the
        // list.
        await(() -> panel.binding.programView.hasPrograms("c2"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(panel.binding.programView.hasFocus());
        int programme = panel.binding.programView.getSelectedPosition();
        // down to the next programme, up from the day's last (the current one from 22:00)
        int step = programme + 1 < panel.binding.programView.getAdapter().getItemCount() ? 1 : -1;
        key(step > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(programme + step, panel.binding.programView.getSelectedPosition());
    }

    @Test
    public void pastProgrammeOfAMemberChannelIsRefusedWhileUnpaid() throws Exception {
        CountDownLatch loaded = new CountDownLatch(1);
        // The plug-in host loads asynchronously; its callback counts the latch down, and the test
        // waits up to 10 s for it.
        PluginManager.init(context, "com.norrovex.base.player.LiveHost", (code, msg) -> loaded.countDown());
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        Channel.PinDao member = ChannelManager.getInstance().findPinByPid("v1");
        // the plug-in learns that the channel has replay once it fetched its stream
        panel.livePlayController.playChannelInGroup(member, null);
        await(() -> PluginManager.isSupportTs("v1"));

        // Server time in seconds, the unit the programme start and end use here.
        long now = ServerClock.getInstance().currentTimeMillis() / 1000;
        panel.setPanelMode(2);
        panel.binding.programView.updateProgramSelection(member, 0, 0);
        // A single programme from two hours ago to one hour ago, so it lies wholly in the past.
        // With now = 10000, it starts at 2800 and ends at 6400.
        panel.binding.programView.setPrograms(Collections.singletonList(ProgramOuterClass.Program.newBuilder()
                .setName("past").setStart(now - 7200).setEnd(now - 3600).build()), 0);
        panel.binding.programView.measure(1920, 1080);
        panel.binding.programView.layout(0, 0, 1920, 1080);
        panel.binding.programView.getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The refusal shows the members-only toast, and the panel stays open.
        assertEquals("会员专属回看", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isShowing());
    }
}
