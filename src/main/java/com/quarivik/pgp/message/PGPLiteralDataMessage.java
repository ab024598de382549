package com.quarivik.pgp.message;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.packet.PGPLiteralDataPacket;
import com.quarivik.pgp.packet.PGPPacket;

import java.io.OutputStream;

public class PGPLiteralDataMessage extends PGPMessage {

	private PGPLiteralDataPacket m_literalData;

	/**
	 * Constructor PGPLiteralDataMessage <br>
	 * Notice: this only initiates a literal message from certain raw data.
	 * 
	 * @param rawData
	 *            The raw data is going to represented as a literal message
	 * @exception Exception
	 */
	public PGPLiteralDataMessage(byte[] rawData) throws Exception {
		m_literalData = new PGPLiteralDataPacket(rawData);
	}

	/**
	 * Constructor PGPLiteralDataMessage <br>
	 * Notice: this only does the parsing, or in other words, the packets should
	 * only contain 1 Literal Data Packet.
	 * 
	 * @param literalDataPackets
	 *            The literal data packets of a Literal Data Message
	 * @exception Exception
	 */
	public PGPLiteralDataMessage(PGPPacket[] literalDataPackets)
			throws Exception {
		if ((literalDataPackets == null) || (literalDataPackets.length != 1)
				|| (!(literalDataPackets[0] instanceof PGPLiteralDataPacket))) {
			throw new PGPException("Invalid Literal Message.");
		}
		m_literalData = (PGPLiteralDataPacket) literalDataPackets[0];
	}

	/**
	 * Returns the raw data of this literal data message.
	 * 
	 * @return the raw byte array
	 */
	public byte[] getLiteralData() {
		return m_literalData.getRawData();
	}

	/**
	 * Exports the raw data of the literal data message in text format.
	 * 
	 * @return the text data based on the raw data, decoded as UTF-8.
	 * @throws Exception
	 */
	public String getLiteralText() throws Exception {
		return new String(m_literalData.getRawData(), "UTF-8");
	}

	/**
	 * Exports the literal data message as byte array.
	 * 
	 * @see com.quarivik.pgp.message.PGPMessage#toBytes()
	 * @return the byte array that contains the literal data message.
	 * @exception Exception
	 */
	public byte[] toBytes() throws Exception {
		return m_literalData.toBytes();
	}

	/**
	 * writes the raw data of the message to a stream.
	 * 
	 * @param output
	 *            The output stream to which the raw data is going to be
	 *            written.
	 * @throws Exception
	 */
	public void write(OutputStream output) throws Exception {
		output.write(getLiteralData());
	}
}
