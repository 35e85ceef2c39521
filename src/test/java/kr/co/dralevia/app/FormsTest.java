/*
 * Robolectric tests that drive the sign-up, reply, login, settings and video player screens and
 * the XML parsers against a local stub HTTP server. Form tests fill EditTexts and the agreement
 * checkbox and press the screen's send button. They then read either the AlertDialog that a failed
 * local check shows at once or the toast that the background request ends with. Player tests build
 * ContentVideoViewPlayer from intent extras and call its VideoView listeners by hand through
 * shadows. Playback positions and switches are checked in the "pref" SharedPreferences file.
 */
package kr.co.dralevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiManager;

/** J12 sign-up, J13 reply, J19 login, J18 settings, J14 player, J21 XML replies. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Must match the address the stub server answers on; stream links and parser URLs are built
     * from it.
     */
    private static final String SERVER = "http://localhost:8080";
    /**
     * An opening for inline XML replies; parsingData accepts raw XML text as well as a URL, and
     * each use closes it with </data>.
     */
    private static final String XML = "<?xml version=\"1.0\"?><data>";

    private GlobalApplication app;

    @Before
    public void setUp() {
        // Started before every test so that each screen's requests have a server to reach.
        server.StubServer.start();
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Mode 0 is MODE_PRIVATE; this is the file whose keys (isLte, isPush, media_<no>) the tests
     * below read and write.
     */
    private static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
    }

    private static void set(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    private static void agree(Activity a, boolean checked) {
        ((CheckBox) a.findViewById(R.id.agree)).setChecked(checked);
    }

    /**
     * The login screen has its own button id, while the member and reply forms share myinsert.
     */
    private static View send(Activity a) {
        return a.findViewById(a instanceof LoginActivity ? R.id.login_button : R.id.myinsert);
    }

    /** Sets one field (none when 0), presses the send button and returns the new alert's message. */
    private static String alertAfter(Activity a, int field, String text) {
        // Field 0 means press without editing anything, as the agreement checks do.
        if (field != 0) set(a, field, text);
        // The latest alert is compared before and after the click. If they are the same, the click
        // raised no alert, and the assertion fails.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        send(a).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame("no new alert", before, shown);
        return shadowOf(shown).getMessage().toString();
    }

    /** Presses the send button and returns the toast its background request ends with. */
    private static String toastAfter(Activity a) {
        // The count is taken before the click. The request finishes on another thread, so waiting
        // for the count to grow keeps an older toast from being read.
        int shown = ShadowToast.shownToastCount();
        send(a).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Both password fields get the same value so the match check passes; the member number field
     * is fixed to "7".
     */
    private static MemberActivity memberForm(String id, String pw, String name, boolean agreed) {
        MemberActivity m = Robolectric.buildActivity(MemberActivity.class).setup().get();
        set(m, R.id.send_id, id);
        set(m, R.id.send_pw1, pw);
        set(m, R.id.send_pw2, pw);
        set(m, R.id.send_name, name);
        set(m, R.id.send_leader, "7");
        agree(m, agreed);
        return m;
    }

    /**
     * media_no selects the item the reply targets. Per the tests, the stub knows 2001 and not
     * 9999.
     */
    private static ReplyActivity replyForm(String mediaNo, String content, boolean agreed) {
        Intent i = new Intent().putExtra("media_no", mediaNo);
        ReplyActivity r = Robolectric.buildActivity(ReplyActivity.class, i).setup().get();
        set(r, R.id.mycontent, content);
        agree(r, agreed);
        return r;
    }

    /** strLink2 is strLink over rtsp. */
    private ActivityController<ContentVideoViewPlayer> player(String fake, String type, String link, String rtsp, String media) {
        // Set before the activity is built so the player sees it during setup.
        app.setFake(fake);
        Intent i = new Intent().putExtra("strLink", link)
                .putExtra("strLink2", link.replace("http:", "rtsp:")).putExtra("strNo", type)
                .putExtra("strRtsp", rtsp).putExtra("strMedia", media);
        return Robolectric.buildActivity(ContentVideoViewPlayer.class, i).setup();
    }

    private static VideoView video(Activity a) {
        return a.findViewById(R.id.videoView);
    }

    private String liveLink() {
        // The app's own live stream: the app_id resource followed by "5.mp4". The attend-button
        // test depends on exactly this form.
        return SERVER + "/stream/" + app.getString(R.string.app_id) + "5.mp4";
    }

    // J12 sign-up

    @Test
    public void memberChecksFieldsInOrder() {
        // Agreement is ticked first so the form gets as far as the field checks.
        MemberActivity m = Robolectric.buildActivity(MemberActivity.class).setup().get();
        agree(m, true);
        // Each following call adds one more valid field, so each alert names the first check still
        // failing. Two spaces count as empty, so input is trimmed before this check.
        assertEquals("아이디를 입력하세요", alertAfter(m, R.id.send_id, "  "));
        assertEquals("비밀번호를 입력하세요", alertAfter(m, R.id.send_id, "user"));
        assertEquals("비밀번호를 입력하세요", alertAfter(m, R.id.send_pw1, "pw"));
        // "px" differs from the first password "pw", so the mismatch message comes before the name
        // check.
        assertEquals("비밀번호가 일치하지 않습니다", alertAfter(m, R.id.send_pw2, "px"));
        assertEquals("성함을 입력하세요", alertAfter(m, R.id.send_pw2, "pw"));
        assertEquals("회원번호를 입력하세요", alertAfter(m, R.id.send_name, "홍길동"));
        // No validation alert closes the screen.
        assertFalse(m.isFinishing());
    }

    @Test
    public void memberRegistersAfterAgreementOnceAnId() {
        // nanoTime makes the id new for each run, so registration can succeed.
        String id = "user" + System.nanoTime();
        MemberActivity refused = memberForm(id, "pw", "홍길동", false);
        // The agreement alert appears even though every field is valid.
        assertEquals("약관 및 개인정보취급방침에 동의를 하셔야 합니다.", alertAfter(refused, 0, null));
        // Had the refused form sent, this id would be taken and the next form would get 3.
        MemberActivity m = memberForm(id, "pw", "홍길동", true);
        assertEquals("등록되었습니다.", toastAfter(m));
        assertTrue(m.isFinishing());
        MemberActivity again = memberForm(id, "other", "김철수", true);
        // The same id in a new form is answered with the duplicate-id toast, and that screen stays
        // open.
        assertEquals("아이디가 중복됩니다, 다른 아이디를 입력하세요", toastAfter(again));
        assertFalse(again.isFinishing());
        assertFalse(refused.isFinishing());
        // Adding a path to down makes the stub fail it; the form then toasts System Error(-1). The
        // list is cleared right after so other requests reach the server.
        server.StubServer.start().down.add("/member_insert.php");
        assertEquals("System Error(-1)", toastAfter(memberForm(id + "x", "pw", "홍길동", true)));
        server.StubServer.start().down.clear();
    }

    // J13 reply

    @Test
    public void replyNeedsAgreementAndAKnownMedia() {
        ReplyActivity refused = replyForm("2001", "아멘", false);
        assertEquals("사용자 제작콘텐츠 정책에 동의를 하셔야 합니다.", alertAfter(refused, 0, null));
        ReplyActivity unknown = replyForm("9999", "아멘", true);
        assertEquals("등록되지 않았습니다.", toastAfter(unknown));
        assertFalse(unknown.isFinishing());
        assertFalse(refused.isFinishing());
        // Exactly one toast in total: the refused form stopped at its alert and sent no request.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void replyChecksContentThenStoresUpTo1000Characters() {
        ReplyActivity r = replyForm("2001", "", true);
        assertEquals("내용을 입력하세요", alertAfter(r, R.id.mycontent, "   "));
        // 1001 characters are rejected and 1000 are accepted just below, so the limit includes
        // 1000.
        assertEquals("1,000글자 이하로 입력하세요", alertAfter(r, R.id.mycontent, "가".repeat(1001)));
        set(r, R.id.mycontent, "가".repeat(1000));
        assertEquals("등록되었습니다.", toastAfter(r));
        assertTrue(r.isFinishing());
    }

    // J19 login

    @Test
    public void loginChecksIdThenPassword() {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the password is set, yet the alert names the id, so the id is checked first.
        assertEquals("아이디를 입력하세요", alertAfter(l, R.id.login_pw, "pw"));
        set(l, R.id.login_pw, "  ");
        // The password was reset to spaces, so once an id is given, the blank password is
        // reported.
        assertEquals("비밀번호를 입력하세요", alertAfter(l, R.id.login_id, "user"));
    }

    @Test
    public void loginOfRegisteredMemberStoresItsFields() {
        String id = "user" + System.nanoTime();
        assertEquals("등록되었습니다.", toastAfter(memberForm(id, "pw1234", "홍길동", true)));
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(l, R.id.login_id, id);
        set(l, R.id.login_pw, "wrong");
        // A wrong password toasts the failure, keeps the screen open and leaves the app logged
        // out.
        assertEquals("로그인에 실패했습니다.", toastAfter(l));
        assertFalse(l.isFinishing() || app.getIsLogin());
        set(l, R.id.login_pw, "pw1234");
        assertEquals("로그인 되었습니다.", toastAfter(l));
        assertTrue(l.isFinishing() && app.getIsLogin());
        // The stored member number is digits; the message argument shows the actual value if the
        // check fails.
        assertTrue(app.getMemberNo(), app.getMemberNo().matches("\\d+"));
        assertEquals("홍길동", app.getMemberName());
        // A freshly registered member logs in with level "1".
        assertEquals("1", app.getMemberLevel());
    }

    // J18 settings

    @Test
    public void settingsStartFromAppAndSaveEachSwitch() {
        // App values are set before the screen is built, showing that the checkboxes start from
        // the app and not from the file.
        app.setIsPush(false);
        app.setIsLte(true);
        SettingView s = Robolectric.buildActivity(SettingView.class).setup().get();
        CheckBox push = s.findViewById(R.id.check_push);
        CheckBox lte = s.findViewById(R.id.check_lte);
        assertFalse(push.isChecked());
        assertTrue(lte.isChecked());
        // Each switch is saved as soon as it changes, as the string "true" or "false", both in
        // pref and in the app.
        lte.setChecked(false);
        assertEquals("false", pref().getString("isLte", null));
        assertFalse(app.getIsLte());
        push.setChecked(true);
        assertEquals("true", pref().getString("isPush", null));
        assertTrue(app.getIsPush());
        // The save toast comes asynchronously, so it is waited for.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainReadsSwitchesFromPref() {
        // commit() writes synchronously, so main reads "false" and overwrites the app's true.
        pref().edit().putString("isLte", "false").commit();
        app.setIsLte(true);
        TestSupport.startMain();
        assertFalse(app.getIsLte());
        assertTrue(app.getIsPush()); // no isPush saved counts as on
    }

    // J14 player

    @Test
    public void playerPlaysLink2AndShowsAttendOnlyForFakeLiveAppStream() {
        // With fake "1", type "l" and the app's own live link, the player plays strLink2 and shows
        // the attend button.
        ContentVideoViewPlayer p = player("1", "l", liveLink(), "false", "505").get();
        assertEquals(liveLink().replace("http:", "rtsp:"), shadowOf(video(p)).getVideoURIString());
        assertEquals(View.VISIBLE, p.findViewById(R.id.attend).getVisibility());
        // Each row breaks one of those conditions (fake "0", fake null, type "v", another live
        // stream), and each hides the button.
        String[][] hidden = {{"0", "l", liveLink()}, {null, "l", liveLink()}, {"1", "v", liveLink()}, {"1", "l", SERVER + "/stream/live2.mp4"}};
        for (String[] c : hidden) {
            assertEquals(c[0] + c[1] + c[2], View.GONE, player(c[0], c[1], c[2], "false", "505").get().findViewById(R.id.attend).getVisibility());
        }
    }

    @Test
    public void playerSavesPositionPerMediaOnPauseAndSeeksOnResume() {
        ActivityController<ContentVideoViewPlayer> c = player("0", "v", SERVER + "/stream/m2001.mp4", "false", "2001");
        VideoView v = video(c.get());
        v.seekTo(4321);
        // Pause stores the position as a string under media_ followed by the strMedia value.
        c.pause();
        assertEquals("4321", pref().getString("media_2001", null));
        v.seekTo(0);
        // Resume seeks back to the saved 4321. Media 2002 has nothing saved, so it starts at 0.
        c.resume();
        assertEquals(4321, v.getCurrentPosition());
        assertEquals(0, video(player("0", "v", SERVER + "/stream/m2002.mp4", "false", "2002").get()).getCurrentPosition());
    }

    @Test
    public void playerHoldsOneWifiLockUntilItCloses() {
        ActivityController<ContentVideoViewPlayer> c = player("0", "v", SERVER + "/stream/m2001.mp4", "false", "2001");
        ShadowWifiManager wifi = shadowOf((WifiManager) c.get().getSystemService(Context.WIFI_SERVICE));
        MediaPlayer.OnPreparedListener prepared = shadowOf(video(c.get())).getOnPreparedListener();
        // Prepared twice, yet only one lock is active, so a second prepare does not take a second
        // lock.
        prepared.onPrepared(new MediaPlayer());
        prepared.onPrepared(new MediaPlayer());
        assertEquals(1, wifi.getActiveLockCount());
        // Full teardown releases the lock.
        c.pause().stop().destroy();
        assertEquals(0, wifi.getActiveLockCount());
    }

    @Test
    public void rtspLiveRelaunchesOnStrLinkAndTheRelaunchPlays() {
        // With strRtsp "true" on a live stream, preparing makes the player start itself again with
        // strLink as both links and strRtsp "false", then finish.
        ContentVideoViewPlayer p = player("0", "l", liveLink(), "true", "505").get();
        shadowOf(video(p)).getOnPreparedListener().onPrepared(new MediaPlayer());
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(ContentVideoViewPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(liveLink(), liveLink(), "false", "l"), Arrays.asList(next.getStringExtra("strLink"),
                next.getStringExtra("strLink2"), next.getStringExtra("strRtsp"), next.getStringExtra("strNo")));
        assertTrue(p.isFinishing());
        // The relaunched player plays and starts nothing further, so the relaunch does not repeat.
        ContentVideoViewPlayer q = Robolectric.buildActivity(ContentVideoViewPlayer.class, next).setup().get();
        shadowOf(video(q)).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowOf(video(q)).getCurrentVideoState());
        assertNull(shadowOf(q).getNextStartedActivity());
        assertFalse(q.isFinishing());
    }

    @Test
    public void playerErrorSavesAndToastsForVodButClosesLiveSilently() {
        ContentVideoViewPlayer vod = player("0", "v", SERVER + "/stream/m2001.mp4", "false", "2001").get();
        video(vod).seekTo(777);
        // onError returns true. For a VOD it saves the position (777) and toasts before finishing.
        assertTrue(shadowOf(video(vod)).getOnErrorListener().onError(new MediaPlayer(), 1, 0));
        assertEquals("영상을 재생할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("777", pref().getString("media_2001", null));
        assertTrue(vod.isFinishing());
        ContentVideoViewPlayer live = player("0", "l", liveLink(), "false", "505").get();
        video(live).seekTo(555);
        // A live error only finishes: the toast count stays at the single VOD toast, and no
        // media_505 position is saved.
        assertTrue(shadowOf(video(live)).getOnErrorListener().onError(new MediaPlayer(), 1, 0));
        assertTrue(live.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(pref().getString("media_505", null));
    }

    // J21 XML replies

    private static List<String> titles(List<DataCenter> rows) {
        // Collects each row's title in list order for compact assertions.
        List<String> t = new ArrayList<>();
        for (DataCenter d : rows) t.add(d.getTitle());
        return t;
    }

    @Test
    public void parsingReadsServerRepliesAsEucKr() throws Exception {
        // Side-mode rows read from the stub's Korean reply; the test name states EUC-KR, and the
        // expected titles depend on reading it in that charset.
        List<DataCenter> side = new ParsingMedia().parsingData(SERVER + "/side.php", "side");
        assertEquals(Arrays.asList("뷰어 앱", "화상 채팅", "설교", "찬양"), titles(side));
        assertEquals(Arrays.asList("100001", "com.example.viewer"), Arrays.asList(side.get(0).getNo(), side.get(0).getLink()));
        // execute(...).get() blocks until the background parse returns its row list; version mode
        // puts its fields into the getters compared below.
        DataCenter v = new ParsingXML().execute(SERVER + "/version.php", "version").get().get(0);
        assertEquals(Arrays.asList("1.0", "face", "오늘도 은혜로운 하루 되세요. 주일 예배는 오전 11시입니다.", "0", "0", "1"),
                Arrays.asList(v.getNo(), v.getDate(), v.getLink(), v.getLink2(), v.getType(), v.getReply()));
    }

    @Test
    public void parsingXmlTextMapsEachLocalTagByMode() {
        // Login mode maps attributes to getters: return to no, member_no to title, member_name to
        // date, member_level to image, location to link.
        DataCenter login = new ParsingMedia().parsingData(XML
                + "<local return=\"1\" member_no=\"1001\" member_name=\"홍길동\" member_level=\"2\" location=\"1\"/></data>", "login").get(0);
        assertEquals(Arrays.asList("1", "1001", "홍길동", "2", "1"),
                Arrays.asList(login.getNo(), login.getTitle(), login.getDate(), login.getImage(), login.getLink()));
        List<DataCenter> cate = new ParsingMedia().parsingData(XML
                + "<local no=\"101\" title=\"설교\" pw=\"\"/><note/><local no=\"10013\" title=\"수련회\" pw=\"1234\"/></data>", "cate");
        assertEquals(Arrays.asList("설교", "수련회"), titles(cate));
        assertEquals(Arrays.asList("10013", "1234"), Arrays.asList(cate.get(1).getNo(), cate.get(1).getPw()));
    }

    @Test
    public void parsingFailuresGiveAnEmptyList() {
        // A missing page, a closed port, truncated XML and empty input each give an empty list
        // instead of throwing.
        String[] bad = {SERVER + "/none.php", "http://localhost:1/side.php", XML + "<local no=\"1\"", ""};
        for (String input : bad) {
            assertTrue(input, new ParsingMedia().parsingData(input, "side").isEmpty());
        }
    }
}
