package com.quarivik.pgp.packet;

import cdc.standard.spec.ElGamalPublicKeySpec;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.UnsupportedVersionException;
import com.quarivik.pgp.crypto.PublicKeyAlgorithm;
import com.quarivik.pgp.model.PGPKeyID;
import com.quarivik.pgp.model.PGPMPI;
import com.quarivik.pgp.model.PGPScalar;
import com.quarivik.pgp.model.PGPTime;
import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.PGPUtil;
import com.quarivik.pgp.util.debug;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

/**
 * PGP public key material packet base class. Public key packets and subkey
 * packets share the same format.
 */

public abstract class PGPPublicKeyMaterialPacket implements PGPKeyMaterialPacket {
	
	/**
	 * Packet version.
	 */
	protected int m_version = 4;
	
	/**
	 * Creation time.
	 */
	protected PGPTime m_creationTime;
	
	/**
	 * Number of indicated days after creation. Used for V3 packet only.
	 */
	protected int m_expirationDays;
	
	/**
	 * Public key algorithm.
	 */
	protected int m_algorithm;

	/**
	 * Public key material.
	 */
	protected PGPMPI[] m_keyMaterial;
	
	/**
	 * Key ID.
	 */
	protected PGPKeyID m_keyID;
	
	/**
	 * Constructor.
	 * @param creationTime - PGPTime: Key creation time.
	 * @param algorithm - int: Public key algorithm.
	 * @param keyMaterial - PGPMPI[]: Public key material in MPI format.
	 */
	public PGPPublicKeyMaterialPacket(PGPTime creationTime, int algorithm, PGPMPI[] keyMaterial) {
		m_creationTime = creationTime;
		m_algorithm = algorithm;
		m_keyMaterial = keyMaterial;
	}
	
	/**
	 * Constructor.
	 * @param stream - PGPInputStream: Input stream that contains public key
	 * 	material packet body.
	 * @param bodyLen - Integer: Body length.
	 * @throws Exception - Construction failure.
	 */
	public PGPPublicKeyMaterialPacket(PGPInputStream stream, Integer bodyLen) throws Exception {
		int version = stream.getUnsignedInt();
		
		//Read content according to different versions.
		if (version != 4 && version != 3)
			throw new UnsupportedVersionException(version);
		else if (version == 3) {
			m_version = version;
			//Get key creation time
			m_creationTime = new PGPTime(stream);
			//Get expiring days count.
			m_expirationDays = (new PGPScalar(stream, 2)).intValue();

			//Get algorithm
			m_algorithm = stream.getUnsignedInt();
			if (((m_algorithm == PublicKeyAlgorithm.RSA) ||
				(m_algorithm == PublicKeyAlgorithm.RSA_E) ||
				(m_algorithm == PublicKeyAlgorithm.RSA_S)) == false)
				throw new PGPPacketException("Invalid PK algorithm: " + m_algorithm);
			else {
				//Get key material.
				m_keyMaterial = new PGPMPI[2];
					
				m_keyMaterial[0] = new PGPMPI(stream);
				m_keyMaterial[1] = new PGPMPI(stream);
			}				
		}
		else {
			//Get key creation time
			m_creationTime = new PGPTime(stream);
			//Get algorithm
			m_algorithm = stream.getUnsignedInt();
			
			//RSA variants: 1, 2, 3; DSA: 17; Elgamal / Diffie-Hellman: 16, 20.
			if (((m_algorithm == PublicKeyAlgorithm.RSA) ||
				(m_algorithm == PublicKeyAlgorithm.RSA_E) ||
				(m_algorithm == PublicKeyAlgorithm.RSA_S)) == false) {
				if ((m_algorithm == PublicKeyAlgorithm.DSA) == false) {
					if (((m_algorithm == PublicKeyAlgorithm.ELGAMAL_E) ||
						(m_algorithm == PublicKeyAlgorithm.ELGAMAL)) == false)			
							throw new PGPPacketException("Invalid PK algorithm: " + m_algorithm);
					else {
						//Get key material.
						m_keyMaterial = new PGPMPI[3];
							
						m_keyMaterial[0] = new PGPMPI(stream);
						m_keyMaterial[1] = new PGPMPI(stream);
						m_keyMaterial[2] = new PGPMPI(stream);	
					}			
				}
				else {
					//Get key material.
					m_keyMaterial = new PGPMPI[4];
							
					m_keyMaterial[0] = new PGPMPI(stream);
					m_keyMaterial[1] = new PGPMPI(stream);
					m_keyMaterial[2] = new PGPMPI(stream);
					m_keyMaterial[3] = new PGPMPI(stream);
				}
			}
			else {
				//Get key material.
				m_keyMaterial = new PGPMPI[2];
					
				m_keyMaterial[0] = new PGPMPI(stream);
				m_keyMaterial[1] = new PGPMPI(stream);
			}
		}
	}
	
	/**
	 * Get raw packet body.
	 * @return byte[]: Packet body data.
	 * @throws Exception - Encoding failure.
	 */
	public byte[] bodyToBytes() throws Exception {
		//A V3 body also holds the 2-octet expiration days.
		int bodyLen = (m_version == 3) ? 8 : 6;
		
		//Calculate packet length.
		for (int i = 0; i < m_keyMaterial.length; i++)
			bodyLen += m_keyMaterial[i].getSize();
		
		byte[] rawPacket = new byte[bodyLen];
		
		int curPos = 0;
		rawPacket[curPos++] = (byte)m_version;
		
		System.arraycopy(m_creationTime.toBytes(), 0, rawPacket, curPos, 4);
		curPos += 4;
		
		if (m_version == 3) {
			rawPacket[curPos++] = (byte)(m_expirationDays >> 8);
			rawPacket[curPos++] = (byte)m_expirationDays;
		}
		
		rawPacket[curPos++] = (byte)m_algorithm;
		
		for (int i = 0; i < m_keyMaterial.length; i++) {
			//Encode key material
			System.arraycopy(m_keyMaterial[i].toBytes(), 0, rawPacket, curPos, m_keyMaterial[i].getSize());
			curPos += m_keyMaterial[i].getSize();
		}
		
		return rawPacket;
	}
	
	/**
	 * Get algorithm.
	 * @return int: Public key algorithm.
	 */
	public int getAlgorithm() {
		return m_algorithm;
	}
	
	/**
	 * Get key creation time.
	 * @return java.util.Date: Key creation time.
	 */
	public Date getCreationTime() {
		return m_creationTime.getTime();
	}
	
	/**
	 * Get key ID.
	 * @return PGPKeyID: Packet key ID.
	 * @throws Exception - Hash key failure.
	 */
	public PGPKeyID getKeyID() throws Exception {
		//A V3 key ID is the low 64 bits of the RSA modulus.
		if (m_keyID == null && m_version == 3) {
			byte[] modulus = m_keyMaterial[0].toBytes();
			m_keyID = new PGPKeyID(PGPUtil.subset(modulus, modulus.length - 8, 8));
		}
		if (m_keyID == null) {

			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			byte[] rawKey = bodyToBytes();
			
			byte[] keyData = new byte[rawKey.length + 3];
			keyData[0] = (byte)0x99;
			keyData[1] = (byte)(rawKey.length >> 8);
			keyData[2] = (byte)rawKey.length;
			
			System.arraycopy(rawKey, 0, keyData, 3, rawKey.length);
			
			sha.update(keyData);
			//Get key fingerprint.
			byte[] fingerPrint = sha.digest();
			
			//Set key ID - Last 8 byte of fingerprint.
			if (fingerPrint.length < 8)
				throw new PGPException("Invalid key hash length.");

			byte[] keyID = new byte[8];			
			System.arraycopy(fingerPrint, fingerPrint.length - 8, keyID, 0, 8);
			
			m_keyID = new PGPKeyID(keyID);
			
			debug.dump("Fingerprint of this public key:", fingerPrint);
			debug.dump("Key ID of this public key:", keyID);
		}
		
		return m_keyID;
	}
	
	/**
	 * Get key material.
	 * @return PGPMPI[]: Public key material.
	 */
	public PGPMPI[] getKeyMaterial() {
		return m_keyMaterial;
	}
	
	/**
	 * Get packet tag.
	 * @return int: Packet tag.
	 */
	protected abstract int getTag();
	
	/**
	 * Get whole packet.
	 * @return byte[]: Packet bytes.
	 * @throws Exception - Encoding failure.
	 */
	public byte[] toBytes() throws Exception {
		return PGPPacketAnalyzer.attachHead(getTag(), bodyToBytes());
	}
	
	/**
	 * Generate standard java public key.
	 * @return PublicKey: Public key.
	 * @throws Exception - Conversion failure.
	 */
	public PublicKey toKey() throws Exception {
		KeyFactory factory;
		
		//Using CDC Diffie-Hellman key factory for Diffie-Hellman key.
		if ((m_algorithm == PublicKeyAlgorithm.ELGAMAL_E) ||
				(m_algorithm == PublicKeyAlgorithm.ELGAMAL))
				factory = KeyFactory.getInstance(PublicKeyAlgorithm.getStandardText(
							m_algorithm), "CDCStandard");
		else
			factory = KeyFactory.getInstance(PublicKeyAlgorithm.getStandardText(
						m_algorithm));
		
		KeySpec publicKeySpec = null;
		
		switch (m_algorithm) {
			//RSA variants.
			case PublicKeyAlgorithm.RSA:
			case PublicKeyAlgorithm.RSA_E:
			case PublicKeyAlgorithm.RSA_S:
				if ((m_keyMaterial == null) || (m_keyMaterial.length != 2))
					throw new PGPException("Invalid DSA key.");
				
				publicKeySpec = new RSAPublicKeySpec(m_keyMaterial[0].bigIntegerValue(),
						m_keyMaterial[1].bigIntegerValue());
				
				break;
			//DSA.
			case PublicKeyAlgorithm.DSA:
				if ((m_keyMaterial == null) || (m_keyMaterial.length != 4))
					throw new PGPException("Invalid DSA key.");
				
				publicKeySpec = new DSAPublicKeySpec(m_keyMaterial[3].bigIntegerValue(),
							m_keyMaterial[0].bigIntegerValue(),
							m_keyMaterial[1].bigIntegerValue(),
							m_keyMaterial[2].bigIntegerValue());
				break;
			//Elgamal / Diffie-Hellman.
			case PublicKeyAlgorithm.ELGAMAL_E:
			case PublicKeyAlgorithm.ELGAMAL:
				if ((m_keyMaterial == null) || (m_keyMaterial.length != 3))
					throw new PGPException("Invalid Elgamal key.");
				
				publicKeySpec = new ElGamalPublicKeySpec(m_keyMaterial[0].bigIntegerValue(),
							m_keyMaterial[1].bigIntegerValue(),
							m_keyMaterial[2].bigIntegerValue());
				break;
			default:
				throw new PGPPacketException("Invalid PK algorithm: " + m_algorithm);
		}
		
		return factory.generatePublic(publicKeySpec);
	}
}
