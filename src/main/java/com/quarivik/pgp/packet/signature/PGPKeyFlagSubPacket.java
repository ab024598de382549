package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the key flags subpacket
 * 
 */
public class PGPKeyFlagSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 27;

	private byte[] m_flag;

	public PGPKeyFlagSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		// read all flags; later octets hold other flags than the first, so they stay as read
		byte[] flags = new byte[bodySize];
		in.getBytes(flags);

		m_flag = flags;
	}

	/**
	 * @return byte[]
	 */
	public byte[] getKeyFlag()
	{
		return m_flag;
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
		return PGPPacketAnalyzer.attachHead(TYPE, m_flag, m_isCritical);
	}

}
