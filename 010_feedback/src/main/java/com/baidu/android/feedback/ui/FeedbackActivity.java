/*
 * Chat screen where the user sends feedback and reads the conversation. onCreate sets the layout,
 * finds the views, starts the history fetch and checks the network, in that order. Replies from
 * FeedbackManager reach ActivityFeedbackListener, which posts them to MessageHandler.
 * MessageHandler appends to the messages list shared with MessageAdapter and refreshes the
 * ListView. Layouts, ids and strings are looked up by name at run time through getResId.
 */
package com.baidu.android.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.android.feedback.FeedbackListener;
import com.baidu.android.feedback.FeedbackManager;
import com.baidu.android.feedback.message.FBMessage;
import com.baidu.android.feedback.util.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for sending feedback and showing the conversation
 * 
 */
public class FeedbackActivity extends Activity implements OnClickListener {
	/**
	 * Backing list of the adapter; only MessageHandler appends to it, and it calls
	 * notifyDataSetChanged after each append.
	 */
	List messages = new ArrayList();
	protected ListView listView;
	MessageAdapter adapter;

	EditText inputField;

	/**
	 * Created with the activity, so it posts to the looper of the thread that builds the activity.
	 */
	Handler handler = new MessageHandler(this);
	
	private FeedbackManager feedbackManager;

	private FeedbackListener listener = new ActivityFeedbackListener(this);
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResId("baidu_fb_main_layout", "layout"));
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initViews must come first, because initData attaches the adapter to listView.
		initViews();
		initData();
		checkNetwork();
	}

	

	public void initViews() {
		listView = (ListView) findViewById(getResId("bd_fb_listview", "id"));
		// Always-scroll mode keeps the newest row in view as rows are appended.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		sendButton = (Button) findViewById(getResId("bd_fb_btn_send", "id"));
		sendButton.setOnClickListener(this);
		
		backButton =(ImageView)findViewById(getResId("bd_fb_btn_back", "id"));
		backButton.setClickable(true);
		backButton.setOnClickListener(this);
		

		inputField = (EditText) findViewById(getResId("bd_fb_et_sendmessage", "id"));
	}
	private Button sendButton;
	private ImageView backButton;

	public void initData() {
		this.feedbackManager = FeedbackManager.getInstance(getApplicationContext());
		
		if (this.feedbackManager != null) {
			// 获取历史消息
			this.feedbackManager.fetchFeedback(0, 50, true, listener);
		}
		
		adapter = new MessageAdapter(FeedbackActivity.this, messages);
		listView.setAdapter(adapter);
		listView.setSelection(listView.getCount() - 1);

		// 如果没有会话则发送欢迎语
		if (listView.getCount() == 0 && !this.feedbackManager.hasConversation()) {
			sendWelcomeMessage();
		}
	}

	/**
	 * Show a welcome message from the developer in the list
	 * 
	 */
	private void sendWelcomeMessage() {
		Message message = handler.obtainMessage(MessageHandler.MESSAGE_TYPE_MESSAGE);
		FBMessage msg = new FBMessage();
		msg.setFrom(FBMessage.FBMESSAGE_FROM_DEVELOPER);

		String username = UserInfo.getUserName(getApplicationContext());
		String defaultUser = getString(getResId("bd_fb_hint_text_default_name", "string"));
		// The welcome string resource is formatted with the stored user name, or with the default
		// name string when no user name is stored.
		String msgBody = getString(getResId("bd_fb_hint_text", "string"),
				new Object[] { TextUtils.isEmpty(username) ? defaultUser : username});

		msg.setMsgBody(msgBody);
		msg.setRead(true);
		msg.setTime(System.currentTimeMillis());
		// Sent through the handler like a sent message, so it is appended the same way and also
		// clears the input field.
		message.obj = msg;
		message.sendToTarget();
	}

	private void checkNetwork() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return;
		}

		NetworkInfo info = conn.getActiveNetworkInfo();
		// No active network, or one that is not available, counts as offline; a missing
		// ConnectivityManager skips the check.
		boolean isNetworkOK = (info != null) && info.isAvailable();
		if (!isNetworkOK) {
			Toast.makeText(getApplicationContext(),
					getResId("bd_fb_net_fail_toast", "string"), Toast.LENGTH_SHORT).show();
		}
	}

	/******************************** event handle *******************************************/

	public void onClick(View view) {
		// View ids are matched against identifiers looked up by name, not against compiled
		// constants.
		if (view.getId() == getResId("bd_fb_btn_send", "id")) {
			sendInputText();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard after each send tap, even when the input was empty and nothing
			// was sent.
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else if(view.getId() == getResId("bd_fb_btn_back", "id")) {
			finish();
		}
	}

	/**
	 * Empty text sends nothing; the field is cleared only when a successfully sent message reaches
	 * MessageHandler.
	 */
	private void sendInputText() {
		String msgBody = inputField.getText().toString();
		if (!TextUtils.isEmpty(msgBody)) {
			feedbackManager.sendFeedback(msgBody, listener);
		}
	}

	/**
	 * get resource id by name and type
	 * 
	 * @param name
	 * @param defType
	 * @return
	 */
	final int getResId(String name, String defType) {
		// Resolves name and type in this app's package; getIdentifier returns 0 when no such
		// resource exists.
		Resources resources = getResources();
		return resources
				.getIdentifier(name, defType, getPackageName());
	}
}
