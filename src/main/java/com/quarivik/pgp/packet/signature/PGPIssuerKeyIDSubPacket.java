package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.model.PGPKeyID;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the issuer keyID subpacket
 * 
 */

public class PGPIssuerKeyIDSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 16;

	private PGPKeyID m_issuerKeyID;

	/**
	 * Creates the subpacket for the given issuer keyID
	 * 
	 * @param issuerKeyID
	 */
	public PGPIssuerKeyIDSubPacket(PGPKeyID issuerKeyID)
	{
		m_issuerKeyID = issuerKeyID;
	}

	/**
	 * @param in
	 * @param bodySize
	 *            in this case should always be 8
	 */
	public PGPIssuerKeyIDSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		m_issuerKeyID = new PGPKeyID(in);
	}

	/**
	 * @return PGPKeyID
	 */
	public PGPKeyID getIssuerKeyID()
	{
		return m_issuerKeyID;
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
		return PGPPacketAnalyzer.attachHead(TYPE, m_issuerKeyID.toBytes(), m_isCritical);
	}

}
