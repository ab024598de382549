package com.quarivik.pgp.key;

import cdc.standard.elgamal.ElGamalPrivateKey;
import cdc.standard.elgamal.ElGamalPublicKey;

import com.quarivik.pgp.crypto.HashAlgorithm;
import com.quarivik.pgp.crypto.PublicKeyAlgorithm;
import com.quarivik.pgp.model.PGPMPI;
import com.quarivik.pgp.model.PGPTime;
import com.quarivik.pgp.packet.PGPKeyMaterialPacket;
import com.quarivik.pgp.packet.PGPPrivateKeyPacket;
import com.quarivik.pgp.packet.PGPPrivateSubkeyPacket;
import com.quarivik.pgp.packet.PGPPublicKeyPacket;
import com.quarivik.pgp.packet.PGPPublicSubkeyPacket;
import com.quarivik.pgp.packet.PGPUserIDPacket;
import com.quarivik.pgp.util.debug;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

/**
 * Create PGP key paris. In normal cases, you will not directly handle with the
 * generated PGP key parts. Instead, the generated key pairs will be encoded
 * directly, or added into a key ring.
 * 
 *@see PGPKeyRing
 */
public class PGPKeyPairGenerator {

    /**
     * Generate key pair in packet form. The first element in the returned array
     * is the private part, and the second element, the public part.
     * 
     *@param pkAlgorithm public key algorithm
     *@param primary true if generating primary part; false for subkey
     */
    public static PGPKeyMaterialPacket[] generatePGPKeyPacketPair(
            int pkAlgorithm, boolean primary) throws Exception {
        // The ElGamal IDs need a provider registered as CDCStandard, or getInstance throws
        // NoSuchProviderException.
        KeyPairGenerator keyGen;
        // ElGamal (16, 20) comes from the CDCStandard provider
        if (pkAlgorithm == PublicKeyAlgorithm.ELGAMAL_E
                || pkAlgorithm == PublicKeyAlgorithm.ELGAMAL)
            keyGen = KeyPairGenerator.getInstance(PublicKeyAlgorithm
                    .getStandardText(pkAlgorithm), "CDCStandard");
        else
            keyGen = KeyPairGenerator.getInstance(PublicKeyAlgorithm
                    .getStandardText(pkAlgorithm));
        int keySize = PublicKeyAlgorithm.getDefaultKeySize(pkAlgorithm);
        // A default size of zero or less skips initialize, so the provider's own default size
        // applies.
        if (keySize > 0)
            keyGen.initialize(keySize);
        KeyPair kp = keyGen.genKeyPair();
        PublicKey pubKey = kp.getPublic();
        PrivateKey priKey = kp.getPrivate();
        PGPMPI[] pubMPI;
        PGPMPI[] priMPI;
        // IDs 1, 2 and 3 share the RSA path. The private key must be a CRT key because its primes
        // and coefficient are exported.
        if (pkAlgorithm == PublicKeyAlgorithm.RSA
                || pkAlgorithm == PublicKeyAlgorithm.RSA_E
                || pkAlgorithm == PublicKeyAlgorithm.RSA_S) {
            if (!(pubKey instanceof RSAPublicKey))
                throw new PGPKeyException("Invalid public key type: "
                        + pubKey.getClass());
            if (!(priKey instanceof RSAPrivateCrtKey))
                throw new PGPKeyException("Invalid private key type: "
                        + priKey.getClass());
            // Public MPIs are ordered modulus, then public exponent. Private MPIs are ordered
            // private exponent, p, q, then u = p^-1 mod q (RFC 4880 5.5.3). Java's CRT
            // coefficient is q^-1 mod p, so Java's q is written as p and its p as q.
            pubMPI = new PGPMPI[2];
            pubMPI[0] = new PGPMPI(((RSAPublicKey) pubKey).getModulus());
            pubMPI[1] = new PGPMPI(((RSAPublicKey) pubKey).getPublicExponent());
            priMPI = new PGPMPI[4];
            priMPI[0] = new PGPMPI(((RSAPrivateCrtKey) priKey)
                    .getPrivateExponent());
            priMPI[1] = new PGPMPI(((RSAPrivateCrtKey) priKey).getPrimeQ());
            priMPI[2] = new PGPMPI(((RSAPrivateCrtKey) priKey).getPrimeP());
            priMPI[3] = new PGPMPI(((RSAPrivateCrtKey) priKey)
                    .getCrtCoefficient());
        } else if (pkAlgorithm == PublicKeyAlgorithm.DSA) {
            if (!(pubKey instanceof DSAPublicKey))
                throw new PGPKeyException("Invalid public key type: "
                        + pubKey.getClass());
            if (!(priKey instanceof DSAPrivateKey))
                throw new PGPKeyException("Invalid private key type: "
                        + priKey.getClass());
            // DSA public MPIs go p, q, g, y, with the first three taken from the public key's
            // parameters. The private part is x alone.
            pubMPI = new PGPMPI[4];
            DSAParams dsaPara = ((DSAPublicKey) pubKey).getParams();
            pubMPI[0] = new PGPMPI(dsaPara.getP());
            pubMPI[1] = new PGPMPI(dsaPara.getQ());
            pubMPI[2] = new PGPMPI(dsaPara.getG());
            pubMPI[3] = new PGPMPI(((DSAPublicKey) pubKey).getY());
            priMPI = new PGPMPI[1];
            priMPI[0] = new PGPMPI(((DSAPrivateKey) priKey).getX());
        } else if (pkAlgorithm == PublicKeyAlgorithm.ELGAMAL_E
                || pkAlgorithm == PublicKeyAlgorithm.ELGAMAL) {
            if (!(pubKey instanceof ElGamalPublicKey))
                throw new PGPKeyException("Invalid public key type: "
                        + pubKey.getClass());
            if (!(priKey instanceof ElGamalPrivateKey))
                throw new PGPKeyException("Invalid private key type: "
                        + priKey.getClass());
            // ElGamal public MPIs go modulus, generator, public value. The private part is the
            // secret value alone.
            pubMPI = new PGPMPI[3];
            pubMPI[0] = new PGPMPI(((ElGamalPublicKey) pubKey).getModulus());
            pubMPI[1] = new PGPMPI(((ElGamalPublicKey) pubKey).getGenerator());
            pubMPI[2] = new PGPMPI(((ElGamalPublicKey) pubKey).getPublicA());
            priMPI = new PGPMPI[1];
            priMPI[0] = new PGPMPI(((ElGamalPrivateKey) priKey).getSecretA());
        } else
            throw new PGPKeyException("Algorithm not supported yet: "
                    + pkAlgorithm);
        // Index 0 holds the private packet and index 1 the public one. The public packet is built
        // first because the private packet is constructed around it.
        PGPKeyMaterialPacket[] ret = new PGPKeyMaterialPacket[2];
        if (primary) {
            // The creation time is read from the clock on each call, so the primary key and the
            // subkey can carry different times.
            ret[1] = new PGPPublicKeyPacket(new PGPTime(new Date()),
                    pkAlgorithm, pubMPI);
            ret[0] = new PGPPrivateKeyPacket((PGPPublicKeyPacket) ret[1],
                    priMPI);
        } else {
            ret[1] = new PGPPublicSubkeyPacket(
                    new PGPTime(new Date()), pkAlgorithm,
                    pubMPI);
            ret[0] = new PGPPrivateSubkeyPacket((PGPPublicSubkeyPacket) ret[1],
                    priMPI);
        }
        return ret;
    }

    /**
     * Generate PGP public/private key pair.
     * 
     *@param primaryKeyAlgorithm primary key algorithm
     *@param subKeyAlgorithm sub key algorithm
     *@param userIDs an array of user IDs, whose first element is the name of
     *            the owner.
     */
    public static PGPKeyPair generatePGPKeyPair(int primaryKeyAlgorithm,
            int subKeyAlgorithm, String[] userIDs) throws Exception {
        // userIDs must have at least one element, because its first element becomes the private
        // key's user ID packet. An empty array fails only after both keys are generated.
        PGPKeyMaterialPacket[] primary = generatePGPKeyPacketPair(
                primaryKeyAlgorithm, true);
        if (debug.DEBUG)
            System.out.println("Primary key material created.");
        PGPKeyMaterialPacket[] sub = generatePGPKeyPacketPair(subKeyAlgorithm,
                false);
        if (debug.DEBUG)
            System.out.println("Sub key material created.");
        PGPUserIDPacket user = new PGPUserIDPacket(userIDs[0]);
        PGPPrivateKey privateKey = new PGPPrivateKey(
                (PGPPrivateKeyPacket) primary[0],
                (PGPPrivateSubkeyPacket) sub[0], user);
        // The public key gets every user ID, while the private key keeps only the first. It is
        // also handed the private key's signer for hash ID 2, the flag array and the single public
        // subkey.
        PGPPublicKey publicKey = new PGPPublicKey(
                (PGPPublicKeyPacket) primary[1],
                privateKey.getSigner(HashAlgorithm.SHA1), userIDs,
                new int[] { 0x01 },
                new PGPPublicSubkeyPacket[] { (PGPPublicSubkeyPacket) sub[1] });
        return new PGPKeyPair(publicKey, privateKey);
    }
}
