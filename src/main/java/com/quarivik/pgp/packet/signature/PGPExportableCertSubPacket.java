package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the exportable certification subpacket
 *
 */

public class PGPExportableCertSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 4;

	private boolean m_exportable;

	private byte[] m_rawData;

	public PGPExportableCertSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		// we assume that the array is one-elem-long
		m_rawData = new byte[bodySize];
		in.getBytes(m_rawData);
		// we are not strict here: if a subpacket with a length greater than one is found
		// we first use m_rawData[0]. If it is a boolean then fine...
		if (m_rawData.length != 0 && m_rawData[0] != 0)
		{
			m_exportable = true;
		}
		else
		{
			m_exportable = false;
		}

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
		// m_exportable are stored in m_rawData
		return PGPPacketAnalyzer.attachHead(TYPE, m_rawData, m_isCritical);
	}

}
