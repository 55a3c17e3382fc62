package com.baidu.android.feedback;

/**
 * 
 * <p>
 * Features:定义公共错误码
 */
public class ErrorCode {
	/**
     * <p>处理反馈消息的结果
     */
	
	//成功
	public static final int ERROR_SUCCESS = 0;
	
//	网络请求失败
	public static final int ERROR_NETWORK_REQUEST_FAIL = 4;
	
//	参数错误
	public static final int ERROR_PARAM_INVALID = 5;
}
