/*
 * Wraps a single compressed data packet. The packet is built from another message's serialized
 * bytes or from a byte array, or taken from parsed packets, which must hold exactly that one
 * packet. The inner message becomes available only after decompress(), which parses the
 * decompressed bytes into packets and then into a message. Until then getContainedMessage returns
 * null. toBytes always emits the compressed packet itself.
 */
package com.quarivik.pgp.message;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.packet.PGPCompressedDataPacket;
import com.quarivik.pgp.packet.PGPPacket;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.util.PGPInputStream;

public class PGPCompressedDataMessage extends PGPMessage implements
		PGPMessageContainer {

	private PGPMessage m_compressedMessage;

	private PGPCompressedDataPacket m_compressedData;

	public PGPCompressedDataMessage(PGPMessage message) throws Exception {
		byte[] messageData = message.toBytes();
		m_compressedData = new PGPCompressedDataPacket(messageData);
	}

	public PGPCompressedDataMessage(byte[] compressedData) throws Exception {
		m_compressedData = new PGPCompressedDataPacket(compressedData);
	}

	public PGPCompressedDataMessage(PGPPacket[] packets) throws Exception {
		if ((packets == null) || (packets.length != 1)
				|| (!(packets[0] instanceof PGPCompressedDataPacket))) {
			throw new PGPException("Invalid Compressed Message.");
		}
		m_compressedData = (PGPCompressedDataPacket) packets[0];
	}

	/**
	 * Calling this again re-parses the packet and replaces the previous inner message.
	 */
	public void decompress() throws Exception {
		m_compressedMessage = PGPMessage
				.parseMessage(PGPPacketAnalyzer
						.getAllPackets(new PGPInputStream(m_compressedData
								.getDecompressedData())));
	}

	public PGPMessage getContainedMessage() throws Exception {
		return m_compressedMessage;
	}

	public byte[] toBytes() throws Exception {
		return m_compressedData.toBytes();
	}
}
