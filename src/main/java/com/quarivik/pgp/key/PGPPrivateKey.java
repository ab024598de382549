package com.quarivik.pgp.key;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.crypto.HashAlgorithm;
import com.quarivik.pgp.crypto.PGPCipher;
import com.quarivik.pgp.crypto.PGPSignature;
import com.quarivik.pgp.crypto.SymmetricKeyAlgorithm;
import com.quarivik.pgp.model.PGPKeyID;
import com.quarivik.pgp.model.PGPS2K;
import com.quarivik.pgp.packet.PGPPacket;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPPrivateKeyMaterialPacket;
import com.quarivik.pgp.packet.PGPPrivateKeyPacket;
import com.quarivik.pgp.packet.PGPPrivateSubkeyPacket;
import com.quarivik.pgp.packet.PGPUserIDPacket;
import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.PGPUtil;
import com.quarivik.pgp.util.debug;

import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * PGP private part of a key pair. This class wraps up PGP private key packet
 * and its sub keys.
 * 
 *@see PGPPrivateKeyPacket
 *@see PGPPrivateSubkeyPacket
 */
public class PGPPrivateKey {

    private PGPPrivateKeyPacket m_primaryKey;

    private PGPPrivateKeyMaterialPacket m_signingKey;

    private PGPPrivateKeyMaterialPacket m_encryptingKey;

    private PGPUserIDPacket m_user;

    /**
     * constructor
     * 
     *@param primaryKey primary key
     *@param sub sub key
     *@param user user ID
     */
    public PGPPrivateKey(PGPPrivateKeyPacket primaryKey,
            PGPPrivateKeyMaterialPacket sub, PGPUserIDPacket user) {
        // The primary key always signs. sub is used for encryption and may be the primary packet
        // itself.
        m_primaryKey = primaryKey;
        m_signingKey = m_primaryKey;
        m_encryptingKey = sub;
        m_user = user;
    }

    /**
     * Without a subkey, the primary key both signs and encrypts.
     */
    public PGPPrivateKey(PGPPrivateKeyPacket primaryKey, PGPUserIDPacket user) {
        this(primaryKey, primaryKey, user);
    }

    /**
     * constructor
     * 
     *@param piStream input stream of OpenPGP packets
     *@param passphrase passphrase for the private key
     */
    public PGPPrivateKey(PGPInputStream piStream, byte[] passphrase)
            throws Exception {
        // The first packet must be the primary private key. After it, only one private subkey and
        // any user ID packets are allowed. With several user IDs, the last one wins.
        PGPPacket[] packets = PGPPacketAnalyzer.getAllPackets(piStream);
        if (packets == null
                || !(packets[0] instanceof PGPPrivateKeyPacket))
            throw new PGPException("Invalid packet type.");
        m_primaryKey = (PGPPrivateKeyPacket) packets[0];
        m_signingKey = m_primaryKey;
        if (debug.DEBUG)
            System.out
                    .println("Use primary key as signature key for this private key.");
        if (debug.DEBUG)
            System.out.println("Signature key's PK algorithm is: "
                    + m_signingKey.getAlgorithm());
        for (int i = 1; i < packets.length; i++) {
            if (packets[i] instanceof PGPPrivateSubkeyPacket) {
                if (m_encryptingKey != null)
                    throw new PGPException("Only one subkey allowed.");
                m_encryptingKey = (PGPPrivateSubkeyPacket) packets[i];
                if (debug.DEBUG)
                    System.out
                            .println("Use subkey as encryption key for this private key.");
                if (debug.DEBUG)
                    System.out.println("Encryption key's PK algorithm is: "
                            + m_encryptingKey.getAlgorithm());
            } else if (packets[i] instanceof PGPUserIDPacket) {
                m_user = (PGPUserIDPacket) packets[i];
            } else
                throw new PGPException("Packet type not allowed here: "
                        + packets[i]);
        }
        // The passphrase is applied only after all packets have been checked. When no subkey was
        // present the primary key is reused, so it is decoded once, not twice.
        m_primaryKey.decode(passphrase);
        if (m_encryptingKey == null) {
            m_encryptingKey = m_primaryKey;
            if (debug.DEBUG)
                System.out
                        .println("Use primary key as encryption key for this private key.");
            if (debug.DEBUG)
                System.out.println("Encryption key's PK algorithm is: "
                        + m_encryptingKey.getAlgorithm());
        } else
            m_encryptingKey.decode(passphrase);
    }

    /**
     * Encode this PGP private key into byte array. The generated packets are
     * stored in the following sequence: private key packet, user ID packet and
     * private subkey packet.
     * 
     *@param passphrase pass phrase for this private key
     *@return encoded private key packets
     */
    public byte[] encode(byte[] passphrase) throws Exception {
        // A fresh 8-byte salt and IV are drawn on every call, so two encodings of the same key
        // with the same passphrase differ.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        byte[] saltValue = new byte[8];
        random.nextBytes(saltValue);
        PGPS2K s2k = new PGPS2K(HashAlgorithm.SHA1, saltValue);
        byte[] iv = new byte[8];
        random.nextBytes(iv);
        // The subkey below reuses this S2K object, so both packets share the salt, the passphrase
        // and the symmetric algorithm, but it gets an IV of its own.
        m_primaryKey.encode(SymmetricKeyAlgorithm.IDEA, passphrase, iv, s2k);
        // Output order is primary key, user ID, then subkey. Without a user ID packet (the stream
        // constructor leaves m_user null when none is present) only the key packets are written.
        byte[] encoded = PGPUtil.merge(m_primaryKey.toBytes(), m_user == null ? null : m_user
                .toBytes());
        // Reference comparison: a subkey is written only if it is a separate packet from the
        // primary key.
        if (m_encryptingKey != m_primaryKey) {
            iv = new byte[8];
            random.nextBytes(iv);
            m_encryptingKey.encode(SymmetricKeyAlgorithm.IDEA, passphrase,
                    iv, s2k);
            byte[] sub = m_encryptingKey.toBytes();
            debug.dump("Subkey packet:", sub);
            encoded = PGPUtil.merge(encoded, sub);
        }
        return encoded;
    }

    /**
     * Get a cipher engine for decoding message symmetric key.
     * 
     *@return a PGP cipher engine
     */
    public PGPCipher getCipher() throws Exception {
        // Uses the encryption key, which is the primary key when there is no subkey.
        PGPCipher cipher = PGPCipher.getPKCipher(m_encryptingKey.getAlgorithm(),
                Cipher.DECRYPT_MODE);
        cipher.init(m_encryptingKey.toKey());
        return cipher;
    }

    /**
     * Get encrypting key algorithm (numeric id).
     */
    public int getEncryptingKeyAlgorithm() {
        return m_encryptingKey.getAlgorithm();
    }

    /**
     * Get encrypting key ID.
     * 
     *@return PGP key ID
     */
    public PGPKeyID getEncryptingKeyID() throws Exception {
        // The ID comes from the public packet attached to the private one.
        return m_encryptingKey.getPublicKeyPacket().getKeyID();
    }

    /**
     * Get key material for encrypting.
     * 
     * @return key material in java.security.PrivateKey format
     */
    public PrivateKey getKeyForEncrypting() throws Exception {
        return m_encryptingKey.toKey();
    }

    /**
     * Get key material for signing.
     * 
     *@return key material in java.security.PrivateKey format
     */
    public PrivateKey getKeyForSigning() throws Exception {
        return m_signingKey.toKey();
    }

    /**
     * Get PGP private key packet. This failed to hide the decoded key material,
     * however, it is needed in some cases.
     * @return PGP private key
     */
    public PGPPrivateKeyPacket getPrivateKeyPacket() {
        return m_primaryKey;
    }

    /**
     * Get signer for this private key.
     * @param hashAlgorithm hashing algorithm numeric id
     * @return a signer for signing
     * @throws Exception
     */
    public PGPSignature getSigner(int hashAlgorithm) throws Exception {
        // The cast holds because every constructor makes the primary key the signing key.
        return PGPSignature.getSigner(m_signingKey.getAlgorithm(), hashAlgorithm,
                (PGPPrivateKeyPacket) m_signingKey);
    }

    /**
     * Get algorithm for verifying signature.
     * @return PK algorithm's numeric id for verifying signature
     */
    public int getSigningKeyAlgorithm() {
        return m_signingKey.getAlgorithm();
    }

    /**
     * Get signing key ID.
     * @return PGP key ID
     */
    public PGPKeyID getSigningKeyID() throws Exception {
        return m_signingKey.getPublicKeyPacket().getKeyID();
    }
}
