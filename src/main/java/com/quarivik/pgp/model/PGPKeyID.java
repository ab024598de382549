package com.quarivik.pgp.model;

import com.quarivik.pgp.util.PGPInputStream;

public class PGPKeyID implements PGPObject
{
	private byte[] m_value;

	/**
	 * Loads a PGP Key ID from the input stream.
	 */
	public PGPKeyID(PGPInputStream in) throws Exception
	{
		if(in == null){
			throw new PGPModelException("Null input stream.");
		}

		m_value = new byte[8];
		in.getBytes(m_value);
	}

	/**
	 * Instantiate a PGP Key ID from the given bytes.
	 */
	public PGPKeyID(byte[] value) throws Exception
	{
		if(value == null || value.length != 8){
			throw new PGPModelException("Invalid key id size.");
		}

		m_value = value;
	}

	/**
	 * Checks if the key ID matches another key ID.
	 */
	public boolean equals(PGPKeyID other)
	{
		byte[] cmp = other.getKeyID();

		for(int i=0; i<m_value.length; i++){
			if(m_value[i] != cmp[i]){
				return false;
			}
		}

		return true;
	}

	/**
	 * The key ID can be extremely large, and so cuts the size a bit for
	 * use as a hash key.
	 */
	public Integer getHashKey()
	{
		int val = 0;
		for(int i=0; i<8; i++){
			val += (m_value[i] >> (i*8)) & 0xffff;
		}

		return new Integer(val);
	}

	/**
	 * Get the key ID as an array of bytes.
	 */
	public byte[] getKeyID()
	{
		return m_value;
	}

	/**
	 * Return true if the key is all zero's
	 */
	public boolean isWildKey()
	{
		for(int i=0; i<m_value.length; i++){
			if(m_value[i] != 0){
				return false;
			}
		}

		return true;
	}

	/**
	 * Encode the key ID.
	 */
	public byte[] toBytes() throws Exception
	{
		return m_value;
	}
}
