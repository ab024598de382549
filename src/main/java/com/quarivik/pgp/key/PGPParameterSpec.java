/*
 * Carries an algorithm name and key size as an AlgorithmParameterSpec; the constants give names
 * callers may pass.
 */
package com.quarivik.pgp.key;

import java.security.spec.AlgorithmParameterSpec;

public class PGPParameterSpec implements AlgorithmParameterSpec {

    public final static String RSA = "RSA";

    public final static String ElGamal = "ElGamal";

    public final static String DES = "DES";

    private String m_algorithm;

    private int m_keySize;

    /**
     * Neither value is checked, so any name or size, even zero or negative, is kept as given.
     */
    public PGPParameterSpec(String algorithm, int keySize) {
        m_algorithm = algorithm;
        m_keySize = keySize;
    }

    public String getAlgorithm() {
        return m_algorithm;
    }

    public int getKeySize() {
        return m_keySize;
    }

}
