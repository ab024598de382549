package com.quarivik.pgp.util;

/**
 * Simple checksum: the sum of all bytes modulo 65536.
 *
 */
public class PGPCheckSum {
	
	/**
	 * Create a checksum on the data.
	 * 
	 * @param data
	 * @return
	 */
	public static long getCheckSum(byte[] data){
		long sum = 0L;
		// Bytes count as unsigned; e.g. {0xFF, 0x02} sums to 0x101. Empty data gives 0.
		for (int i = 0; i < data.length; i++)
			sum = sum + (data[i] & 0xFF);
		sum = sum % 65536;
		
		debug.dump("Calculate Checksum", data);
		if (debug.DEBUG) {
			System.out.println("Get checksum: " + Integer.toHexString((int)sum));
		}
		return sum;
	}
}
