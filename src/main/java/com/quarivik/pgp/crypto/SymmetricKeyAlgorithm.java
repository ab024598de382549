package com.quarivik.pgp.crypto;

import com.quarivik.pgp.PGPException;

/**
 * Symmetric Key Algorithms
 */
public class SymmetricKeyAlgorithm {

    /** IDEA */
    public static final int IDEA = 0x01;

    /** Triple-DES */
    public static final int TRIPLE_DES = 0x02;

    /** CAST5 */
    public static final int CAST5 = 0x03;

    /** Blowfish */
    public static final int BLOWFISH = 0x04;

    /** AES with 128-bit key */
    public static final int AES_128 = 0x07;

    /** AES with 192-bit key */
    public static final int AES_192 = 0x08;

    /** AES with 256-bit key */
    public static final int AES_256 = 0x09;

    /** Twofish with 256-bit key */
    public static final int TWOFISH = 0x0A;

    /**
     * get Standard text of the symmetric key algorithm.
     * 
     * @param algor -
     *            algorithm ID.
     * @return JCA Standard text for the algorithm.
     * @throws Exception -
     *             Exception
     */
    public static String getStandardText(int algor) throws Exception {

        switch (algor) {
        case IDEA:
            return "IDEA";
        case TRIPLE_DES:
            return "DESede";
        case CAST5:
            return "CAST5";
        case BLOWFISH:
            return "Blowfish";
        case AES_128:
        case AES_192:
        case AES_256:
            return "AES";
        case TWOFISH:
            return "Twofish";
        default:
            throw new PGPException("Not Supported Symmetric Key Algorithm: " + algor);
        }
    }

    /**
     * get the key size of the symmetric key algorithm.
     * 
     * @param algor -
     *            algorithm ID.
     * @return key length in bytes.
     * @throws Exception -
     *             Exception
     */
    public static int getDefaultKeySize(int algor) throws Exception {

        switch (algor) {
        case IDEA:
        case CAST5:
        case BLOWFISH:
        case AES_128:
            return 16;
        case TRIPLE_DES:
        case AES_192:
            return 24;
        case AES_256:
        case TWOFISH:
            return 32;
        default:
            throw new PGPException("Not Supported Symmetric Key Algorithm: " + algor);
        }
    }
}
