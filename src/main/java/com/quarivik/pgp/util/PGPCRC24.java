package com.quarivik.pgp.util;

import com.quarivik.pgp.PGPException;

/**
 * This class is used for getting and checking CRC24 check sum.<br>
 * This is a stateless class, so all methods are static.
 * For detailed info, see RFC2440.
 *
 */
public class PGPCRC24 {
	//the lookup table, initialized only once.
	private static final int[] crctable=new int[256];
	
	//the init vector.
	private static final int ACCUM_INIT = 0xB704CE;
	//the polynomial
	private static final long CRC24_POLY = 0x864CFBL;
	
	//set up the table
	static{
		for (int i = 0; i < 256; i++)
		{
			// The byte enters the top 8 bits of the 24-bit register, then is shifted out bit by
			// bit, folding in the polynomial whenever bit 24 is set.
			long crc = (((long)i) << 16);
			for (int j = 0; j < 8; j++){
				crc <<= 1;
				if ((crc & 0x1000000) != 0){
					crc ^= CRC24_POLY;
				}
			}/*-End of each bit-*/
			// Bits above 24 may stay in entries and in accum; shifts only move them upward, so
			// they never reach bits 0..23 and are masked off at the end.
			crctable[i] = (int)crc;
		}/*-End of generating the table and completing the crctable-*/
	}/*-End of generating crctable-*/	

	/**
	 * get the CRC.
	 * 
	 * @param in
	 *            , the data to be calced the crc.
	 * @return byte[3], the CRC data in 3 bytes. always big-endian order
	 */
	public static byte[] getCRC(byte[] in) {
		int val = getCRCCheckSum(in);

		byte[] result = new byte[3];
		// Big-endian: 0x123456 becomes {0x12, 0x34, 0x56}.
		result[0] = (byte) (val >> 16);
		result[1] = (byte) (val >> 8);
		result[2] = (byte) (val);

		return result;
	}

	private static int getCRCCheckSum(byte[] in) {
		int accum = ACCUM_INIT;
		int posit=0;
		int len = in.length;
		while (len-- > 0){
			// The & 0xff drops the sign extension of a negative byte. Empty input returns the
			// initial value 0xB704CE.
			accum = (accum << 8)^
					crctable[((accum >>> 16)^in[posit++]) & 0xff];
		}/*--- End of calc ---*/
		return accum & 0xffffff;
	}/*-End of getCRCCheckSum-*/
	
	/**
	 * Validate crc.
	 * @param data
	 * @param crc
	 * @throws Exception for fails.
	 */
	public static void validateCRC(byte[] data, byte[] crc)
	throws Exception{
		if(crc.length!=3){
			throw new PGPException("CRC24 checksum length must 3.");
		}
		
		byte[] checksum = getCRC(data);
		for(int i=0; i<3; i++){
			if(checksum[i]!=crc[i]){
				throw new PGPException("Invalid checksum value.");
			}
		}/*-End of checking item by item-*/
	}/*-End of validateCRC-*/
}
