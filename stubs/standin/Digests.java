/*
 * Shared by the vendor SDK stand-ins (stubs/): hex text of bytes, and the SHA-256 of a text in hex, from which they
 * derive this device's stand-in accounts, their order ids, tokens and signs.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Digests {

	private Digests() {
	}

	public static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static String sha256(String text) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
