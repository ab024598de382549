/*
 * Reads PGP input from a file or from a slice of a byte array, and throws PGPException on short
 * reads or at the end of the stream instead of returning a count or -1.
 */
package com.quarivik.pgp.util;

import com.quarivik.pgp.PGPException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class PGPInputStream {

	private InputStream m_ins = null;
	
	public PGPInputStream(String filename) throws Exception {
		if(filename == null || filename.length()==0)
		{
			throw new PGPException();
		}
		m_ins = new FileInputStream(filename);
	}
	public PGPInputStream(byte[] bytes) throws Exception {
		this(bytes, 0, bytes.length);
	}
	
	public PGPInputStream(byte[] bytes, int offset, int length) throws Exception {
		if(bytes == null) throw new PGPException();
		m_ins = new ByteArrayInputStream(bytes, offset, length);
	}
	
	public int available() throws Exception{
		return m_ins.available();
	}
	
	public void close() throws Exception{
		m_ins.close();
	}
	
	public byte getByte() throws Exception{
		int b = m_ins.read();
		if(b < 0) {
			throw new PGPException("Unexpected end of stream.");
		}
		return (byte)b;
	}
	
	public void getBytes(byte[] bytes) throws Exception{
		// readNBytes keeps reading until the array is full or the stream ends, so a short count
		// means the data ran out.
		int i = m_ins.readNBytes(bytes, 0, bytes.length);
		if(bytes.length != i) {
			throw new PGPException("Read wrong number of bytes.");
		}
	}
	
	public int getUnsignedInt() throws Exception{
		// Masks the signed byte to the range 0 to 255, so byte 0xF0, which is -16 as a byte, comes
		// back as 240.
		return (getByte() & 0xFF);
	}
}
