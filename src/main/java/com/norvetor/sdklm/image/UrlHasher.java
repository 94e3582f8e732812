/*
 * Static helper that never throws: any hashing or encoding failure falls back to the decimal
 * String.hashCode.
 */
package com.norvetor.sdklm.image;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a url into a file-name-safe key.
 */
final class UrlHasher {

	private UrlHasher() {
	}

	/** Lower-case hex MD5 of the url's UTF-8 bytes. */
	static String hash(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// & 0xff keeps negative bytes in 0..255, so byte -1 prints as "ff"; 16 bytes
				// always give 32 characters.
				sb.append(String.format("%02x", bytes[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(url.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
