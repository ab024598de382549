package com.quarivik.pgp.model;

import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.debug;

import java.math.BigInteger;

public class PGPMPI implements PGPObject
{
	private int m_len;
	private PGPScalar m_value;

	/**
	 * Create an MPI object from the given input stream.
	 */
	public PGPMPI(PGPInputStream in) throws Exception
	{
		// Length is described using double octets.
		PGPScalar clen = new PGPScalar(in, 2);
		m_len = clen.intValue();

		m_value = new PGPScalar(in, (m_len + 7) / 8);
		if(m_len != m_value.getValue().bitLength()){
			System.out.println("Invalid MPI length: " + 
				m_len + "--" + m_value.getValue().bitLength());
		}
	}

	/**
	 * Create a MPI object from the given readable number.
	 */
	public PGPMPI(String value) throws Exception
	{
		if(value == null){
			throw new PGPModelException("MPI cannot be initialized with null.");
		}

		m_value = new PGPScalar(value);
		m_len = m_value.getValue().bitLength();
	}

	public PGPMPI(BigInteger value) throws Exception
	{
		if(value == null){
			throw new PGPModelException("MPI cannot be initialized with null.");
		}

		m_value = new PGPScalar(value);
		m_len = m_value.getValue().bitLength();

		if(debug.DEBUG){
			System.out.println("MPI length is: " + m_len);
		}
	}

	/**
	 * Return the MPI value as a BigInteger.
	 */
	public BigInteger bigIntegerValue()
	{
		return m_value.getValue();
	}

	/**
	 * Calculate the size of the MPI.
	 */
	public int getSize()
	{
		return ((m_len + 7) / 8) + 2;
	}

	/**
	 * Return the MPI as an integer.
	 */
	public int intValue()
	{
		return m_value.intValue();
	}

	/**
	 * Return the MPI as a long.
	 */
	public long longValue()
	{
		return m_value.longValue();
	}

	/**
	 * Generate the MPI encoding.
	 */
	public byte[] toBytes() throws Exception
	{
		byte[] data = new byte[2];
		data[0] = (byte) (m_len >> 8);
		data[1] = (byte) m_len;

		byte[] bytes = m_value.toBytes();
		if(bytes.length != (m_len + 7) / 8){
			System.out.println("Invalid len: " + bytes.length + "<>" + m_len);
		}

		// The value is right-aligned in the octets the bit length declares.
		int len = (m_len + 7) / 8;
		byte[] array = new byte[data.length + len];
		System.arraycopy(data, 0, array, 0, 2);
		int n = Math.min(bytes.length, len);
		System.arraycopy(bytes, bytes.length - n, array, array.length - n, n);

		return array;
	}
}
