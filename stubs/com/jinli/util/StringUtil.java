/* Stand-in for the Gionee (Jinli) SDK's string helper: randomStr gives a fresh random string of 16 letters and digits. */
package com.jinli.util;

import java.security.SecureRandom;

public class StringUtil {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String randomStr() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			s.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return s.toString();
	}
}
