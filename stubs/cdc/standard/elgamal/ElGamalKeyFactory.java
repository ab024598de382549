// Stand-in for the CDC Standard provider's ElGamal KeyFactory: turns the ElGamal key specs into
// keys.
package cdc.standard.elgamal;

import cdc.standard.spec.ElGamalPrivateKeySpec;
import cdc.standard.spec.ElGamalPublicKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class ElGamalKeyFactory extends KeyFactorySpi {

    protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
        if (!(spec instanceof ElGamalPublicKeySpec))
            throw new InvalidKeySpecException("Not an ElGamal public key spec.");
        ElGamalPublicKeySpec s = (ElGamalPublicKeySpec) spec;
        return new ElGamalPublicKey(s.getModulus(), s.getGenerator(), s.getPublicA());
    }

    protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
        if (!(spec instanceof ElGamalPrivateKeySpec))
            throw new InvalidKeySpecException("Not an ElGamal private key spec.");
        ElGamalPrivateKeySpec s = (ElGamalPrivateKeySpec) spec;
        return new ElGamalPrivateKey(s.getModulus(), s.getGenerator(), s.getSecretA());
    }

    protected KeySpec engineGetKeySpec(Key key, Class spec) throws InvalidKeySpecException {
        throw new InvalidKeySpecException("Not supported.");
    }

    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported.");
    }
}
