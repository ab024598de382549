package com.quarivik.pgp.util;

import java.util.Base64;

/**
 * Radix-64 (base64) encoding of armor data, in lines of 64 characters.
 */
public class PGPRadix64 {

	private static final byte[] CRLF = { '\r', '\n' };

	/**
	 * Decode Radix-64 data; line breaks are skipped.
	 */
	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}

	/**
	 * Encode data in lines of 64 characters, each ending in CRLF, the last one too.
	 */
	public static byte[] encodeAsByteArray(byte[] data) {
		return PGPUtil.merge(Base64.getMimeEncoder(64, CRLF).encode(data), CRLF);
	}
}
