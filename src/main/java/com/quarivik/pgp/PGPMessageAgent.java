package com.quarivik.pgp;

import cdc.standard.CDCStandardProvider;

import com.quarivik.pgp.key.PGPKeyRing;
import com.quarivik.pgp.key.PGPPublicKey;
import com.quarivik.pgp.message.PGPClearTextMessage;
import com.quarivik.pgp.message.PGPCompressedDataMessage;
import com.quarivik.pgp.message.PGPEncryptedDataMessage;
import com.quarivik.pgp.message.PGPLiteralDataMessage;
import com.quarivik.pgp.message.PGPMessage;
import com.quarivik.pgp.message.PGPSignedDataMessage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.Provider;
import java.security.Security;

/**
 * Public Key Encryption/Symmetric key Encryption.
 * 
 */
public class PGPMessageAgent {
    /** User Key Ring */
    private PGPKeyRing m_keyRing;

    /**
     * constructor
     * 
     * @param keyRing -
     *            keyring file
     * @param passphrase -
     *            passphrase for the owner.
     * @throws Exception -
     *             Exception
     */
    public PGPMessageAgent(String keyRing, String passphrase)
            throws Exception {

        // Both are required; the passphrase unlocks the owner's key in the ring.
        if (keyRing == null || passphrase == null) {
            throw new PGPException("Invalid input parameters.");
        }

        // The key ring is read once here, and every later encode, decode, sign and verify call
        // uses it.
        try (FileReader r = new FileReader(keyRing)) {
            // The passphrase is turned into UTF-8 bytes, so non-ASCII passphrases depend on this
            // encoding.
            m_keyRing = new PGPKeyRing(r, passphrase.getBytes("UTF-8"));
        }

    }

    /**
     * Decode. This method only takes of the case of the Public Key Encrypted.
     * 
     * @param in -
     *            Armor Message reader
     * @return byte array that contains the literal data.
     * @throws Exception -
     *             Exception
     */
    public byte[] decode(Reader in) throws Exception {
        // A null passphrase selects the owner's private key.
        return decode(in, null);
    }

    /**
     * Decode. Uses the owner's private key if the passphrase is null,
     * otherwise the passphrase.
     * 
     * @param in -
     *            Armor Message reader
     * @param passphrase -
     *            passphrase for symmetric key decryption, or null.
     * @return byte array that contains the literal data.
     * @throws Exception -
     *             Exception
     */
    public byte[] decode(Reader in, String passphrase) throws Exception {

        // A null reader is rejected before any parsing.
        if (in == null) {
            throw new PGPException("Invalid input parameters.");
        }

        // The layers must nest as encrypted, then compressed, then signed, then literal, which is
        // the reverse of how encode builds them. Any other type at any step throws, naming the
        // class found.
        PGPMessage message = PGPMessage.parseMessage(in);
        if (!(message instanceof PGPEncryptedDataMessage)) {
            throw new PGPException("Invalid message type: "
                    + message.getClass());
        }

        // decrypt message.
        PGPEncryptedDataMessage encrypted = (PGPEncryptedDataMessage) message;
        // A null passphrase means public key decryption with the owner's private key. Otherwise
        // the message is decrypted with the passphrase's UTF-8 bytes.
        if (passphrase == null) {
            encrypted.decryptMessage(m_keyRing.getOwnerPrivateKey());
        } else {
            encrypted.decryptMessage(passphrase.getBytes("UTF-8"));
        }

        message = encrypted.getContainedMessage();
        if (!(message instanceof PGPCompressedDataMessage)) {
            throw new PGPException("Invalid message type: "
                    + message.getClass());
        }

        // decompress data.
        PGPCompressedDataMessage compressed = (PGPCompressedDataMessage) message;
        // Decompression must run before the contained message is read.
        compressed.decompress();
        message = compressed.getContainedMessage();
        if (!(message instanceof PGPSignedDataMessage)) {
            throw new PGPException("Invalid message type: "
                    + message.getClass());
        }

        // verify signature
        PGPSignedDataMessage signed = (PGPSignedDataMessage) message;
        // Verification is given the whole key ring rather than a single key.
        signed.verifySignature(m_keyRing);
        message = signed.getContainedMessage();
        if (!(message instanceof PGPLiteralDataMessage)) {
            throw new PGPException("Invalid message type: "
                    + message.getClass());
        }

        return ((PGPLiteralDataMessage) message).getLiteralData();
    }

    /**
     * Decode encrypted data.
     * 
     * @param in -
     *            Ascii Armor encrypted message file.
     * @param out -
     *            Unencrypted data.
     * @param passphrase -
     *            uses to decrypt the secrete key.
     * @throws Exception -
     *             Exception
     */
    private void decodeEncryptedFile(String in, String out, String passphrase)
            throws Exception {

        // Both paths are required, and a null passphrase selects the private key path.
        if (in == null || out == null) {
            throw new PGPException("Invalid input parameters.");
        }

        // The output file is created before decoding, so a failed decode leaves it empty.
        try (Reader i = new FileReader(in); FileOutputStream o = new FileOutputStream(out)) {
            byte[] data = decode(i, passphrase);
            o.write(data);
        }

    }

    /**
     * Decode Public Key encrypted data.
     * 
     * @param in -
     *            Ascii Armor encrypted message file.
     * @param out -
     *            Unencrypted data.
     * @throws Exception -
     *             Exception
     */
    public void decodePKEncryptedFile(String in, String out) throws Exception {
        // A null passphrase makes decode use the owner's private key.
        decodeEncryptedFile(in, out, null);
    }

    /**
     * Decode Symmetric Key encrypted data.
     * 
     * @param in -
     *            Ascii Armor encrypted message file.
     * @param out -
     *            Unencrypted data.
     * @param passphrase -
     *            uses to decrypt the secrete key.
     * @throws Exception -
     *             Exception
     */
    public void decodeSKEncryptedFile(String in, String out, String passphrase)
            throws Exception {

        decodeEncryptedFile(in, out, passphrase);
    }

    /**
     * Encode.
     * 
     * @param data -
     *            Source data.
     * @param out -
     *            Armor Message writer
     * @param receiver -
     *            Use receiver's key to encrypt message. Can be null if the
     *            password is set.
     * @param passphrase -
     *            Passphrase. Can be null if the receiver is set.
     * @throws Exception -
     *             Exception
     */
    private void encode(byte[] data, Writer out, String receiver,
            String passphrase) throws Exception {

        // At least one of receiver or passphrase must be set. If both are set, the receiver wins.
        if (data == null || out == null
                || (receiver == null && passphrase == null)) {
            throw new PGPException("Invalid input parameters.");
        }


        // The build order is literal, then signed, then compressed, then encrypted. decode()
        // checks for exactly the reverse order.
        PGPLiteralDataMessage literalMessage = new PGPLiteralDataMessage(data);

        // The signature layer is what decode() verifies against the key ring.
        PGPSignedDataMessage signedMessage = new PGPSignedDataMessage(
                literalMessage, m_keyRing);

        PGPCompressedDataMessage compressedMessage = new PGPCompressedDataMessage(
                signedMessage);

        PGPMessage message = null;
        // The receiver's public key is preferred, and the passphrase is used only when there is no
        // receiver.
        if (receiver != null) {
            PGPPublicKey receiverKey = m_keyRing.getPublicKey(receiver);
            message = new PGPEncryptedDataMessage(compressedMessage,
                    receiverKey);
        } else {
            message = new PGPEncryptedDataMessage(compressedMessage,
                    passphrase.getBytes("UTF-8"));
        }

        // The writer is only written to, never flushed or closed here; the caller owns it.
        out.write(message.toArmorString());
    }

    /**
     * Encode.
     * 
     * @param in -
     *            Unencrypted data.
     * @param out -
     *            Ascii Armor encrypted message file.
     * @param receiver -
     *            Use receiver's key to encrypt message. Can be null if the
     *            password is set.
     * @param passphrase -
     *            uses to decrypt the secrete key. Can be null if the receiver
     *            is set.
     * @throws Exception -
     *             Exception
     */
    private void encodeEncryptedFile(String in, String out, String receiver,
            String passphrase) throws Exception {

        // Same rule as encode(): at least one of receiver or passphrase is needed.
        if (in == null || out == null
                || (receiver == null && passphrase == null)) {
            throw new PGPException("Invalid input parameters.");
        }

        try (FileInputStream input = new FileInputStream(in);
                FileWriter output = new FileWriter(out)) {
            // The whole file is loaded into memory. Each chunk grows the array by exactly bytesRead
            // and copies the earlier bytes. For example, a 2500-byte file read as 1000, 1000 and 500
            // gives arrays of 1000, 2000 and 2500 bytes. An empty file gives a zero-length array.
            byte[] data = new byte[0];

            byte[] buf = new byte[1000];
            int bytesRead;
            // read() returns -1 at end of file; the > 0 test also stops on 0.
            while ((bytesRead = input.read(buf)) > 0) {

                byte[] oldData = data;
                data = new byte[data.length + bytesRead];
                System.arraycopy(oldData, 0, data, 0, oldData.length);
                System.arraycopy(buf, 0, data, oldData.length, bytesRead);
            }

            encode(data, output, receiver, passphrase);
            // Closing the writer at the end of the block pushes the armored text to the file.
        }
    }

    /**
     * encode data.
     * 
     * @param data -
     *            Unencrypted data.
     * @param out -
     *            Ascii Armor encrypted message file.
     * @param receiver -
     *            Use receiver's key to encrypt message.
     * @throws Exception -
     *             Exception
     */
    public void encodePK(byte[] data, Writer out, String receiver)
            throws Exception {

        // Public key variant: the passphrase is null, so the receiver must be non-null.
        encode(data, out, receiver, null);
    }

    /**
     * encode data.
     * 
     * @param in -
     *            Unencrypted data.
     * @param out -
     *            Ascii Armor encrypted message file.
     * @param receiver -
     *            Use receiver's key to encrypt message.
     * @throws Exception -
     *             Exception
     */
    public void encodePKEncryptedFile(String in, String out, String receiver)
            throws Exception {
        // Public key file variant: the receiver is required.
        encodeEncryptedFile(in, out, receiver, null);
    }

    /**
     * encode data.
     * 
     * @param data -
     *            Unencrypted data.
     * @param out -
     *            Ascii Armor encrypted message file.
     * @param passphrase -
     *            key to encrypt the data.
     * @throws Exception -
     *             Exception
     */
    public void encodeSK(byte[] data, Writer out, String passphrase)
            throws Exception {

        // Symmetric variant: the receiver is null, so the passphrase must be non-null.
        encode(data, out, null, passphrase);
    }

    /**
     * encode data.
     * 
     * @param in -
     *            Unencrypted data.
     * @param out -
     *            Ascii Armor encrypted message file.
     * @param passphrase -
     *            key to encrypt the data.
     * @throws Exception -
     *             Exception
     */
    public void encodeSKEncryptedFile(String in, String out, String passphrase)
            throws Exception {

        // Symmetric file variant: the passphrase is required.
        encodeEncryptedFile(in, out, null, passphrase);
    }

    /**
     * main method. this is a test drive for the PGP APIs.
     * 
     * @param args -
     *            command line arguments.
     * @throws Exception -
     *             Exception
     */
    public static void main(String args[]) throws Exception {

        // At least five arguments are needed: key ring, passphrase, action, input file and output
        // file.
        if (args == null || args.length < 5) {
            printUsage();
            System.exit(1);
        }

        String keyRingFile = args[0];
        String passphrase = args[1];
        String action = args[2];
        // pke, ske and skd need a sixth argument (receiver or passphrase). pkd, cte and ctd need
        // exactly five.
        if (action.equalsIgnoreCase("pke")) {
            if (args.length != 6) {
                System.out.println("Usage: " + action
                        + " input_file out_put_file receiver");
                System.exit(1);
            }
        } else if (action.equalsIgnoreCase("ske")
                || action.equalsIgnoreCase("skd")) {
            if (args.length != 6) {
                System.out.println("Usage: " + action
                        + " input_file out_put_file passphrase");
                System.exit(1);
            }
        } else if ((action.equalsIgnoreCase("pkd"))
                || (action.equalsIgnoreCase("cte"))
                || (action.equalsIgnoreCase("ctd"))) {
            if (args.length != 5) {
                System.out.println("Usage " + action
                        + " input_file out_put_file");
                System.exit(1);
            }
        } else {
            printUsage();
            System.exit(1);
        }

        // The ElGamal KeyFactory mapping is added to the provider's table at runtime. This runs
        // before the agent is built, so the key ring is parsed with the mapping already present.
        boolean found = false;
        Provider[] p = Security.getProviders();
        for (int i = 0; i < p.length; i++) {
            if (p[i] instanceof CDCStandardProvider) {
                p[i]
                        .put("KeyFactory.ElGamal",
                                "cdc.standard.elgamal.ElGamalKeyFactory");
                found = true;
            }
        }
        // Without that provider the program stops before touching any files.
        if (!found) {
            throw new PGPException("CDC Standard JCE Provider is required.");
        }

        PGPMessageAgent agent = new PGPMessageAgent(keyRingFile, passphrase);
        if (action.equalsIgnoreCase("pke")) {
            agent.encodePKEncryptedFile(args[3], args[4], args[5]);
        } else if (action.equalsIgnoreCase("ske")) {

            agent.encodeSKEncryptedFile(args[3], args[4], args[5]);

        } else if (action.equalsIgnoreCase("pkd")) {

            agent.decodePKEncryptedFile(args[3], args[4]);

        } else if (action.equalsIgnoreCase("skd")) {

            agent.decodeSKEncryptedFile(args[3], args[4], args[5]);

        } else if (action.equalsIgnoreCase("cte")) {

            agent.signClearTextFile(args[3], args[4]);

        } else if (action.equalsIgnoreCase("ctd")) {

            agent.verifyClearTextFile(args[3], args[4]);

        } else {

            printUsage();
            System.exit(1);
        }
        // Printed only when the action finished without an exception.
        System.out.println("Done");

    }

    /**
     * print usage message.
     */
    private static void printUsage() {

        System.out
                .println("Usage: java com.quarivik.pgp.PGPMessageAgent "
                        + " <key ring file> <passphrase> <action> [parameters..]");
        System.out
                .println("\t<action>: pke -- Create Public Key Encrypted and Signed Message.");
        System.out
                .println("\t<action>: ske -- Create Symmetric Key Encrypted Message.");
        System.out
                .println("\t<action>: pkd -- Decode Public Key Encrypted and Signed Message.");
        System.out
                .println("\t<action>: skd -- Decode Symmetric Key Encrypted Message.");
        System.out
                .println("\t<action>: cte -- Create Signed Clear Text Message.");
        System.out
                .println("\t<action>: ctd -- Validate Signed Clear Text Message.");
    }

    /**
     * Sign clear text message.
     * 
     * @param message -
     *            clear text message
     * @param out -
     *            write signed message to the Write.
     * @throws Exception -
     *             Exception
     */
    public void signClearText(String message, Writer out) throws Exception {

        // Both the message and the writer are required.
        if (message == null || out == null) {
            throw new PGPException("Invalid input parameters.");
        }

        // Clear text is always signed with the owner's private key.
        PGPClearTextMessage signedClearText = new PGPClearTextMessage(message,
                m_keyRing.getOwnerPrivateKey());

        // The writer is not closed here; the caller owns it.
        out.write(signedClearText.toArmorString());
    }

    /**
     * sign clear text in file.
     * 
     * @param in -
     *            Clear Text file
     * @param out -
     *            Signed Clear Text file.
     * @throws Exception -
     *             Exception
     */
    public void signClearTextFile(String in, String out) throws Exception {

        if (in == null || out == null) {
            throw new PGPException("Invalid input parameters.");
        }

        // FileReader uses the platform default charset, so the signed text is what that charset
        // decodes.
        try (Reader input = new FileReader(in); Writer output = new FileWriter(out)) {

            char[] cbuf = new char[0];
            char[] info = new char[1000];
            int bytesRead;
            // The buffer grows by chunk in the same way as in encodeEncryptedFile.
            while ((bytesRead = input.read(info)) > 0) {
                char[] oldData = cbuf;
                cbuf = new char[cbuf.length + bytesRead];
                System.arraycopy(oldData, 0, cbuf, 0, oldData.length);
                System.arraycopy(info, 0, cbuf, oldData.length, bytesRead);
            }

            signClearText(new String(cbuf), output);
        }
    }

    /**
     * Verify signed clear text.
     * 
     * @param in -
     *            signed clear text message reader
     * @return clear text
     * @throws Exception -
     *             Exception
     */
    public String verifyClearText(Reader in) throws Exception {

        if (in == null) {
            throw new PGPException("Invalid input parameters.");
        }

        // The key ring goes in with the reader, and only the clear text comes back.
        return new PGPClearTextMessage(in, m_keyRing).getClearText();

    }

    /**
     * Verify Signed Clear text Message File.
     * 
     * @param in -
     *            signed clear text message file
     * @param out -
     *            clear text file
     * @throws Exception -
     *             Exception
     */
    public void verifyClearTextFile(String in, String out) throws Exception {

        if (in == null || out == null) {
            throw new PGPException("Invalid input parameters.");
        }

        // The output file is created before verification, so a failure leaves it empty.
        try (Reader input = new FileReader(in); Writer output = new FileWriter(out)) {
            String clear = verifyClearText(input);

            output.write(clear);
        }

    }
}
