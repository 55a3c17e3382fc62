/*
 * getResult ignores both of its arguments and returns null on every call.
 */
package com.baidu.android.account.api;

import com.baidu.android.account.model.BaseResponse;

import java.lang.reflect.Type;

public final class ApiResult {
	private ApiResult() {
	}

	public static BaseResponse getResult(String json, Type cls) {
		BaseResponse response = null;
		return response;
	}
}
