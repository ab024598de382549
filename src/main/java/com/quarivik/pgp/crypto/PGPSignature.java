package com.quarivik.pgp.crypto;

import com.quarivik.pgp.model.PGPMPI;
import com.quarivik.pgp.packet.PGPPacket;
import com.quarivik.pgp.packet.PGPPrivateKeyPacket;
import com.quarivik.pgp.packet.PGPPublicKeyMaterialPacket;
import com.quarivik.pgp.packet.PGPPublicKeyPacket;
import com.quarivik.pgp.packet.PGPPublicSubkeyPacket;
import com.quarivik.pgp.packet.PGPSignaturePacket;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.packet.PGPUserIDPacket;
import com.quarivik.pgp.packet.signature.PGPPrefSKAlgorithmSubPacket;
import com.quarivik.pgp.packet.signature.PGPPrimaryUserIDSubPacket;
import com.quarivik.pgp.util.PGPUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAKey;
import java.security.interfaces.RSAKey;
import java.util.Date;

/**
 * OpenPGP V4 signatures (RFC 4880 5.2): signs and verifies documents, clear
 * text, user IDs, subkey bindings and key revocations.
 */
public class PGPSignature {

    /** public key algorithm */
    private int m_pkAlgorithm;

    /** hash algorithm */
    private int m_hashAlgorithm;

    /** signing key, null for a verifier */
    private PGPPrivateKeyPacket m_privateKey;

    /** verifying key, or the public part of the signing key */
    private PGPPublicKeyMaterialPacket m_publicKey;

    private PGPSignature(int pkAlgorithm, int hashAlgorithm,
            PGPPrivateKeyPacket privateKey, PGPPublicKeyMaterialPacket publicKey) {
        m_pkAlgorithm = pkAlgorithm;
        m_hashAlgorithm = hashAlgorithm;
        m_privateKey = privateKey;
        m_publicKey = publicKey;
    }

    /**
     * get a signer for the private key.
     */
    public static PGPSignature getSigner(int pkAlgorithm, int hashAlgorithm,
            PGPPrivateKeyPacket key) {
        return new PGPSignature(pkAlgorithm, hashAlgorithm, key, key
                .getPublicKeyPacket());
    }

    /**
     * get a verifier for the public key.
     */
    public static PGPSignature getVerifier(int pkAlgorithm, int hashAlgorithm,
            PGPPublicKeyPacket key) {
        return new PGPSignature(pkAlgorithm, hashAlgorithm, null, key);
    }

    /**
     * Verify a signature made by the primary key over itself (0x20, 0x1F),
     * over a user ID (0x10-0x13) or over a subkey (0x18, 0x28).
     * 
     * @throws InvalidSignatureException
     *             if the signature does not hold.
     */
    public static void verifySignature(PGPPublicKeyPacket primary,
            PGPPacket target, PGPSignaturePacket sig) throws Exception {
        getVerifier(primary.getAlgorithm(), sig.getHashAlgorithm(), primary)
                .verifyData(keyData(primary, target), sig.getType(), sig);
    }

    /**
     * Sign a user ID of the primary key (0x10), with the preferred symmetric
     * algorithms and the primary user ID flag.
     */
    public PGPSignaturePacket signUser(PGPPublicKeyPacket primary,
            PGPUserIDPacket userID, int[] prefs) throws Exception {
        return signData(keyData(primary, userID), PGPSignaturePacket.GENERAL,
                new PGPSignatureSubPacket[] { new PGPPrefSKAlgorithmSubPacket(prefs),
                        new PGPPrimaryUserIDSubPacket(true) }, null);
    }

    /**
     * Bind a subkey to the primary key (0x18).
     */
    public PGPSignaturePacket signSubkey(PGPPublicKeyPacket primary,
            PGPPublicSubkeyPacket subkey) throws Exception {
        return signData(keyData(primary, subkey), PGPSignaturePacket.KEY_BINDING,
                null, null);
    }

    /**
     * Revoke the primary key (0x20).
     */
    public PGPSignaturePacket signPrimaryKeyRevocation(
            PGPPublicKeyPacket primary) throws Exception {
        return signData(keyData(primary, primary),
                PGPSignaturePacket.KEY_REVOCATION, null, null);
    }

    /**
     * Revoke a subkey of the signing key (0x28).
     */
    public PGPSignaturePacket signSubkeyRevocation(PGPPublicSubkeyPacket subkey)
            throws Exception {
        return signData(keyData(m_publicKey, subkey),
                PGPSignaturePacket.SUBKEY_REVOCATION, null, null);
    }

    /**
     * Sign clear text (0x01) over its UTF-8 bytes.
     */
    public PGPSignaturePacket signClearText(String text) throws Exception {
        return signData(text.getBytes("UTF-8"), PGPSignaturePacket.TEXT_DOC,
                null, null);
    }

    /**
     * Sign data with the given signature type and extra subpackets.
     */
    public PGPSignaturePacket signData(byte[] data, int type,
            PGPSignatureSubPacket[] hashed, PGPSignatureSubPacket[] unhashed)
            throws Exception {
        PGPSignaturePacket sig = new PGPSignaturePacket(PGPSignaturePacket.V4,
                type, m_pkAlgorithm, m_hashAlgorithm, new Date(), m_publicKey
                        .getKeyID(), hashed, unhashed);
        byte[] hashedData = hashedData(data, sig);
        sig.setQuickCheckBytes(PGPUtil.subset(MessageDigest.getInstance(
                HashAlgorithm.getStandardText(m_hashAlgorithm)).digest(hashedData), 0, 2));
        Signature engine = getEngine();
        engine.initSign(m_privateKey.toKey());
        engine.update(hashedData);
        byte[] value = engine.sign();
        if (m_pkAlgorithm == PublicKeyAlgorithm.DSA) {
            // r and s, each half of the fixed-width output
            int half = value.length / 2;
            sig.setSignature(new PGPMPI[] {
                    new PGPMPI(new BigInteger(1, PGPUtil.subset(value, 0, half))),
                    new PGPMPI(new BigInteger(1, PGPUtil.subset(value, half))) });
        } else {
            sig.setSignature(new PGPMPI[] { new PGPMPI(new BigInteger(1, value)) });
        }
        return sig;
    }

    /**
     * Verify a clear text signature (0x01).
     * 
     * @throws InvalidSignatureException
     *             if the signature does not hold.
     */
    public void verifyClearText(String text, PGPSignaturePacket sig)
            throws Exception {
        verifyData(text.getBytes("UTF-8"), PGPSignaturePacket.TEXT_DOC, sig);
    }

    /**
     * Verify a signature of the given type over the data.
     * 
     * @throws InvalidSignatureException
     *             if the signature does not hold.
     */
    public void verifyData(byte[] data, int type, PGPSignaturePacket sig)
            throws Exception {
        if (sig.getType() != type) {
            throw new InvalidSignatureException("signature type " + sig.getType()
                    + " where " + type + " is expected.");
        }
        PublicKey key = m_publicKey.toKey();
        PGPMPI[] mpi = sig.getSignature();
        byte[] value;
        if (m_pkAlgorithm == PublicKeyAlgorithm.DSA) {
            int len = (((DSAKey) key).getParams().getQ().bitLength() + 7) / 8;
            value = PGPUtil.merge(toFixedLength(mpi[0], len), toFixedLength(mpi[1], len));
        } else {
            value = toFixedLength(mpi[0],
                    (((RSAKey) key).getModulus().bitLength() + 7) / 8);
        }
        Signature engine = getEngine();
        engine.initVerify(key);
        engine.update(hashedData(data, sig));
        if (!engine.verify(value)) {
            throw new InvalidSignatureException("signature of type " + type
                    + " does not match the data.");
        }
    }

    /**
     * JCA signature engine: RSA is PKCS#1 over the digest, DSA gives r and s
     * side by side.
     */
    private Signature getEngine() throws Exception {
        String name = HashAlgorithm.getStandardText(m_hashAlgorithm) + "with"
                + PublicKeyAlgorithm.getStandardText(m_pkAlgorithm);
        if (m_pkAlgorithm == PublicKeyAlgorithm.DSA) {
            name += "inP1363Format";
        }
        return Signature.getInstance(name);
    }

    /**
     * The hashed data of RFC 4880 5.2.4: the data, the hashed part of the
     * signature packet, then for V4 0x04 0xFF and that part's length.
     */
    private static byte[] hashedData(byte[] data, PGPSignaturePacket sig)
            throws Exception {
        byte[] sigBytes = sig.toSignatureBytes();
        if (sig.getVersion() == PGPSignaturePacket.V3) {
            return PGPUtil.merge(data, sigBytes);
        }
        int n = sigBytes.length;
        byte[] trailer = { PGPSignaturePacket.V4, (byte) 0xFF, (byte) (n >> 24),
                (byte) (n >> 16), (byte) (n >> 8), (byte) n };
        return PGPUtil.merge(PGPUtil.merge(data, sigBytes), trailer);
    }

    /**
     * The primary key as it is hashed, followed by the user ID or subkey that
     * a signature binds to it (RFC 4880 5.2.4).
     */
    private static byte[] keyData(PGPPublicKeyMaterialPacket primary,
            PGPPacket target)
            throws Exception {
        byte[] data = keyBytes(primary);
        if (target instanceof PGPUserIDPacket) {
            byte[] id = ((PGPUserIDPacket) target).getUserID().getBytes("UTF-8");
            data = PGPUtil.merge(data, PGPUtil.merge(new byte[] { (byte) 0xB4,
                    (byte) (id.length >> 24), (byte) (id.length >> 16),
                    (byte) (id.length >> 8), (byte) id.length }, id));
        } else if (target != primary) {
            data = PGPUtil.merge(data, keyBytes((PGPPublicKeyMaterialPacket) target));
        }
        return data;
    }

    /**
     * A key as it is hashed: 0x99, a two-octet length and the packet body.
     */
    private static byte[] keyBytes(PGPPublicKeyMaterialPacket key)
            throws Exception {
        byte[] body = key.bodyToBytes();
        return PGPUtil.merge(new byte[] { (byte) 0x99, (byte) (body.length >> 8),
                (byte) body.length }, body);
    }

    /**
     * The number right-aligned in len octets.
     */
    private static byte[] toFixedLength(PGPMPI mpi, int len) {
        byte[] b = mpi.bigIntegerValue().toByteArray();
        int n = Math.min(b.length, len);
        byte[] out = new byte[len];
        System.arraycopy(b, b.length - n, out, len - n, n);
        return out;
    }
}
