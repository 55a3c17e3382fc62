package com.baidu.android.feedback;

import com.baidu.android.feedback.message.FBMessage;

import java.util.List;

/**
 * <p>接收请求结果回调</p>
 * */
public interface FeedbackListener {
	/**
     * 发送一条反馈消息的回调函数，调用后，通过 errorCode 进行错误判定
     *
     * @param errorCode 错误码（int型），=ErrorCode.ERROR_SUCCESS成功，其他失败
     * @param message 发送的反馈消息
     */
	public void onSendResult(int errorCode,FBMessage message);  
	
/**
 * 获取消息列表的回调函数，调用后，通过 errorCode 进行错误判定
         * 　@param errorCode
  *              错误码（int型），=ErrorCode.ERROR_SUCCESS成功，其他失败
  *          @param message
         *              获取到的消息列表
  *          @param hasMore
         *              是否还有更多的消息
 */
	public void onFetchResult(int errorCode,List message,boolean hasMore);
}
