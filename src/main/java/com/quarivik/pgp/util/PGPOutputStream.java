/*
 * Writes bytes either to a named file or to an in-memory buffer chosen by the no-argument
 * constructor.
 */
package com.quarivik.pgp.util;

import com.quarivik.pgp.PGPException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PGPOutputStream {
	private OutputStream m_outs = null;
	
	public PGPOutputStream() {
		m_outs = new ByteArrayOutputStream();
	}
	public PGPOutputStream(String filename) throws Exception {
		if(filename ==null || filename.length()==0)
		{
			// A null or empty name is rejected before any file is opened.
			throw new PGPException();
		}
		m_outs = new FileOutputStream(filename);
	}
	
	public void close() throws Exception{
		m_outs.close();
	}
	
	public void write(byte[] ins) throws Exception{
		m_outs.write(ins);
	}
	
	/**
	 * The bytes written so far, for a stream made with the no-argument constructor.
	 */
	public byte[] toByteArray() {
		// On a file-backed stream this cast throws ClassCastException.
		return ((ByteArrayOutputStream)m_outs).toByteArray();
	}
}
