/*
 * Adapts the shared message list to chat rows. Messages with the user sender code use the
 * right-hand layout; every other code uses the left-hand layout. Each row's time stamp is hidden
 * when the message falls within five minutes of the previous one. Views and ids are found by
 * resource name, and a ViewHolder attached as the view tag saves repeated findViewById calls on
 * recycled rows.
 */
package com.baidu.android.feedback.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.android.feedback.message.FBMessage;
import com.baidu.android.feedback.util.DeviceUtils;

import java.util.List;

/**
 * message adapter
 * 
 */
public class MessageAdapter extends BaseAdapter {
	private static final String TAG = MessageAdapter.class.getSimpleName();
	
	/**
	 * Same list instance the activity passes in; the adapter reads it but never changes it.
	 */
	private List<FBMessage> messages;
	private Context context;
	private LayoutInflater inflater;

	public MessageAdapter(Context ctx, List<FBMessage> list) {
		context = ctx;
		messages = list;
		inflater =  LayoutInflater.from(context);
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * get different view type (from left or from right)
	 */
	public int getItemViewType(int position) {
		FBMessage msg = messages.get(position);
		if (msg.from() == FBMessage.FBMESSAGE_FROM_USER) {
			// ListView recycles rows only within one type, so a right-hand row is never reused for
			// a left-hand message; the two values must stay within getViewTypeCount.
			return 1;
		}
		return 0;
	}

	/**
	 * get view type count
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FBMessage msg = messages.get(position);
		int type = msg.from();
		// A new row is inflated for its sender type and gets a holder; a recycled row already
		// matches the type and keeps its holder.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			context.getPackageName();
			
			if (type == FBMessage.FBMESSAGE_FROM_USER) {// from user, show right message
				convertView = inflater.inflate(
						getResId("baidu_fb_chatting_item_msg_text_right", "layout"), null);
			} else {// from developer, show left message
				convertView = inflater.inflate(
						getResId("baidu_fb_chatting_item_msg_text_left", "layout"), null);
			}
			
			viewHolder = new ViewHolder();
			
			// ui controls
			viewHolder.timeView = (TextView)convertView.findViewById(getResId("fb_sendtime", "id"));
			viewHolder.contentView = (TextView) convertView.findViewById(getResId("fb_chatcontent", "id")); 
			viewHolder.from = type;
			
			convertView.setTag(viewHolder);
		}
		else{ //has cache
			viewHolder = (ViewHolder) convertView.getTag();  
		}  
		
		viewHolder.contentView.setText(msg.getMsgBody());
		// The first row always shows its time.
		if (position > 0){
			FBMessage lastMsg = messages.get(position - 1);
			// 5*60*1000 is 300000 ms. A message at 10:03:00 after one at 10:00:00 differs by
			// 180000 ms, so its time is hidden. Negative gaps are hidden too.
			if((msg.getTime() - lastMsg.getTime()) < 5*60*1000){//consecutive messages in five minutes. not to display time
				viewHolder.timeView.setVisibility(View.GONE);
				return convertView;
			}
		} 
		
		// Recycled rows may have had the time hidden, so it is made visible again here.
		viewHolder.timeView.setText(DeviceUtils.formatDateTime(msg.getTime()) + "");
		viewHolder.timeView.setVisibility(View.VISIBLE);
		
		return convertView;
	}	
	
	/**
	 * get resource id by name and type
	 * 
	 * @param name
	 * @param defType
	 * @return
	 */
	private int getResId(String name, String defType) {
		Resources resources = context.getResources();
		return resources
				.getIdentifier(name, defType, context.getPackageName());
	}
}
