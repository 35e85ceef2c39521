package kr.co.dralevia.app;

import java.util.ArrayList;

/**
 * 목록 화면들이 백그라운드 스레드에서 쓰는 XML 파서. ParsingXML과 같은 결과를 호출한 스레드에서 바로 돌려준다.
 */
public class ParsingMedia {

    /**
     * url은 XML 문자열이나 주소, mode는 ParsingXML의 모드 ("side", "cate", "media" ...).
     * 호출부가 이미 AsyncTask 안이므로 execute().get()으로 다시 기다리면 직렬 실행기에서 서로 막힌다.
     * 그래서 doInBackground를 이 스레드에서 직접 부른다. 실패하면 빈 목록.
     */
    public ArrayList<DataCenter> parsingData(String url, String mode) {
        return new ParsingXML().doInBackground(url, mode);
    }
}
