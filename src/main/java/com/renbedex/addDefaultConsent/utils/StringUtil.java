/*
 * Static helpers for null-or-empty checks, for draining a stream into bytes and for listing enum
 * constant names.
 */
package com.renbedex.addDefaultConsent.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class StringUtil {

	/**
	 * Whitespace counts as content here, so callers such as RestService trim first.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		try (InputStream in = is) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// A read of fewer bytes than the buffer writes only those bytes: 10000 bytes may
			// arrive as 4096, 4096 and 1808.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		}
	}

	/**
	 * The enum's constant names in declaration order, so that valueOf reads each one back.
	 */
	public static String[] getNames(Class<? extends Enum<?>> e) {
		return Arrays.stream(e.getEnumConstants()).map(Enum::name).toArray(String[]::new);
	}
}
