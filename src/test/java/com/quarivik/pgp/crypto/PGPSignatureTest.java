package com.quarivik.pgp.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarivik.pgp.key.PGPKeyPair;
import com.quarivik.pgp.key.PGPKeyPairGenerator;
import com.quarivik.pgp.packet.PGPPublicKeyPacket;
import com.quarivik.pgp.packet.PGPSignaturePacket;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.packet.PGPUserIDPacket;
import com.quarivik.pgp.packet.signature.PGPPrefSKAlgorithmSubPacket;
import com.quarivik.pgp.packet.signature.PGPPrimaryUserIDSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PGPSignatureTest {

    static PGPKeyPair pair, other;

    @BeforeAll
    static void generate() throws Exception {
        pair = PGPKeyPairGenerator.generatePGPKeyPair(17, 2, new String[] { "Ann" });
        other = PGPKeyPairGenerator.generatePGPKeyPair(17, 2, new String[] { "Eve" });
    }

    /** A signature as it is read back from its packet bytes. */
    static PGPSignaturePacket reread(PGPSignaturePacket sig) throws Exception {
        byte[] b = sig.toBytes();
        return new PGPSignaturePacket(new PGPInputStream(b, 2, b.length - 2), b.length - 2);
    }

    @Test
    void changedDocumentWrongTypeOrOtherKeyFailsVerification() throws Exception {
        byte[] data = "the document".getBytes("UTF-8");
        PGPSignaturePacket sig = reread(pair.getPrivate().getSigner(2).signData(data, 0, null, null));
        PGPSignature verifier = pair.getPublic().getVerifier(2);
        verifier.verifyData(data, 0, sig);
        assertThrows(InvalidSignatureException.class,
                () -> verifier.verifyData("the document!".getBytes("UTF-8"), 0, sig));
        assertThrows(InvalidSignatureException.class,
                () -> verifier.verifyClearText("the document", sig));
        assertThrows(InvalidSignatureException.class,
                () -> other.getPublic().getVerifier(2).verifyData(data, 0, sig));
    }

    @Test
    void unhashedSubpacketsSetNothingButTheIssuer() throws Exception {
        PGPSignaturePacket sig = reread(pair.getPrivate().getSigner(2).signData(new byte[0], 0, null,
                new PGPSignatureSubPacket[] { new PGPPrimaryUserIDSubPacket(true), new PGPPrefSKAlgorithmSubPacket(new int[] { 7 }) }));
        assertFalse(sig.isPrimaryUser());
        assertArrayEquals(new int[] { 1 }, sig.getKeyPreference().getPreferredSKAlgorithms());
        assertTrue(pair.getPublic().getSigningKeyID().equals(sig.getKeyID()));
    }

    @Test
    void userIDSignatureHoldsOnlyForThatUserIDAndKey() throws Exception {
        PGPPublicKeyPacket primary = pair.getPublic().getSigningKeyPacket();
        PGPSignaturePacket sig = reread(pair.getPrivate().getSigner(2)
                .signUser(primary, new PGPUserIDPacket("Ann"), new int[] { 1 }));
        PGPSignature.verifySignature(primary, new PGPUserIDPacket("Ann"), sig);
        assertThrows(InvalidSignatureException.class,
                () -> PGPSignature.verifySignature(primary, new PGPUserIDPacket("Anne"), sig));
        assertThrows(InvalidSignatureException.class, () -> PGPSignature.verifySignature(
                other.getPublic().getSigningKeyPacket(), new PGPUserIDPacket("Ann"), sig));
    }
}
