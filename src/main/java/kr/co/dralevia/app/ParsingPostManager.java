package kr.co.dralevia.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 폼 데이터를 서버에 POST로 보내고 응답 본문을 문자열로 돌려주는 클래스. 서버는 EUC-KR로 주고받는다.
 * 네트워크를 쓰므로 메인 스레드가 아닌 곳에서 호출해야 한다.
 */
public class ParsingPostManager {

    private static final String CHARSET = "EUC-KR";
    private static final int TIMEOUT = 10000; // 연결/읽기 제한시간 (ms)

    /**
     * 이름/값 열 쌍 중 이름이 비어 있지 않은 것만 application/x-www-form-urlencoded 로 보낸다.
     * 값이 null이면 ""로 보낸다. 응답 본문(보통 "<?xml"로 시작하는 XML)을 EUC-KR로 읽어 돌려주고,
     * 실패하면 ""를 돌려준다.
     */
    public String sendMediaItem(String url, String n1, String v1, String n2, String v2, String n3, String v3,
                                String n4, String v4, String n5, String v5, String n6, String v6,
                                String n7, String v7, String n8, String v8, String n9, String v9,
                                String n10, String v10) {
        String[] names = {n1, n2, n3, n4, n5, n6, n7, n8, n9, n10};
        String[] values = {v1, v2, v3, v4, v5, v6, v7, v8, v9, v10};
        HttpURLConnection connection = null;
        try {
            // 보낼 본문 만들기: name=value&name=value
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                if (names[i] == null || names[i].length() == 0) continue;
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(names[i], CHARSET));
                body.append('=');
                body.append(URLEncoder.encode(values[i] == null ? "" : values[i], CHARSET));
            }
            byte[] data = body.toString().getBytes("US-ASCII");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            connection.setFixedLengthStreamingMode(data.length);

            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            // 응답 본문 전체를 읽는다 (HTTP 오류면 예외가 나서 "")
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                byteOut.write(buffer, 0, read);
            }
            in.close();
            return new String(byteOut.toByteArray(), CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
