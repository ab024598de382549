/*
 * Builds and checks clear-text signed messages, where the text stays readable inside a
 * PGPClearTextArmor with a signature block attached. Parsing reads the armor, finds the signer's
 * public key in the key ring by the signature's key ID, and verifies the armor's signature data,
 * throwing on any failure. Creating normalizes line endings, signs with SHA-256 and attaches the
 * result as a signature armor block.
 */
package com.quarivik.pgp.message;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.crypto.HashAlgorithm;
import com.quarivik.pgp.crypto.PGPSignature;
import com.quarivik.pgp.key.PGPKeyRing;
import com.quarivik.pgp.key.PGPPrivateKey;
import com.quarivik.pgp.key.PGPPublicKey;
import com.quarivik.pgp.packet.PGPPacket;
import com.quarivik.pgp.packet.PGPSignaturePacket;
import com.quarivik.pgp.util.PGPArmor;
import com.quarivik.pgp.util.PGPClearTextArmor;
import com.quarivik.pgp.util.PGPRawDataArmor;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class PGPClearTextMessage extends PGPMessage {

	private PGPClearTextArmor m_armor;

	public PGPClearTextMessage(Reader message, PGPKeyRing keyring)
			throws Exception {
		// assume only one signature
		PGPArmor armorMessage = PGPArmor.parseArmor(message);
		if (!(armorMessage instanceof PGPClearTextArmor)) {
			throw new PGPException("Input is not a clear text message.");
		}
		m_armor = (PGPClearTextArmor) armorMessage;
		// Only the first signature block and its first packet are used, and any further signatures
		// are ignored.
		PGPPacket[] signaturePacket = m_armor.getSignatures()[0]
				.getRawPackets();
		if ((signaturePacket == null) || (signaturePacket[0] == null)
				|| (!(signaturePacket[0] instanceof PGPSignaturePacket))) {
			throw new PGPException("Invalid signature in clear text message.");
		}
		PGPSignaturePacket signature = (PGPSignaturePacket) signaturePacket[0];
		PGPPublicKey signer = keyring.getPublicKey(signature.getKeyID());
		if (signer == null) {
			throw new PGPException("Public key not found.");
		}
		PGPSignature verifier = PGPSignature.getVerifier(signature
				.getSignatureAlgorithm(), signature.getHashAlgorithm(), signer
				.getSigningKeyPacket());
		verifier.verifyClearText(m_armor.toSignatureData(), signature);
	}

	public PGPClearTextMessage(String message, PGPPrivateKey signatureKey)
			throws Exception {
		// Normalizing first makes the text stored in the armor, and therefore the data that gets
		// signed, use CRLF line endings throughout.
		message = fixLineEnd(message);
		Map map = new HashMap();
		// The header names SHA256 to match the HashAlgorithm.SHA256 signer used below, so changing
		// one means changing the other.
		map.put("Hash", "SHA256"); // specify hash algorithm
		m_armor = new PGPClearTextArmor(map, message, null);
		PGPRawDataArmor[] signatures = new PGPRawDataArmor[1];
		byte[] rawSignature = signatureKey.getSigner(HashAlgorithm.SHA256)
				.signClearText(m_armor.toSignatureData()).toBytes();
		signatures[0] = new PGPRawDataArmor(PGPArmor.ARMOR_SIGNATURE, null, rawSignature);
		m_armor.setSignatures(signatures);
	}

	// normalizes every line ending to CRLF and drops the final one
	private String fixLineEnd(String message) throws Exception {
		BufferedReader reader = new BufferedReader(new StringReader(message));
		String line;
		StringBuffer buffer = new StringBuffer();
		while ((line = reader.readLine()) != null) {
			buffer.append(line + "\r\n");
		}
		String fixedString = buffer.toString();
		if (fixedString.length() < 2) {
			return fixedString;
		}
		// Example: "a\nb\n" reads as lines a and b, builds "a\r\nb\r\n" and returns "a\r\nb".
		// Empty input stays empty.
		return fixedString.substring(0, fixedString.length() - 2);
	}

	public String getClearText() throws Exception {
		return m_armor.getText();
	}

	public String toArmorString() throws Exception {
		return m_armor.toArmorString();
	}
}
