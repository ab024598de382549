// Stand-in for the CDC Standard provider's ElGamal public key spec: modulus p, generator g,
// public value y.
package cdc.standard.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

public class ElGamalPublicKeySpec implements KeySpec {

    final BigInteger p, g, y;

    public ElGamalPublicKeySpec(BigInteger p, BigInteger g, BigInteger y) {
        this.p = p;
        this.g = g;
        this.y = y;
    }

    public BigInteger getModulus() { return p; }

    public BigInteger getGenerator() { return g; }

    public BigInteger getPublicA() { return y; }
}
