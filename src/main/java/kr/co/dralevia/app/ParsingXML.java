/*
 * Parses an XML response into a list of DataCenter records on a background thread. doInBackground
 * takes either the XML itself or a URL as its first argument, and a mode word as its second. Each
 * start tag named local adds one record, built from the thirteen fields below, which are filled
 * from that tag's attributes according to the mode. ReplyActivity runs a new instance with execute
 * and reads the list through get, since onPostExecute here does nothing.
 */
package kr.co.dralevia.app;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 서버 응답 XML의 local 태그들을 DataCenter 목록으로 파싱하는 클래스
 */

class ParsingXML extends AsyncTask<String, Void, ArrayList<DataCenter>> {

	/**
	 * Collects every parsed record and is returned as is. An AsyncTask instance can be executed
	 * only once, so each parse needs a new ParsingXML.
	 */
	private ArrayList<DataCenter> arrayList = new ArrayList<>();
	private DataCenter dataCenter;
	/**
	 * These thirteen values go to each DataCenter in this order. They persist across local tags,
	 * so a field that a mode does not read keeps the previous tag's value, or its initial value
	 * before the first tag. getAttributeValue gives null for a missing attribute, so any of them
	 * can become null.
	 */
	private String no = "";
	private String title = "";
	private String date = "";
	private String image = "";
	private String link = "";
	private String link2 = "";
	private String type = "";
	private String nnew = "";
	private String pw = "";
	private String member = "";
	private String member_no = "";
	private String open = "";
	private String reply = "";



	@Override
	protected ArrayList<DataCenter> doInBackground(String... strings) { // String...strings : 가변값
		// Set only for URL input, so the finally block closes a stream only in that case.
		InputStream stream = null;
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			if (strings[0].startsWith("<?xml")) { // XML 문자열이면 그대로, 아니면 URL로 보고 읽는다
				parser.setInput(new StringReader(strings[0])); // parser.setInput() 데이터에 대한 입력 스트림을 초기화
			} else {
				stream = new URL(strings[0]).openStream();
				// Bytes read from the URL are decoded as euc-kr. XML passed as a string is already
				// characters and needs no charset.
				parser.setInput(stream, "euc-kr");
			}

			boolean first = false; // 첫번째

			// Each pass acts on the current event and then advances with next(). The first pass
			// sees START_DOCUMENT, and the loop stops once next() reaches END_DOCUMENT.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

				switch (parser.getEventType()) {

					case XmlPullParser.START_TAG:

						if (parser.getName().equals("local")) {

							// strings[1] picks which attributes are read and which field each
							// lands in. For example, in login mode the return attribute goes to no
							// and member_no goes to title.
							if (strings[1].equals("version")) {

								no = parser.getAttributeValue(null, "android");
								title = parser.getAttributeValue(null, "android_app");
								date = parser.getAttributeValue(null, "function");
								image = parser.getAttributeValue(null, "data");
								link = parser.getAttributeValue(null, "flow");
								link2 = parser.getAttributeValue(null, "enable");
								type = parser.getAttributeValue(null, "ok");
								nnew = parser.getAttributeValue(null, "message");
								pw = parser.getAttributeValue(null, "update");
								reply = parser.getAttributeValue(null, "fake");
							}
							else if (strings[1].equals("map")) {

								no = parser.getAttributeValue(null, "no");
								title = parser.getAttributeValue(null, "mapx");
								date = parser.getAttributeValue(null, "mapy");
							}
							else if (strings[1].equals("login")) {

								no = parser.getAttributeValue(null, "return");
								title = parser.getAttributeValue(null, "member_no");
								date = parser.getAttributeValue(null, "member_name");
								image = parser.getAttributeValue(null, "member_level");
								link = parser.getAttributeValue(null, "location");
							}
							else if (strings[1].equals("setting")) {

								// The setting, reply and board modes read only the return
								// attribute, which callers read back through getNo().
								no = parser.getAttributeValue(null, "return");
							}
							else if (strings[1].equals("reply")) {

								no = parser.getAttributeValue(null, "return");
							}
							else if (strings[1].equals("board")) {

								no = parser.getAttributeValue(null, "return");
							}
							else if (strings[1].equals("cate")) {

								no = parser.getAttributeValue(null, "no");
								title = parser.getAttributeValue(null, "title");
								pw = parser.getAttributeValue(null, "pw");
							}
							else if (strings[1].equals("live")) {

								no = parser.getAttributeValue(null, "live1");
								title = parser.getAttributeValue(null, "live2");
								date = parser.getAttributeValue(null, "live3");
								image = parser.getAttributeValue(null, "live4");
								link = parser.getAttributeValue(null, "live5");
							}
							else if (strings[1].equals("media")) {
								no = parser.getAttributeValue(null, "no");
								title = parser.getAttributeValue(null, "title");
								date = parser.getAttributeValue(null, "date");
								image = parser.getAttributeValue(null, "image");
								link = parser.getAttributeValue(null, "link");
								link2 = parser.getAttributeValue(null, "link2");
								type = parser.getAttributeValue(null, "type");
								nnew = parser.getAttributeValue(null, "new");
								member = parser.getAttributeValue(null, "member");
                                member_no = parser.getAttributeValue(null, "member_no");
                                open = parser.getAttributeValue(null, "open");
                                reply = parser.getAttributeValue(null, "reply");
							}
							else if (strings[1].equals("side")) {

								no = parser.getAttributeValue(null, "no");
								title = parser.getAttributeValue(null, "title");
								link = parser.getAttributeValue(null, "link");
							}

							// Runs for every local tag whatever the mode, so an unlisted mode
							// still adds a record built from the current field values.
							dataCenter = new DataCenter(no, title, date, image, link, link2, type, nnew, pw, member, member_no, open, reply);
							arrayList.add(dataCenter);
							first = true;

						}
						break;

					case XmlPullParser.TEXT:
						if (first) {
							first = false;
						}

						break;

					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.END_DOCUMENT:
						break;

					case XmlPullParser.END_TAG:
						break;

				}

				parser.next();
			}

		}
		catch (XmlPullParserException e) {
			// Parse and network failures are only printed. The list is still returned, holding
			// whatever records were read before the error, possibly none.
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The URL's stream is closed on success and on error.
			try {
				if (stream != null) stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Returns the same list that accumulated during the loop, which the caller receives
		// through get().
		return arrayList;

	}

	// onPostExecute(): 백그라운드작업이 종료된 후 호출
	@Override
	protected void onPostExecute(ArrayList<DataCenter> result) {

	}

}
