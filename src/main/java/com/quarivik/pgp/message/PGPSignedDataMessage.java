/*
 * Represents a signed message in one of two layouts. NORMAL is a signature packet followed by the
 * signed message. ONE_PASS is a one-pass packet, then the message, then the signature packet.
 * Building from a message and key ring always produces NORMAL with a SHA-1 BINARY_DOC signature,
 * while parsing picks the mode from the first packet. toBytes writes the packets back in the order
 * the mode requires.
 */
package com.quarivik.pgp.message;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.crypto.HashAlgorithm;
import com.quarivik.pgp.crypto.PGPSignature;
import com.quarivik.pgp.key.PGPKeyRing;
import com.quarivik.pgp.key.PGPPublicKey;
import com.quarivik.pgp.packet.PGPOnePassSignaturePacket;
import com.quarivik.pgp.packet.PGPPacket;
import com.quarivik.pgp.packet.PGPSignaturePacket;

import java.io.ByteArrayOutputStream;

public class PGPSignedDataMessage extends PGPMessage implements
		PGPMessageContainer {

	private static final int ONE_PASS = 1;

	private static final int NORMAL = 2;

	private int m_mode;

	private PGPMessage m_signedMessage;

	private PGPSignaturePacket m_signature;

	private PGPOnePassSignaturePacket m_onePassSignature;

	public PGPSignedDataMessage(PGPMessage message,
			PGPKeyRing signatureKeyRing) throws Exception {
		m_mode = NORMAL;
		m_signedMessage = message;
		PGPSignature signer = PGPSignature.getSigner(
				signatureKeyRing.getOwnerPrivateKey().getSigningKeyAlgorithm(), HashAlgorithm.SHA1,
				signatureKeyRing.getOwnerPrivateKey().getPrivateKeyPacket());

		byte[] signedData;
		// A literal message is signed over its raw content only, without its packet framing.
		// verifySignature makes the same choice, so the two branches must stay in step.
		if (m_signedMessage instanceof PGPLiteralDataMessage) {
			signedData = ((PGPLiteralDataMessage) m_signedMessage)
					.getLiteralData();
		} else {
			signedData = m_signedMessage.toBytes();
		}
		m_signature = signer.signData(signedData,
				PGPSignaturePacket.BINARY_DOC, null, null);
	}

	public PGPSignedDataMessage(PGPPacket[] signedMessage) throws Exception {
		// At least two packets are needed: the signature or one-pass packet, plus something after
		// it.
		if ((signedMessage == null) || (signedMessage.length < 2)) {
			throw new PGPException("Invalid paclet number in Signed Message");
		}
		PGPPacket[] messagePackets = null;
		if (signedMessage[0] instanceof PGPOnePassSignaturePacket) {
			m_mode = ONE_PASS;
			if (!(signedMessage[signedMessage.length - 1] instanceof PGPSignaturePacket)) {
				throw new PGPException("Invalid One Pass Signed Message.");
			}
			m_onePassSignature = (PGPOnePassSignaturePacket) signedMessage[0];
			m_signature = (PGPSignaturePacket) signedMessage[signedMessage.length - 1];
			// The inner packets are those between the first and the last. With exactly two packets
			// the slice is empty, parseMessage returns null and m_signedMessage stays null.
			messagePackets = new PGPPacket[signedMessage.length - 2];
			System
					.arraycopy(signedMessage, 1, messagePackets, 0,
							messagePackets.length);
			m_signedMessage = PGPMessage.parseMessage(messagePackets);
		} else if (signedMessage[0] instanceof PGPSignaturePacket) {
			m_mode = NORMAL;
			m_signature = (PGPSignaturePacket) signedMessage[0];
			messagePackets = new PGPPacket[signedMessage.length - 1];
			System
					.arraycopy(signedMessage, 1, messagePackets, 0,
							messagePackets.length);
			m_signedMessage = PGPMessage.parseMessage(messagePackets);
		} else {
			throw new PGPException("Invalid Signed Message.");
		}
	}

	public PGPMessage getContainedMessage() throws Exception {
		return m_signedMessage;
	}

	public byte[] toBytes() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// m_onePassSignature is set only in ONE_PASS mode, so the NORMAL branch must not touch it.
		if (m_mode == ONE_PASS) {
			buf.write(m_onePassSignature.toBytes());
			buf.write(m_signedMessage.toBytes());
			buf.write(m_signature.toBytes());
		} else {
			buf.write(m_signature.toBytes());
			buf.write(m_signedMessage.toBytes());
		}
		return buf.toByteArray();
	}

	public void verifySignature(PGPKeyRing keyRing) throws Exception {
		// The signer is looked up by the key ID stored in the signature packet, and a missing key
		// throws.
		PGPPublicKey signer = keyRing.getPublicKey(m_signature.getKeyID());
		if (signer == null) {
			throw new PGPException("Public key not found.");
		}
		PGPSignature verifier = PGPSignature.getVerifier(m_signature
				.getSignatureAlgorithm(), m_signature.getHashAlgorithm(),
				signer.getSigningKeyPacket());
		byte[] signedData;
		if (m_signedMessage instanceof PGPLiteralDataMessage) {
			signedData = ((PGPLiteralDataMessage) m_signedMessage)
					.getLiteralData();
		} else {
			signedData = m_signedMessage.toBytes();
		}
		// The signature's own type is passed, so the data is checked under the document type the
		// signature declares.
		verifier.verifyData(signedData, m_signature.getType(), m_signature);
	}
}
