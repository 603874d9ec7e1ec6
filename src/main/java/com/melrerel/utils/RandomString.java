/*
 * Builds 16-character strings from one shared SecureRandom. Each character is drawn uniformly from
 * 62 letters and digits.
 */
package com.melrerel.utils;

import java.security.SecureRandom;

/**
 * The random part of each request's auth signature.
 */
public class RandomString {

	private static final String SYMBOLS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int LENGTH = 16;
	private static final SecureRandom random = new SecureRandom();

	public static String getString() {
		StringBuilder sb = new StringBuilder(LENGTH);
		for (int i = 0; i < LENGTH; i++) {
			// nextInt(62) yields an index from 0 to 61.
			sb.append(SYMBOLS.charAt(random.nextInt(SYMBOLS.length())));
		}
		return sb.toString();
	}
}
