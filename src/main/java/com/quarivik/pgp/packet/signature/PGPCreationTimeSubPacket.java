/*
 * Parses and writes the signature creation time subpacket. The stream constructor accepts only a
 * 4-octet body and hands the stream to PGPTime, while the Date constructor wraps a given date for
 * writing. toBytes puts the PGPTime bytes behind the type-2 head together with the critical flag,
 * and shouldBeHashed marks this subpacket for hashing.
 */
package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.model.PGPTime;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPPacketException;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

import java.util.Date;

/**
 * This class represents the signature creation time subpacket
 * 
 */
public class PGPCreationTimeSubPacket extends PGPSignatureSubPacket
{
	/**
	 * signature creation time subpacket type
	 */
	public static final int TYPE = 2;

	private PGPTime m_creationTime;

	public PGPCreationTimeSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		// timestamp 4 octets
		if (bodySize == 4)
		{
			m_creationTime = new PGPTime(in);
		}
		else
			throw new PGPPacketException("Invalid creation time size: " + bodySize);

	}

	public PGPCreationTimeSubPacket(Date creationTime) throws Exception
	{
		m_creationTime = new PGPTime(creationTime);
	}

	/**
	 * @return Date
	 */
	public Date getCreationTime()
	{
		return m_creationTime.getTime();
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
	 * @see com.quarivik.pgp.packet.PGPSignatureSubPacket#shouldBeHashed()
	 */
	public boolean shouldBeHashed()
	{
		return true;
	}

	/**
	 * @return byte[]
	 * @see com.quarivik.pgp.packet.PGPPacket#toBytes()
	 */
	public byte[] toBytes() throws Exception
	{
		return PGPPacketAnalyzer.attachHead(TYPE, m_creationTime.toBytes(), m_isCritical);
	}

}
