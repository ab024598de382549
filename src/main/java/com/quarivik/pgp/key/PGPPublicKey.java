/*
 * Holds a public key made of a primary key packet with its revocation and direct-key signatures,
 * user ID packets with their self-signatures, and subkey packets with their revocation and binding
 * signatures. It is built in one of two ways: from raw parts, signing each user ID and subkey with
 * a supplied signer, or by parsing a packet stream in a fixed section order and verifying each
 * self-signature against the primary key. Both constructors end in setCurrentUser, which picks the
 * signing key (always the primary) and the encrypting key (first usable bound subkey, else the
 * primary) and records whether each is revoked or expired. The cipher, verifier, key ID and
 * algorithm getters read those two chosen keys, and encode writes the packets back in the order
 * the stream constructor reads them.
 */
package com.quarivik.pgp.key;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.crypto.InvalidSignatureException;
import com.quarivik.pgp.crypto.PGPCipher;
import com.quarivik.pgp.crypto.PGPSignature;
import com.quarivik.pgp.crypto.PublicKeyAlgorithm;
import com.quarivik.pgp.model.PGPKeyID;
import com.quarivik.pgp.model.PGPObject;
import com.quarivik.pgp.packet.PGPPacket;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPPublicKeyMaterialPacket;
import com.quarivik.pgp.packet.PGPPublicKeyPacket;
import com.quarivik.pgp.packet.PGPPublicSubkeyPacket;
import com.quarivik.pgp.packet.PGPSignaturePacket;
import com.quarivik.pgp.packet.PGPUserIDPacket;
import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.debug;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * This class maintains a pgp public key.
 */
public class PGPPublicKey
{
    private PGPPublicKeyPacket m_primaryKey;
    /**
     * At most one key-revocation signature; a non-null value marks the signing key as revoked, and
     * the encrypting key too when the primary falls back to encrypting.
     */
    private PGPSignaturePacket m_revocationSig;
    /**
     * Only direct-key signatures that passed verification; their preferences are already merged
     * into m_primaryKeyPref.
     */
    private List m_directKeySigs = new LinkedList();

    /**
     * Subkey order decides which subkey becomes the encrypting key, since the first qualifying one
     * wins.
     */
    private List m_subkeys = new LinkedList();
    /**
     * Parallel to m_subkeys by index: entry i is the revocation signature of subkey i, or null
     * when it is not revoked, so both lists must always grow and change together.
     */
    private List m_subkeyRevocationSigs = new LinkedList();
    /**
     * Maps each subkey packet to its binding signatures; a subkey with no entry or an empty list
     * is never chosen for encryption.
     */
    private Map m_subkeyBindingSigs = new HashMap();

    private List m_userIDs = new LinkedList();
    private Map m_userIDSigs = new HashMap();
    /**
     * Index into m_userIDs of the user whose preferences feed key selection; the stream
     * constructor sets it from the primary-user flag.
     */
    private int m_currentUser;

    /**
     * Recomputed by setCurrentUser and only reported on standard error; the getters do not check
     * them.
     */
    private boolean m_isSigningKeyRevoked = false;
    private boolean m_isEncryptingKeyRevoked = false;
    private boolean m_isSigningKeyExpired = false;
    private boolean m_isEncryptingKeyExpired = false;

    /**
     * m_signingKey always ends up as m_primaryKey, while m_encryptingKey is a bound subkey or the
     * primary as fallback.
     */
    private PGPPublicKeyMaterialPacket m_signingKey;
    private PGPPublicKeyMaterialPacket m_encryptingKey;

    /**
     * m_primaryKeyPref holds direct-key preferences; the signing and encrypting preferences are
     * that or the subkey preference merged with the current user's.
     */
    private PGPKeyPreference m_primaryKeyPref;
    private PGPKeyPreference m_signingKeyPref;
    private PGPKeyPreference m_encryptingKeyPref;
    /**
     * Per-user and per-subkey preferences merged from their verified signatures, keyed by the
     * packet objects themselves.
     */
    private Map m_userKeyPrefs = new HashMap();
    private Map m_subkeyKeyPrefs = new HashMap();


    /**
     * Creates a new PGP public key, signing each user ID and subkey with the given signer.
     * The first user ID is the current user; call method setCurrentUser to specify another.
     *
     */
    public PGPPublicKey(PGPPublicKeyPacket primaryKey,
            PGPSignature signer, String[] userIDs, int[] bindingFlags,
            PGPPublicSubkeyPacket[] subkeys) throws Exception
    {
        // At least one user ID is needed because setCurrentUser(0) reads index 0.
        if(userIDs==null || userIDs.length==0)
            throw new PGPException("User ID for the public key must be defined.");
        m_primaryKey = primaryKey;
        m_primaryKeyPref = new PGPKeyPreference();
        for(int i=0; i<userIDs.length; i++)
        {
            PGPUserIDPacket uidp = new PGPUserIDPacket(userIDs[i]);
            m_userIDs.add(uidp);
            m_userKeyPrefs.put(uidp, new PGPKeyPreference());
            List sigs = new LinkedList();
            // Each user ID gets exactly one self-signature carrying the given bindingFlags.
            sigs.add(signer.signUser(m_primaryKey, uidp, bindingFlags));
            m_userIDSigs.put(uidp, sigs);
        }
        if(subkeys!=null)
        {
            for(int i=0; i<subkeys.length; i++)
            {
                m_subkeys.add(subkeys[i]);
                // Null keeps the revocation list in step with m_subkeys; m_subkeyKeyPrefs is left
                // unfilled here, which setCurrentUser covers by using a fresh preference.
                m_subkeyRevocationSigs.add(null);
                List sigs = new LinkedList();
                sigs.add(signer.signSubkey(m_primaryKey, subkeys[i]));
                m_subkeyBindingSigs.put(subkeys[i], sigs);
            }
        }
        // Selects keys for the first user and throws if the primary key's algorithm cannot sign.
        setCurrentUser(0);
    }


    /**
     * Creates a new PGP public key from an input stream.
     */
    public PGPPublicKey(PGPInputStream in) throws Exception
    {
        //the packets are expected in this order:
        // ---primary key, revocation and direct-key signatures,
        //    user IDs each followed by their signatures,
        //    subkeys each followed by their signatures.
        int i =0;
        // The cursor i is shared by the three section loops; each loop stops at the first packet
        // of another type or a null entry, and packets after the subkey section are ignored.
        PGPPacket[] packets = PGPPacketAnalyzer.getAllPackets(in);
        if(packets==null || packets.length==0)
            throw new PGPException("No packet found in input.");
        if(!(packets[i] instanceof PGPPublicKeyPacket))
            throw new PGPException("Not a primary key packet");
        m_primaryKey = (PGPPublicKeyPacket)packets[i++];
        m_primaryKeyPref = new PGPKeyPreference();

        while(i<packets.length && packets[i]!=null &&
                packets[i] instanceof PGPSignaturePacket)
        {
            PGPSignaturePacket sig = (PGPSignaturePacket)packets[i++];
            // The revocation signature must come first: one found after another revocation or
            // after a kept direct-key signature aborts parsing.
            if(sig.getType()==PGPSignaturePacket.KEY_REVOCATION)      //rev signature
            {
                if(m_revocationSig!=null || m_directKeySigs.size()>0)
                    throw new PGPException("Invalid Revocation signature position.");
                m_revocationSig = sig;
                try
                {
                    PGPSignature.verifySignature(m_primaryKey, m_primaryKey, sig);
                }catch(InvalidSignatureException e)
                {
                    System.err.println("Invalid signature: "+e.getMessage());
                }
            }
            else if(sig.getType()==PGPSignaturePacket.DIRECT_KEY)
            {
                // A direct-key signature that fails verification is logged and dropped, so its
                // preferences never reach m_primaryKeyPref and encode does not write it.
                try
                {
                    PGPSignature.verifySignature(m_primaryKey, m_primaryKey, sig);
                    m_primaryKeyPref.merge(sig.getKeyPreference());
                    m_directKeySigs.add(sig);
                }catch(InvalidSignatureException e)
                {
                    System.err.println("Invalid signature: "+e.getMessage());
                }
            }
            else
            {
                throw new PGPException("invalid signature type.");
            }
        }

        while(i<packets.length && packets[i]!=null &&
                packets[i] instanceof PGPUserIDPacket)
        {
            PGPUserIDPacket uidp = (PGPUserIDPacket)packets[i++];
            m_userIDs.add(uidp);
            PGPKeyPreference uidPref = new PGPKeyPreference();
            m_userKeyPrefs.put(uidp, uidPref);

            // Signatures that follow a user ID belong to it until a packet of another type
            // appears.
            while(i<packets.length && packets[i]!=null &&
                    packets[i] instanceof PGPSignaturePacket)
            {
                PGPSignaturePacket sig = (PGPSignaturePacket)packets[i++];
                int type = sig.getType();
                // Only GENERAL signatures are verified against the primary key and kept; failures
                // are logged and dropped.
                if(type==PGPSignaturePacket.GENERAL)  //signature of user
                {
                    try
                    {
                        PGPSignature.verifySignature(m_primaryKey, uidp, sig);
                        uidPref.merge(sig.getKeyPreference());
                        List sigs = null;
                        if((sigs=(List)m_userIDSigs.get(uidp))==null)
                        {
                            sigs = new LinkedList();
                            m_userIDSigs.put(uidp, sigs);
                        }
                        sigs.add(sig);
                        // When several user IDs carry the primary-user flag the last one parsed
                        // wins; with none, m_currentUser stays 0.
                        if(sig.isPrimaryUser())
                        {
                            // The user just added sits at the end of the list, hence size minus
                            // one.
                            m_currentUser = m_userIDs.size()-1;
                        }
                    }catch(InvalidSignatureException e)
                    {
                        System.err.println("Invalid signature: "+e.getMessage());
                    }
                }
                else if(type==PGPSignaturePacket.CASUAL || type==PGPSignaturePacket.PERSONA || type==PGPSignaturePacket.POSITIVE || type==PGPSignaturePacket.CERT_REVOCATION) //certificate, revocation
                {
                    // Certification and certification-revocation signatures are logged and
                    // discarded, so encode never writes them back; any other type aborts with
                    // PGPException.
                    System.err.println("Ignore certificate: "+sig.getType());
                }
                else
                {
                   throw new PGPException("Invalid signature type.");
                }
            }
        }

        while(i<packets.length && packets[i]!=null &&
                packets[i] instanceof PGPPublicSubkeyPacket)
        {
            PGPPublicSubkeyPacket subkey = (PGPPublicSubkeyPacket)packets[i++];
            m_subkeys.add(subkey);
            PGPKeyPreference subkeyPref = new PGPKeyPreference();
            m_subkeyKeyPrefs.put(subkey, subkeyPref);

            // Collects this subkey's revocation so exactly one entry, possibly null, is appended
            // per subkey after its signatures are read.
            PGPSignaturePacket revSig = null;
            while(i<packets.length && packets[i]!=null &&
                    packets[i] instanceof PGPSignaturePacket)
            {
                PGPSignaturePacket sig = (PGPSignaturePacket)packets[i++];
                if(sig.getType()==PGPSignaturePacket.SUBKEY_REVOCATION)          //rev signature
                {
                    // A subkey revocation is accepted only once and only before any binding
                    // signature of that subkey has verified, because an entry in
                    // m_subkeyBindingSigs exists only after one has.
                    if(revSig!=null || m_subkeyBindingSigs.get(subkey)!=null)
                        throw new PGPException("Invalid subkey revocation signature position.");
                    try
                    {
                        PGPSignature.verifySignature(m_primaryKey, subkey, sig);
                        revSig = sig;
                    }catch(InvalidSignatureException e)
                    {
                        System.err.println("Invalid signature: "+e.getMessage());
                    }
                }
                else if(sig.getType()==PGPSignaturePacket.KEY_BINDING)          //subkey certificate
                {
                    try
                    {
                        // If every binding signature fails, the subkey gets no list and
                        // setCurrentUser skips it for encryption.
                        PGPSignature.verifySignature(m_primaryKey, subkey, sig);
                        subkeyPref.merge(sig.getKeyPreference());
                        List sigs = null;
                        if((sigs=(List)m_subkeyBindingSigs.get(subkey))==null)
                        {
                            sigs = new LinkedList();
                            m_subkeyBindingSigs.put(subkey, sigs);
                        }
                        sigs.add(sig);
                    }catch(InvalidSignatureException e)
                    {
                        System.err.println("Invalid signature: "+e.getMessage());
                    }
                }
                else
                {
                   throw new PGPException("Invalid signature type.");
                }
            }
            m_subkeyRevocationSigs.add(revSig);
        }
        // Rejects a key with no user ID; the primary cannot be null here, since the first packet
        // was already checked.
        if(m_primaryKey==null || m_userIDs.size()==0)
            throw new PGPException("Invalid public key format.");
        setCurrentUser(m_currentUser);
    }

    /**
     * encode this key into form of byte array
     */
    public byte[] encode() throws Exception
    {
        // Writes sections in the order the stream constructor expects, so the output can be parsed
        // back; only signatures kept during parsing or signing are written.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bao.write(m_primaryKey.toBytes());

        if(m_revocationSig!=null)
        bao.write(m_revocationSig.toBytes());
        Iterator iter = m_directKeySigs.iterator();
        while(iter.hasNext())
            bao.write(((PGPObject)iter.next()).toBytes());
        iter = m_userIDs.iterator();
        while(iter.hasNext())
        {
            PGPObject uidp = (PGPObject)iter.next();
            writeObject(uidp, bao);
            List sigs = (List)m_userIDSigs.get(uidp);
            // A user ID built without signatures is written on its own.
            if(sigs==null)
                continue;
            Iterator itersig = sigs.iterator();
            while(itersig.hasNext())
                writeObject((PGPObject)itersig.next(), bao);
        }

        if(m_subkeys!=null)
        {
            Iterator iter1 = m_subkeys.iterator();
            Iterator iter2 = m_subkeyRevocationSigs.iterator();
            while(iter1.hasNext())
            {
                PGPPublicSubkeyPacket subkey = (PGPPublicSubkeyPacket)iter1.next();
                writeObject(subkey, bao);
                // iter2 advances in step with iter1 over the parallel revocation list; writeObject
                // skips the null entries of unrevoked subkeys.
                writeObject((PGPObject)iter2.next(), bao);
                List sigs = (List)m_subkeyBindingSigs.get(subkey);
                if(sigs==null)
                    continue;
                Iterator itersig = sigs.iterator();
                while(itersig.hasNext())
                    writeObject((PGPObject)itersig.next(), bao);
            }
        }

        return bao.toByteArray();
    }

    public PGPCipher getCipher() throws Exception
    {
        // Builds an ENCRYPT_MODE cipher for the encrypting key chosen by setCurrentUser, without
        // checking its revoked or expired flags.
        PGPCipher cipher = PGPCipher.getPKCipher(m_encryptingKey.getAlgorithm(),
                    Cipher.ENCRYPT_MODE);
        cipher.init(m_encryptingKey.toKey());
        return cipher;
    }

    public int getEncryptingKeyAlgorithm()
    {
        return m_encryptingKey.getAlgorithm();
    }
    /**
     * get the key ID for encrypting.
     */
    public PGPKeyID getEncryptingKeyID() throws Exception
    {
        return m_encryptingKey.getKeyID();
    }
    public PublicKey getKeyForEncrypting() throws Exception
    {
        return m_encryptingKey.toKey();
    }
    public PublicKey getKeyForSigning() throws Exception
    {
        return m_signingKey.toKey();
    }

    public int getSigningKeyAlgorithm()
    {
        return m_signingKey.getAlgorithm();
    }
    public PGPKeyID getSigningKeyID() throws Exception
    {
        return m_signingKey.getKeyID();
    }

    public PGPPublicKeyPacket getSigningKeyPacket()
    {
        // The cast holds because setCurrentUser only ever assigns m_primaryKey to m_signingKey.
        return (PGPPublicKeyPacket)m_signingKey;
    }
    public String[] getUserIDs()
    {
        String[] ids = new String[m_userIDs.size()];
        for(int i=0; i<m_userIDs.size(); i++)
            ids[i] = ((PGPUserIDPacket)m_userIDs.get(i)).getUserID();
        return ids;
    }

    public PGPSignature getVerifier(int hashAlg) throws Exception
    {
        // Combines the signing key's algorithm with the hash algorithm the caller names.
        return PGPSignature.getVerifier(m_signingKey.getAlgorithm(), hashAlg,
                (PGPPublicKeyPacket) m_signingKey);
    }


    /**
     * Expiration is in seconds after creation, and zero or negative means no expiry. Example:
     * created at time T with expiration 86400, the key counts as expired once the clock passes T
     * plus one day.
     */
    private boolean isKeyExpired(Date created, int expiration)
    {
        if(expiration<=0)
            return false;
        // The 1000L makes the product long; in int the multiplication would overflow once
        // expiration exceeds 2147483 seconds, about 24.8 days.
        boolean isExpired = (System.currentTimeMillis()-expiration*1000L)>created.getTime();
        if(isExpired)
        {
            if(debug.DEBUG)System.out.println("Key expired: current time -- "+System.currentTimeMillis());
            if(debug.DEBUG)System.out.println("Key expired: seconds  -- "+expiration);
            if(debug.DEBUG)System.out.println("Key expired: expiration time -- "+created);
        }
        return isExpired;
    }

    public void revokeKey(PGPSignature signer) throws Exception
    {
        // Replaces any existing revocation; m_isSigningKeyRevoked is only updated by the next
        // setCurrentUser call.
        m_revocationSig = signer.signPrimaryKeyRevocation(m_primaryKey);
    }

    public void revokeSubkey(PGPPublicSubkeyPacket subkey,
                    PGPSignature signer) throws Exception
    {
        // indexOf matches by equals, and replacing at the same index keeps m_subkeyRevocationSigs
        // aligned with m_subkeys.
        int index = m_subkeys.indexOf(subkey);
        if(index==-1)
            throw new PGPException("No such subkey defined.");
        m_subkeyRevocationSigs.remove(index);
        m_subkeyRevocationSigs.add(index, signer.signSubkeyRevocation(subkey));
    }


    /**
     * The user index must be valid, otherwise List.get throws IndexOutOfBoundsException.
     */
    private void setCurrentUser(int user) throws Exception
    {
        Object uidp = m_userIDs.get( user );
        PGPKeyPreference uidPref = (PGPKeyPreference)m_userKeyPrefs.get(uidp);

        //check signing key
        m_signingKeyPref = m_primaryKeyPref.getClone();
        // Cloning first keeps m_primaryKeyPref untouched by this merge, so switching users always
        // starts again from the direct-key preferences.
        m_signingKeyPref.merge(uidPref);
        byte[] keyFlags;
        // The primary becomes the signing key only if key flags are absent or the value-2 bit of
        // the first flag byte is set, and its algorithm is RSA, RSA_S, ELGAMAL or DSA. For
        // example, a flag byte of 0x0C gives 0x0C & 2 = 0, so construction fails.
        if( ((keyFlags = m_signingKeyPref.getKeyFlag())==null ||
                (keyFlags[0] & 2) != 0) &&
                (m_primaryKey.getAlgorithm()==PublicKeyAlgorithm.RSA ||
                m_primaryKey.getAlgorithm()==PublicKeyAlgorithm.RSA_S ||
                m_primaryKey.getAlgorithm()==PublicKeyAlgorithm.ELGAMAL ||
                m_primaryKey.getAlgorithm()==PublicKeyAlgorithm.DSA) )
        {
            m_signingKey = m_primaryKey;
            m_isSigningKeyRevoked = m_revocationSig!=null;
            m_isSigningKeyExpired = isKeyExpired(m_signingKey.getCreationTime(),
                    m_signingKeyPref.getExpirationTime());
            if(debug.DEBUG)System.out.println("Use primary key as signature key for this public key.");
            if(debug.DEBUG)System.out.println("Signature key's PK algorithm is: "+m_signingKey.getAlgorithm());
        }
        else
            throw new PGPException("Primary key must be a signing key.");
        //check encrypting key
        if(m_subkeys.size()>0)
        {
            Iterator iter = m_subkeys.iterator();
            // i tracks the subkey's position so the parallel revocation list can be read at the
            // same index.
            for(int i=0; iter.hasNext(); i++)
            {
                PGPPublicKeyMaterialPacket subkey = (PGPPublicSubkeyPacket)iter.next();
                PGPKeyPreference subkeyPref = (PGPKeyPreference)m_subkeyKeyPrefs.get(subkey);
                List bindingSigs = (List)m_subkeyBindingSigs.get(subkey);
                // Subkeys without any verified binding signature are skipped.
                if(bindingSigs==null || bindingSigs.isEmpty())
                    continue;
                if(subkeyPref==null)
                    subkeyPref = new PGPKeyPreference();
                // A subkey qualifies if its algorithm is RSA, RSA_E, ELGAMAL_E or ELGAMAL and its
                // flags are absent or have bit value 4 or 8 set. For example, 0x04 qualifies,
                // while 0x02 alone does not; the break keeps the first match.
                if( (subkey.getAlgorithm()==PublicKeyAlgorithm.RSA ||
                        subkey.getAlgorithm()==PublicKeyAlgorithm.RSA_E ||
                        subkey.getAlgorithm()==PublicKeyAlgorithm.ELGAMAL_E ||
                        subkey.getAlgorithm()==PublicKeyAlgorithm.ELGAMAL) &&
                        ( (keyFlags = subkeyPref.getKeyFlag())==null ||
                        ((keyFlags[0] & 4)>0 ||
                        (keyFlags[0] & 8)>0) ) )
                {
                    // Cloned for the same reason as the signing preference, so merging the user
                    // preference leaves the stored subkey preference unchanged.
                    m_encryptingKeyPref = subkeyPref.getClone();
                    m_encryptingKeyPref.merge(uidPref);

                    m_encryptingKey = subkey;

                    m_isEncryptingKeyRevoked = m_subkeyRevocationSigs.get(i)!=null;
                    m_isEncryptingKeyExpired = isKeyExpired(subkey.getCreationTime(),
                                m_encryptingKeyPref.getExpirationTime());
                    if(debug.DEBUG)System.out.println("Use subkey as encryption key for this public key.");
                    if(debug.DEBUG)System.out.println("Encryption key's PK algorithm is: "+m_encryptingKey.getAlgorithm());
                    break;
                }
            }
        }
        if(m_encryptingKey==null)
        {
            // Without a usable subkey the primary also encrypts, and it shares the signing
            // preference object itself rather than a copy.
            m_encryptingKeyPref = m_signingKeyPref;

            m_encryptingKey = m_signingKey;

            m_isEncryptingKeyRevoked = m_isSigningKeyRevoked;
            m_isEncryptingKeyExpired = m_isSigningKeyExpired;
            if(debug.DEBUG)System.out.println("Use primary as encryption key for this public key.");
            if(debug.DEBUG)System.out.println("Encryption key's PK algorithm is: "+m_encryptingKey.getAlgorithm());
        }
        // Revoked or expired keys are only reported; selection still goes ahead.
        if(m_isSigningKeyRevoked)
            System.err.println("Signature key of this public key is revoked.");
        if(m_isSigningKeyExpired)
            System.err.println("Signature key of this public key has expired.");
        if(m_isEncryptingKeyRevoked)
            System.err.println("Encryption key of this public key is revoked.");
        if(m_isEncryptingKeyExpired)
            System.err.println("Encryption key of this public key has expired.");
    }
    /**
     * Linear search by exact string match, so with duplicate user IDs the first one wins; an
     * unknown ID throws before any selection changes.
     */
    public void setCurrentUser(String uid) throws Exception
    {
        if(uid==null)
            throw new PGPException("Null user id.");
        for(int i=0; i<m_userIDs.size(); i++)
        {
            if(uid.equals(((PGPUserIDPacket)m_userIDs.get(i)).getUserID()))
            {
                setCurrentUser(i);
                return;
            }
        }
        throw new PGPException("User not defined: "+uid);
    }

    private void writeObject(PGPObject pgpObj, OutputStream bao) throws Exception
    {
        // Null objects are skipped, which lets encode pass the null revocation entries straight
        // through.
        if(pgpObj!=null)
            bao.write(pgpObj.toBytes());
    }

}
