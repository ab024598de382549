/*
 * Checks the packet layer against fixed bytes, with no state shared between tests. Two gpg -c
 * messages go through armor parsing, packet reading and passphrase decoding, and the derived
 * session keys must match. A symmetric cipher is round-tripped, a version 3 public key and
 * signature are parsed and compared with their input, and signature subpackets are read and
 * written back.
 */
package com.quarivik.pgp.packet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.crypto.PGPCipher;
import com.quarivik.pgp.model.PGPS2K;
import com.quarivik.pgp.packet.signature.PGPKeyFlagSubPacket;
import com.quarivik.pgp.util.PGPArmor;
import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.PGPRawDataArmor;
import com.quarivik.pgp.util.PGPUtil;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/** Packets, S2K and the OpenPGP CFB mode, read as they are written here and by GnuPG. */
class PGPPacketTest {

    @Test
    void passphraseSessionKeysComeOutAsGnuPGMadeThem() throws Exception {
        // gpg -c with AES-256 and SHA-1: simple S2K, then iterated and salted S2K, where the
        // 32-byte key takes two digests; the session key is what gpg --show-session-key printed
        String[][] messages = {
            { "jAQECQAC0j0BUymhDp8Puiv/pUxKVio9Eca+lhq/AHkl5qpceSn5cyatOvgCI78f\nOVWF8JlzU1MJYvwWgv8GIXhOYSKO\n=4S91",
              "4597A13BAA342FB7E81372CEA815866DE8DD14DED01261C54D4B798F4BFA412A" },
            { "jA0ECQMCjRB9Oo/tdOn/0j0BxUIWwdAAoh4A5qpR1LddWETa4zfhmXQtZ1tT2rxo\nHGSlCpKTQi0ARng5nm9hKdeDZJp/5n8ef1s1tVAO\n=CxWr",
              "946EA455BC0B152A347DC417074D4BF6862B518DFB04D81C2AEE3997C657AA0F" } };
        for (String[] m : messages) {
            byte[] raw = ((PGPRawDataArmor) PGPArmor.parseArmor(new StringReader(
                    "-----BEGIN PGP MESSAGE-----\n\n" + m[0] + "\n-----END PGP MESSAGE-----\n"))).getRawData();
            PGPSKEncryptedSessionKeyPacket packet =
                    (PGPSKEncryptedSessionKeyPacket) PGPPacketAnalyzer.getNextPacket(new PGPInputStream(raw));
            // decode derives the key from the passphrase through the packet's S2K; the expected
            // values show 32-octet keys.
            packet.decode("skpw".getBytes());
            // Upper-case hex matches the form gpg printed.
            assertEquals(m[1], HexFormat.of().withUpperCase().formatHex(packet.getSessionKey().getEncoded()));
        }
        // an iterated S2K cut off before its count octet
        assertThrows(PGPException.class, () -> new PGPS2K(new PGPInputStream(new byte[] { 3, 2, 1, 2, 3, 4, 5, 6, 7, 8 })));
    }

    @Test
    void cipherWithSixteenByteBlocksRoundTrips() throws Exception {
        SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
        byte[] data = "sixteen-byte blocks".getBytes();
        PGPCipher cipher = PGPCipher.getSKCipher(7);
        cipher.init(key);
        byte[] sealed = cipher.encryptData(data);
        // "sixteen-byte blocks" is 19 octets and the result 37: the OpenPGP CFB prefix adds one
        // 16-octet block plus two repeated check octets.
        assertEquals(data.length + 18, sealed.length);
        cipher = PGPCipher.getSKCipher(7);
        cipher.init(key);
        assertArrayEquals(data, cipher.decryptData(sealed));
    }

    @Test
    void v3KeyAndV3SignatureAreReadAsWritten() throws Exception {
        byte[] modulus = new byte[64];
        Arrays.fill(modulus, (byte) 0x5A);
        // A top octet of 0xC1 makes the modulus exactly 512 bits, matching the MPI length 0x0200
        // written before it.
        modulus[0] = (byte) 0xC1;
        // Version 3, four-octet creation time, two-octet validity, algorithm octet, then the MPIs;
        // the exponent 0x010001 has 17 bits, hence 0, 17.
        byte[] key = PGPUtil.merge(new byte[] { 3, 0x40, 0, 0, 0, 0, 30, 1, 2, 0 },
                PGPUtil.merge(modulus, new byte[] { 0, 17, 1, 0, 1 }));
        PGPPublicKeyPacket packet = new PGPPublicKeyPacket(new PGPInputStream(key), key.length);
        assertArrayEquals(key, packet.bodyToBytes());
        // A version 3 key ID is the low 64 bits of the modulus, here its last 8 octets.
        assertArrayEquals(Arrays.copyOfRange(modulus, 56, 64), packet.getKeyID().toBytes());

        // Version 3, hashed length 5, type 0 and time 0x40000001, an 8-octet key ID, two algorithm
        // octets, two left-hash octets and an 8-bit MPI: 22 octets in all.
        byte[] sig = { 3, 5, 0, 0x40, 0, 0, 1, 1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 9, 9, 0, 8, (byte) 0xAB };
        PGPSignaturePacket signature = new PGPSignaturePacket(new PGPInputStream(sig), sig.length);
        // Only the five hashed octets, type plus time, come back.
        assertArrayEquals(new byte[] { 0, 0x40, 0, 0, 1 }, signature.toSignatureBytes());
    }

    @Test
    void subpacketsAreReadAsWritten() throws Exception {
        // a 191-octet body needs a two-octet length; key flags keep every octet
        byte[] url = new byte[191];
        Arrays.fill(url, (byte) 'u');
        byte[] flags = { 3, 4 };
        // The URL body plus its type octet is 192 octets, one past the 191 a one-octet length can
        // hold.
        byte[] area = PGPUtil.merge(PGPPacketAnalyzer.attachHead(26, url, false),
                PGPPacketAnalyzer.attachHead(27, flags, false));
        PGPSignatureSubPacket[] read = PGPPacketAnalyzer.getAllSubPackets(new PGPInputStream(area), area.length);
        assertEquals(2, read.length);
        assertArrayEquals(flags, ((PGPKeyFlagSubPacket) read[1]).getKeyFlag());
        // Writing both back gives the same bytes, so the two-octet length is kept.
        assertArrayEquals(area, PGPUtil.merge(read[0].toBytes(), read[1].toBytes()));
    }
}
