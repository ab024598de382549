package com.quarivik.pgp.model;

import com.quarivik.pgp.util.PGPInputStream;

import java.util.Date;

public class PGPTime implements PGPObject
{
	private Date m_value;

	/**
	 * Instantiate a time object from a PGP message stream.
	 */
	public PGPTime(PGPInputStream in) throws Exception
	{
		// Get the scalar.
		PGPScalar scalar = new PGPScalar(in, 4);
		long time = scalar.longValue() * 1000L;
		m_value = new Date(time);
	}

	/**
	 * Instantiate a time object from a normal Java date.
	 */
	public PGPTime(Date time) throws Exception
	{
		if(time == null){
			throw new PGPModelException("PGPTime initialized with null.");
		}

		m_value = time;
	}

	/**
	 * Return the time.
	 */
	public Date getTime()
	{
		return m_value;
	}

	/**
	 * Encode the time as four bytes of seconds.
	 */
	public byte[] toBytes() throws Exception
	{
		PGPScalar scalar = new PGPScalar(
			String.valueOf(m_value.getTime() / 1000L));

		byte[] array = scalar.toBytes();
		byte[] expanded = new byte[4];

		for(int i=0; i<4-array.length; i++){
			expanded[i] = 0x00;
		}

		System.arraycopy(array, 0, expanded, 4-array.length, array.length);

		return expanded;
	}
}
