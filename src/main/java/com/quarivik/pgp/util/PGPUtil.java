/*
 * Small byte-array helpers for joining two arrays and for copying a range out of one.
 */
package com.quarivik.pgp.util;

public class PGPUtil {
	
	/**
	 * When one argument is null the other array itself is returned, not a copy; if both are null
	 * the result is null.
	 */
	public static byte[] merge(byte[] a, byte[] b) {
		if ( a == null ) {
			return b;
		} else if ( b == null ) {
			return a;
		} else {
			byte[] ret = new byte[a.length + b.length];
			System.arraycopy(a, 0, ret, 0, a.length);
			System.arraycopy(b, 0, ret, a.length, b.length);
			return ret;
		}
	}
	
	public static byte[] subset(byte[] src, int offset) {
		return subset(src, offset, src.length - offset);
	}
	
	public static byte[] subset(byte[] src, int offset, int length) {
		if ( src == null || offset < 0 || length < 0 ) {
			return null;
		}
		byte[] ret = new byte[length];
		System.arraycopy(src, offset, ret, 0, length);
		return ret;
	}
}
