package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * Trust Signature
 
 Format
 An unsigned integer for the level, and an unsigned integer for
 the trust amount.
 
 * sub packet. Type 5.
 *
 */
public class PGPTrustSigSubPacket extends PGPSignatureSubPacket{
	
	/**
	 * Sub packet type.
	 */
	public static final int TYPE = 5;
	
	/**
	 * Level.
	 */
	private int m_level;
	
	/**
	 * amount.
	 */
	private int m_amount;
	
	/**
	 * Create a trust signature sub packet.
	 * @param stream
	 * @param length
	 * @param isCritical
	 */
	public PGPTrustSigSubPacket(PGPInputStream stream, Integer length, Boolean isCritical)
	throws Exception{
		super(isCritical);
		// Level is read before amount, and toBytes writes them in the same order.
		m_level = stream.getUnsignedInt();
		m_amount = stream.getUnsignedInt();
	}/*-End of Create method---*/

	public int getSubPacketType() {
		return TYPE;
	}

	public byte[] toBytes() throws Exception {
		//get data
		byte[] data = new byte[2];
		// Each value keeps only its low 8 bits, e.g. a level of 0x101 is written as 0x01.
		data[0] = (byte)m_level;
		data[1] = (byte)m_amount;
		return PGPPacketAnalyzer.attachHead(TYPE, data, m_isCritical);
	}
}
