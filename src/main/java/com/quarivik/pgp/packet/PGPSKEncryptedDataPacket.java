package com.quarivik.pgp.packet;

import com.quarivik.pgp.util.PGPInputStream;

/**
 * PGP symmetric key encrypted data packet.
 */

public class PGPSKEncryptedDataPacket implements PGPPacket, PGPPacketContainer {
	/**
	 * Packet tag.
	 */
	public static final int TAG = 9;
	
	/**
	 * Raw packet data.
	 */
	private byte[] m_rawData;
	
	/**
	 * Constructor.
	 * @param stream - PGPInputStream: Input stream used.
	 * @param bodyLen - Integer: Body length.
	 */
	public PGPSKEncryptedDataPacket(PGPInputStream stream, Integer bodyLen) throws Exception {
		m_rawData = new byte[bodyLen.intValue()];
		stream.getBytes(m_rawData);
	}
	
	/**
	 * Constructor.
	 * @param rawData - byte[]: Raw data enclosed in packet.
	 */
	public PGPSKEncryptedDataPacket(byte[] rawData) {
		m_rawData = rawData;
	}
	
	/**
	 * Get packets contained in this enclosing packet.
	 * @return PGPPacket[]: Packets contained in this one.
	 * @throws Exception - Transformation error.
	 */
	public PGPPacket[] getContainedPackets() throws Exception{
		return null;
	}
	
	/**
	 * Get raw data.
	 * @return byte[]: Raw data enclosed.
	 */
	public byte[] getRawData() {
		return m_rawData;
	}
	
	/**
	 * Get PGP packet data as byte array.
	 * @return byte[]: Packet bytes.
	 * @throws Exception - Encoding error.
	 */
	public byte[] toBytes() throws Exception {
		return PGPPacketAnalyzer.attachHead(TAG, m_rawData);
	}
}
