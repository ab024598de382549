package com.quarivik.pgp.packet;

import cdc.standard.spec.ElGamalPrivateKeySpec;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.crypto.HashAlgorithm;
import com.quarivik.pgp.crypto.PGPCipher;
import com.quarivik.pgp.crypto.PGPKeyFactory;
import com.quarivik.pgp.crypto.PublicKeyAlgorithm;
import com.quarivik.pgp.crypto.SymmetricKeyAlgorithm;
import com.quarivik.pgp.model.PGPMPI;
import com.quarivik.pgp.model.PGPModelException;
import com.quarivik.pgp.model.PGPS2K;
import com.quarivik.pgp.util.PGPCheckSum;
import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.debug;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.SecretKey;

/**
 * PGP Private Key Material Packet class. This is super class of private key or
 * private subkey packet.
 */

public abstract class PGPPrivateKeyMaterialPacket implements PGPKeyMaterialPacket {
	/**
	 * PGP public key material packet that includes public key.
	 */
	private PGPPublicKeyMaterialPacket m_publicKey;
	
	/**
	 * S2K flag. Indicate encryption status.
	 */
	private int m_S2KFlag;
			
	/**
	 * Symmetric key algorithm used.
	 * m_S2KFlag == 0: Key material not encrypted.
	 * m_S2KFlag == 255 or 254: S2K specifier is used; with 254 a SHA-1 hash
	 * replaces the check sum.
	 * Others: Algorithm ID used, with the MD5 digest of the pass phrase as key.
	 */
	private int m_SKAlgorithm;
	
	/**
	 * String-to-key parameter.
	 */
	private PGPS2K m_S2K;
	
	/**
	 * Initializing vector used.
	 */
	private byte[] m_IV;
	
	/**
	 * Raw encrypted private key material.
	 */
	private byte[] m_rawKeyMaterial;

	/**
	 * Private key material;
	 */
	private PGPMPI[] m_keyMaterial;
	
	/**
	 * PGP raw check sum.
	 */
	private byte[] m_rawCheckSum;
	
	/**
	 * PGP check sum
	 */
	private byte[] m_checkSum;
	
	/**
	 * Constructor.
	 * @param publicKey - PGPPublicKeyMaterialPacket: Embedded public key part.
	 * @param keyMaterial - Private key material.
	 * @throws Exception - Construction failure.
	 */
	public PGPPrivateKeyMaterialPacket(PGPPublicKeyMaterialPacket publicKey, PGPMPI[] keyMaterial) throws Exception {
		m_publicKey = publicKey;
		m_keyMaterial = keyMaterial;
	}
	
	/**
	 * Constructor.
	 * @param stream - PGPInputStream: Input stream used.
	 * @param bodyLen - Integer: Body length.
	 * @throws Exception - Construction failure.
	 */
	public PGPPrivateKeyMaterialPacket(PGPInputStream stream, Integer bodyLen) throws Exception {
		
		//Read public key part.
		m_publicKey = new PGPPublicKeyPacket(stream, null);
		
		//Get S2K flag
		m_S2KFlag = stream.getUnsignedInt();

		int decodedLen = m_publicKey.bodyToBytes().length + 1;

		//Encrypted data exist.
		if (m_S2KFlag != 0) {
			//String-to-key used.
			if (m_S2KFlag >= 254) {
				//Get symmetric key algorithm
				m_SKAlgorithm = stream.getUnsignedInt();
				//Read S2K
				m_S2K = new PGPS2K(stream);
				
				decodedLen += (m_S2K.getSize() + 1);
			}
			else {
				//S2K flag indicate symmetric algorithm.
				m_SKAlgorithm = m_S2KFlag;
				//The key is the simple MD5 S2K of the pass phrase.
				m_S2K = new PGPS2K(new PGPInputStream(new byte[] { PGPS2K.SIMPLE, HashAlgorithm.MD5 }));
			}
			
			//The IV is one cipher block.
			m_IV = new byte[PGPCipher.getSKCipher(m_SKAlgorithm).getBlockSize()];
			stream.getBytes(m_IV);
			
			decodedLen += m_IV.length;
		}
		
		//Read raw private key material
		m_rawCheckSum = new byte[(m_S2KFlag == 254) ? 20 : 2];
		m_rawKeyMaterial = new byte[bodyLen.intValue() - decodedLen - m_rawCheckSum.length];		
		stream.getBytes(m_rawKeyMaterial);
		
		stream.getBytes(m_rawCheckSum);
	}
	
	/**
	 * Get raw packet body.
	 * @return byte[]: Raw packet body.
	 * @throws Exception - Encoding failure.
	 */
	public byte[] bodyToBytes() throws Exception {
		
		if (m_rawKeyMaterial == null)
			throw new PGPModelException("Secret has to be encoded first.");

		byte[] publicPart = m_publicKey.bodyToBytes();
	
		int secretPartLen = publicPart.length + 1;
		//Encrypted data exist.
		if (m_S2KFlag != 0) {
			//String-to-key used.
			if (m_S2KFlag >= 254)
				secretPartLen += (m_S2K.getSize() + 1);
			
			secretPartLen += m_IV.length;
		}		
			
		secretPartLen += (m_rawKeyMaterial.length + m_rawCheckSum.length);
		
		int curPos = 0;
		byte[] rawBody = new byte[secretPartLen];
		System.arraycopy(publicPart, 0, rawBody, 0, publicPart.length);
		curPos += publicPart.length;
		
		rawBody[curPos++] = (byte)m_S2KFlag;
		//Encrypted data exist.
		if (m_S2KFlag != 0) {
			//String-to-key used.
			if (m_S2KFlag >= 254) {
				
				rawBody[curPos++] = (byte)m_SKAlgorithm;
				
				System.arraycopy(m_S2K.toBytes(), 0, rawBody, curPos, m_S2K.getSize());
				curPos += m_S2K.getSize();
			}
			
			System.arraycopy(m_IV, 0, rawBody, curPos, m_IV.length);
			curPos += m_IV.length;
		}
			
		System.arraycopy(m_rawKeyMaterial, 0, rawBody, curPos, m_rawKeyMaterial.length);
		curPos += m_rawKeyMaterial.length;
		
		//The check sum as stored, encrypted with the key material.
		System.arraycopy(m_rawCheckSum, 0, rawBody, curPos, m_rawCheckSum.length);
		return rawBody;
	}
	
	/**
	 * Decode secret key.
	 * @param passphrase - byte[]: Pass phrase used.
	 * @throws Exception - Decode failure.
	 */
	public void decode(byte[] passphrase) throws Exception {
		
		if (m_keyMaterial != null)
			throw new PGPException("Secret has already been decoded.");

		//Retrieve raw private key and check sum from raw key material; S2K flag 0 stores them
		//unencrypted.
		PGPCipher cipher = null;
		byte[] rawPrivateKey = m_rawKeyMaterial;
		if (m_S2KFlag != 0) {
			int keySize = SymmetricKeyAlgorithm.getDefaultKeySize(m_SKAlgorithm);
			
			if (debug.DEBUG)
				System.out.println("Start to decode private key with: PK - " + m_publicKey.getAlgorithm() +
					" and SK - " + m_SKAlgorithm + ", " + keySize);
			
			byte[] skData = m_S2K.getKey(passphrase, keySize);

			SecretKey symmetricKey = PGPKeyFactory.generateSecret(m_SKAlgorithm, skData);
			if (debug.DEBUG)
				System.out.println("Secret key restored from key data.");
			
			cipher = PGPCipher.getSKCipher(m_SKAlgorithm);			
			cipher.init(symmetricKey, m_IV);
			debug.dump("Init cipher with IV:", m_IV);
			
			debug.dump("Encrypted private key:", m_rawKeyMaterial);
			rawPrivateKey = cipher.decrypt(m_rawKeyMaterial);
		}
		
		long checkSum = PGPCheckSum.getCheckSum(rawPrivateKey);
		if (debug.DEBUG)
			System.out.println("Calculated check sum is: " + checkSum);
		
		debug.dump("Encrypted private key checksum:", m_rawCheckSum);
		m_checkSum = (cipher == null) ? m_rawCheckSum : cipher.decrypt(m_rawCheckSum);
		debug.dump("Decrypted private key checksum:", m_checkSum);
		
		if ((m_S2KFlag == 254) ? !MessageDigest.isEqual(m_checkSum,
				MessageDigest.getInstance("SHA-1").digest(rawPrivateKey))
				: (m_checkSum[0] != (byte)(checkSum >> 8) || m_checkSum[1] != (byte)checkSum))
			throw new PGPException("Invalid check sum in key.");
				
		PGPInputStream stream = new PGPInputStream(rawPrivateKey);

		switch (m_publicKey.getAlgorithm()) {
			//RSA variants: four MPIs.
			case PublicKeyAlgorithm.RSA:
			case PublicKeyAlgorithm.RSA_E:
			case PublicKeyAlgorithm.RSA_S:
				m_keyMaterial = new PGPMPI[4];
				
				m_keyMaterial[0] = new PGPMPI(stream);
				m_keyMaterial[1] = new PGPMPI(stream);
				m_keyMaterial[2] = new PGPMPI(stream);
				m_keyMaterial[3] = new PGPMPI(stream);
				break;
			//Elgamal / Diffie-Hellman: one MPI.
			case PublicKeyAlgorithm.ELGAMAL_E:
			case PublicKeyAlgorithm.ELGAMAL:
				m_keyMaterial = new PGPMPI[1];
				m_keyMaterial[0] = new PGPMPI(stream);
				break;
			//DSA: one MPI.
			case PublicKeyAlgorithm.DSA:
				m_keyMaterial = new PGPMPI[1];
				m_keyMaterial[0] = new PGPMPI(stream);				
				break;
			default:
				throw new PGPPacketException("Invalid PK algorithm: " + m_publicKey.getAlgorithm());
		}

		if (debug.DEBUG)
			System.out.println("Private key decoded.");
	}
	
	/**
	 * Encode private key with raw private key material.
	 * @param skAlgorithm - int: Symmetric key algorithm used.
	 * @param passphrase - byte[]: Pass phrase used.
	 * @param iv - byte[]: Initializing vector.
	 * @param s2k - PGPS2K: String to Key.
	 */
	public void encode(int skAlgorithm, byte[] passphrase, byte[] iv, PGPS2K s2k) throws Exception {
		
		if (m_rawKeyMaterial != null)
			throw new PGPException("Secret has already been encoded.");

		
		//Create S2K and symmetric key cipher out of pass phrase.
		m_S2KFlag = 255;
		m_SKAlgorithm = skAlgorithm;
		m_S2K = s2k;
		m_IV = iv;
		
		int keySize = SymmetricKeyAlgorithm.getDefaultKeySize(m_SKAlgorithm);
		
		byte[] skKeyData = m_S2K.getKey(passphrase, keySize);		
		
		SecretKey symmetricKey = PGPKeyFactory.generateSecret(m_SKAlgorithm, skKeyData);
		
		PGPCipher cipher = PGPCipher.getSKCipher(m_SKAlgorithm);			
		cipher.init(symmetricKey, m_IV);
		
		int keyMaterialLen = 0;
		int curPos = 0;
		
		for (int i = 0; i < m_keyMaterial.length; i++)
			keyMaterialLen += m_keyMaterial[i].getSize();		
		
		byte[] rawKeyMaterial = new byte[keyMaterialLen];
		for (int i = 0; i < m_keyMaterial.length; i++) {
			
			int keySegLen = m_keyMaterial[i].getSize();
			System.arraycopy(m_keyMaterial[i].toBytes(), 0, rawKeyMaterial, curPos, keySegLen);
			curPos += keySegLen;
		}
		
		long checkSum = PGPCheckSum.getCheckSum(rawKeyMaterial);
		
		//Encrypt private key material.
		m_rawKeyMaterial = cipher.encrypt(rawKeyMaterial);
		
		//Encrypt check sum.
		byte[] rawCheckSum = new byte[2];
		rawCheckSum[0] = (byte)(checkSum >> 8);
		rawCheckSum[1] = (byte)checkSum;
		
		m_rawCheckSum = cipher.encrypt(rawCheckSum);
	}
	
	/**
	 * Get public key algorithm.
	 * @return int: Public key algorithm.
	 */
	public int getAlgorithm() {
		return m_publicKey.getAlgorithm();
	}
	
	/**
	 * Get key material.
	 * @return PGPMPI[]: Key material.
	 */
	public PGPMPI[] getKeyMaterial() {
		return m_keyMaterial;
	}
	
	/**
	 * Get embedded public key material packet.
	 * @return PGPPublicKeyMaterialPacket: embedded public key material.
	 */
	public PGPPublicKeyMaterialPacket getPublicKeyPacket() {
		return m_publicKey;
	}
	
	/**
	 * Get packet tag.
	 * @return int: Packet tag.
	 */
	protected abstract int getTag();
	
	/**
	 * Get whole packet.
	 * @return byte[]: Raw packet.
	 * @throws Exception - Encoding failure.
	 */
	public byte[] toBytes() throws Exception {
		return PGPPacketAnalyzer.attachHead(getTag(), bodyToBytes());
	}
	
	/**
	 * Generate standard java key.
	 * @return PrivateKey: Standard java private key.
	 * @throws Exception - Conversion failure.
	 */
	public PrivateKey toKey() throws Exception {
		KeyFactory factory;
		int keyAlgorithm = m_publicKey.getAlgorithm();

		if ((keyAlgorithm == PublicKeyAlgorithm.ELGAMAL_E) ||
			(keyAlgorithm == PublicKeyAlgorithm.ELGAMAL))
			factory = KeyFactory.getInstance(PublicKeyAlgorithm.getStandardText(
								keyAlgorithm), "CDCStandard");
		else
			factory = KeyFactory.getInstance(PublicKeyAlgorithm.getStandardText(
								keyAlgorithm));
		
		KeySpec privateKeySpec = null;
		
		switch (keyAlgorithm) {
			//RSA variants.
			case PublicKeyAlgorithm.RSA:
			case PublicKeyAlgorithm.RSA_E:
			case PublicKeyAlgorithm.RSA_S:
				{
					PGPMPI[] publicKeyMaterial = m_publicKey.getKeyMaterial();
					if ((publicKeyMaterial == null) || 
						(publicKeyMaterial.length != 2) ||
						(m_keyMaterial == null) ||
						(m_keyMaterial.length != 4))
						throw new PGPException("Invalid RSA key.");
					
					privateKeySpec = new RSAPrivateKeySpec(
							publicKeyMaterial[0].bigIntegerValue(),
							m_keyMaterial[0].bigIntegerValue());
				}
				break;
			//Elgamal / Diffie-Hellman.
			case PublicKeyAlgorithm.ELGAMAL_E:
			case PublicKeyAlgorithm.ELGAMAL:
				{
					PGPMPI[] publicKeyMaterial = m_publicKey.getKeyMaterial();
					if ((publicKeyMaterial == null) || 
						(publicKeyMaterial.length != 3) ||
						(m_keyMaterial == null) ||
						(m_keyMaterial.length != 1))
						throw new PGPException("Invalid DH key.");
					
					privateKeySpec = new ElGamalPrivateKeySpec(
							publicKeyMaterial[0].bigIntegerValue(),
							publicKeyMaterial[1].bigIntegerValue(),
							publicKeyMaterial[2].bigIntegerValue(),
							m_keyMaterial[0].bigIntegerValue());
				}
				
				break;
			//DSA.
			case PublicKeyAlgorithm.DSA:
				{
					PGPMPI[] publicKeyMaterial = m_publicKey.getKeyMaterial();
					if ((publicKeyMaterial == null) || 
						(publicKeyMaterial.length != 4) ||
						(m_keyMaterial == null) ||
						(m_keyMaterial.length != 1))
						throw new PGPException("Invalid DSA key.");
					
					privateKeySpec = new DSAPrivateKeySpec(
							m_keyMaterial[0].bigIntegerValue(),
							publicKeyMaterial[0].bigIntegerValue(),
							publicKeyMaterial[1].bigIntegerValue(),
							publicKeyMaterial[2].bigIntegerValue());
				}
				break;
			default:
				throw new PGPPacketException("Invalid PK algorithm: " + keyAlgorithm);
		}
		
		return factory.generatePrivate(privateKeySpec);
	}
}
