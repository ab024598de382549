/*
 * Keeps the preferred key server subpacket body as text read over the full bodySize. It writes the
 * text bytes back behind the type-24 head with the critical flag.
 */
package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.model.PGPText;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the preferred key server subpacket
 *
 */

public class PGPPrefKeySrvSubPacket extends PGPSignatureSubPacket
{

	public static final int TYPE = 24;

	private PGPText m_prefKeySrv;

	public PGPPrefKeySrvSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);
		// The entire body is read as one text, with no length prefix or terminator.
		m_prefKeySrv = new PGPText(in, bodySize);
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
		return PGPPacketAnalyzer.attachHead(TYPE, m_prefKeySrv.toBytes(), m_isCritical);
	}

}
