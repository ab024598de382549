package com.quarivik.pgp.crypto;

import com.quarivik.pgp.PGPException;

/**
 * Hash Algorithms
 */
public class HashAlgorithm {

    /** MD5 */
    public static final int MD5 = 0x01;

    /** SHA1 */
    public static final int SHA1 = 0x02;

    /** RIPEMD160 */
    public static final int RIPEMD160 = 0x03;

    /** Double-width SHA */
    public static final int DSHA = 0x04;

    /** MD2 */
    public static final int MD2 = 0x05;

    /** TIGER/192 */
    public static final int TIGER192 = 0x06;

    /** HAVAL (5 pass, 160-bit) */
    public static final int HAVAL = 0x07;

    /** SHA256 */
    public static final int SHA256 = 0x08;

    /**
     * get Standard text of the hash algorithm.
     * 
     * @param algor -
     *            algorithm ID.
     * @return JCA Standard text for the algorithm.
     * @throws Exception -
     *             Exception
     */
    public static String getStandardText(int algor) throws Exception {

        // DSHA has no case here, so it falls into default and throws like any unknown ID.
        String result = null;

        switch (algor) {

        case MD2:
            result = "MD2";
            break;

        case MD5:
            result = "MD5";
            break;

        case SHA1:
            // The returned names are passed to JCA lookups, so they must match names the installed
            // provider registers.
            result = "SHA1";
            break;

        case RIPEMD160:
            result = "RIPEMD160";
            break;

        case HAVAL:
            // HAVAL with 5 passes and 160-bit output, matching the constant's description.
            result = "HAVAL-5-160";
            break;

        case TIGER192:
            result = "TIGER192";
            break;

        case SHA256:
            result = "SHA256";
            break;

        default:
            // Any ID outside the cases throws rather than returning null.
            throw new PGPException("Not Supported Hash Algorithm: " + algor);
        }

        return result;
    }
}
