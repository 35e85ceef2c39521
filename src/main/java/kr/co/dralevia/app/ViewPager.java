package kr.co.dralevia.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One banner page of MainActivity's pager. It shows the page's image, and a tap plays link/link2
 * by the same rule as LiveActivity's channels, asking for nnew first when it is not empty.
 */
public class ViewPager extends Fragment {

    private String link, link2, type, image, nnew;
    private MainActivity activity;

    public ViewPager(String link, String link2, String type, String image, String nnew, MainActivity activity) {
        this.link = link;
        this.link2 = link2;
        this.type = type;
        this.image = image;
        this.nnew = nnew;
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pager, container, false);

        // 배너 이미지 불러오기
        ImageView imageView = (ImageView) view.findViewById(R.id.image_page);
        new DownloadImage(imageView).execute(image);

        // 배너 클릭 시 비밀번호 확인 후 재생
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveActivity.play(activity, link, link2, type, nnew);
            }
        });
        return view;
    }
}
