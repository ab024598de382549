// Stand-in for the CDC Standard provider's ElGamal public key. As a DHPublicKey it is taken by
// Bouncy Castle's "ElGamal" Cipher.
package cdc.standard.elgamal;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class ElGamalPublicKey implements DHPublicKey {

    private final BigInteger m_p, m_g, m_y;

    public ElGamalPublicKey(BigInteger p, BigInteger g, BigInteger y) {
        m_p = p;
        m_g = g;
        m_y = y;
    }

    public BigInteger getModulus() { return m_p; }

    public BigInteger getGenerator() { return m_g; }

    public BigInteger getPublicA() { return m_y; }

    public BigInteger getY() { return m_y; }

    public DHParameterSpec getParams() { return new DHParameterSpec(m_p, m_g); }

    public String getAlgorithm() { return "ElGamal"; }

    public String getFormat() { return null; }

    public byte[] getEncoded() { return null; }
}
