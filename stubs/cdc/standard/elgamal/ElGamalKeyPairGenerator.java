// Stand-in for the CDC Standard provider's ElGamal KeyPairGenerator: Bouncy Castle makes the
// pair, which is handed back as this package's ElGamal keys.
package cdc.standard.elgamal;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class ElGamalKeyPairGenerator extends KeyPairGeneratorSpi {

    private KeyPairGenerator m_generator;

    public ElGamalKeyPairGenerator() throws Exception {
        m_generator = KeyPairGenerator.getInstance("ElGamal", "BC");
    }

    public void initialize(int keySize, SecureRandom random) {
        m_generator.initialize(keySize, random);
    }

    public KeyPair generateKeyPair() {
        KeyPair kp = m_generator.generateKeyPair();
        DHPublicKey pub = (DHPublicKey) kp.getPublic();
        DHPrivateKey pri = (DHPrivateKey) kp.getPrivate();
        return new KeyPair(
                new ElGamalPublicKey(pub.getParams().getP(), pub.getParams().getG(), pub.getY()),
                new ElGamalPrivateKey(pub.getParams().getP(), pub.getParams().getG(), pri.getX()));
    }
}
