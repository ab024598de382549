/*
 * Builds a JCA secret key from raw key bytes by mapping the symmetric algorithm ID to its standard
 * name, then converting the key spec through that algorithm's factory.
 */
package com.quarivik.pgp.crypto;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * PGP secret key factory.
 * 
 */
public class PGPKeyFactory {
    public static SecretKey generateSecret(int algorithm, byte[] key)
            throws Exception {

        String algor = SymmetricKeyAlgorithm.getStandardText(algorithm);

        SecretKeySpec keySpec = new SecretKeySpec(key, algor);

        // Throws if no installed provider offers a factory for this name.
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algor);

        return keyFactory.generateSecret(keySpec);
    }

}
