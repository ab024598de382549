package com.quarivik.pgp.packet;

import com.quarivik.pgp.UnsupportedVersionException;
import com.quarivik.pgp.crypto.PGPCipher;
import com.quarivik.pgp.crypto.PGPKeyFactory;
import com.quarivik.pgp.crypto.SymmetricKeyAlgorithm;
import com.quarivik.pgp.model.PGPS2K;
import com.quarivik.pgp.util.PGPInputStream;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**An implementation of Symmetric-key Encrypted Session Key Packet. 
 */

public class PGPSKEncryptedSessionKeyPacket extends PGPSessionKeyPacket
{
    // 1 byte for version, 1 byte for algorithm.
    // followed by a String2Key specifier.
    // if there is space, then followed by encrypted key.
    /**
     * Packet Tag Value
     */
    public static final int TAG = 3;
    private int m_version = 4;
    private int m_algorithm;
    private PGPS2K m_s2k;
    private byte[] m_encryptedKey; // could contain optional encrypted key.
    
    /**Constructs this packet from a input stream.
     */
    public PGPSKEncryptedSessionKeyPacket (PGPInputStream i_inStream, Integer i_size) throws Exception
    {
        // Only version 4 is accepted. The value read is not stored, because m_version already
        // starts at 4 and toBytes writes it back as is.
        int version = i_inStream.getUnsignedInt();
        if (version != 4)
            throw new UnsupportedVersionException();
        m_algorithm = i_inStream.getUnsignedInt();
        m_s2k = new PGPS2K(i_inStream);
        // Whatever the packet size leaves after the 2 header octets and the S2K specifier is the
        // encrypted key. For example, size 13 with an 11-byte S2K leaves 0, so no key is read and
        // decode takes the session key straight from the S2K output. A zero or negative remainder
        // leaves m_encryptedKey null.
        int l_leftSize = i_size.intValue() - (2 + m_s2k.getSize());
        if (l_leftSize > 0)
        {
            m_encryptedKey = new byte[l_leftSize];
            i_inStream.getBytes(m_encryptedKey);
        }
    }

    /**Constructs a packet to start a new session.
     * @param i_pw user input passphrase.
     * @param i_algo session key algorithm.
     */
    public PGPSKEncryptedSessionKeyPacket (byte[] i_pw, int i_algo) throws Exception
    {
        // The session key is random and does not depend on the passphrase. The passphrase only
        // protects it, through the S2K-derived key below.
        KeyGenerator l_keygen = KeyGenerator.getInstance(
                SymmetricKeyAlgorithm.getStandardText(i_algo));
        m_SKAlgorithm = i_algo;
        m_sessionKey = l_keygen.generateKey();
        
        // A fresh 8-byte salt for each packet means the same passphrase gives a different wrapping
        // key every time.
        SecureRandom l_random = SecureRandom.getInstance("SHA1PRNG");
        byte[] l_salt = new byte[8];
        l_random.nextBytes(l_salt);
        // One algorithm both wraps the session key and is recorded as the session-key algorithm.
        m_algorithm = i_algo;
        m_s2k = new PGPS2K (m_algorithm, l_salt);
        byte[] l_cipherKeyBytes = m_s2k.getKey(i_pw,
                SymmetricKeyAlgorithm.getDefaultKeySize(m_algorithm));
        SecretKey l_cipherKey = PGPKeyFactory.generateSecret(m_algorithm, l_cipherKeyBytes);
        PGPCipher l_cipher = PGPCipher.getSKCipher(m_algorithm);
        l_cipher.init(l_cipherKey);
        byte[] l_sessionKeyBytes = m_sessionKey.getEncoded();
        // The plaintext is one algorithm octet followed by the raw key, and decode splits it back
        // at index 0. A 16-byte key becomes 17 bytes before encryption.
        byte[] l_toBeEncrypted = new byte[l_sessionKeyBytes.length + 1];
        l_toBeEncrypted[0] = (byte)m_SKAlgorithm;
        System.arraycopy(l_sessionKeyBytes, 0, l_toBeEncrypted, 1, 
                l_sessionKeyBytes.length);
        m_encryptedKey = l_cipher.encrypt(l_toBeEncrypted);
    }
    
    /**Decodes the session key.
     * @param i_pw user input passphrase.
     */
    public void decode(byte[] i_pw) throws Exception
    {
        byte[] l_sessionKeyBytes;
        // With no encrypted key, the S2K output itself is the session key, and its algorithm is
        // the packet's algorithm.
        if (m_encryptedKey == null)
        {
            // the session key is generated from s2k.
            l_sessionKeyBytes = m_s2k.getKey(i_pw,
                    SymmetricKeyAlgorithm.getDefaultKeySize(m_algorithm));
            m_SKAlgorithm = m_algorithm;
        }
        else
        {
            // the session key is concatenated to algo specifier and sk octets.
            byte[] l_cipherKeyBytes = m_s2k.getKey(i_pw,
                    SymmetricKeyAlgorithm.getDefaultKeySize(m_algorithm));
            SecretKey l_cipherKey = PGPKeyFactory.generateSecret(m_algorithm, l_cipherKeyBytes);
            PGPCipher l_cipher = PGPCipher.getSKCipher(m_algorithm);
            l_cipher.init(l_cipherKey);
            byte[] l_sessionKeyAndAlgo = l_cipher.decrypt(m_encryptedKey);
            // Masking gives 0..255 instead of a sign-extended negative value.
            m_SKAlgorithm = l_sessionKeyAndAlgo[0] & 0xFF;
            l_sessionKeyBytes = new byte[l_sessionKeyAndAlgo.length - 1];
            System.arraycopy(l_sessionKeyAndAlgo, 1, l_sessionKeyBytes, 0, 
                    l_sessionKeyBytes.length);
        }
        m_sessionKey = PGPKeyFactory.generateSecret(m_SKAlgorithm, l_sessionKeyBytes);
    }

    /**Output overridden method.
     */
    public byte[] toBytes () throws Exception
    {
        // the encrypted key is optional.
        int l_keyLength = (m_encryptedKey == null) ? 0 : m_encryptedKey.length;
        // The 2 extra octets hold the version and the algorithm. A null encrypted key adds nothing
        // after the S2K.
        byte[] ret = new byte[m_s2k.getSize() + l_keyLength + 2];
        int loc = 0;
        ret[loc++] = (byte)m_version;
        ret[loc++] = (byte)m_algorithm;
        System.arraycopy(m_s2k.toBytes(), 0, ret, loc, m_s2k.getSize());
        loc += m_s2k.getSize();
        if (m_encryptedKey != null)
            System.arraycopy(m_encryptedKey, 0, ret, loc, m_encryptedKey.length);
        return PGPPacketAnalyzer.attachHead(TAG, ret);
    }
}
