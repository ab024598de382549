package com.quarivik.pgp.key;

/**
 * PGP key pair, which consists of both private key and public key portion.
 * 
 *@see PGPKeyPairGenerator
 */
public class PGPKeyPair {

    private PGPPrivateKey m_privateKey;

    private PGPPublicKey m_publicKey;

    /**
     * constructor
     * 
     *@param publicKey public part
     *@param privateKey private part
     */
    public PGPKeyPair(PGPPublicKey publicKey, PGPPrivateKey privateKey) {
        // Both parts are stored as given. Nothing checks that they match each other or are
        // non-null, and the getters return these same objects.
        m_privateKey = privateKey;
        m_publicKey = publicKey;
    }

    /**
     * Get private part of the key pair.
     * 
     *@return PGP private key.
     */
    public PGPPrivateKey getPrivate() {
        return m_privateKey;
    }

    /**
     * Get public part of the key pair.
     * 
     *@return PGP public key.
     */
    public PGPPublicKey getPublic() {
        return m_publicKey;
    }

}
