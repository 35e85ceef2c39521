package kr.co.dralevia.app;

/**
 * Media list opened by CateListView rows above 10011 and by menus 7 and 8. It is the same screen as
 * MediaListView.
 */
public class MediaListView2 extends MediaListView {
}
