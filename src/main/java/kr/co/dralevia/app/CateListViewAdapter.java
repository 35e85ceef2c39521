package kr.co.dralevia.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 카테고리 목록 어댑터. 각 행에 제목을 보여준다.
 */
public class CateListViewAdapter extends ArrayAdapter<DataCenter> {

    private LayoutInflater inflater;
    private int layout;

    /** layout: 행 레이아웃 (text_title TextView 포함), arrayList: 파싱된 행들 */
    public CateListViewAdapter(Context context, int layout, ArrayList<DataCenter> arrayList) {
        super(context, layout, arrayList);
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 재사용할 뷰가 없으면 새로 만든다
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        TextView textTitle = (TextView) convertView.findViewById(R.id.text_title);
        textTitle.setText(getItem(position).getTitle());
        return convertView;
    }
}
