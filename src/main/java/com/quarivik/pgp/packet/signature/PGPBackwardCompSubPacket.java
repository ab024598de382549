package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the backward compatibility subpacket
 * 
 */

public class PGPBackwardCompSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 10;

	public PGPBackwardCompSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		// ignore potential payload
		super(isCritical);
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
		// has no payload
		return PGPPacketAnalyzer.attachHead(TYPE, new byte[0], m_isCritical);
	}

}
