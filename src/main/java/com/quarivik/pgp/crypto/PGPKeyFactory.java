package com.quarivik.pgp.crypto;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * PGP secret key factory.
 * 
 */
public class PGPKeyFactory {
    /**
     * Turns raw key bytes into a SecretKey under the JCA name of the symmetric algorithm ID.
     */
    public static SecretKey generateSecret(int algorithm, byte[] m_key)
            throws Exception {

        String algor = SymmetricKeyAlgorithm.getStandardText(algorithm);

        SecretKeySpec m_keySpec = null;

        // The key bytes are used as given; their length must suit the algorithm.
        m_keySpec = new SecretKeySpec(m_key, algor);

        SecretKeyFactory m_keyFactory = SecretKeyFactory.getInstance(algor);

        return m_keyFactory.generateSecret(m_keySpec);
    }

}
