/*
 * Holds app-wide session state in memory for the life of the process: login, push and LTE flags,
 * member number, name and level, a write flag, a menu pass, a fake flag and a big title.
 * Activities reach it by casting getApplication(), as the video player does to read getFake.
 */
package kr.co.dralevia.app;

import android.app.Application;

public class GlobalApplication extends Application {
    private boolean isLogin;
    private boolean isPush;
    private boolean isLte;
    private String member_no;
    private String member_name;
    private String member_level;
    private boolean isWrite;
    private String menu_pass;
    String fake;
    String big_title;
    @Override
    public void onCreate() {
        super.onCreate();
        // Flags start false and member strings start empty, but fake and big_title are left null.
        // The video player compares with "1".equals, so a null fake simply keeps the attend button
        // hidden.
        isLogin = false;
        isPush = false;
        isLte = false;
        member_no = "";
        member_name = "";
        member_level = "";
        isWrite = false;
        menu_pass = "";
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    public void setIsLogin(boolean flag) {
        isLogin = flag;
    }
    public boolean getIsLogin() {
        return isLogin;
    }
    public void setIsPush(boolean checkpush) { isPush = checkpush; }
    public boolean getIsPush() { return isPush; }
    public void setIsLte(boolean isLteflag) { isLte = isLteflag; }
    public boolean getIsLte() { return isLte; }
    public String getMemberNo() {
        return member_no;
    }
    public void setMemberNo(String memberNo) {
        member_no = memberNo;
    }
    public String getMemberName() {
        return member_name;
    }
    public void setMemberName(String memberName) {
        member_name = memberName;
    }
    public String getMemberLevel() {
        return member_level;
    }
    public void setMemberLevel(String memberLevel) {
        member_level = memberLevel;
    }
    public String getMenuPass() {
        return menu_pass;
    }
    public void setMenuPass(String menuPass) {
        menu_pass = menuPass;
    }
    public String getFake() {
        return fake;
    }
    public void setFake(String fake) {
        this.fake = fake;
    }
    public void setIsWrite(boolean flag) { isWrite = flag; }
    public boolean getIsWrite() { return isWrite; }

    /**
     * big_title has no setter in this class; like fake, it is package-private and can be assigned
     * directly by code in this package.
     */
    public String getBigTitle() {
        return big_title;
    }
}
