/*
 * Holds the key expiration time subpacket as one int, read as a 4-octet scalar and exposed through
 * getExpirationTime. toBytes writes it back as four big-endian octets behind the type-9 head with
 * the critical flag.
 */
package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.model.PGPScalar;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the key expiration time subpacket
 * 
 */
public class PGPKeyExpirationTimeSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 9;

	private int m_keyExpirationTime;

	public PGPKeyExpirationTimeSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);
		// The width is fixed at 4, whatever bodySize says.
		m_keyExpirationTime = new PGPScalar(in, 4).intValue();

	}

	/**
	 * @return int
	 */
	public int getExpirationTime()
	{
		return m_keyExpirationTime;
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
		// The byte order matches the read, so 3600 (0x00000E10) is written as 00 00 0E 10.
		byte[] timestamp = new byte[4];

		timestamp[0] = (byte) (m_keyExpirationTime >> 24);
		timestamp[1] = (byte) (m_keyExpirationTime >> 16);
		timestamp[2] = (byte) (m_keyExpirationTime >> 8);
		timestamp[3] = (byte) m_keyExpirationTime;
		return PGPPacketAnalyzer.attachHead(TYPE, timestamp, m_isCritical);
	}

}
