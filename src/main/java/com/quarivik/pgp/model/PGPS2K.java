package com.quarivik.pgp.model;

import com.quarivik.pgp.crypto.HashAlgorithm;
import com.quarivik.pgp.util.PGPInputStream;

import java.security.MessageDigest;

public class PGPS2K implements PGPObject
{
	// String-to-Key (S2K) specifier types.
	public static final int SIMPLE = 0x00;
	public static final int SALTED = 0x01;
	public static final int ITERATED_SALTED = 0x03;

	private int m_mode;
	private int m_algorithm;
	private byte[] m_salt;
	private byte m_count;

	/**
	 * Create a salted S2K specifier.
	 */
	public PGPS2K(int algorithm, byte[] salt) throws Exception
	{
		if(salt == null || salt.length != 8){
			throw new PGPModelException();
		}

		m_algorithm = algorithm;
		m_mode = SALTED;
		m_salt = salt;
		m_count = 0;
	}

	/**
	 * Create an iterated, salted S2K object.
	 */
	public PGPS2K(int algorithm, byte[] salt, byte count) throws Exception
	{
		if(salt == null || salt.length != 8){
			throw new PGPModelException();
		}

		m_algorithm = algorithm;
		m_mode = ITERATED_SALTED;
		m_salt = salt;
		m_count = count;
	}

	/**
	 * Create an S2K object from the given input stream.
	 */
	public PGPS2K(PGPInputStream in) throws Exception
	{
		m_mode = in.getUnsignedInt();
		m_algorithm = in.getUnsignedInt();

		switch(m_mode){
			case SIMPLE:
				// Simple is just a digest of the passphrase: no salt.
				m_salt = new byte[0];
				break;
			case SALTED:
				m_salt = new byte[8];
				in.getBytes(m_salt);
				break;
			case ITERATED_SALTED:
				m_salt = new byte[8];
				in.getBytes(m_salt);
				m_count = in.getByte();
				break;
			default:
				throw new PGPModelException(
					"Invalid S2K mode: " + m_mode);
		}
	}

	/**
	 * Generate a key from the given passphrase using the current S2K
	 * algorithm.
	 */
	public byte[] getKey(byte[] passPhrase) throws Exception
	{
		// m_algorithm is a hash algorithm, so without a cipher the key is one digest long.
		int len = MessageDigest.getInstance(
			HashAlgorithm.getStandardText(m_algorithm)).getDigestLength();

		// Pass the length on.
		return getKey(passPhrase, len);
	}

	/**
	 * Generate a key from the given passphrase using the current S2K
	 * algorithm.
	 */
	public byte[] getKey(byte[] passPhrase, int len)
		throws Exception
	{
		// Initialise the hash algorithm.
		MessageDigest md = MessageDigest.getInstance(
			HashAlgorithm.getStandardText(m_algorithm));

		// Calculate the total length of the user data. The zero prefix does not count.
		int dataLen = 0;

		if(m_mode == ITERATED_SALTED){
			int c = (16 + (m_count & 15)) << (((m_count & 0xff) >> 4) + 6);
			dataLen = c;
		}

		// Generate a key prefixed with an increasing number of zeros.
		byte[] key = new byte[len];
		int hashLength = 0;
		int prefix = 0;

		while(hashLength < len){
			md.reset();
			int total = 0;

			// Update with the number of zeros corresponding to the current
			// iteration (zero on first iteration, 1 on second, etc.)
			for(int i=0; i<prefix; i++){
				md.update((byte) 0);
			}

			// Now we need to update the message digest.
			if(dataLen < (passPhrase.length + m_salt.length)){
				dataLen = (passPhrase.length + m_salt.length);
			}

			while((dataLen - total) > (passPhrase.length + m_salt.length)){
				// Put down the salt.
				md.update(m_salt);
				// Put down the passphrase.
				md.update(passPhrase);

				// Update the data length.
				total += passPhrase.length + m_salt.length;
			}

			// Put down the remnant of the salt.
			for(int i=0; i<m_salt.length; i++){
				if(total < dataLen){
					md.update(m_salt[i]);
					total++;
				}
			}

			// Put down the remnant of the passphrase.
			for(int i=0; i<passPhrase.length; i++){
				if(total < dataLen){
					md.update(passPhrase[i]);
					total++;
				}
			}

			// Put down the hash.
			byte[] digest = md.digest();
			int cpLen = digest.length;
			if((hashLength + cpLen) > len){
				cpLen = len - hashLength;
			}
			System.arraycopy(digest, 0, key, hashLength, cpLen);

			// Update the hash length.
			hashLength += cpLen;

			// One down.
			prefix++;
		}

		return key;
	}

	/**
	 * Generate the encoded length of the S2K specifier.
	 */
	public int getSize()
	{
		switch(m_mode){
			case SIMPLE:
				return 2;
			case SALTED:
				return 10;
			case ITERATED_SALTED:
				return 11;
			default:
				return 0;
		}
	}

	/**
	 * Return the encoded S2K specifier.
	 */
	public byte[] toBytes()
	{
		byte[] data = new byte[getSize()];
		
		data[0] = (byte) m_mode;
		data[1] = (byte) m_algorithm;

		switch(m_mode){
			case SIMPLE:
				break;
			case SALTED:
				System.arraycopy(m_salt, 0, data, 2, 8);
				break;
			case ITERATED_SALTED:
				System.arraycopy(m_salt, 0, data, 2, 8);
				data[10] = m_count;
				break;
			default:
				return null;
		}

		return data;
	}
}
