package com.do1.thzhd.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of request and reply bodies that the app and its server share: Base64 of the
 * UTF-8 text.
 */
public class Entryption {

	public static String encode(String text) throws Exception {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String text) throws Exception {
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
