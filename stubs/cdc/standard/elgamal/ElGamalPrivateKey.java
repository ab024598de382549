// Stand-in for the CDC Standard provider's ElGamal private key. As a DHPrivateKey it is taken by
// Bouncy Castle's "ElGamal" Cipher.
package cdc.standard.elgamal;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

public class ElGamalPrivateKey implements DHPrivateKey {

    private final BigInteger m_p, m_g, m_x;

    public ElGamalPrivateKey(BigInteger p, BigInteger g, BigInteger x) {
        m_p = p;
        m_g = g;
        m_x = x;
    }

    public BigInteger getSecretA() { return m_x; }

    public BigInteger getX() { return m_x; }

    public DHParameterSpec getParams() { return new DHParameterSpec(m_p, m_g); }

    public String getAlgorithm() { return "ElGamal"; }

    public String getFormat() { return null; }

    public byte[] getEncoded() { return null; }
}
