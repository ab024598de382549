// Stand-in for the CDC Standard JCE provider, which no registry serves. It offers only what
// the project calls (ElGamal keys and an IDEA SecretKeyFactory) and hands the arithmetic on to
// Bouncy Castle.
package cdc.standard;

import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class CDCStandardProvider extends Provider {

    public CDCStandardProvider() {
        super("CDCStandard", "1.0", "CDC Standard JCE Provider (stand-in)");
        put("KeyPairGenerator.ElGamal", "cdc.standard.elgamal.ElGamalKeyPairGenerator");
        put("KeyFactory.ElGamal", "cdc.standard.elgamal.ElGamalKeyFactory");
        put("SecretKeyFactory.IDEA", "cdc.standard.CDCStandardProvider$IDEAKeyFactory");
    }

    /** Raw IDEA key bytes, given as a SecretKeySpec, are the key itself. */
    public static class IDEAKeyFactory extends SecretKeyFactorySpi {

        protected SecretKey engineGenerateSecret(KeySpec spec) throws InvalidKeySpecException {
            if (!(spec instanceof SecretKeySpec) || ((SecretKeySpec) spec).getEncoded().length != 16)
                throw new InvalidKeySpecException("IDEA needs a 16-byte SecretKeySpec.");
            return (SecretKeySpec) spec;
        }

        protected KeySpec engineGetKeySpec(SecretKey key, Class spec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Not supported.");
        }

        protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
            throw new InvalidKeyException("Not supported.");
        }
    }
}
