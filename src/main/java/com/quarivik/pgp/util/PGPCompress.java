/*
 * Compresses and decompresses byte arrays by an integer method code: NO_COMPRESS passes the input
 * through, ZIP uses raw deflate with no header or checksum, and ZLIB uses deflate wrapped in a
 * zlib header and trailer. The public compress and decompress methods dispatch on the same codes
 * to private helpers, so data must be decompressed with the code used to compress it. Both
 * one-argument forms use ZIP, and any unknown code throws PGPException.
 */
package com.quarivik.pgp.util;

import com.quarivik.pgp.PGPException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class PGPCompress {

	public static final int NO_COMPRESS = 0;
	
	public static final int ZIP = 1;
	
	public static final int ZLIB = 2;
	
	public static byte[] compress(byte[] bytes) throws Exception {
		return compress(bytes, ZIP);
	}
	
	/**
	 * NO_COMPRESS returns the caller's own array, so changes to either side show in both.
	 */
	public static byte[] compress(byte[] bytes, int method) throws Exception {
		if ( method == NO_COMPRESS) {
			return bytes;
		} else if ( method == ZIP ) {
			return compressInZIP(bytes);
		} else if ( method == ZLIB ) {
			return compressInZLIB(bytes);
		} else {
			throw new PGPException("Compress method is invalid: "+method);
		}
	}
	
	private static byte[] compressInZIP(byte[] bytes) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The true argument selects raw deflate output, matching the nowrap Inflater in
		// decompressInZIP.
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		DeflaterOutputStream dos = new DeflaterOutputStream(out, deflater);
		dos.write(bytes);
		// finish() flushes the last compressed block into out; reading out before it gives
		// truncated data.
		dos.finish();
		byte[] result = out.toByteArray();
		dos.close();
		// A Deflater handed in is not ended by close().
		deflater.end();
		return result;
	}
	
	private static byte[] compressInZLIB(byte[] bytes) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream creates its own default Deflater, which writes the zlib header and trailer,
		// and close() releases it.
		DeflaterOutputStream dos = new DeflaterOutputStream(out);
		dos.write(bytes);
		dos.finish();
		byte[] result = out.toByteArray();
		dos.close();
		return result;
	}
	
	
	public static byte[] decompress(byte[] bytes) throws Exception {
		return decompress(bytes, ZIP);
	}
	
	public static byte[] decompress(byte[] bytes, int compressMethod) throws Exception {		
		if ( compressMethod == NO_COMPRESS) {
			return bytes;
		} else if ( compressMethod == ZIP ) {
			return decompressInZIP(bytes);
		} else if ( compressMethod == ZLIB ) {
			return decompressInZLIB(bytes);
		} else {
			throw new PGPException("Compress method is invalid: "+compressMethod);
		}
	}
	
	
	private static byte[] decompressInZIP(byte[] bytes) throws Exception {
		Inflater inflater = new Inflater(true);// true:nowrap, raw deflate data without zlib header
		inflater.setInput(bytes);
		int readNum = 0;
		byte[] decompressedByte = new byte[]{};
		byte[] buf = new byte[1000]; 
		try {
			// The loop stops when inflate returns 0, which happens at the end of the stream or
			// when the inflater needs more input or a dictionary. Each chunk grows the result by
			// copying, so 2500 output bytes arrive as 1000, 1000 and 500 and build arrays of 1000,
			// 2000 and 2500.
			while ( ( readNum = inflater.inflate(buf) ) > 0 ) {
				byte[] tmpbyte = decompressedByte;
				decompressedByte = new byte[decompressedByte.length + readNum];
				System.arraycopy(tmpbyte, 0, decompressedByte, 0, tmpbyte.length);
				System.arraycopy(buf, 0, decompressedByte, tmpbyte.length, readNum);
			}
		} finally {
			inflater.end();
		}
		return decompressedByte;
	}
	
	private static byte[] decompressInZLIB(byte[] bytes) throws Exception {
		byte[] decompressedByte = new byte[]{};
		int readNum = 0;
		byte[] buf = new byte[1000];
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InflaterInputStream iis = new InflaterInputStream(in);
		// read returns -1 at the end of the zlib stream, which ends the loop.
		while ( ( readNum = iis.read(buf, 0, buf.length) ) > 0 ) {
			out.write(buf, 0, readNum);
		}
		decompressedByte = out.toByteArray();
		iis.close();
		out.close();
		return decompressedByte;
	}
}
