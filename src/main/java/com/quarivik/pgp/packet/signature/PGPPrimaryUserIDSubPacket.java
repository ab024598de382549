package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the primary user id subpacket.
 * 
 */

public class PGPPrimaryUserIDSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 25;

	private boolean m_primaryUserID;

	private byte[] m_rawData;

	public PGPPrimaryUserIDSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		// we assume that the array is n-elem-long
		m_rawData = new byte[bodySize];
		in.getBytes(m_rawData);
		// we are not strict here: if a subpacket with a length greater than one is found
		// we first use m_rawData[0]. If it is a boolean then fine...
		if (m_rawData.length != 0 && m_rawData[0] != 0)
		{
			m_primaryUserID = true;
		}
		else
		{
			m_primaryUserID = false;
		}
	}

	/**
	 * Used to forge a new PrimaryUserIDSubPacket
	 * 
	 * @param primaryUserID
	 */
	public PGPPrimaryUserIDSubPacket(boolean primaryUserID)
	{
		super(Boolean.FALSE);
		m_primaryUserID = primaryUserID;
		// is always 1 Byte long
		m_rawData = new byte[1];
		m_rawData[0] = (byte) (primaryUserID ? 1 : 0);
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
	 * @return boolean
	 */
	public boolean isPrimaryUserID()
	{
		return m_primaryUserID;
	}

	/**
	 * 
	 * @see com.quarivik.pgp.packet.PGPPacket#toBytes()
	 */
	public byte[] toBytes() throws Exception
	{
		// m_primaryUserID is stored in m_rawData
		return PGPPacketAnalyzer.attachHead(TYPE, m_rawData, m_isCritical);
	}

}
