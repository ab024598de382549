/*
 * Holds the binary payload of an ASCII-armored block together with its CRC-24 checksum. It is
 * built either from the armored text or from raw bytes, and it turns the payload back into packets
 * or into armored text.
 */
package com.quarivik.pgp.util;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.packet.PGPPacket;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;

import java.util.Map;

public class PGPRawDataArmor extends PGPArmor {
	private byte[] m_data;
	private byte[] m_checksum;
	
	/**
	 * Decodes the radix-64 body and checksum, then hands both to PGPCRC24.validateCRC.
	 */
	protected PGPRawDataArmor(int type, Map armorHeaders, String dataStr, String checkSumStr) throws Exception {
		super(type, armorHeaders);
		m_data = PGPRadix64.decode(dataStr.getBytes("UTF-8"));
		m_checksum = PGPRadix64.decode(checkSumStr.getBytes("UTF-8"));
		PGPCRC24.validateCRC(m_data,m_checksum);
	}
	
	public PGPRawDataArmor(int type, Map armorHeaders, byte[] data) throws Exception {
		super(type, armorHeaders);
		m_data = data;
		m_checksum = PGPCRC24.getCRC(m_data);
	}
	
	public byte[] getRawData() {
		return m_data;
	}
	
	public PGPPacket[] getRawPackets() throws Exception {
		if(m_data == null)
		{
			throw new PGPException("No data found in the armor.");
		}
		debug.dump("Raw data in the armor", m_data);
		return PGPPacketAnalyzer.getAllPackets(new PGPInputStream(m_data));
	}
	
	/**
	 * The layout is the head line, CRLF, the header lines, CRLF, the encoded data, an "=" and the
	 * encoded checksum, then the tail line.
	 */
	public String toArmorString() throws Exception {
		StringBuffer ret = new StringBuffer(getArmorHeadLine());
		ret.append("\r\n");
		ret.append(getArmorHeaderStr());
		ret.append("\r\n");
		ret.append(new String(PGPRadix64.encodeAsByteArray(m_data),"UTF-8"));
		ret.append("=");
		ret.append(new String(PGPRadix64.encodeAsByteArray(m_checksum),"UTF-8"));
		ret.append(getArmorTailLine());
		return ret.toString();
	}
}
