// Stand-in for the CDC Standard provider's ElGamal private key spec: p, g, y and the secret x.
package cdc.standard.spec;

import java.math.BigInteger;

public class ElGamalPrivateKeySpec extends ElGamalPublicKeySpec {

    final BigInteger x;

    public ElGamalPrivateKeySpec(BigInteger p, BigInteger g, BigInteger y, BigInteger x) {
        super(p, g, y);
        this.x = x;
    }

    public BigInteger getSecretA() { return x; }
}
