package com.quarivik.pgp.packet;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.UnsupportedVersionException;
import com.quarivik.pgp.crypto.InvalidAlgorithmException;
import com.quarivik.pgp.crypto.PGPCipher;
import com.quarivik.pgp.crypto.PGPKeyFactory;
import com.quarivik.pgp.crypto.PublicKeyAlgorithm;
import com.quarivik.pgp.crypto.SymmetricKeyAlgorithm;
import com.quarivik.pgp.key.PGPPrivateKey;
import com.quarivik.pgp.key.PGPPublicKey;
import com.quarivik.pgp.model.PGPKeyID;
import com.quarivik.pgp.model.PGPMPI;
import com.quarivik.pgp.util.PGPCheckSum;
import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.debug;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

/**
 * The public-key encrypted session key packet holds the session key used to encrypt the message.
 * 
 * Tag 1
 */
public class PGPPKEncryptedSessionKeyPacket extends PGPSessionKeyPacket {

	public static final int TAG = 1;

	private int m_version = 3;
	// public key id that this session key is encrypted to.
	private PGPKeyID m_keyID;
	private int m_algorithm; // PK algorithm.
	private byte[] m_rawData;
	private PGPMPI[] m_secret;

	public PGPPKEncryptedSessionKeyPacket(PGPPublicKey key, int skAlgorithm) throws Exception{
		String message = "Start encoding Session key with: PK - " + key.getEncryptingKeyAlgorithm() + " and SK - " + skAlgorithm;
		if( debug.DEBUG ) System.out.println(message);
		m_sessionKey = KeyGenerator.getInstance(SymmetricKeyAlgorithm.getStandardText(skAlgorithm)).generateKey();
		m_SKAlgorithm = skAlgorithm;
		PGPCipher pkCipher = key.getCipher();
		byte[] keyBytes = m_sessionKey.getEncoded();
		debug.dump("One time session key generated:",keyBytes);
		long checkSum = PGPCheckSum.getCheckSum(keyBytes);
		
		// In ASN1 DER encoding
		byte[] data = null;
		int pkAlgorithm = key.getEncryptingKeyAlgorithm();
		int offset = 0;
		// For PK algorithms other than 1, 2 and 3 the key data is padded:
		// block type 0x02, eight non-zero random octets, then a zero octet.
		if( pkAlgorithm != PublicKeyAlgorithm.RSA && pkAlgorithm != PublicKeyAlgorithm.RSA_E && pkAlgorithm != PublicKeyAlgorithm.RSA_S ){
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			byte[] paddingBytes = new byte[8];
			boolean isValid = false;
			// Padding bytes must != 0.
			while( isValid == false ){
				random.nextBytes(paddingBytes);
				isValid = true;
				for( int i = 0 ; i < paddingBytes.length ; i++ ){
					if( paddingBytes[i] == 0x00 ) {
						isValid = false;
						break;
					}
				}
			}
			
			data = new byte[keyBytes.length + 5 + 8];
			data[offset++] = 0x02; // Data block type byte.
			System.arraycopy(paddingBytes,0,data,offset,paddingBytes.length);
			offset += paddingBytes.length;
			// Zero byte after padding string.
			data[offset++] = 0x00;
		}else{
			data = new byte[keyBytes.length + 3];
		}
		
		data[offset++] = (byte)skAlgorithm;
		System.arraycopy(keyBytes, 0, data, offset, keyBytes.length);
		offset += keyBytes.length;
				
		
		data[offset++] = (byte)(checkSum >> 8);
		data[offset++] = (byte)checkSum;
				
		debug.dump("ASN1 encoded key data:",data);
		this.m_rawData = pkCipher.encryptPK(data);
		debug.dump("PK encrypted key data:", m_rawData);
		
		
		m_keyID = key.getEncryptingKeyID();
		m_algorithm = key.getEncryptingKeyAlgorithm();
		
		//The algorithm for convert the raw data to MPI is kind of special.
		if( m_algorithm == PublicKeyAlgorithm.RSA || 
			m_algorithm == PublicKeyAlgorithm.RSA_E || 
			m_algorithm == PublicKeyAlgorithm.RSA_S ){
			
				// Only one MPI
				m_secret = new PGPMPI[ 1 ];
				m_secret[0] = new PGPMPI(new BigInteger(1, m_rawData) );
					
		}else if( m_algorithm == PublicKeyAlgorithm.ELGAMAL_E	||
		 		  m_algorithm == PublicKeyAlgorithm.ELGAMAL){
		 	//two MPI
		 	m_secret = new PGPMPI[2];
		 	if( m_rawData.length % 2 != 0 ) throw new PGPException("Invalid encryption data.");
			byte[] temp = new byte[ m_rawData.length / 2 ];
			System.arraycopy(m_rawData,0,temp,0,temp.length);
			m_secret[0] = new PGPMPI( new BigInteger( 1, temp ) );
			System.arraycopy(m_rawData,m_rawData.length / 2,temp,0,temp.length);
			m_secret[1] = new PGPMPI( new BigInteger( 1, temp ) );
		}else{
			throw new InvalidAlgorithmException(m_algorithm);
		}
		
		
	}
	
	public PGPPKEncryptedSessionKeyPacket(PGPInputStream inStream, Integer packetLength) throws Exception{
 	
 		// Scalar number with 1 byte value.
 		int v = inStream.getUnsignedInt();
 		if( v != 2 && v != 3 ){
 			throw new UnsupportedVersionException(v);
 		}
 		
 		m_keyID = new PGPKeyID(inStream);
 		
 		// Scalar number with 1 byte value.
 		m_algorithm = inStream.getUnsignedInt();
 		if( m_algorithm != PublicKeyAlgorithm.RSA 	&&
 			m_algorithm != PublicKeyAlgorithm.RSA_E 	&&
 			m_algorithm != PublicKeyAlgorithm.ELGAMAL_E 	&&
 			m_algorithm != PublicKeyAlgorithm.ELGAMAL 	&&
 			m_algorithm != PublicKeyAlgorithm.DSA 	){
 			throw new PGPException("Invalid PK algorithm: " + m_algorithm);
 		}
 		
 		//The algorithm for creating MPI is kind of special. See rfc for details.
 		if( m_algorithm == PublicKeyAlgorithm.RSA 	||
 		 	m_algorithm == PublicKeyAlgorithm.RSA_E 	||
 		 	m_algorithm == PublicKeyAlgorithm.RSA_S 	){
 		 	
 		 	//Only one MPI
 		 	m_secret = new PGPMPI[1];
 		 	m_secret[0] = new PGPMPI(inStream ); 		 		
 		 	
 		 }else if( 	m_algorithm == PublicKeyAlgorithm.ELGAMAL_E ||
 		 		  	m_algorithm == PublicKeyAlgorithm.ELGAMAL ){
 		 	//two MPI
 		 	m_secret = new PGPMPI[2];
 		 	m_secret[0] = new PGPMPI(inStream);
 		 	m_secret[1] = new PGPMPI(inStream);
 		 }else{
 		 	throw new InvalidAlgorithmException(m_algorithm);
 		 }
 		
 	}
 	
 	/**
 	 * Decode the encrypted session key.
 	 */
 	public void decode(PGPPrivateKey key ) throws Exception{
 		
 	 	String message = "Start decoding PK encrypted session key with: PK - " + m_algorithm;
		if( debug.DEBUG ) System.out.println(message);
 			
 		//Check if this privte key is qualified for decoding.	
 		if( m_algorithm != key.getEncryptingKeyAlgorithm() )
 			throw new PGPException("PK algorithm does not match private key.");
 			
 		PGPKeyID id = key.getEncryptingKeyID();
 		if( m_keyID.equals(id) == false )
 			if( m_keyID.isWildKey() == false )
 				throw new PGPException("PK key ID does not match private key.");
 			
 		PGPCipher pkCipher = key.getCipher();
 			
 		//The algorithm for converting MPI back to raw data is kind of special.
 		// The MPIs are joined in parts of equal width, each right-aligned in its part.
 		int length = 0;
 		int offset = 0;
 		for( int i = 0 ; i < m_secret.length ; i++ ){
 			length = Math.max(length, m_secret[i].getSize() - 2);
 		}
 		
 		byte[] data = new byte[length * m_secret.length];
 		for( int i = 0 ; i < m_secret.length ; i++ ){
 			int size = m_secret[i].getSize() - 2;
 			offset += length;
 			System.arraycopy(m_secret[i].toBytes(),2,data,offset - size,size);
 		}
 		
 		debug.dump("Encrypted key data:",data);
 		byte[] aInput = pkCipher.decryptPK(data);
 		debug.dump("Decrypted key data ( in ASN1 encoding ):",aInput);

		// Data format is checked only for PK algorithms other than 1, 2 and 3.
		int revLeadingZero = 0;
		int pkAlgorithm = key.getEncryptingKeyAlgorithm();
		if( pkAlgorithm != PublicKeyAlgorithm.RSA &&
			pkAlgorithm != PublicKeyAlgorithm.RSA_E &&
			pkAlgorithm != PublicKeyAlgorithm.RSA_S ){
				
			// Search for the zero separater, first byte is 0x02
			if( aInput[0] != 2 )throw new PGPException("Invalid encoding format.");
			
			revLeadingZero = 1;
			while( aInput[revLeadingZero ++] != 0 && revLeadingZero < aInput.length );
			// Invalid format.
			if( revLeadingZero == aInput.length )
				throw new PGPException("Invalid encoding format.");
				
			// Padding string shouls equal or be greater than 8 octets.	
			if( revLeadingZero < 10 )
				throw new PGPException("Invalid encoding format.");
		}
		
		
		m_SKAlgorithm = aInput[revLeadingZero] & 0xff;
		message = "One time session key algorithm: " + m_SKAlgorithm;
		if( debug.DEBUG ) System.out.println(message);
		
		byte[] sessionKeyData = new byte[ aInput.length - revLeadingZero - 3 ];
		System.arraycopy(aInput, revLeadingZero + 1 , sessionKeyData, 0, sessionKeyData.length );
		
		long checkSum = PGPCheckSum.getCheckSum(sessionKeyData);
		byte[] checkSumBytes = new byte[2];
		checkSumBytes[0] = (byte)(checkSum >> 8);
		checkSumBytes[1] = (byte)(checkSum);
		
		if( aInput[aInput.length - 2] != checkSumBytes[0] ||
			aInput[aInput.length - 1] != checkSumBytes[1]  )
			throw new PGPException("Invalid checksum for session key.");
		
		debug.dump("One time session key data:", sessionKeyData);
		
		m_sessionKey = PGPKeyFactory.generateSecret(m_SKAlgorithm,sessionKeyData);
		
		message = "One time session key restored.";
		if( debug.DEBUG ) System.out.println(message);
			
 	}
 	
 	public byte[] toBytes() throws Exception{
 		int length = 10;
 		for( int i = 0 ; i < m_secret.length ; i++ ){
 			length += m_secret[i].getSize();
 		}
 		
 		byte[] aRet = new byte[length];
 		int offset = 0;
 		aRet[offset ++] = (byte)m_version;
 		System.arraycopy(m_keyID.toBytes(),0,aRet,offset, 8 );
 		offset += 8;
 		aRet[offset ++] = (byte)m_algorithm;
 		
 		for( int i = 0 ; i < m_secret.length ; i++ ){
 			length = m_secret[i].getSize();
 			System.arraycopy(m_secret[i].toBytes(),0,aRet,offset,length);
 			offset += length;
 		}
		
		debug.dump("Encrypted session key packet body:", aRet);
		return PGPPacketAnalyzer.attachHead(TAG, aRet);
 	}
 	
 	
}
