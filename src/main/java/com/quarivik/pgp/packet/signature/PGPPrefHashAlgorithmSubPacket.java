/*
 * Reads the preferred hash algorithm list as bodySize entries, one getUnsignedInt call each, kept
 * in stream order. toBytes writes each entry back as one octet behind the type-21 head with the
 * critical flag.
 */
package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the preferred hash algorithm subpacket
 *
 */

public class PGPPrefHashAlgorithmSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 21;

	private int[] m_algorithms;

	public PGPPrefHashAlgorithmSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		m_algorithms = new int[bodySize];
		for (int i = 0; i < m_algorithms.length; i++)
		{
			m_algorithms[i] = in.getUnsignedInt();
		}
	}

	/**
	 * @return int[]
	 */
	public int[] getPreferredAlgorithms()
	{
		// This is the same array toBytes serializes, not a copy, so edits through it change the
		// output.
		return m_algorithms;
	}

	/**
	 * @return int
	 * @see com.quarivik.pgp.packet.PGPSignatureSubPacket#getSubPacketType()
	 */
	public int getSubPacketType()
	{
		return TYPE;
	}

	/**
	 * @return byte[]
	 * @see com.quarivik.pgp.packet.PGPPacket#toBytes()
	 */
	public byte[] toBytes() throws Exception
	{
		byte[] bytes = new byte[m_algorithms.length];
		for (int i = 0; i < bytes.length; i++)
		{
			// Only the low byte of each entry survives, so [8, 2] becomes 08 02, while 256 would
			// become 00.
			bytes[i] = (byte) (m_algorithms[i]);
		}
		return PGPPacketAnalyzer.attachHead(TYPE, bytes, m_isCritical);
	}

}
