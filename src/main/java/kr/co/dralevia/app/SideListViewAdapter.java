package kr.co.dralevia.app;

import android.content.Context;

import java.util.ArrayList;

/**
 * 사이드 메뉴(드로어) 목록 어댑터. 각 행에 제목을 보여주는 것은 카테고리 목록과 같다.
 */
public class SideListViewAdapter extends CateListViewAdapter {

    /** layout: 행 레이아웃 (text_title TextView 포함), arrayList: 파싱된 행들 */
    public SideListViewAdapter(Context context, int layout, ArrayList<DataCenter> arrayList) {
        super(context, layout, arrayList);
    }
}
