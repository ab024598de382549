package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * Signer's User ID 
 *
 */
public class PGPSignerUserIDSubPacket extends PGPSignatureSubPacket{
	
	/**
	 * Sub packet type.
	 */
	public static final int TYPE = 28;
	
	/**
	 * Raw data.
	 */
	private byte[] m_rawData;
	
	/**
	 * Create a signer's user id sub packet.
	 * @param stream
	 * @param length
	 * @param isCritical
	 */
	public PGPSignerUserIDSubPacket(PGPInputStream stream, Integer length, Boolean isCritical)
	throws Exception{
		super(isCritical);
		// Exactly length bytes are taken as they stand; a length of zero gives an empty user ID.
		m_rawData = new byte[length.intValue()];
		stream.getBytes(m_rawData);
	}/*-End of Create method---*/

	public int getSubPacketType() {
		return TYPE;
	}

	public byte[] toBytes() throws Exception {
		// The stored bytes go out as read, with no re-encoding.
		return PGPPacketAnalyzer.attachHead(TYPE, m_rawData, m_isCritical);
	}
}
