package com.quarivik.pgp.crypto;

import com.quarivik.pgp.PGPException;

/**
 * Public Key Algorithms
 */
public class PublicKeyAlgorithm {

    /** RSA (Encrypt or Sign) */
    public static final int RSA = 0x01;

    /** RSA Encrypt-Only */
    public static final int RSA_E = 0x02;

    /** RSA Sign-Only */
    public static final int RSA_S = 0x03;

    /** Elgamal (Encrypt-Only) */
    public static final int ELGAMAL_E = 0x10;

    /** DSA */
    public static final int DSA = 0x11;

    /** Elgamal (Encrypt or Sign) */
    public static final int ELGAMAL = 0x14;

    /**
     * get Standard text of the public key algorithm, for KeyPairGenerator,
     * KeyFactory and Cipher alike.
     * 
     * @param algor -
     *            algorithm ID.
     * @return JCA Standard text for the algorithm.
     * @throws Exception -
     *             Exception
     */
    public static String getStandardText(int algor) throws Exception {

        switch (algor) {
        case RSA:
        case RSA_E:
        case RSA_S:
            return "RSA";
        case ELGAMAL_E:
        case ELGAMAL:
            return "ElGamal";
        case DSA:
            return "DSA";
        default:
            throw new PGPException("Not Supported Public Key Algorithm: " + algor);
        }
    }

    /**
     * get the key size of the public key algorithm.
     * 
     * @param algor -
     *            algorithm ID.
     * @return key length in bits.
     * @throws Exception -
     *             Exception
     */
    public static int getDefaultKeySize(int algor) throws Exception {

        switch (algor) {
        case RSA:
        case RSA_E:
        case RSA_S:
        case ELGAMAL_E:
        case ELGAMAL:
            return 2048;
        case DSA:
            // Signatures are SHA-1, which Java refuses with a larger DSA key.
            return 1024;
        default:
            throw new PGPException("Not Supported Public Key Algorithm: " + algor);
        }
    }
}
