package com.baidu.android.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BDFeedbackReceiver 用来接收反馈系统消息。 使用者必须继承 BDFeedbackReceiver 并实现相关的回调函数进行实现。
 * 该类必须在 AndroidManifest.xml 中进行注册，同时设置 action 为
 * com.baidu.android.pushservice.action.FB_MESSAGE
 *
 * 使用方法：<br>
 * public class MyReceiver extends BDFeedbackReceiver { <br>
 *
 *      @Override <br>
 *      public void onFBMessage(Context context, String feedbackMsg) { <br>
 *            // 这里开发者处理接受到的信息。 <br>
 *      } <br>
 *
 * } <br>
 */
public abstract class BDFeedbackReceiver extends BroadcastReceiver {
	
	public BDFeedbackReceiver() {
	    super();
	}

	/**
	 * Final so subclasses only see filtered broadcasts. Any other action, or a missing
	 * "message_string" extra, is dropped silently and onFBMessage is not called.
	 */
	@Override   
    public final void onReceive(Context context, Intent intent) {  
        String action = intent.getAction();
        if (! "com.baidu.android.pushservice.action.FB_MESSAGE".equals(action)) {
        	return;
        }
         
        if (! intent.hasExtra("message_string")) {
            return ;
        }

        String message = intent.getStringExtra("message_string");

        // The message is passed through as read from the extra, with no further checks.
        onFBMessage(context, message);
        
    } 
	
	/**
	 * 处理收到的一条反馈消息，由应用开发者实现。
	 * 
	 * @param context
	 *    本地上下文
	 * @param feedbackMsg
	 *    一条表征反馈消息
	 */
	public abstract void onFBMessage(Context context, String feedbackMsg);
}
