/*
 * Drives the app's category, menu, company, media, live, web viewer, push message and lobby
 * screens under Robolectric and checks which screen each tap opens and with which extras. Each
 * test builds a screen through start, which puts string extras on the launching intent. It then
 * waits with loaded until background work has set the list's adapter, taps or clicks, and reads
 * the started intent through next, which takes it off Robolectric's queue of started activities.
 * The HTTP and socket servers from StubServer.start live for the whole JVM, so counters they keep,
 * such as socket user numbers, carry over from test to test.
 */
package kr.co.dralevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.dralevia.app.socket.SocketClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The list, menu, company, live, web, push and lobby screens against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * StubServer.start is synchronized and returns the existing instance after the first call, so
     * calling it here as well as from TestSupport.startMain in other test classes never binds the
     * ports twice.
     */
    @BeforeClass
    public static void servers() {
        server.StubServer.start();
    }

    // J9: rows from server_address + strUrl; >10011 MediaListView2, 1..5 share, else MediaListView.
    @Test
    public void cateListShowsRowsAndRoutesThemByNo() {
        // The rows come from a background fetch, so the adapter only exists after loaded has
        // pumped the main looper.
        ListView cate1 = loaded(start(CateListView.class, "strUrl", "/cate1.php", "strTitle", "공유"), R.id.listview_cate);
        assertEquals(4, cate1.getAdapter().getCount());
        assertEquals("특별 집회", row(cate1, 0));
        // Row 0 carries no 10012, which is above 10011, so it must open MediaListView2 and pass
        // its number on as strUrl.
        Intent special = tap(cate1, 0);
        assertEquals(MediaListView2.class.getName(), cls(special));
        assertEquals("10012", special.getStringExtra("strUrl"));
        // Row 2 carries no 101, which is neither above 10011 nor in 1..5, so it falls through to
        // MediaListView.
        Intent media = tap(cate1, 2);
        assertEquals(MediaListView.class.getName(), cls(media));
        assertEquals("101", media.getStringExtra("strUrl"));

        ListView cate2 = loaded(start(CateListView.class, "strUrl", "/cate2.php", "strTitle", "채널"), R.id.listview_cate);
        // Row 0 of cate2 has no 1, inside the 1..5 share range, so the tap opens a share chooser
        // rather than a list, and cls cannot be used because a chooser intent has no component.
        Intent chooser = tap(cate2, 0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is server_address with ".html?no=" and the row's number appended, here
        // no 1.
        assertEquals(str("server_address") + ".html?no=1", send.getStringExtra(Intent.EXTRA_TEXT));

        // MediaListView2, opened as the category row opens it, lists that category.
        MediaListView2 list2 = Robolectric.buildActivity(MediaListView2.class, special).setup().get();
        assertEquals("특별 집회 첫째 날", row(loaded(list2, R.id.listview_media), 0));
    }

    @Test
    public void cateListWithNoRowsToasts() {
        // The list must still get an adapter, just an empty one, or loaded would time out after 15
        // seconds instead of reaching the toast check.
        ListView list = loaded(start(CateListView.class, "strUrl", "/cate9.php", "strTitle", "없음"), R.id.listview_cate);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("등록된 컨텐츠가 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    // J10
    @Test
    public void companyMenusOpenPagesAndListsAndBackCloses() {
        CompanyActivity a = start(CompanyActivity.class);
        for (int n = 1; n <= 6; n++) {
            // id builds the resource name, for example main_company4, and click returns the intent
            // that view's click started, or null if it started none.
            Intent i = click(a, id("main_company" + n));
            String url = str("company" + n + "_url");
            // Items 1 and 3 leave the app with an ACTION_VIEW on the full URL, while the others
            // pass only the configured path as strUrl and leave joining it to server_address to
            // the opened screen.
            if (n == 1 || n == 3) {
                assertEquals(Intent.ACTION_VIEW, i.getAction());
                assertEquals(str("server_address") + url, i.getDataString());
            } else {
                assertEquals((n == 2 ? WebViewer.class : MediaListView.class).getName(), cls(i));
                assertEquals(url, i.getStringExtra("strUrl"));
            }
        }
        // text_left_menu acts as the back button, and finishing is checked because no new intent
        // is started.
        click(a, R.id.text_left_menu);
        assertTrue(a.isFinishing());
    }

    // J11
    @Test
    public void menuTilesAndAlwaysMenusOpenTheirScreensAndBackCloses() {
        MenuActivity a = start(MenuActivity.class);
        for (int n = 1; n <= 12; n++) {
            Intent i = click(a, id("main_menu" + n));
            // Tile 1 expects CateListView, tiles 7 and 8 expect MediaListView2 and every other
            // tile expects MediaListView, each with its menuN_url and menuN_name strings as
            // extras.
            Class<?> c = n == 1 ? CateListView.class : n == 7 || n == 8 ? MediaListView2.class : MediaListView.class;
            assertEquals("tile " + n, c.getName(), cls(i));
            assertEquals(str("menu" + n + "_url"), i.getStringExtra("strUrl"));
            assertEquals(str("menu" + n + "_name"), i.getStringExtra("strTitle"));
        }
        assertEquals(CompanyActivity.class.getName(), cls(click(a, R.id.always_menu1)));
        Intent cate = click(a, R.id.always_menu2);
        assertEquals(CateListView.class.getName(), cls(cate));
        assertEquals("/cate1.php", cate.getStringExtra("strUrl"));
        // always_menu3 shares the app's store link, so only the ending "?id=" plus app_package is
        // pinned and the rest of the text is left open.
        Intent chooser = click(a, R.id.always_menu3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + str("app_package")));
        click(a, R.id.text_left_menu);
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuInFrontOpensLobbyWhenSocketConnects() {
        // With MenuActivity resumed, the socket's first message from the server, command 1 with a
        // user number, is expected to bring LobbyActivity forward.
        start(MenuActivity.class);
        SocketClient.getInstance().connect();
        // peekNextStartedActivity leaves the intent on the queue, so the following next() can
        // still take it and check its class.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LobbyActivity.class.getName(), cls(next()));
    }

    // J15: a category's rows; tap plays, long press opens the reply screen.
    @Test
    public void mediaListPlaysOnTapAndRepliesOnLongPress() {
        // An empty strKeyword asks for a category listing; the server then keeps media rows whose
        // cate matches the requested number.
        ListView list = loaded(start(MediaListView.class, "strUrl", "101", "strTitle", "설교", "strKeyword", ""), R.id.listview_media);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("믿음의 길", row(list, 0));
        Intent play = tap(list, 1);
        assertEquals(ContentVideoViewPlayer.class.getName(), cls(play));
        assertEquals("http://localhost:8080/stream/m2002.mp4", play.getStringExtra("strLink"));
        assertEquals("http://localhost:8080/stream/m2002.mp4", play.getStringExtra("strLink2"));
        // strNo "v" marks a media item here, against "l" for a live channel in the live tests
        // below.
        assertEquals("v", play.getStringExtra("strNo"));
        assertEquals("false", play.getStringExtra("strRtsp"));
        assertEquals("2002", play.getStringExtra("strMedia"));

        // performItemClick only fires the click listener, so the long press is delivered by
        // calling the long-click listener directly with position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        Intent reply = next();
        assertEquals(ReplyActivity.class.getName(), cls(reply));
        assertEquals("2001", reply.getStringExtra("media_no"));
    }

    @Test
    public void mediaListSearchListsRowsHoldingTheKeyword() {
        // A non-empty keyword makes the server match titles containing it instead of filtering by
        // category, which is why strUrl and strNo may be empty.
        ListView list = loaded(start(MediaListView.class, "strNo", "", "strUrl", "", "strKeyword", "말씀", "strTitle", "검색"),
                R.id.listview_media);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("소망의 말씀", row(list, 0));
    }

    // J16
    @Test
    public void liveListsFiveChannelsAndPlaysAnOpenOne() {
        ListView list = loaded(live(), R.id.listview_live);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("채널 1", row(list, 0));
        // Channel 1 has an empty strPass1 in live(), so the tap plays at once without asking for a
        // password.
        Intent play = tap(list, 0);
        assertEquals(ContentVideoViewPlayer.class.getName(), cls(play));
        assertEquals("http://localhost:8080/stream/dra5.mp4", play.getStringExtra("strLink"));
        assertEquals("l", play.getStringExtra("strNo"));
    }

    @Test
    public void liveChannelWithPasswordPlaysOnlyWhenItMatches() {
        ListView list = loaded(live(), R.id.listview_live);
        // A channel with a password opens a dialog instead of a screen, so tap finds no started
        // activity and returns null.
        assertNull(tap(list, 1));
        answer("0000");
        assertEquals("비밀번호가 일치하지 않습니다", ShadowToast.getTextOfLatestToast());
        // After a wrong password nothing may be started; this next() also proves the queue is
        // empty before the second try.
        assertNull(next());

        assertNull(tap(list, 1));
        // "1234" matches strPass2 from live(), so pressing OK is expected to start the player for
        // channel 2.
        answer("1234");
        Intent play = next();
        assertEquals(ContentVideoViewPlayer.class.getName(), cls(play));
        assertEquals("http://localhost:8080/stream/live2.mp4", play.getStringExtra("strLink"));
    }

    // J17
    @Test
    public void webViewerShowsTitleLoadsPageAndBackCloses() {
        WebViewer a = start(WebViewer.class, "strUrl", "/privacy.php", "strTitle", "개인정보 처리방침");
        assertEquals("개인정보 처리방침", ((TextView) a.findViewById(R.id.text_center)).getText().toString());
        WebView web = a.findViewById(R.id.webview);
        // Robolectric's WebView shadow records the URL passed to loadUrl, so this checks that
        // strUrl is joined onto server_address without loading any page.
        assertEquals(str("server_address") + "/privacy.php", shadowOf(web).getLastLoadedUrl());
        click(a, R.id.text_left_menu);
        assertTrue(a.isFinishing());
    }

    // J20
    @Test
    public void pushMessageShowsTitleAndMessageAndOkCloses() {
        GcmMessage a = start(GcmMessage.class, "title", "알림", "msg", "이번 주일 예배에 초대합니다.");
        assertEquals("알림", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
        assertEquals("이번 주일 예배에 초대합니다.", ((TextView) a.findViewById(R.id.text_msg)).getText().toString());
        // The push screen finishes itself on OK, and no intent is started.
        a.findViewById(R.id.button_ok).performClick();
        assertTrue(a.isFinishing());
    }

    // J8
    @Test
    public void lobbyShowsTheUserNumberTheSocketServerSends() {
        TextView userNo = start(LobbyActivity.class).findViewById(R.id.text_user_no);
        // Socket user numbers come from one server-wide counter, so earlier tests in the same JVM
        // may already have used some; the test therefore checks only that numbers are positive and
        // consecutive, not which they are.
        int[] seen = new int[2];
        for (int k = 0; k < 2; k++) { // each connection gets the next number from the server
            // The previous text is kept so the wait below ends only once this connection's number
            // has replaced the one shown before, not on the old number.
            String before = userNo.getText().toString();
            SocketClient.getInstance().connect();
            TestSupport.waitFor(() -> userNo.getText().toString().startsWith("사용자 번호: ")
                    && !userNo.getText().toString().equals(before));
            // Removing the prefix leaves the number; for example "사용자 번호: 7" gives 7, and the next
            // connection must then show 8.
            seen[k] = Integer.parseInt(userNo.getText().toString().substring("사용자 번호: ".length()));
        }
        assertTrue(seen[0] > 0);
        assertEquals(seen[0] + 1, seen[1]);
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come in name, value pairs; an odd count makes extras[k + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) intent.putExtra(extras[k], extras[k + 1]);
        // setup() takes the activity through create, start, resume and visible, so the views and
        // any loads the screen starts in those steps already exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** LiveActivity as MainActivity's base_menu1 opens it: channel 2 has a password. */
    private static LiveActivity live() {
        return start(LiveActivity.class, "strUrl", "/live.php", "strTitle", "생방송",
                "strPass1", "", "strPass2", "1234", "strPass3", "", "strPass4", "", "strPass5", "");
    }

    private static ListView loaded(Activity a, int id) {
        // Fails on the cast or in the wait if the id is absent from the layout, because list would
        // then be null.
        ListView list = a.findViewById(id);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String row(ListView list, int i) {
        // Requires each row view to be a TextView; a row built from a compound layout would throw
        // ClassCastException here.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    private static Intent tap(ListView list, int i) {
        // The row view is built afresh from the adapter, and position and id are both passed as i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Returns null when the tap opened a dialog or toast instead of a screen.
        return next();
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return next();
    }

    /** Types the password into the showing password dialog and presses OK. */
    private static void answer(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails at once if the tap did not leave a dialog showing, rather than typing into a
        // dismissed one.
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK press reaches the dialog's handler through the main looper, so idling it runs the
        // password check before the caller looks for a toast or started screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next() {
        // Each call removes one intent, so calling next twice in a row returns the next started
        // screen or null, not the same one again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String cls(Intent i) {
        // Throws NullPointerException for intents with no component, such as a chooser, which is
        // why those are checked through getAction.
        return i.getComponent().getClassName();
    }

    private static int id(String name) {
        // getIdentifier returns 0 for an unknown name, and performClick in click then fails on a
        // null view.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "kr.co.dralevia.app");
    }

    private static String str(String name) {
        android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
        // Reads the app's own string resources, such as server_address or menu1_url, so
        // expectations follow the configured values; an unknown name gives id 0 and getString
        // throws Resources.NotFoundException.
        return r.getString(r.getIdentifier(name, "string", "kr.co.dralevia.app"));
    }
}
