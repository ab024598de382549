package com.quarivik.pgp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarivik.pgp.key.PGPKeyRing;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two programs, run through their main methods on files. */
class PGPMessageAgentTest {

    static final String ALICE = "Alice <alice@example.org>";
    static final String BOB = "Bob <bob@example.org>";
    static final String TEXT = "Dear Bob,\n- a dash line\n=== Notes ===\n\nbye\n";

    @TempDir
    static Path dir;
    static String aliceRing, bobRing, bobAlone;

    @BeforeAll
    static void createRings() throws Exception {
        bobAlone = file("bob-alone.ring");
        PGPKeyRing.main(new String[] { bobAlone, BOB, "bobpw" });
        String alone = file("alice-alone.ring");
        PGPKeyRing.main(new String[] { alone, ALICE, "secret" });
        aliceRing = file("alice.ring");
        bobRing = file("bob.ring");
        // each appends the other's public key block to a copy of the own ring
        Files.writeString(Path.of(aliceRing), read(alone) + publicBlock(bobAlone));
        Files.writeString(Path.of(bobRing), read(bobAlone) + publicBlock(alone));
    }

    static String file(String name) {
        return dir.resolve(name).toString();
    }

    static String read(String f) throws Exception {
        return Files.readString(Path.of(f));
    }

    static String publicBlock(String ring) throws Exception {
        String s = read(ring);
        return s.substring(s.indexOf("-----BEGIN PGP PUBLIC KEY BLOCK-----"),
                s.indexOf("-----END PGP PUBLIC KEY BLOCK-----") + 34) + "\r\n";
    }

    static String input(String name, String text) throws Exception {
        Files.writeString(Path.of(file(name)), text);
        return file(name);
    }

    /** Runs PGPMessageAgent.main and returns what it printed. */
    static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            PGPMessageAgent.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    static void assertSameFile(String expected, String actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(Path.of(expected)), Files.readAllBytes(Path.of(actual)));
    }

    static final String DONE = "Done" + System.lineSeparator();

    @Test
    void createdRingHoldsPrivateThenPublicKeyAndLoads() throws Exception {
        String ring = read(bobAlone);
        assertTrue(ring.startsWith("-----BEGIN PGP PRIVATE KEY BLOCK-----"));
        assertTrue(ring.indexOf("-----BEGIN PGP PUBLIC KEY BLOCK-----") > ring.indexOf("-----END PGP PRIVATE KEY BLOCK-----"));
        PGPKeyRing loaded = new PGPKeyRing(new FileReader(bobAlone), "bobpw".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(new String[] { BOB }, loaded.getOwnerPublicKey().getUserIDs());
        assertThrows(Exception.class, () -> new PGPKeyRing(new FileReader(bobAlone), "wrong".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void pkeThenPkdGivesTheBytesBackEveryTime() throws Exception {
        String in = input("pk.txt", TEXT);
        // the session key MPI is read unsigned: no "Invalid MPI length" whatever its top bit
        for (int i = 0; i < 30; i++) {
            assertEquals(DONE, run(aliceRing, "secret", "pke", in, file("pk.pgp"), ALICE));
            assertEquals(DONE, run(aliceRing, "secret", "pkd", file("pk.pgp"), file("pk.out")));
            assertSameFile(in, file("pk.out"));
        }
    }

    @Test
    void skeThenSkdNeedsTheSamePassphrase() throws Exception {
        String in = input("sk.txt", TEXT);
        assertEquals(DONE, run(aliceRing, "secret", "ske", in, file("sk.pgp"), "pw"));
        assertEquals(DONE, run(bobRing, "bobpw", "skd", file("sk.pgp"), file("sk.out"), "pw"));
        assertSameFile(in, file("sk.out"));
        assertThrows(Exception.class, () -> run(aliceRing, "secret", "skd", file("sk.pgp"), file("sk.out"), "other"));
    }

    @Test
    void cteThenCtdGivesTheTextWithCrlfAndRefusesChangesAndStrangers() throws Exception {
        String in = input("ct.txt", TEXT);
        assertEquals(DONE, run(aliceRing, "secret", "cte", in, file("ct.asc")));
        String signed = read(file("ct.asc"));
        assertTrue(signed.startsWith("-----BEGIN PGP SIGNED MESSAGE-----\r\nHash: SHA256\r\n\r\nDear Bob,\r\n- - a dash line\r\n"));
        assertEquals(DONE, run(bobRing, "bobpw", "ctd", file("ct.asc"), file("ct.out")));
        assertEquals(TEXT.replace("\n", "\r\n").trim(), read(file("ct.out")));

        input("changed.asc", signed.replace("Dear Bob", "Dear Eve"));
        assertThrows(Exception.class, () -> run(bobRing, "bobpw", "ctd", file("changed.asc"), file("x.out")));
        // Bob's ring without Alice's key does not know the signer
        assertThrows(PGPException.class, () -> run(bobAlone, "bobpw", "ctd", file("ct.asc"), file("x.out")));
    }

    @Test
    void ctdVerifiesAGnuPGClearSignedMessageOnceItsSignerIsInTheRing() throws Exception {
        // GnuPG's key has issuer fingerprint and features subpackets and a revoked user ID; its
        // text has trailing blanks on a line and ends in an empty line
        String ring = file("alice-gus.ring");
        Files.writeString(Path.of(ring), read(aliceRing) + resource("gus.pub"));
        String in = input("gus.asc", resource("msg.asc"));
        assertEquals(DONE, run(ring, "secret", "ctd", in, file("gus.out")));
        assertEquals("Hello Alice,  \r\nfrom Gus.\r\n", read(file("gus.out")));
        // the same text signed here reads back the same
        String text = input("gus.txt", "Hello Alice,  \nfrom Gus.\n\n");
        assertEquals(DONE, run(aliceRing, "secret", "cte", text, file("own.asc")));
        assertEquals(DONE, run(bobRing, "bobpw", "ctd", file("own.asc"), file("own.out")));
        assertEquals(read(file("gus.out")), read(file("own.out")));
    }

    static String resource(String name) throws Exception {
        return new String(PGPMessageAgentTest.class.getResourceAsStream("/gnupg/" + name).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void emptyFilesRoundTrip() throws Exception {
        String in = input("empty.txt", "");
        run(aliceRing, "secret", "pke", in, file("e.pgp"), ALICE);
        run(aliceRing, "secret", "pkd", file("e.pgp"), file("e1.out"));
        run(aliceRing, "secret", "ske", in, file("e.ske"), "pw");
        run(aliceRing, "secret", "skd", file("e.ske"), file("e2.out"), "pw");
        run(aliceRing, "secret", "cte", in, file("e.asc"));
        assertEquals(DONE, run(aliceRing, "secret", "ctd", file("e.asc"), file("e3.out")));
        for (String out : new String[] { "e1.out", "e2.out", "e3.out" }) {
            assertEquals(0, Files.size(Path.of(file(out))), out);
        }
    }

    @Test
    void twoUsersExchangeAMessageThatOnlyTheReceiverCanRead() throws Exception {
        String in = input("ex.txt", TEXT);
        assertEquals(DONE, run(aliceRing, "secret", "pke", in, file("ex.pgp"), BOB));
        assertEquals(DONE, run(bobRing, "bobpw", "pkd", file("ex.pgp"), file("ex.out")));
        assertSameFile(in, file("ex.out"));
        Exception e = assertThrows(PGPException.class, () -> run(aliceRing, "secret", "pkd", file("ex.pgp"), file("x.out")));
        assertEquals("PK key ID does not match private key.", e.getMessage());
        e = assertThrows(PGPException.class, () -> run(aliceRing, "secret", "pke", in, file("x.pgp"), "Carol"));
        assertEquals("Cannot find public key for user :Carol", e.getMessage());
    }
}
