/*
 * Reads a notation subpacket laid out as 4 flag octets, a 2-octet name length, a 2-octet value
 * length, and then the name and value text. toBytes rebuilds that same layout behind the type-20
 * head. The flags are kept as raw bytes and are never interpreted.
 */
package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.model.PGPScalar;
import com.quarivik.pgp.model.PGPText;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the notation subpacket
 * 
 */

public class PGPNotationSubPacket extends PGPSignatureSubPacket
{

	public static final int TYPE = 20;

	private byte[] m_flags = new byte[4];

	private PGPText m_name;

	private PGPText m_value;

	public PGPNotationSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		in.getBytes(m_flags);

		int nameSize = new PGPScalar(in, 2).intValue();
		int valueSize = new PGPScalar(in, 2).intValue();

		m_name = new PGPText(in, nameSize);
		m_value = new PGPText(in, valueSize);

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
		int nameSize = m_name.getSize();
		int valueSize = m_value.getSize();
		int offs = 0;

		// The 8 covers the 4 flag octets and the two 2-octet lengths; a 5-octet name and a 3-octet
		// value give 16 bytes, with the name at offset 8 and the value at 13.
		byte[] rawSubPacket = new byte[8 + nameSize + valueSize];

		System.arraycopy(m_flags, 0, rawSubPacket, 0, 4);

		offs += 4;

		// Lengths go out big-endian, so 300 is written as 01 2C. Each text's toBytes must yield at
		// least getSize bytes for the copies below.
		rawSubPacket[offs++] = (byte) (nameSize >> 8);
		rawSubPacket[offs++] = (byte) (nameSize);

		rawSubPacket[offs++] = (byte) (valueSize >> 8);
		rawSubPacket[offs++] = (byte) (valueSize);

		System.arraycopy(m_name.toBytes(), 0, rawSubPacket, offs, nameSize);
		System.arraycopy(m_value.toBytes(), 0, rawSubPacket, offs + nameSize, valueSize);

		return PGPPacketAnalyzer.attachHead(TYPE, rawSubPacket, m_isCritical);
	}

}
