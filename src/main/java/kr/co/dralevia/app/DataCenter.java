package kr.co.dralevia.app;

/**
 * 서버 응답 XML의 local 태그 하나를 담는 데이터 클래스. ParsingXML이 모드별로 속성을 이 필드들에
 * 나누어 담으므로, 같은 getter라도 모드에 따라 뜻이 다르다 (예: "login" 모드의 getNo는 결과 코드).
 */
public class DataCenter {

    private String no;
    private String title;
    private String date;
    private String image;
    private String link;
    private String link2;
    private String type;
    private String nnew;
    private String pw;
    private String reply;

    /**
     * 인자 순서는 ParsingXML의 호출 순서와 같다. member, member_no, open은 읽는 곳이 없어 보관하지 않는다.
     */
    public DataCenter(String no, String title, String date, String image, String link, String link2, String type,
                      String nnew, String pw, String member, String member_no, String open, String reply) {
        this.no = no;
        this.title = title;
        this.date = date;
        this.image = image;
        this.link = link;
        this.link2 = link2;
        this.type = type;
        this.nnew = nnew;
        this.pw = pw;
        this.reply = reply;
    }

    public String getNo() {
        return no;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getLink2() {
        return link2;
    }

    public String getType() {
        return type;
    }

    // XML의 "new" 속성 (new는 예약어라 nnew)
    public String getNnew() {
        return nnew;
    }

    public String getPw() {
        return pw;
    }

    public String getReply() {
        return reply;
    }
}
