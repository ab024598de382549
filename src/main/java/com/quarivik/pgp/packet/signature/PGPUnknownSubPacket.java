package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;

/**
 * A non-critical subpacket of a type that has no class of its own. Its body is
 * kept as read, so the signature is hashed and written over the same octets.
 */
public class PGPUnknownSubPacket extends PGPSignatureSubPacket
{
	private int m_type;

	private byte[] m_rawData;

	public PGPUnknownSubPacket(int type, byte[] body)
	{
		m_type = type;
		m_rawData = body;
	}

	/**
	 * @return int
	 * @see com.quarivik.pgp.packet.PGPSignatureSubPacket#getSubPacketType()
	 */
	public int getSubPacketType()
	{
		return m_type;
	}

	/**
	 * @return byte[]
	 * @see com.quarivik.pgp.packet.PGPPacket#toBytes()
	 */
	public byte[] toBytes() throws Exception
	{
		return PGPPacketAnalyzer.attachHead(m_type, m_rawData, m_isCritical);
	}

}
