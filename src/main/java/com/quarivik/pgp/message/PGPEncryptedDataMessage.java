package com.quarivik.pgp.message;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.crypto.PGPCipher;
import com.quarivik.pgp.crypto.PGPKeyFactory;
import com.quarivik.pgp.crypto.SymmetricKeyAlgorithm;
import com.quarivik.pgp.key.PGPPrivateKey;
import com.quarivik.pgp.key.PGPPublicKey;
import com.quarivik.pgp.packet.PGPPKEncryptedSessionKeyPacket;
import com.quarivik.pgp.packet.PGPPacket;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSKEncryptedDataPacket;
import com.quarivik.pgp.packet.PGPSKEncryptedSessionKeyPacket;
import com.quarivik.pgp.packet.PGPSessionKeyPacket;
import com.quarivik.pgp.util.PGPInputStream;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * This class is to create/parse an Encrypted Data Message. <br>
 * <br>
 * You can use it to encrypt/decrypt a given message, and if public key cryption
 * is applied, the enclosed Public Key Encrypted Session Key packet will be
 * automatically generated or parsed fro you.
 */

public class PGPEncryptedDataMessage extends PGPMessage implements
		PGPMessageContainer {
	private PGPMessage m_encryptedMessage;

	private PGPSessionKeyPacket[] m_sessionKeys;

	private PGPSKEncryptedDataPacket m_encryptedData;

	/**
	 * To Create an Encrypted Data Message with Public Key Encrypted Session Key
	 * packet.
	 * 
	 * @param message
	 *            The message that needs to encrypted
	 * @param encryptionKey
	 *            the public key for encryption
	 * @throws Exception
	 */
	public PGPEncryptedDataMessage(PGPMessage message,
			PGPPublicKey encryptionKey) throws Exception {
		m_encryptedMessage = message;
		m_sessionKeys = new PGPPKEncryptedSessionKeyPacket[1];
		m_sessionKeys[0] = new PGPPKEncryptedSessionKeyPacket(encryptionKey,
				SymmetricKeyAlgorithm.IDEA);
		encryptMessage();
	}

	/**
	 * To Create an Encrypted Data Message with Symmetric Key Encrypted Session
	 * Key packet.
	 * 
	 * @param message
	 *            The message that needs to encrypted
	 * @param password
	 *            The SK encryption password
	 * @throws Exception
	 */
	public PGPEncryptedDataMessage(PGPMessage message, byte[] password)
			throws Exception {
		m_encryptedMessage = message;
		m_sessionKeys = new PGPSKEncryptedSessionKeyPacket[1];
		m_sessionKeys[0] = new PGPSKEncryptedSessionKeyPacket(password,
				SymmetricKeyAlgorithm.IDEA);
		encryptMessage();
	}

	/**
	 * To Parse an Encrypted Data Message with either Symmetric Key Encrypted
	 * Session Key packet or Public Key Encrypted Session Key.
	 * 
	 * @param packets
	 *            The packet array returned from packet analyzer
	 * @throws Exception
	 */
	public PGPEncryptedDataMessage(PGPPacket[] packets) throws Exception {
		if ((packets == null) || (packets.length == 0)
				|| (!(packets[packets.length - 1] instanceof PGPSKEncryptedDataPacket))) {
			throw new PGPException("Invalid Encrypted Message.");
		}

		m_sessionKeys = new PGPSessionKeyPacket[packets.length - 1];
		int r = 0;
		for (int i = 0; i < packets.length - 1; i++) {
			if (packets[i] instanceof PGPSessionKeyPacket) {
				m_sessionKeys[r++] = (PGPSessionKeyPacket) packets[i];
			} else {
				System.err.println("Invalid packet found: " + packets[i]);
			}
		}
		// Only the session key packets are kept, so no slot stays null.
		m_sessionKeys = Arrays.copyOf(m_sessionKeys, r);

		m_encryptedData = (PGPSKEncryptedDataPacket) packets[packets.length - 1];
	}

	/**
	 * Decrypts this Encrypted Data Message. This method should be called if the
	 * message was encrypted with Public Key Encrypted Session Key Packet.
	 * 
	 * @param decryptKey
	 *            The private key to decrypt it
	 * @throws Exception
	 */
	public void decryptMessage(PGPPrivateKey decryptKey) throws Exception {
		decryptMessage(null, decryptKey);
	}

	/**
	 * Decrypts this Encrypted Data Message. This method should be called if the
	 * message was encrypted with Symmetric Key Encrypted Session Key Packet.
	 * 
	 * @param password
	 *            The password to decrypt it
	 * @throws Exception
	 */
	public void decryptMessage(byte[] password) throws Exception {
		decryptMessage(password, null);
	}

	private void decryptMessage(byte[] password, PGPPrivateKey decryptKey)
			throws Exception {
		SecretKey secretKey;
		int sessionSKAlgorithm;
		byte[] encryptedData = m_encryptedData.getRawData();

		if (m_sessionKeys.length > 0) {
			if (m_sessionKeys[0] instanceof PGPPKEncryptedSessionKeyPacket) {
				if (decryptKey == null) {
					throw new PGPException("Private Key must be provided.");
				}
				((PGPPKEncryptedSessionKeyPacket) m_sessionKeys[0])
						.decode(decryptKey);
			} else {
				if (password == null) {
					throw new PGPException("Password must be provided.");
				}
				((PGPSKEncryptedSessionKeyPacket) m_sessionKeys[0])
						.decode(password);
			}
			secretKey = m_sessionKeys[0].getSessionKey();
			sessionSKAlgorithm = m_sessionKeys[0].getSessionSKAlgorithm();
		} else {
			if (password == null) {
				throw new PGPException("Password must be provided.");
			}
			// no session key packet: the key is the MD5 digest of the password
			MessageDigest hash = MessageDigest.getInstance("MD5");
			hash.update(password);
			secretKey = PGPKeyFactory.generateSecret(SymmetricKeyAlgorithm.IDEA, hash
					.digest());
			sessionSKAlgorithm = SymmetricKeyAlgorithm.IDEA;
		}

		PGPCipher cipher = PGPCipher.getSKCipher(sessionSKAlgorithm);
		cipher.init(secretKey);
		byte[] rawMessage = cipher.decryptData(encryptedData);
		m_encryptedMessage = PGPMessage.parseMessage(PGPPacketAnalyzer
				.getAllPackets(new PGPInputStream(rawMessage)));
	}

	private void encryptMessage() throws Exception {
		SecretKey secretKey = m_sessionKeys[0].getSessionKey();
		PGPCipher cipher = PGPCipher.getSKCipher(m_sessionKeys[0]
				.getSessionSKAlgorithm());
		cipher.init(secretKey);
		byte[] rawMessage = m_encryptedMessage.toBytes();
		m_encryptedData = new PGPSKEncryptedDataPacket(cipher
				.encryptData(rawMessage));
	}

	/**
	 * Returns the encrypted message as PGPMessage object.
	 * 
	 * @return PGPMessage
	 * @throws Exception
	 */
	public PGPMessage getContainedMessage() throws Exception {
		return m_encryptedMessage;
	}

	/**
	 * export the message in byte array
	 * 
	 * @see com.quarivik.pgp.message.PGPMessage#toBytes()
	 */
	public byte[] toBytes() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int i = 0; i < m_sessionKeys.length; i++) {
			buf.write(m_sessionKeys[i].toBytes());
		}
		buf.write(m_encryptedData.toBytes());
		return buf.toByteArray();
	}
}
