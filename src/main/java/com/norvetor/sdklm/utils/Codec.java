/*
 * Turns a text into Base64 of its UTF-8 bytes with NO_WRAP, so no line breaks land in the result;
 * for example "ab" becomes "YWI=".
 */
package com.norvetor.sdklm.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encoding of the p= query parameter: Base64 of the UTF-8 text, on one line. The result may hold
 * '+', '/' and '=', so callers still URL-encode it.
 */
public final class Codec {

	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
	}
}
