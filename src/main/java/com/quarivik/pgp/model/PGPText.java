package com.quarivik.pgp.model;

import com.quarivik.pgp.util.PGPInputStream;

public class PGPText implements PGPObject
{
	private String m_value;

	/**
	 * Instantiate the text object from the input stream.
	 */
	public PGPText(PGPInputStream in, int len)
		throws Exception
	{
		byte[] text = new byte[len];
		in.getBytes(text);
		m_value = new String(text, UTF8);
	}

	/**
	 * Instantiate the text object from a String.
	 */
	public PGPText(String text)
		throws Exception
	{
		m_value = text;
	}

	/**
	 * Get the size of the text object.
	 */
	public int getSize()
	{
		if(m_value == null){
			return 0;
		} else {
			return m_value.length();
		}
	}

	/**
	 * Return the text of the text object.
	 */
	public String getText()
	{
		return m_value;
	}

	/**
	 * Encode the text object.
	 */
	public byte[] toBytes() throws Exception
    {
		return m_value.getBytes(UTF8);
    }
}
