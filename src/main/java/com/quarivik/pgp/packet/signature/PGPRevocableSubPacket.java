package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the revocable subpacket
 *
 */

public class PGPRevocableSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 7;

	private boolean m_revocable;

	private byte[] m_rawData;

	public PGPRevocableSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		// we assume that the array is one-elem-long
		m_rawData = new byte[bodySize];
		in.getBytes(m_rawData);
		// we are not strict here: if a subpacket with a length greater than one is found
		// we first use m_rawData[0]. If it is a boolean then fine...
		if (m_rawData.length != 0 && m_rawData[0] != 0)
		{
			m_revocable = true;
		}
		else
		{
			m_revocable = false;
		}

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
		// m_revocable are stored in m_rawData
		return PGPPacketAnalyzer.attachHead(TYPE, m_rawData, m_isCritical);
	}

}
