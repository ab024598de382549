package com.quarivik.pgp.key;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.crypto.PublicKeyAlgorithm;
import com.quarivik.pgp.model.PGPKeyID;
import com.quarivik.pgp.util.PGPArmor;
import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.PGPRawDataArmor;
import com.quarivik.pgp.util.debug;

import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * PGP key pairs. This class wraps up private key, and manages public keys.
 */
public class PGPKeyRing {

    // owner's private and public key pair
    private PGPPrivateKey m_privateKey;

    private PGPPublicKey m_publicKey;

    // owner's key ID
    private PGPKeyID m_privateKeyID;

    private PGPKeyID m_publicKeyID;

    // id => public key
    private Map m_id2Key = new HashMap();

    // user id => public key
    private Map m_user2Key = new HashMap();

    /**
     * Unlike the reading constructor, this one registers no keys and leaves both key IDs null.
     * Lookups fail until addPublicKey is called.
     */
    public PGPKeyRing(PGPPrivateKey privateKey, PGPPublicKey publicKey)
            throws Exception {
        m_privateKey = privateKey;
        m_publicKey = publicKey;
    }

    /**
     * constructor
     * 
     *@param armorSource Armored private key.
     *@param passphrase passphrase for this private key ring
     */
    public PGPKeyRing(Reader armorSource, byte[] passphrase) throws Exception {
        // Armor order is fixed: private key first, then the owner's public key, then any other
        // public keys. Every armor must be a raw-data armor, or the cast throws.
        PGPArmor[] armors = PGPArmor.parseArmors(armorSource);
        if (armors == null || armors.length < 2)
            throw new PGPException("Invalid key ring source.");
        byte[] packets = ((PGPRawDataArmor) armors[0]).getRawData();
        PGPInputStream piStream = new PGPInputStream(packets);
        m_privateKey = new PGPPrivateKey(piStream, passphrase);
        if (debug.DEBUG)
            System.out.println("Set private key in key ring.");
        packets = ((PGPRawDataArmor) armors[1]).getRawData();
        piStream = new PGPInputStream(packets);
        m_publicKey = new PGPPublicKey(piStream);
        if (debug.DEBUG)
            System.out.println("Set public key in key ring.");
        // The owner's key goes through addPublicKey, so its key IDs and user IDs are indexed like
        // those of any other key.
        addPublicKey(m_publicKey);
        m_privateKeyID = m_privateKey.getSigningKeyID();
        m_publicKeyID = m_publicKey.getSigningKeyID();
        // Further keys are added in file order. A user ID already in the ring aborts loading with
        // an exception.
        for (int i = 2; i < armors.length; i++) {
            packets = ((PGPRawDataArmor) armors[i]).getRawData();
            piStream = new PGPInputStream(packets);
            addPublicKey(new PGPPublicKey(piStream));
        }
    }

    /**
     * Add a public key into the key ring.
     * 
     *@param publicKey a valid PGP public key
     *@throw PGPException if there is a key ID conflict in user ID
     */
    public void addPublicKey(PGPPublicKey publicKey) throws Exception {
        // Each key is stored under both its signing and its encryption key ID. An existing key ID
        // is replaced without notice, unlike a user ID.
        PGPKeyID signID = publicKey.getSigningKeyID();
        m_id2Key.put(signID.getHashKey(), publicKey);
        debug.dump("Add to key ring public key (signing) : ", signID.toBytes());
        PGPKeyID encryID = publicKey.getEncryptingKeyID();
        m_id2Key.put(encryID.getHashKey(), publicKey);
        debug.dump("Add to key ring public key (encryption) : ", encryID
                .toBytes());
        String[] userIDs = publicKey.getUserIDs();
        // There is no rollback. On a user ID conflict, this key's key-ID entries and any earlier
        // user IDs stay in the maps.
        for (int i = 0; i < userIDs.length; i++) {
            if (m_user2Key.get(userIDs[i]) != null)
                throw new PGPException("ID conflicts found in key ring: "
                        + userIDs[i]);
            m_user2Key.put(userIDs[i], publicKey);
            if (debug.DEBUG)
                System.out.println("\tUser ID: >" + userIDs[i] + "<");
        }
    }

    /**
     * Generate and save key pairs.
     * 
     *@param keyStream key destination
     *@param userID the only user ID for the new key pair
     *@param passphrase passphrase for the new key pair
     */
    public static void createKeyRing(Writer keyStream, String[] userID,
            byte[] passphrase) throws Exception {
        // New rings always use DSA for the primary key and RSA for the subkey.
        PGPKeyPair keyPair = PGPKeyPairGenerator.generatePGPKeyPair(
                PublicKeyAlgorithm.DSA, PublicKeyAlgorithm.RSA_E,
                userID);
        // This freshly built ring has empty maps, so save writes only the private key and the
        // owner's public key.
        PGPKeyRing keyRing = new PGPKeyRing(keyPair.getPrivate(), keyPair
                .getPublic());
        keyRing.save(keyStream, passphrase);
    }

    /**
     * Get owner's private key.
     * 
     *@return PGP private key.
     */
    public PGPPrivateKey getOwnerPrivateKey() {
        return m_privateKey;
    }

    /**
     * Get owner's public key.
     * 
     *@return PGP public key.
     */
    public PGPPublicKey getOwnerPublicKey() {
        return m_publicKey;
    }

    /**
     * Get PGP public key with the specified ID.
     * 
     *@param keyID the key ID attached to an encypted message
     *@return PGP public key
     *@throws PGPException if the specified key ID is not found in key ring.
     */
    public PGPPublicKey getPublicKey(PGPKeyID keyID) throws Exception {
        // The lookup uses the same hash-key form that addPublicKey stores.
        PGPPublicKey publicKey = (PGPPublicKey) m_id2Key.get(keyID.getHashKey());
        if (publicKey == null) {
            debug.dump("Look for Key ID", keyID.toBytes());
            throw new PGPException("Cannot find public key.");
        }
        return publicKey;
    }

    /**
     * Get PGP public key for the specified ID. Note, a user ID must be
     * associated with a unique PGP public key ring.
     * 
     *@param userID the user ID
     *@return PGP public key for this user ID
     *@throws PGPException if this user ID is unknown.
     */
    public PGPPublicKey getPublicKey(String userID) throws Exception {
        PGPPublicKey publicKey = (PGPPublicKey) m_user2Key.get(userID);
        if (publicKey == null)
            throw new PGPException("Cannot find public key for user :" + userID);
        return publicKey;
    }

    public static void main(String[] args) throws Exception {
        // Exactly three arguments are required. Anything else prints usage and exits with status
        // 1.
        if (args == null || args.length != 3) {
            printUsage();
            System.exit(1);
        }
        Writer w = new FileWriter(args[0]);
        // The passphrase string is passed as its UTF-8 bytes.
        createKeyRing(w, new String[] { args[1] }, args[2].getBytes("UTF-8"));
        w.close();
        if (debug.DEBUG)
            System.out.println("Key ring created.");
    }

    private static void printUsage() {
        System.out
                .println("Usage: java com.quarivik.pgp.key.PGPKeyRing <key file> <user id> <passphrase>");
    }

    /**
     * Save the key pair into an output stream.
     * 
     *@param passphrase pass phrase for encryption of the private key.
     */
    public void save(Writer w, byte[] passphrase) throws Exception {
        // Each key is listed under two key IDs, and the owner's key is written first, so the
        // other keys are taken once each.
        Set others = new LinkedHashSet(m_id2Key.values());
        others.remove(m_publicKey);
        PGPRawDataArmor[] armors = new PGPRawDataArmor[2 + others.size()];
        armors[0] = new PGPRawDataArmor(PGPArmor.ARMOR_PRIVATE_KEY, null, m_privateKey
                .encode(passphrase));
        armors[1] = new PGPRawDataArmor(PGPArmor.ARMOR_PUBLIC_KEY, null, m_publicKey
                .encode());
        int idx = 2;
        // The remaining entries follow the map's iteration order, which a HashMap does not fix.
        for (Iterator it = others.iterator(); it.hasNext();)
            armors[idx++] = new PGPRawDataArmor(PGPArmor.ARMOR_PUBLIC_KEY, null,
                    ((PGPPublicKey) it.next()).encode());
        // Each armor is followed by two CRLF line ends.
        for (int i = 0; i < armors.length; i++) {
            w.write(armors[i].toArmorString());
            w.write("\r\n\r\n");
        }
    }
}
