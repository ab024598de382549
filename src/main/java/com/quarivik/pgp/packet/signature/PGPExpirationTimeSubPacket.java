/*
 * Holds the signature expiration time subpacket as one int, read from the stream as a 4-octet
 * scalar. It writes that int back as four big-endian octets behind the type-3 head with the
 * critical flag.
 */
package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.model.PGPScalar;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the expiration time subpacket
 * 
 */

public class PGPExpirationTimeSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 3;

	private int m_expirationTime;

	public PGPExpirationTimeSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		// bodySize is not checked here; the scalar is always read with a width of 4.
		m_expirationTime = new PGPScalar(in, 4).intValue();
	}

	/**
	 * @return int
	 */
	public int getExpirationTime()
	{
		return m_expirationTime;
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
		// Each shift takes the next lower byte, most significant first, so 86400 (0x00015180)
		// becomes 00 01 51 80.
		byte[] timestamp = new byte[4];

		timestamp[0] = (byte) (m_expirationTime >> 24);
		timestamp[1] = (byte) (m_expirationTime >> 16);
		timestamp[2] = (byte) (m_expirationTime >> 8);
		timestamp[3] = (byte) m_expirationTime;
		return PGPPacketAnalyzer.attachHead(TYPE, timestamp, m_isCritical);
	}

}
