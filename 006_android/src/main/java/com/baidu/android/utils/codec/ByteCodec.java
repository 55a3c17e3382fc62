package com.baidu.android.utils.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Turns bytes into storable text and back (Base64).
 */
public final class ByteCodec {

	private ByteCodec() {
	}

	public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
		return new String(Base64.encode(data, Base64.NO_WRAP), charset);
	}

	public static byte[] decode(byte[] text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
