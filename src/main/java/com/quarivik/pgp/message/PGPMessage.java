/*
 * Serves as the base type for messages, plus a factory that turns a packet sequence into a
 * subclass chosen by the type of its first packet. Container subclasses call parseMessage again on
 * their inner packets, so nested messages are parsed recursively. toArmorString wraps whatever
 * toBytes returns in a message armor block. The base toBytes returns null, so subclasses override
 * it.
 */
package com.quarivik.pgp.message;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.packet.PGPCompressedDataPacket;
import com.quarivik.pgp.packet.PGPLiteralDataPacket;
import com.quarivik.pgp.packet.PGPMarkerPacket;
import com.quarivik.pgp.packet.PGPOnePassSignaturePacket;
import com.quarivik.pgp.packet.PGPPacket;
import com.quarivik.pgp.packet.PGPSKEncryptedDataPacket;
import com.quarivik.pgp.packet.PGPSessionKeyPacket;
import com.quarivik.pgp.packet.PGPSignaturePacket;
import com.quarivik.pgp.util.PGPArmor;
import com.quarivik.pgp.util.PGPRawDataArmor;
import com.quarivik.pgp.util.debug;

import java.io.Reader;

public class PGPMessage {

	protected PGPMessageMetaData m_metaData;

	public PGPMessageMetaData getMetaData() {
		return m_metaData;
	}

	public static PGPMessage parseMessage(Reader armorData)
			throws Exception {
		// The cast requires a raw-data armor. A clear-text armor here throws ClassCastException,
		// because such messages are handled by PGPClearTextMessage instead.
		return parseMessage(((PGPRawDataArmor) PGPArmor.parseArmor(armorData))
				.getRawPackets());
	}

	public static PGPMessage parseMessage(
			PGPPacket[] packets) throws Exception {
		// Null or empty input yields null rather than an exception, which also covers an empty
		// inner slice passed in from PGPSignedDataMessage.
		if ((packets == null) || (packets.length == 0)) {
			return null;
		}
		PGPMessageMetaData metaData = new PGPMessageMetaData();
		PGPPacket[] messagePackets = null;
		// a leading marker packet is skipped
		if (packets[0] instanceof PGPMarkerPacket) {
			// A marker packet with nothing after it is rejected, so messagePackets is never empty
			// below.
			if (packets.length <= 1) {
				throw new PGPException("Invalid message format.");
			}
			messagePackets = new PGPPacket[packets.length - 1];
			System.arraycopy(packets, 1, messagePackets, 0,
					messagePackets.length);
		} else {
			messagePackets = packets;
		}
		if (messagePackets[0] instanceof PGPLiteralDataPacket) {
			if (debug.DEBUG) {
				System.out.println("Received a Literal Data Message.");
			}
			return new PGPLiteralDataMessage(messagePackets);
		} else if (messagePackets[0] instanceof PGPCompressedDataPacket) {
			if (debug.DEBUG) {
				System.out.println("Received a Compressed Data Message.");
			}
			return new PGPCompressedDataMessage(messagePackets);
		} else if ((messagePackets[0] instanceof PGPSessionKeyPacket)
				|| (messagePackets[0] instanceof PGPSKEncryptedDataPacket)) {
			if (debug.DEBUG) {
				System.out.println("Received a Encrypted Data Message.");
			}
			return new PGPEncryptedDataMessage(messagePackets);
		} else if ((messagePackets[0] instanceof PGPOnePassSignaturePacket)
				|| (messagePackets[0] instanceof PGPSignaturePacket)) {
			if (debug.DEBUG) {
				System.out.println("Received a Signed Data Message.");
			}
			return new PGPSignedDataMessage(messagePackets);
		} else {
			throw new PGPException("Invalid message format:" + messagePackets[0]);
		}
	}

	public String toArmorString() throws Exception {
		return new PGPRawDataArmor(PGPArmor.ARMOR_MESSAGE, null, toBytes())
				.toArmorString();
	}

	public byte[] toBytes() throws Exception {
		return null;
	}
}
