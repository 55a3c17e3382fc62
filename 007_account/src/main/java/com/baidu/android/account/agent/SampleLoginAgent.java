/*
 * Turns a login's bduss into an access-token request and passes the cache manager's answer on to
 * the Handler. loginSucced registers the request under id 40994 with this agent as listener.
 * onCacheSuccess parses the JSON reply into a Bundle of token fields and posts it as message 244.
 * onCacheFailed posts message 245 with the error code and message.
 */
package com.baidu.android.account.agent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.account.api.ApiRequest;
import com.baidu.android.account.cache.RequestInfo;
import com.baidu.android.account.cache.exception.CacheException;
import com.baidu.android.account.model.AccessTokenResponse;
import com.baidu.android.pay.util.JsonUtil;

import org.json.JSONException;

public class SampleLoginAgent extends BaseAgent{

	/**
	 * Hides the inherited mContext; both fields hold the same context.
	 */
	Context mContext;
	public SampleLoginAgent(Context context, int callingPid, Handler handler) {
		super(context, callingPid, handler);
		mContext = context;
	}
	public void loginSucced(String bduss) {
		mCacheManager.register(40994, ApiRequest.getAccessTokenEntroy(bduss), this);
	}
	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo,
			Object response) {
		super.onCacheSuccess(requestId, requestInfo, response);
		// Every success, whatever its request id, first posts message 3 with arg1 1 and arg2 0.
		mHandler.sendMessage(mHandler.obtainMessage(
				3, 1,0));
		if(requestId == 40994){
			AccessTokenResponse result = null;
			try{
				// The response must be a String; a JSON parse failure leaves result null, and
				// message 244 is then sent with an empty bundle.
				result = JsonUtil.fromJson((String) response,
						AccessTokenResponse.class);
			}catch (JSONException e){
				
			}
			Bundle bundle = new Bundle();
			if(result!=null){
				bundle.putString("expires_in", result.content.expires_in);
				bundle.putString("refresh_token", result.content.refresh_token);
				bundle.putString("access_token", result.content.access_token);
				bundle.putString("session_key", result.content.session_key);
				bundle.putString("session_secret", result.content.session_secret);
				bundle.putString("uid", result.content.uid);
				bundle.putString("uname", result.content.uname);
				bundle.putString("activetoken", result.content.activetoken);
				
			}
			Message msg = mHandler.obtainMessage(
					244);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo,
			CacheException error) {
		// On a no-network error the base class has already posted its own message, so the handler
		// gets two messages.
		super.onCacheFailed(requestId, requestInfo, error);
		Bundle bundle = new Bundle();

		if (error != null) {
			bundle.putInt("error_code", error.getErrorCode());
			bundle.putString("error_message", error.getMessage());
		}

		Message msg = mHandler.obtainMessage(
				245);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

}
