/*
 * Screen for writing a comment on the media item whose media_no arrives in the launching intent.
 * Pressing insert requires the agreement checkbox, and then insert() checks the text and posts it
 * with the member number on a worker thread. The server reply is parsed with ParsingXML in reply
 * mode on the UI thread, and the return code decides the toast and whether the screen closes.
 * Cancel, the left header text and Back all close the screen. The agreement text opens the policy
 * page in WebViewer.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 댓글 등록 Activity
 */
public class ReplyActivity extends AppCompatActivity implements View.OnClickListener {

	Intent intent;
	private TextView textCenter;
	private TextView textLeft;
	private EditText editContent;
	private Button button1;
	private Button button2;
	private CheckBox chk_agree;
	private String media_no;
	
	private TextView chk_view;

	private GlobalApplication globalApplication;
	/**
	 * Sends the form. Its sendMediaItem result is kept in post, and ParsingXML then treats it as
	 * XML if it starts with <?xml and as a URL otherwise.
	 */
	private ParsingPostManager pPost;
	private String post;
	/**
	 * Holds the running parse so its list can be read with get().
	 */
	AsyncTask<String, Void, ArrayList<DataCenter>> arrayReply;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);

		
		// Default Header 를 사용하지 않고 새로운 Layout 을 구성하여 보여준다.
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		// The custom header supplies text_center and text_left_menu, which are looked up below.
		getSupportActionBar().setCustomView(R.layout.actionbar_sub);
		
		editContent = (EditText) findViewById(R.id.mycontent);
		button1 = (Button) findViewById(R.id.mycancel);
		button2 = (Button) findViewById(R.id.myinsert);
		textCenter = (TextView) findViewById(R.id.text_center);
		textLeft = (TextView) findViewById(R.id.text_left_menu);
		chk_agree = (CheckBox) findViewById(R.id.agree);
		chk_view = (TextView) findViewById(R.id.agree_view);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		textLeft.setOnClickListener(this);
		chk_view.setOnClickListener(this);

		textCenter.setText("댓글");

		globalApplication = (GlobalApplication) getApplication();
		pPost = new ParsingPostManager();

		intent = getIntent();
		// Identifies the media item the comment belongs to, and is sent unchanged as media_no.
		media_no = intent.getStringExtra("media_no");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes this screen. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning true for Back marks the key as handled, so the default Back handling does not
		// also run.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void insert() {
		// Blank or whitespace-only text is rejected with a dialog, and nothing is sent.
		if (editContent.getText().toString().trim().equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("내용을 입력하세요");
			builder.setCancelable(false);
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
		else if (editContent.getText().toString().length() > 1000) {
			// The limit counts the untrimmed text. For example, 999 characters plus two trailing
			// spaces (1001) are rejected, even though the trimmed text that would be sent has 999.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("1,000글자 이하로 입력하세요");
			builder.setCancelable(false);
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
		else {
			// The network send runs off the UI thread. The reply is handled back on the UI thread
			// through runOnUiThread, after post has been assigned.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 내용의 '&'를 '+'로 치환하여 전송
					String content = editContent.getText().toString().trim().replaceAll("&", "+");
					// The member number comes from GlobalApplication, and the empty strings fill
					// the remaining parameters of sendMediaItem.
					post = pPost.sendMediaItem(getString(R.string.server_address) + "/reply_insert.php", "member", globalApplication.getMemberNo(), "media_no", media_no, "content", content, "", "", "", "", "", "", "", "", "", "", "", "", "", "");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							try {
								// get() below blocks the UI thread until the reply-mode parse
								// finishes. That mode puts the return attribute into getNo().
								arrayReply = new ParsingXML().execute(post, "reply");
								// An empty result makes get(0) throw, and the catch below shows
								// System Error(-1). Return codes: 1 means saved and closes the
								// screen, 2 means not saved, and 0 or anything else is an error.
								String s = arrayReply.get().get(0).getNo();

								if (s.equals("0")) {
									Toast.makeText(getApplicationContext(), "System Error", Toast.LENGTH_LONG).show();
								}
								else if (s.equals("1")) {
									Toast.makeText(getApplicationContext(), "등록되었습니다.", Toast.LENGTH_LONG).show();
									// The screen closes only on code 1, so after a failure the
									// typed text stays available to retry.
									finish();
								}
								else if (s.equals("2")) {
									Toast.makeText(getApplicationContext(), "등록되지 않았습니다.", Toast.LENGTH_LONG).show();
								}
								else {
									Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
								}

							}
							catch (Exception e) {
								// Any failure lands here, including an empty list or a null return
								// attribute that makes equals throw. It shows the same -1 message
								// as an unknown code.
								Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
							}
						}
					});

				}
			}).start();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mycancel:
				finish();
				break;
			case R.id.myinsert:
				// A reply is attempted only when the policy checkbox is ticked. Otherwise, a
				// dialog asks for consent and insert() is not called.
				if (!chk_agree.isChecked()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("사용자 제작콘텐츠 정책에 동의를 하셔야 합니다.");
					builder.setCancelable(false);
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
				else {
					insert();
				}

				break;
			case R.id.text_left_menu:
				finish();
				break;
			case R.id.agree_view:
				Intent intent = new Intent(ReplyActivity.this, WebViewer.class);
				// The page is passed as the relative path /agreement.php under strUrl, with its
				// title under strTitle.
				intent.putExtra("strUrl", "/agreement.php");
				intent.putExtra("strTitle", "사용자 제작콘텐츠 정책에 동의");
				this.startActivity(intent);
				// Replaces the default activity transition with a fade in both directions.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

		}
	}
}
