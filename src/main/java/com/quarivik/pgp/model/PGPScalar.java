package com.quarivik.pgp.model;

import com.quarivik.pgp.util.PGPInputStream;

import java.math.BigInteger;

public class PGPScalar implements PGPObject
{
	private BigInteger m_value;

	/**
	 * Instantiate a scalar from a Java long integer.
	 */
	public PGPScalar(long scalar) throws Exception
	{
		this(String.valueOf(scalar));
	}

	/**
	 * Instantiate a scalar from a PGP message stream.
	 */
	public PGPScalar(PGPInputStream in, int len)
		throws Exception
	{
		byte[] array = new byte[len];
		in.getBytes(array);

		// Prevent the scalar from being interpreted as a negative number.
		if(len > 0 && (array[0] & 0x80) != 0){
			byte[] temp = array;
			array = new byte[len + 1];
			array[0] = 0x00;
			System.arraycopy(temp, 0, array, 1, len);
		}

		// Signum 1 reads zero octets as 0.
		m_value = new BigInteger(1, array);
	}

	/**
	 * Instantiate a scalar from a human-readable value.
	 */
	public PGPScalar(String scalar)
		throws Exception
	{
		m_value = new BigInteger(scalar);
	}

	/**
	 * Instantiate a scalar from a big integer.
	 */
	public PGPScalar(BigInteger scalar)
		throws Exception
	{
		m_value = scalar;
	}

	/**
	 * Return the scalar.
	 */
	public BigInteger getValue()
	{
		return m_value;
	}

	/**
	 * Return the scalar as an integer.
	 */
	public int intValue()
	{
		return m_value.intValue();
	}

	/**
	 * Return the scalar as a long.
	 */
	public long longValue()
	{
		return m_value.longValue();
	}

	/**
	 * Encode the scalar.
	 */
	public byte[] toBytes()
		throws Exception
	{
		byte[] array = m_value.toByteArray();

		// Strip any extraneous bytes, if applicable.
		if(array.length > 1){
			if(array[0] == 0x00){
				byte[] temp = array;
				array = new byte[temp.length - 1];
				System.arraycopy(temp, 1, array, 0, temp.length - 1);
			}
		}

		return array;
	}
}
