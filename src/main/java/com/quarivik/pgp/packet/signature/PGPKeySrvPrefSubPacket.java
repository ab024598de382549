package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the key server preferences subpacket
 *
 */

public class PGPKeySrvPrefSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 23;

	private byte[] m_rawData;

	public PGPKeySrvPrefSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		// we assume that the array is n-elem-long
		m_rawData = new byte[bodySize];
		in.getBytes(m_rawData);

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
		return PGPPacketAnalyzer.attachHead(TYPE, m_rawData, m_isCritical);
	}

}
