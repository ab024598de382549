package com.quarivik.pgp.crypto;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.util.debug;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * PGP Ciphers. Public key ciphers and the OpenPGP CFB mode for symmetric
 * key ciphers.
 * 
 */
public class PGPCipher {

    /** Block cipher. */
    public static final int PK_CIPHER = 0x01;

    /** Stream Cipher. */
    public static final int SK_CIPHER = 0x02;

    /** m_type 1=PK_CIPHER, 2=SK_CIPHER */
    private int m_type;

    /** Cipher mode */
    private int m_mode;

    /** algorithm. */
    private int m_algorithm;

    /** IV. */
    private byte[] m_iv;

    /** Java crypto provider */
    private Cipher cipher;

    /** CFB shift register */
    private byte[] iv;

    /** key stream of the cipher. */
    private byte[] keystream;

    /** Bytes left for the key stream */
    private int bytesLeft;

    /** The number of bytes we have to encrypt/decrypt at one time */
    private int blocksize;

    /**
     * constructor.
     * 
     * @param type -
     *            1=PK_CIPHER, 2=SK_CIPHER
     * @param cipher -
     *            JCA cipher
     */
    protected PGPCipher(int type, int algorithm, int mode, Cipher cipher) {
        m_type = type;
        m_mode = mode;
        m_algorithm = algorithm;
        this.cipher = cipher;
        // The block size sets the keystream length, the shift register length and the required IV
        // length.
        blocksize = this.cipher.getBlockSize();
        // A zero size would give a shift copy of blocksize - 1 = -1 bytes, which fails.
        if (blocksize == 0) {
            blocksize = 8; // XXX Ugly hack for broken
            // ciphers
        }
    }

    /**
     * decrypt symmetric key encrypted message.
     * 
     * @param data -
     *            encrypted message.
     * @return decrypted message.
     * @throws Exception -
     *             Exception
     */
    public byte[] decrypt(byte[] data) throws Exception {
        // The output has the same length as the input; this CFB mode adds no padding.
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = decryptByte(data[i]);
        }

        return result;
    }

    // CFB decryption of one byte; the ciphertext is fed back into the register
    private byte decryptByte(byte ciphertext) throws Exception {
        byte plaintext;
        // A new keystream block is made only when the last one is used up. bytesLeft is 0 after
        // reset, so the first byte always triggers one.
        if (bytesLeft <= 0) {
            bytesLeft = blocksize;
            keystream = cipher.doFinal(iv);
        }
        // The index walks from 0 to blocksize - 1. With blocksize 8, bytesLeft 8 gives index 0 and
        // bytesLeft 1 gives index 7.
        plaintext = (byte) (ciphertext ^ keystream[blocksize
                - bytesLeft]);
        // The register shifts one byte and appends the ciphertext. After blocksize bytes it holds
        // exactly the last ciphertext block, so the next keystream is the encryption of that
        // block, as in full-block CFB.
        System.arraycopy(iv, 1, iv, 0, blocksize - 1);
        iv[blocksize - 1] = ciphertext;

        bytesLeft--;

        return plaintext;
    }

    /**
     * Decrypt the encrypted packet: the first blocksize + 2 bytes are a random
     * check prefix, then the cipher is resynchronized and the rest is decrypted.
     * 
     * @param data -
     *            encrypted data.
     * @return decrypted data
     * @throws Exception
     */
    public byte[] decryptData(byte[] data) throws Exception {

        // The prefix is blocksize random bytes plus 2 check bytes, so shorter data fails in
        // arraycopy.
        byte tempData[] = new byte[blocksize + 2];
        System.arraycopy(data, 0, tempData, 0, tempData.length);
        tempData = this.decrypt(tempData);
        debug.dump("Decrypted key", tempData);
        // Make sure we apply check the key to see if it was correct
        if (tempData[blocksize - 2] != tempData[blocksize]
                || tempData[blocksize - 1] != tempData[blocksize + 1]) {
            // The last two bytes must repeat the two before them, as getKeyCheck() builds them.
            throw new Exception("Invalid decryption key");
        }

        // Reuse the cipher which does the correct thing.
        this.reset();

        // Resynchronise: the register is loaded with ciphertext bytes 2 to 2 + blocksize. With
        // blocksize 8 these are bytes 2 to 9, the same ones encryptData() uses.
        iv = new byte[blocksize];
        System.arraycopy(data, 2, iv, 0, blocksize);
        // The payload starts right after the prefix.
        byte[] payload = new byte[data.length - tempData.length];
        System.arraycopy(data, tempData.length, payload, 0, payload.length);
        byte[] decryption = this.decrypt(payload);
        debug.dump("Decrypted Date", decryption);

        return decryption;
    }

    /**
     * Decrypt data with the public key cipher.
     * 
     * @param data -
     *            encrypted data
     * @return decrypted data
     * @throws Exception
     */
    public byte[] decryptPK(byte[] data) throws Exception {

        // Only the mode fixed at construction is accepted.
        if (m_mode != Cipher.DECRYPT_MODE) {
            throw new PGPException("Not in decryption mode.");
        }
        return cipher.doFinal(data);
    }

    /**
     * encrypt symmetric key encrypted message.
     * 
     * @param data -
     *            unencrypted message.
     * @return encrypted message.
     * @throws Exception -
     *             Exception
     */
    public byte[] encrypt(byte[] data) throws Exception {
        // Each byte passes through the register, so calls continue one stream until reset().
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = encryptByte(data[i]);
        }
        return result;

    }

    // CFB encryption of one byte; the ciphertext is fed back into the register
    private byte encryptByte(byte plaintext) throws Exception {
        byte ciphertext;
        if (bytesLeft <= 0) {
            bytesLeft = blocksize;
            keystream = cipher.doFinal(iv);
        }
        ciphertext = (byte) (plaintext ^ keystream[blocksize
                - bytesLeft]);
        System.arraycopy(iv, 1, iv, 0, blocksize - 1);
        iv[blocksize - 1] = ciphertext;

        bytesLeft--;
        return ciphertext;
    }

    /**
     * Encrypt the packet: an encrypted blocksize + 2 byte random check prefix, then the
     * cipher is resynchronized and the data is encrypted.
     * 
     * @param data -
     *            unencrypted data.
     * @return encrypted data
     * @throws Exception
     */
    public byte[] encryptData(byte[] data) throws Exception {

        // A fresh random prefix is made on every call.
        byte tempData[] = getKeyCheck();
        tempData = this.encrypt(tempData);

        // Reuse the cipher which does the correct thing.
        this.reset();

        // Resync uses encrypted prefix bytes 2 to 2 + blocksize, matching decryptData().
        iv = new byte[blocksize];
        System.arraycopy(tempData, 2, iv, 0, blocksize);

        byte[] encryption = this.encrypt(data);
        byte result[] = new byte[tempData.length + encryption.length];
        // The prefix comes first, then the payload, so the result length is data.length +
        // blocksize + 2.
        System.arraycopy(tempData, 0, result, 0, tempData.length);
        System.arraycopy(encryption, 0, result, tempData.length, encryption.length);
        return result;

    }

    /**
     * Encrypt data with the public key cipher.
     * 
     * @param data -
     *            unencrypted data
     * @return encrypted data
     * @throws Exception
     */
    public byte[] encryptPK(byte[] data) throws Exception {

        if (m_mode != Cipher.ENCRYPT_MODE) {
            throw new PGPException("Not in encryption mode.");
        }
        return cipher.doFinal(data);
    }

    /**
     * get Cipher block size.
     * 
     * @return block size
     */
    public int getBlockSize() {
        return blocksize;
    }

    /**
     * Generate the random check prefix of the encrypted packet: blocksize
     * non-zero random bytes followed by a repeat of the last two of them.
     * 
     * @return check prefix
     * @throws Exception
     */
    private byte[] getKeyCheck() throws Exception {

        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

        byte[] check = new byte[blocksize + 2];
        byte[] randomBytes = new byte[1];
        // Indexes blocksize - 1 down to 0 are filled, and each byte is redrawn until it is non-zero.
        for (int i = blocksize - 1; i >= 0; i--) {
            do {
                random.nextBytes(randomBytes);
            } while (randomBytes[0] == 0);
            check[i] = randomBytes[0];
        }
        // These repeats are the check bytes that decryptData() compares.
        check[blocksize] = check[blocksize - 2];
        check[blocksize + 1] = check[blocksize - 1];
        return check;
    }

    /**
     * get public key ciphers.
     * 
     * @param algorithm -
     *            pubic key encryption algorithm ID.
     * @param mode -
     *            Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @return PGP Cipher.
     * @throws Exception
     */
    public static PGPCipher getPKCipher(int algorithm, int mode)
            throws Exception {
        String transformation = PublicKeyAlgorithm
                .getStandardText(algorithm);

        Cipher cipher = Cipher.getInstance(transformation);

        // The JCA cipher is not initialised here; init(Key) must run before use, and it uses the
        // mode given here.
        return new PGPCipher(PK_CIPHER, algorithm, mode, cipher);
    }

    /**
     * get symetric key cipher.
     * 
     * @param algorithm -
     *            Symmetric key algorithm ID.
     * @return PGP Cipher.
     * @throws Exception
     */
    public static PGPCipher getSKCipher(int algorithm) throws Exception {

        // Cipher.getInstance will return a new instance, so no need of clone.
        Cipher sessionCipher = Cipher.getInstance(SymmetricKeyAlgorithm
                .getStandardText(algorithm));

        // The mode is always ENCRYPT_MODE because CFB decryption also encrypts the register to
        // make its keystream.
        return new PGPCipher(SK_CIPHER, algorithm, Cipher.ENCRYPT_MODE,
                sessionCipher);
    }

    /**
     * init symmetric key cipher. This is a convienient form of the init. The IV
     * will be all zeros.
     * 
     * @param k -
     *            symmetric key to decrypt the message.
     * @throws Exception
     */
    public void init(Key k) throws Exception {
        // The IV is blocksize zero bytes.
        byte[] ivb = new byte[blocksize];
        for (int i = 0; i < blocksize; i++) {
            ivb[i] = 0;
        }
        this.init(k, ivb);
    }

    /**
     * init symmetric key cipher.
     * 
     * @param k -
     *            symmetric key to decrypt the message.
     * @param h -
     *            Inital Vector.
     * @throws Exception -
     *             Exception
     */
    public void init(Key k, byte[] h) throws Exception {

        // check if the iv length is equal to the block size.
        if (h == null || h.length != blocksize) {
            throw new PGPException("Invalid IV. block size = " + blocksize);
        }
        // The caller's array is kept, not copied, so changing it later changes what reset()
        // restores.
        m_iv = h;
        cipher.init(m_mode, k);
        reset();
    }

    /**
     * Reset the cipher.
     */
    public void reset() {

        bytesLeft = 0;
        // reset() needs init() first, because m_iv is null until then. The register is a copy, so
        // shifting never writes into m_iv.
        iv = new byte[m_iv.length];
        System.arraycopy(m_iv, 0, iv, 0, m_iv.length);

    }
}
