package com.quarivik.pgp.packet;

import com.quarivik.pgp.model.PGPText;
import com.quarivik.pgp.model.PGPTime;
import com.quarivik.pgp.util.PGPInputStream;

import java.util.Date;

public class PGPLiteralDataPacket implements PGPPacket
{
	public static final int TAG = 0x0b;
	public static final int TEXT_MODE = 0x00;
	public static final int BINARY_MODE = 0x01;
	public static final char TEXT = 't';
	public static final char BINARY = 'b';
	public static final String CONSOLE = "_CONSOLE";

	private char m_mode;
	private PGPText m_fileName;
	private PGPTime m_createTime;
	private byte[] m_rawData;

	/**
	 * Create a literal data packet from the given input stream.
	 */
	public PGPLiteralDataPacket(PGPInputStream in, Integer len)
		throws Exception
	{
		// Get the mode in which the data is encoded.
		m_mode = (char) in.getUnsignedInt();

		// Get the length of the filename associated with the data,
		// then get the filename itself.
		int fileNameLength = in.getUnsignedInt();
		if(len == null || len.intValue() - fileNameLength - 6 < 0){
			throw new PGPPacketException(
				"Invalid Literal Data Packet length: " + len);
		}
		m_fileName = new PGPText(in, fileNameLength);

		// Get the creation time of the literal data.
		m_createTime = new PGPTime(in);

		// Get the rest of the message data out.
		m_rawData = new byte[len.intValue() - fileNameLength - 6];
		in.getBytes(m_rawData);
	}

	/**
	 * Create a literal data packet in text mode with no filename.
	 */
	public PGPLiteralDataPacket(String text) throws Exception
	{
		this(text, "");
	}

	/**
	 * Create a literal data packet in text mode with a filename.
	 */
	public PGPLiteralDataPacket(String text, String fileName)
		throws Exception
	{
		m_mode = TEXT;
		m_fileName = new PGPText(fileName);
		m_createTime = new PGPTime(new Date());

		// Get the text as bytes.
		m_rawData = text.getBytes("UTF-8");
	}

	/**
	 * Create a literal data packet in binary mode with no filename.
	 */
	public PGPLiteralDataPacket(byte[] data) throws Exception
	{
		this(data, "");
	}

	/**
	 * Create a literal data packet in binary mode with a filename.
	 */
	public PGPLiteralDataPacket(byte[] data, String fileName) throws Exception
	{
		m_mode = BINARY;
		m_fileName = new PGPText(fileName);
		m_createTime = new PGPTime(new Date());
		m_rawData = data;
	}

	/**
	 * Return the filename associated with the literal data.
	 */
	public String getFileName()
	{
		return m_fileName.getText();
	}

	/**
	 * Return the mode of the literal data.
	 */
	public int getMode()
	{
		return (m_mode == TEXT) ? TEXT_MODE : BINARY_MODE;
	}

	/**
	 * The raw literal data.
	 */
	public byte[] getRawData()
	{
		return m_rawData;
	}

	/**
	 * Return the bytes of the packet.
	 */
	public byte[] toBytes() throws Exception
	{
		byte[] fileName = m_fileName.toBytes();
		byte[] data = new byte[6 + fileName.length + m_rawData.length];

		// Set the mode.
		data[0] = (byte) m_mode;

		// Set the file name length and name.
		data[1] = (byte) fileName.length;
		System.arraycopy(fileName, 0, data, 2, fileName.length);

		// Set the file creation time.
		byte[] timeBytes = m_createTime.toBytes();
		System.arraycopy(timeBytes, 0, data, 2 + fileName.length, 4);

		// Set the payload.
		System.arraycopy(m_rawData, 0, data, 6 + fileName.length,
			m_rawData.length);

		return PGPPacketAnalyzer.attachHead(TAG, data);
	}
}
