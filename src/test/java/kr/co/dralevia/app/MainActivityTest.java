/*
 * Robolectric tests for the main screen started against the stub server. They cover startup
 * filling the marquee text, banner pager, side menu, menu password and push message screen, and
 * the version reply choosing the update and notice dialogs. Menus, banner, search, login image and
 * side rows are each checked through the intent of the screen they start. The stub's version map
 * is snapshotted per test and restored afterwards, and its down list is cleared. The drawer's open
 * state is checked only after its animation is driven by hand.
 */
package kr.co.dralevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit builds a new instance for each test, so this snapshot is taken before that test edits
     * the map.
     */
    private final Map<String, String> versionBefore = new HashMap<>(StubServer.start().version);

    @After
    public void restoreVersion() {
        StubServer.start().version.putAll(versionBefore);
        StubServer.start().down.clear();
    }

    /**
     * Reads any string resource of the app, not only server values.
     */
    private static String server(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static AlertDialog shownDialog(String message) {
        // All shown dialogs are scanned, not just the latest, because startup can show several at
        // once; dismissed ones are skipped and matching is by message text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Robolectric never draws, so a drawer's animation is moved on by drawing the window while time passes. */
    private static void settle(MainActivity main) {
        // Twenty rounds of 50 ms advance the clock by one second, drawing the window each round so
        // the drawer's animation moves.
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    @Test
    public void startupFillsTheMainScreenFromTheServer() {
        MainActivity main = TestSupport.startMain();
        GlobalApplication app = (GlobalApplication) main.getApplication();

        assertEquals(StubServer.start().version.get("flow"), ((TextView) main.findViewById(R.id.text_flow)).getText().toString());
        // The main reply gives five banner pages and the side reply gives four rows.
        assertEquals(5, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        ListView side = main.findViewById(R.id.listview_side);
        assertEquals(4, side.getAdapter().getCount());
        assertEquals("화상 채팅", ((DataCenter) side.getAdapter().getItem(1)).getTitle());
        // The menu password comes from the server during startup.
        assertEquals("0000", app.getMenuPass());
        ImageView top = main.findViewById(R.id.image_center_menu);
        // The top image is loaded asynchronously, so it is waited for.
        TestSupport.waitFor(() -> top.getDrawable() != null);

        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand out the intent it found, since captured locals
        // must be effectively final.
        TestSupport.waitFor(() -> (started[0] = TestSupport.nextStarted(true)) != null);
        Intent push = started[0];
        assertEquals(GcmMessage.class.getName(), push.getComponent().getClassName());
        assertEquals("이번 주일 예배에 초대합니다.", push.getStringExtra("msg"));
    }

    @Test
    public void aDeviceWhosePushWasDeliveredGetsNoMessageScreen() {
        // The first start receives the push message screen.
        TestSupport.startMain();
        TestSupport.waitFor(() -> TestSupport.nextStarted(true) != null);

        Robolectric.buildActivity(MainActivity.class).setup();
        // A second main screen is watched for 1.5 s of real time, idling the main looper each
        // round; any started screen fails the test.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(TestSupport.nextStarted(true));
        }
    }

    @Test
    public void withoutNetworkOnlyTheExitDialogShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(shownDialog("Please check network state"));
        // The main content is never laid out; only the exit dialog appears.
        assertNull(main.findViewById(R.id.text_flow));
    }

    @Test
    public void withoutTheMainReplyEachBannerPageIsItsOwnBlankPage() {
        // With the main reply down, the pager still builds pages. The FragmentPagerAdapter tag
        // "android:switcher:<pager id>:<position>" finds page 1 as a fragment distinct from page
        // 0.
        StubServer.start().down.add("/main.php");
        FragmentManager fm = TestSupport.startMain().getSupportFragmentManager();
        String tag = "android:switcher:" + R.id.viewpager + ":";
        assertNotNull(fm.findFragmentByTag(tag + 1));
        assertNotSame(fm.findFragmentByTag(tag + 0), fm.findFragmentByTag(tag + 1));
    }

    @Test
    public void guestLoginStoresTheMemberAndShowsTheLocationButton() {
        MainActivity main = TestSupport.startMain();
        GlobalApplication app = (GlobalApplication) main.getApplication();

        assertTrue(app.getMemberNo().matches("\\d+"));
        // A guest's name is the guest prefix followed by its member number.
        assertEquals("손님" + app.getMemberNo(), app.getMemberName());
        assertEquals("1", app.getMemberLevel());
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_location).getVisibility());
    }

    @Test
    public void versionReplyDecidesUpdateAndNoticeDialogs() {
        Map<String, String> version = StubServer.start().version;
        // First case: android "2.0", enable "1" and ok "1" show both the update dialog and the
        // notice, and OK closes the notice.
        version.put("android", "2.0");
        version.put("enable", "1");
        version.put("ok", "1");
        TestSupport.startMain();
        assertNotNull(shownDialog(version.get("update")));
        AlertDialog notice = shownDialog(version.get("message"));
        TestSupport.pressOk(notice);
        assertFalse(notice.isShowing());

        // Reset so that shownDialog cannot match dialogs from the previous start.
        ShadowDialog.reset();
        // android "1.0" with ok "0" shows no update but still shows the notice; then enable "0"
        // hides the notice.
        version.put("android", "1.0");
        version.put("ok", "0");
        TestSupport.startMain();
        assertNull(shownDialog(version.get("update")));
        assertNotNull(shownDialog(version.get("message")));

        ShadowDialog.reset();
        version.put("enable", "0");
        TestSupport.startMain();
        assertNull(shownDialog(version.get("message")));
    }

    @Test
    public void bannerPagerAdvancesEveryFourSecondsAndMovesTheIndicator() {
        MainActivity main = TestSupport.startMain();
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewpager);
        // With index set to 2, one 4-second tick shows page 2, lights the third dot (circle3_1)
        // and leaves the first dot plain.
        MainActivity.index = 2;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.circle3_1, shadowOf(((ImageView) main.findViewById(R.id.circle3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.circle1, shadowOf(((ImageView) main.findViewById(R.id.circle1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void destroyedMainStopsTheBannerLoop() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // After destroy, eight seconds (two ticks) leave index unchanged, so the loop is stopped.
        main.pause().stop().destroy();
        int index = MainActivity.index;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(index, MainActivity.index);
    }

    @Test
    public void bannerPageTapPlaysItOrAsksForItsPassword() {
        MainActivity main = TestSupport.startMain();
        String tag = "android:switcher:" + R.id.viewpager + ":";

        // Page 0 has no password and plays its strLink2 with strRtsp "false".
        main.getSupportFragmentManager().findFragmentByTag(tag + 0).getView().findViewById(R.id.image_page).performClick();
        Intent play = TestSupport.nextStarted();
        assertEquals(ContentVideoViewPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("http://localhost:8080/stream/vod1.mp4", play.getStringExtra("strLink2"));
        assertEquals("false", play.getStringExtra("strRtsp"));

        // Page 1 asks for a password; "0000" is wrong, so it toasts the mismatch and starts
        // nothing.
        main.getSupportFragmentManager().findFragmentByTag(tag + 1).getView().findViewById(R.id.image_page).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("0000");
        TestSupport.pressOk(ask);
        assertEquals("비밀번호가 일치하지 않습니다", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void menusOpenTheirScreens() {
        MainActivity main = TestSupport.startMain();
        String address = server(R.string.server_address);

        // The first base menu opens LiveActivity with the /live.php path and strPass2 "1234".
        main.findViewById(R.id.base_menu1).performClick();
        Intent live = TestSupport.nextStarted();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("/live.php", live.getStringExtra("strUrl"));
        assertEquals("1234", live.getStringExtra("strPass2"));

        // Parallel arrays: the menu clicked, the screen class it must start and the strUrl extra
        // expected (null where none is passed).
        int[] menus = {R.id.base_menu2, R.id.base_menu5, R.id.base_menu6, R.id.bottom_menu1, R.id.bottom_menu2,
                R.id.always_menu1, R.id.always_menu2, R.id.image_location};
        Class<?>[] screens = {MediaListView.class, MenuActivity.class, MemberActivity.class, WebViewer.class, SettingView.class,
                CompanyActivity.class, CateListView.class, WebViewer.class};
        String[] urls = {"101", null, null, "/privacy.php", null, null, "/cate1.php", "/location.php"};
        for (int i = 0; i < menus.length; i++) {
            main.findViewById(menus[i]).performClick();
            Intent next = TestSupport.nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(urls[i], next.getStringExtra("strUrl"));
        }

        // These menus open the browser with the server address followed by a path as the intent
        // data.
        main.findViewById(R.id.base_menu4).performClick();
        assertEquals(address + "/home2.php", TestSupport.nextStarted().getDataString());
        main.findViewById(R.id.quick_menu6).performClick();
        assertEquals(address + "/quick6.php", TestSupport.nextStarted().getDataString());
        main.findViewById(R.id.always_menu3).performClick();
        // The share menu starts a chooser; its EXTRA_INTENT holds the share intent, whose text
        // ends with this package's store id.
        Intent share = TestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=kr.co.dralevia.app"));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The same image toggles the drawer; settle runs between clicks so each check sees the
        // final state.
        main.findViewById(R.id.image_menu_left).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.image_menu_left).performClick();
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The back key asks for exit confirmation rather than closing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(shownDialog("프로그램을 종료하시겠습니까?"));
    }

    @Test
    public void searchOpensTheListForANonEmptyQueryOnly() {
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.image_menu_right).performClick();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(search).getView()).setText("   ");
        TestSupport.pressOk(search);
        assertNull(TestSupport.nextStarted());

        main.findViewById(R.id.image_menu_right).performClick();
        search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(search).getView()).setText(" 찬양 ");
        TestSupport.pressOk(search);
        Intent list = TestSupport.nextStarted();
        assertEquals(MediaListView.class.getName(), list.getComponent().getClassName());
        assertEquals("찬양", list.getStringExtra("strKeyword"));
        assertEquals("", list.getStringExtra("strUrl"));
    }

    @Test
    public void loginImageLogsOutAMemberAndOpensLoginWhenLoggedOut() {
        MainActivity main = TestSupport.startMain();
        GlobalApplication app = (GlobalApplication) main.getApplication();

        // The startup guest counts as logged in, so the tap asks to log out. OK sets level "0" and
        // logs out, and the next tap opens LoginActivity.
        main.findViewById(R.id.image_login).performClick();
        TestSupport.pressOk(shownDialog("로그아웃 하시겠습니까?"));
        assertEquals("0", app.getMemberLevel());
        assertFalse(app.getIsLogin());

        main.findViewById(R.id.image_login).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void bannerTapActsByTheVersionFunction() {
        Map<String, String> version = StubServer.start().version;
        // The banner uses data according to function: call dials tel:, sms sends to sms:, page
        // views the raw value and email sends with no data URI.
        version.put("data", "010-1234-5678");
        String[][] cases = {{"call", Intent.ACTION_DIAL, "tel:010-1234-5678"}, {"sms", Intent.ACTION_SENDTO, "sms:010-1234-5678"},
                {"page", Intent.ACTION_VIEW, "010-1234-5678"}, {"email", Intent.ACTION_SEND, null}};
        for (String[] c : cases) {
            version.put("function", c[0]);
            TestSupport.startMain().findViewById(R.id.image_banner).performClick();
            Intent next = TestSupport.nextStarted();
            assertEquals(c[1], next.getAction());
            assertEquals(c[2], next.getDataString());
        }

        // face opens the lobby asynchronously, so the start is waited for.
        version.put("function", "face");
        TestSupport.startMain().findViewById(R.id.image_banner).performClick();
        assertEquals(LobbyActivity.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
    }

    @Test
    public void sideRowsOpenTheStoreTheSocketOrAListAndCloseTheDrawer() {
        MainActivity main = TestSupport.startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ListView side = main.findViewById(R.id.listview_side);

        // Opened without animation; row 0 opens the store page for its link and closes the drawer,
        // which is checked after settle.
        drawer.openDrawer(GravityCompat.START, false);
        side.performItemClick(null, 0, 0);
        assertTrue(TestSupport.nextStarted().getDataString().endsWith("details?id=com.example.viewer"));
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Row 2 opens the media list with its number as strUrl.
        side.performItemClick(null, 2, 0);
        Intent list = TestSupport.nextStarted();
        assertEquals(MediaListView.class.getName(), list.getComponent().getClassName());
        assertEquals("101", list.getStringExtra("strUrl"));

        // Logs are cleared so only this row's output is searched. Row 1 opens the lobby and logs a
        // "Main: Length:4," line followed by digits.
        ShadowLog.clear();
        side.performItemClick(null, 1, 0);
        assertEquals(LobbyActivity.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("TovFace").stream().anyMatch(l -> l.msg.matches("Main: Length:4,\\d+")));
    }
}
