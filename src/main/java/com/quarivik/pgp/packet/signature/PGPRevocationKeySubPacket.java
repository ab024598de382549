/*
 * Parses and rebuilds a revocation key signature subpacket: the constructor reads a class byte, an
 * algorithm value and a 20-byte fingerprint in that order, and toBytes writes the same fields back
 * behind a subpacket head.
 */
package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPPacketException;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * Revocation key
 *
 */
public class PGPRevocationKeySubPacket extends PGPSignatureSubPacket{
	
	/**
	 * sub packet type.
	 */
	public static final int TYPE = 12;
	
	/**
	 * class
	 */
	private byte m_class;
	
	/**
	 * algorithm.
	 */
	private int m_algorithm;
	
	/**
	 * fingerprint.
	 */
	private byte[] m_fingerPrint;
	
	/**
	 * Create a class.
	 * @param stream
	 * @param length
	 * @param isCritical
	 */
	public PGPRevocationKeySubPacket(PGPInputStream stream, Integer length, Boolean isCritical)throws Exception{
		super(isCritical);
		m_class = stream.getByte();
		// The class byte needs its top bit set: 0x80 passes, 0x40 throws.
		if((m_class&0x80)==0){
			throw new PGPPacketException("Invalid PGPRevocationKeySubPacket.");
		}
		m_algorithm = stream.getUnsignedInt();
		// The fingerprint has a fixed 20 bytes, which gives toBytes its 22-byte body.
		m_fingerPrint = new byte[20];
		stream.getBytes(m_fingerPrint);
	}/*-End of Create method---*/

	public int getSubPacketType() {
		return TYPE;
	}

	public byte[] toBytes() throws Exception {
		//get data
		byte[] data = new byte[22];
		data[0]=m_class;
		// Only the low 8 bits of the algorithm are written.
		data[1]=(byte)m_algorithm;
		System.arraycopy(m_fingerPrint, 0, data, 2, 20);
		return PGPPacketAnalyzer.attachHead(TYPE, data, m_isCritical);
	}

}
