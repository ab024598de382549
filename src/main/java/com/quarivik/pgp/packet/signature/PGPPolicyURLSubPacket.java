/*
 * Keeps the policy URL subpacket body as text read over the full bodySize. It writes those text
 * bytes back behind the type-26 head with the critical flag.
 */
package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.model.PGPText;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the policy url subpacket
 *
 */

public class PGPPolicyURLSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 26;

	private PGPText m_policyURL;

	public PGPPolicyURLSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		// The whole body is taken as text; no terminator or length prefix is read.
		m_policyURL = new PGPText(in, bodySize);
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
		return PGPPacketAnalyzer.attachHead(TYPE, m_policyURL.toBytes(), m_isCritical);
	}

}
