package com.quarivik.pgp.packet;

import com.quarivik.pgp.util.PGPCompress;
import com.quarivik.pgp.util.PGPInputStream;

public class PGPCompressedDataPacket implements PGPPacket, PGPPacketContainer
{
	public static final int TAG = 0x08;

	private int m_algorithm;
	private byte[] m_rawData;

	/**
	 * Create a compressed data packet by compressing the given data.
	 */
	public PGPCompressedDataPacket(int algorithm, byte[] data) throws Exception
	{
		m_algorithm = algorithm;

		// Compress the data.
		m_rawData = PGPCompress.compress(data, m_algorithm);
	}

	/**
	 * Create a compressed data packet from the given input.
	 */
	public PGPCompressedDataPacket(PGPInputStream in, Integer len) throws Exception
	{
		// Get the compression algorithm used.
		m_algorithm = in.getUnsignedInt();

		// Get the raw data portion of the message.
		if(len == null || len.intValue() < 1){
			throw new PGPPacketException(
				"Invalid Compressed Data Packet length: " + len);
		}
		m_rawData = new byte[len.intValue() - 1];
		in.getBytes(m_rawData);
	}

	/**
	 * Initialise as a compressed data packet using compression algorithm 1.
	 */
	public PGPCompressedDataPacket(byte[] data) throws Exception
	{
		this(PGPCompress.ZIP, data);
	}

	/**
	 * The algorithm for the packet.
	 */
	public int getAlgorithm()
	{
		return m_algorithm;
	}

	/**
	 * The object contains no packets.
	 */
	public PGPPacket[] getContainedPackets() throws Exception
	{
		return null;
	}

	/**
	 * Get the decompressed data.
	 */
	public byte[] getDecompressedData() throws Exception
	{
		return PGPCompress.decompress(m_rawData, m_algorithm);
	}

	/**
	 * Get the raw, compressed data.
	 */
	public byte[] getRawData()
	{
		return m_rawData;
	}

	/**
	 * Return the raw bytes of the packet.
	 */
	public byte[] toBytes() throws Exception
	{
		byte[] data = new byte[m_rawData.length + 1];

		data[0] = (byte) m_algorithm;
		System.arraycopy(m_rawData, 0, data, 1, m_rawData.length);

		return PGPPacketAnalyzer.attachHead(TAG, data);
	}
}
