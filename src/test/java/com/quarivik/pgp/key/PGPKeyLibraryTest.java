package com.quarivik.pgp.key;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.PGPMessageAgent;
import com.quarivik.pgp.message.PGPCompressedDataMessage;
import com.quarivik.pgp.message.PGPEncryptedDataMessage;
import com.quarivik.pgp.message.PGPLiteralDataMessage;
import com.quarivik.pgp.message.PGPMessage;
import com.quarivik.pgp.message.PGPSignedDataMessage;
import com.quarivik.pgp.model.PGPMPI;
import com.quarivik.pgp.packet.PGPKeyMaterialPacket;
import com.quarivik.pgp.packet.PGPPacket;
import com.quarivik.pgp.packet.PGPPrivateKeyMaterialPacket;
import com.quarivik.pgp.packet.PGPPrivateKeyPacket;
import com.quarivik.pgp.packet.PGPPrivateSubkeyPacket;
import com.quarivik.pgp.packet.PGPPublicKeyPacket;
import com.quarivik.pgp.packet.PGPPublicSubkeyPacket;
import com.quarivik.pgp.packet.PGPUserIDPacket;
import com.quarivik.pgp.util.PGPArmor;
import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.PGPRawDataArmor;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The library calls: DSA + ElGamal rings, fresh key pairs and key revocation. */
class PGPKeyLibraryTest {

    static final String CAROL = "Carol <carol@example.org>";

    static PGPKeyPair carol;

    @BeforeAll
    static void generate() throws Exception {
        carol = PGPKeyPairGenerator.generatePGPKeyPair(17, 16, new String[] { CAROL });
    }

    @Test
    void dsaElGamalRingLoadsInTheAgentAndDecryptsEveryTime(@TempDir Path dir) throws Exception {
        String ring = dir.resolve("carol.ring").toString();
        try (FileWriter w = new FileWriter(ring)) {
            new PGPKeyRing(carol.getPrivate(), carol.getPublic()).save(w, "pw".getBytes("UTF-8"));
        }
        PGPMessageAgent agent = new PGPMessageAgent(ring, "pw");
        byte[] data = "for Carol\n".getBytes("UTF-8");
        // an ElGamal MPI with a leading zero octet still decodes (about 1 run in 60)
        for (int i = 0; i < 250; i++) {
            StringWriter out = new StringWriter();
            agent.encodePK(data, out, CAROL);
            assertArrayEquals(data, agent.decode(new StringReader(out.toString())));
        }
    }

    @Test
    void freshPairEncryptsAndVerifiesInMemory() throws Exception {
        PGPKeyPair pair = PGPKeyPairGenerator.generatePGPKeyPair(17, 2, new String[] { "Dan", "Dan 2" });
        pair.getPublic().setCurrentUser("Dan 2");
        PGPKeyRing ring = new PGPKeyRing(pair.getPrivate(), pair.getPublic());
        ring.addPublicKey(pair.getPublic());
        byte[] data = "in memory".getBytes("UTF-8");
        String armor = new PGPEncryptedDataMessage(new PGPCompressedDataMessage(new PGPSignedDataMessage(
                new PGPLiteralDataMessage(data), ring)), ring.getPublicKey("Dan")).toArmorString();

        PGPEncryptedDataMessage encrypted = (PGPEncryptedDataMessage) PGPMessage.parseMessage(new StringReader(armor));
        encrypted.decryptMessage(pair.getPrivate());
        PGPCompressedDataMessage compressed = (PGPCompressedDataMessage) encrypted.getContainedMessage();
        compressed.decompress();
        PGPSignedDataMessage signed = (PGPSignedDataMessage) compressed.getContainedMessage();
        signed.verifySignature(ring);
        assertArrayEquals(data, ((PGPLiteralDataMessage) signed.getContainedMessage()).getLiteralData());
    }

    @Test
    void rsaRingWithOtherKeysSavesReloadsAndSigns(@TempDir Path dir) throws Exception {
        PGPKeyPair rsa = PGPKeyPairGenerator.generatePGPKeyPair(1, 2, new String[] { "Ron" });
        PGPMPI[] secret = rsa.getPrivate().getPrivateKeyPacket().getKeyMaterial();
        // u = p^-1 mod q
        assertEquals(secret[3].bigIntegerValue(), secret[1].bigIntegerValue().modInverse(secret[2].bigIntegerValue()));
        PGPKeyRing ring = new PGPKeyRing(rsa.getPrivate(), rsa.getPublic());
        ring.addPublicKey(rsa.getPublic());
        ring.addPublicKey(carol.getPublic());
        String file = dir.resolve("ron.ring").toString();
        try (FileWriter w = new FileWriter(file)) {
            ring.save(w, "pw".getBytes("UTF-8"));
        }
        String saved = Files.readString(Path.of(file));
        assertEquals(3, saved.split("BEGIN PGP PUBLIC KEY BLOCK").length);
        // the primary key and the subkey are encrypted under IVs of their own
        PGPPacket[] packets = ((PGPRawDataArmor) PGPArmor.parseArmors(new StringReader(saved))[0]).getRawPackets();
        assertFalse(Arrays.equals(iv((PGPPrivateKeyMaterialPacket) packets[0]), iv((PGPPrivateKeyMaterialPacket) packets[2])));

        PGPMessageAgent agent = new PGPMessageAgent(file, "pw");
        byte[] data = "signed with RSA".getBytes("UTF-8");
        StringWriter out = new StringWriter();
        agent.encodePK(data, out, CAROL);
        agent.encodePK(data, out = new StringWriter(), "Ron");
        assertArrayEquals(data, agent.decode(new StringReader(out.toString())));
    }

    /** The IV of an encrypted secret key packet with a salted S2K. */
    static byte[] iv(PGPPrivateKeyMaterialPacket key) throws Exception {
        int at = key.getPublicKeyPacket().bodyToBytes().length + 12;
        return Arrays.copyOfRange(key.bodyToBytes(), at, at + 8);
    }

    @Test
    void keyWithoutUserIDPacketEncodesAndLoads() throws Exception {
        PGPKeyMaterialPacket[] primary = PGPKeyPairGenerator.generatePGPKeyPacketPair(17, true);
        byte[] encoded = new PGPPrivateKey((PGPPrivateKeyPacket) primary[0], null).encode("pw".getBytes());
        new PGPPrivateKey(new PGPInputStream(encoded), "pw".getBytes()).getKeyForSigning();
    }

    @Test
    void gnupgSecretKeysDecodeAndAreWrittenBackAsRead() throws Exception {
        // S2K usage 254 (SHA-1 check), AES-128 with its 16-byte IV, iterated and salted S2K
        PGPRawDataArmor gus = (PGPRawDataArmor) PGPArmor.parseArmors(reader("gus.sec"))[0];
        PGPPrivateKeyMaterialPacket key = (PGPPrivateKeyMaterialPacket) gus.getRawPackets()[0];
        byte[] body = Arrays.copyOfRange(gus.getRawData(), 3, 3 + key.bodyToBytes().length);
        assertArrayEquals(body, key.bodyToBytes());
        Exception e = assertThrows(PGPException.class, () -> key.decode("wrong".getBytes()));
        assertEquals("Invalid check sum in key.", e.getMessage());
        PGPPrivateKeyMaterialPacket again = (PGPPrivateKeyMaterialPacket) gus.getRawPackets()[0];
        again.decode("guspw".getBytes());
        again.toKey();
        assertArrayEquals(body, again.bodyToBytes());
        // S2K usage 0: not encrypted
        PGPPrivateKeyMaterialPacket nan = (PGPPrivateKeyMaterialPacket)
                ((PGPRawDataArmor) PGPArmor.parseArmors(reader("nan.sec"))[0]).getRawPackets()[0];
        nan.decode(null);
        nan.toKey();
    }

    static Reader reader(String name) {
        return new InputStreamReader(PGPKeyLibraryTest.class.getResourceAsStream("/gnupg/" + name));
    }

    @Test
    void mergeKeepsTheListsTheOtherPreferenceLeavesUnset() {
        PGPKeyPreference chosen = new PGPKeyPreference();
        chosen.setPreferredSKAlgorithms(new int[] { 7, 1 });
        chosen.merge(new PGPKeyPreference());
        assertArrayEquals(new int[] { 7, 1 }, chosen.getPreferredSKAlgorithms());
    }

    /** Reads the key back from its encoding and returns what it reported. */
    static String reread(PGPPublicKey key) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            new PGPPublicKey(new PGPInputStream(key.encode()));
        } finally {
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    void revokedKeyAndSubkeyAreReportedOnlyWhenTheOwnerSigned() throws Exception {
        PGPKeyMaterialPacket[] primary = PGPKeyPairGenerator.generatePGPKeyPacketPair(17, true);
        PGPKeyMaterialPacket[] sub = PGPKeyPairGenerator.generatePGPKeyPacketPair(16, false);
        PGPPrivateKey owner = new PGPPrivateKey((PGPPrivateKeyPacket) primary[0],
                (PGPPrivateSubkeyPacket) sub[0], new PGPUserIDPacket("Fay"));
        PGPPublicSubkeyPacket subkey = (PGPPublicSubkeyPacket) sub[1];
        PGPPublicKey[] keys = new PGPPublicKey[2];
        for (int i = 0; i < 2; i++)
            keys[i] = new PGPPublicKey((PGPPublicKeyPacket) primary[1], owner.getSigner(2),
                    new String[] { "Fay" }, new int[] { 1 }, new PGPPublicSubkeyPacket[] { subkey });

        keys[0].revokeKey(owner.getSigner(2));
        keys[0].revokeSubkey(subkey, owner.getSigner(2));
        String report = reread(keys[0]);
        assertTrue(report.contains("Signature key of this public key is revoked."), report);
        assertTrue(report.contains("Encryption key of this public key is revoked."), report);
        assertFalse(report.contains("Invalid signature"), report);

        keys[1].revokeSubkey(subkey, carol.getPrivate().getSigner(2));
        report = reread(keys[1]);
        assertTrue(report.contains("Invalid signature: "), report);
        assertFalse(report.contains("revoked"), report);

        // a revoked second subkey leaves the first one in use
        PGPPublicSubkeyPacket second = (PGPPublicSubkeyPacket) PGPKeyPairGenerator.generatePGPKeyPacketPair(16, false)[1];
        PGPPublicKey two = new PGPPublicKey((PGPPublicKeyPacket) primary[1], owner.getSigner(2),
                new String[] { "Fay" }, new int[] { 1 }, new PGPPublicSubkeyPacket[] { subkey, second });
        two.revokeSubkey(second, owner.getSigner(2));
        report = reread(two);
        assertFalse(report.contains("revoked") || report.contains("Invalid"), report);
    }
}
