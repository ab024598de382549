package com.quarivik.pgp.packet;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.UnsupportedVersionException;
import com.quarivik.pgp.crypto.InvalidAlgorithmException;
import com.quarivik.pgp.crypto.PublicKeyAlgorithm;
import com.quarivik.pgp.key.PGPKeyPreference;
import com.quarivik.pgp.model.PGPKeyID;
import com.quarivik.pgp.model.PGPMPI;
import com.quarivik.pgp.model.PGPScalar;
import com.quarivik.pgp.model.PGPTime;
import com.quarivik.pgp.packet.signature.PGPCreationTimeSubPacket;
import com.quarivik.pgp.packet.signature.PGPExpirationTimeSubPacket;
import com.quarivik.pgp.packet.signature.PGPIssuerKeyIDSubPacket;
import com.quarivik.pgp.packet.signature.PGPKeyExpirationTimeSubPacket;
import com.quarivik.pgp.packet.signature.PGPKeyFlagSubPacket;
import com.quarivik.pgp.packet.signature.PGPPrefCompAlgorithmSubPacket;
import com.quarivik.pgp.packet.signature.PGPPrefHashAlgorithmSubPacket;
import com.quarivik.pgp.packet.signature.PGPPrefSKAlgorithmSubPacket;
import com.quarivik.pgp.packet.signature.PGPPrimaryUserIDSubPacket;
import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.debug;

import java.util.Date;

/**An implementation of Signature Packet.
 * 
 * <p>
 * OpenPGP signature packet V4 format:
 * <pre>
 *     1 octet        version number (4)
 *     1 octet        signature type
 *     1 octet        public-key algorithm
 *     1 octet        hash algorithm
 *     2 octets       length of hashed subpackets (= H)
 *     H octets       hashed subpackets
 *     2 octets       length of unhashed subpackets (= U)
 *     U octets       unhashed subpackets
 *     2 octets       leftmost 16 bits of the signed hash value
 *     n octets       algorithm-specific signature MPIs (depends on public-key algorithm)
 *     
 * </pre>
 * <p>
 * Algorithm-Specific Fields for RSA signatures: 
 * <pre>
 *     multiprecision integer (MPI) of RSA signature value m**d mod n.
 * </pre>
 * <p>
 * Algorithm-Specific Fields for DSA signatures: 
 * <pre>
 *     MPI of DSA value r.
 *     MPI of DSA value s.
 * </pre>
 * <p>  
 * OpenPGP signature packet V3 format:
 * <pre>
 *     1 octet        version number (3)
 *     1 octet        length of following hashed material (= 5)
 *     1 octet        signature type
 *     4 octets       creation time
 *     8 octets       key ID of signer
 *     1 octet        public-key algorithm
 *     1 octet        hash algorithm
 *     2 octets       leftmost 16 bits of the signed hash value
 *     n octets       algorithm-specific signature MPIs (depends on public-key algorithm)
 * </pre>
 */

public class PGPSignaturePacket implements PGPPacket
{
    /**
     * Packet Tag Value
     */
    public static final int TAG 			= 2;
    /**
     *  V3 version
     */
    public static final int V3 				= 3;
    /**
     * V4 version
     */
    public static final int V4 				= 4;
    
    // signature types.
    /**
     * signature is over the data bytes as they are.
     */
    public static final int BINARY_DOC 		= 0x00;
    /**
     * signature is over the data bytes with the line-ending canonicalized.
     */
    public static final int TEXT_DOC 		= 0x01;
    /**
     * standalone signature: a signature over nothing but itself. 
     */
    public static final int STANDALONE 		= 0x02;
    /**
     * no evidence of how carefully the owner of a key has checked that key.
     */
    public static final int GENERAL 		= 0x10;
    /**
     * zero evidence of how carefully the owner of a key has checked that key.
     */
    public static final int PERSONA 		= 0x11;
    /**
     * some casual evidence that the owner of a key has checked that key.
     */
    public static final int CASUAL 			= 0x12;
    /**
     * substantial evidence that the owner of a key has really checked that key.
     */
    public static final int POSITIVE 		= 0x13;
    /**
     * binds that subkey to the primary key.
     */
    public static final int KEY_BINDING 	= 0x18;
    /**
     * directly on a key.
     */
    public static final int DIRECT_KEY 		= 0x1F;
    /**
     * revoke a key from being used.
     */
    public static final int KEY_REVOCATION 	= 0x20;
    /**
     * remove effectively a subkey from being used.
     */
    public static final int SUBKEY_REVOCATION 	= 0x28;
    /**
     * revoke a certification (UserID Packet) on a key.
     */
    public static final int CERT_REVOCATION 	= 0x30;
    /**
     * signature used to timestamp something.
     */
    public static final int TIMESTAMP 		= 0x40;
    
    // subpacket types.
    /**
     * signature creation time.
     */
    public static final int CREATION_TIME 		= 2;
    /**
     * signature expiration time.
     */
    public static final int EXPIRATION_TIME		= 3;
    /**
     * signature exportable flag.
     */
    public static final int EXPORTABLE 		= 4;
    /**
     * trust signature.
     */
    public static final int TRUST_SIG 			= 5;
    /**
     * regular expression.
     */
    public static final int REG_EXPR 			= 6;
    /**
     * revocable signature.
     */
    public static final int REVOCABLE 			= 7;
    /**
     * the number of seconds a key is valid, starting from its creation date.
     */
    public static final int KEY_EXPIRATION_DAYS 	= 9;
    /**
     * whether this certification may be automatically expand/upgraded.
     */
    public static final int BACK_COMP 			= 10;
    /**
     * the secret key algorithm preferred by the creator of this key.
     */
    public static final int PREF_SK 			= 11;
    /**
     * revocation key.
     */
    public static final int REVOCATION_KEY 		= 12;
    /**
     * issuer key ID.
     */
    public static final int ISSUER_KEY_ID		= 16;
    /**
     * the hash algorithm preferred by the creator of this key.
     */
    public static final int PREF_HASH 			= 21;
    /**
     * the compression algorithm preferred by the creator of this key.
     */
    public static final int PREF_COMP 			= 22;
    /**
     * Notation Data.
     */
    public static final int NOTATION 			= 20;
    /**
     * key server preference.
     */
    public static final int KEY_SRV_PREF 		= 23;
    /**
     * prefered key server if possible.
     */
    public static final int PREF_KEY_SRV 		= 24;
    /**
     * primary UserID.
     */
    public static final int PRIMARY_USER 		= 25;
    /**
     * the policy URL.
     */
    public static final int POLICY_URL 			= 26;
    /**
     * the key flags.
     */
    public static final int KEY_FLAG 			= 27;
    /**
     * the person who signed this userid.
     */
    public static final int SIGNER_ID 			= 28;
    /**
     * reason for the revocation.
     */
    public static final int REASON_REVOCATION 	= 29;
    private int m_version;
    private int m_type;
    private int m_signatureAlgorithm;
    private int m_hashAlgorithm;
    private PGPSignatureSubPacket[] m_hashedSubPackets;
    private PGPSignatureSubPacket[] m_unhashedSubPackets;
    private byte[] m_quickCheckBytes; // leftmost 16 bits of hash bytes.
    private byte[] m_rawSignature;
    private PGPMPI[] m_signature;
    
    private PGPKeyID m_issuerKeyID;
    private Date m_issueTime; // creation time.
    /**
     * 0 or below means the signature never expires; see isExpired.
     */
    private int m_expirationTime; // expiration time, in seconds.
    private boolean m_isPrimaryUser = false;
    private PGPKeyPreference m_preference = new PGPKeyPreference();
    
    /**Construct this packet from a user specified information.
     * @param i_version signature packet version.
     * @param i_type signature type.
     * @param i_signatureAlgorithm signature algorithm.
     * @param i_hashAlgorithm hash algorithm.
     * @param i_issueTime signature issue time.
     * @param i_issuerKeyID the key ID of the signer.
     * @param i_extraHashedSubPackets user specified extra hashed sub packets.
     * @param i_unhashedSubPackets user specified unhashed sub packets.
     * @exception Exception on all kind of errors.
     */
    public PGPSignaturePacket (int i_version, int i_type, int i_signatureAlgorithm, 
            int i_hashAlgorithm, Date i_issueTime, PGPKeyID i_issuerKeyID, 
            PGPSignatureSubPacket[] i_extraHashedSubPackets, 
            PGPSignatureSubPacket[] i_unhashedSubPackets)
        	throws Exception
    {
        // The version is stored without a check. toBytes writes the V3 layout only for 3 and the
        // V4 layout for every other value. This constructor leaves the quick-check bytes and the
        // signature MPIs null, so setQuickCheckBytes and setSignature must run before toBytes.
        m_version = i_version;
        m_type = i_type;
    
        // accepted public-key algorithm IDs for signatures.
        if (i_signatureAlgorithm == PublicKeyAlgorithm.RSA 
                || i_signatureAlgorithm == PublicKeyAlgorithm.RSA_S
                || i_signatureAlgorithm == PublicKeyAlgorithm.ELGAMAL
                || i_signatureAlgorithm == PublicKeyAlgorithm.DSA
            )
            m_signatureAlgorithm = i_signatureAlgorithm;
        else
            throw new InvalidAlgorithmException(i_signatureAlgorithm);
        
        // The hash algorithm is taken as given, unlike the signature algorithm above.
        m_hashAlgorithm = i_hashAlgorithm;
        m_issueTime = i_issueTime;
        m_issuerKeyID = i_issuerKeyID;
        
        // The creation-time subpacket always takes slot 0 of the hashed area, and the caller's
        // extras follow in order. Null extras leave just that one entry, so the issue time is
        // always covered by the hash.
        int l_length;
        
        if (i_extraHashedSubPackets == null)
            l_length = 1;
        else
            l_length = 1 + i_extraHashedSubPackets.length;
        
        m_hashedSubPackets = new PGPSignatureSubPacket[l_length];
        m_hashedSubPackets[0] = new PGPCreationTimeSubPacket(i_issueTime);
        if (l_length > 1)
        {
            System.arraycopy(i_extraHashedSubPackets, 0, m_hashedSubPackets, 1, l_length - 1);
        }
        
        // The issuer key ID subpacket always takes slot 0 of the unhashed area, and null extras
        // leave only it.
        if (i_unhashedSubPackets == null)
            l_length = 1;
        else
            l_length = 1 + i_unhashedSubPackets.length;
        m_unhashedSubPackets = new PGPSignatureSubPacket[l_length];
        m_unhashedSubPackets[0] = new PGPIssuerKeyIDSubPacket(i_issuerKeyID);
        if (l_length > 1)
        {
            System.arraycopy(i_unhashedSubPackets, 0, m_unhashedSubPackets, 1, l_length - 1);
        }
    }
    
    /**Constructs this signature packet from a input stream.
     * @param i_inStream input stream.
     * @param i_size the available bytes.
     * @exception Exception on all kind of errors.
     */
    public PGPSignaturePacket (PGPInputStream i_inStream, Integer i_size) throws Exception
    {
        // The version octet is read first and picks the parser. Any value other than 3 or 4
        // throws.
        m_version = i_inStream.getUnsignedInt();
        if (m_version == V3)
        {
            if (debug.DEBUG)
                System.out.println("Received a V3 signature packet.");
            parsePacket_V3(i_inStream, i_size);
            return;
        }
        else if (m_version == V4)
        {
            if (debug.DEBUG)
                System.out.println("Received a V4 signature packet.");
            parsePacket_V4(i_inStream, i_size);
            return;
        }
        throw new UnsupportedVersionException(m_version);
    }

    /**Analyzes the sub packets.
     * @param i_packets sub packets.
     * @throws Exception all kind of errors.
     */
    private void analyzeSubPackets(PGPSignatureSubPacket[] i_packets, boolean i_hashed) throws Exception
    {
        // Later subpackets overwrite values set by earlier ones. Both areas go through here,
        // hashed first, but the signature does not cover the unhashed area, so only the issuer
        // key ID is taken from it. The critical flag is not consulted. Unsupported types only
        // print a message; the analyzer keeps an unknown type only when it is not critical.
        for (int i=0; i<i_packets.length; i++)
        {
            int l_type = i_packets[i].getSubPacketType();
            if (!i_hashed && l_type != ISSUER_KEY_ID)
                continue;
            switch (l_type)
            {
            case REASON_REVOCATION:
            case SIGNER_ID:
            case POLICY_URL:
            case PREF_KEY_SRV:
            case KEY_SRV_PREF:
            case NOTATION:
            case REVOCATION_KEY:
            case BACK_COMP:
            case REVOCABLE:
            case TRUST_SIG:
            case EXPORTABLE:
            case REG_EXPR:
            default:
                System.err.println("This subtype is not supported yet: " + l_type);
                break;
            case CREATION_TIME:
                // Each cast expects getAllSubPackets to have built the class that matches the type
                // code. Any other class gives a ClassCastException.
                m_issueTime = ((PGPCreationTimeSubPacket)i_packets[i]).getCreationTime();
                break;
            case EXPIRATION_TIME:
                m_expirationTime = ((PGPExpirationTimeSubPacket)i_packets[i]).getExpirationTime();
                break;
            case KEY_EXPIRATION_DAYS:
                m_preference.setExpirationTime( 
                        ((PGPKeyExpirationTimeSubPacket)i_packets[i]).getExpirationTime());
                break;
            case PREF_SK:
                m_preference.setPreferredSKAlgorithms( 
                        ((PGPPrefSKAlgorithmSubPacket)i_packets[i]).getPreferredAlgorithms());
                break;
            case PREF_HASH:
                m_preference.setPreferredHashAlgorithms( 
                        ((PGPPrefHashAlgorithmSubPacket)i_packets[i]).getPreferredAlgorithms());
                break;
            case PREF_COMP:
                m_preference.setPreferredCompressionAlgorithms( 
                        ((PGPPrefCompAlgorithmSubPacket)i_packets[i]).getPreferredAlgorithms());
                break;
            case ISSUER_KEY_ID:
                m_issuerKeyID = ((PGPIssuerKeyIDSubPacket)i_packets[i]).getIssuerKeyID();
                break;
            case KEY_FLAG:
                m_preference.setKeyFlag(((PGPKeyFlagSubPacket)i_packets[i]).getKeyFlag());
                break;
            case PRIMARY_USER:
                m_isPrimaryUser = ((PGPPrimaryUserIDSubPacket)i_packets[i]).isPrimaryUserID();
                break;
            }
        }
    }
    
    /**Gets the hash algorithm.
     * @return hash algorithm.
     */
    public int getHashAlgorithm ()
    {
        return m_hashAlgorithm;
    }
    
    /**Gets the issuer key ID.
     * @return issuer key ID.
     */
    public PGPKeyID getKeyID ()
    {
        return m_issuerKeyID;
    }
    
    /**Gets the key preference that this signature packet presents.
     * @return key preference.
     */
    public PGPKeyPreference getKeyPreference ()
    {
        return m_preference;
    }
    
    /**Gets the quick check bytes.
     * @return quick check bytes (leftmost 16 bits of hash bytes).
     */
    public byte[] getQuickCheckBytes ()
    {
        return m_quickCheckBytes;
    }
    
    /**Gets signature MPIs.
     * @return signature MPIs
     */
    public PGPMPI[] getSignature ()
    {
        return m_signature;
    }
    
    /**Gets the signature algorithm.
     * @return signature algorithm.
     */
    public int getSignatureAlgorithm ()
    {
        return m_signatureAlgorithm;
    }
    
    /**Gets the signature type.
     * @return signature type.
     */
    public int getType ()
    {
        return m_type;
    }
    
    /**Gets the version.
     * @return version.
     */
    public int getVersion ()
    {
        return m_version;
    }
    
    /**Checks whether the signature is expired.
     * @return true if expired; false if still alive.
     */
    public boolean isExpired ()
    {
    	// Example: an expiration of 3600 s and an issue time two hours ago give 7,200,000 ms >
    	// 3,600,000 ms, so the signature is expired. The 1000L keeps the product in long
    	// arithmetic, so large second counts cannot overflow int. m_issueTime must be non-null.
    	if (m_expirationTime > 0)
    	{
    		if ( (System.currentTimeMillis() - m_issueTime.getTime()) > m_expirationTime * 1000L )
    			return true;
    	}
    	return false;
    }
    
    /**Gets a boolean value that determines whether this signature presents a 
     * primary user id.
     * @return true if this is a primary user id; false if not specified.
     */
    public boolean isPrimaryUser ()
    {
        return m_isPrimaryUser;
    }
    
    /**Queries if this signature packet is for a user ID signature.
     * @return true if this signature is a certification; otherwise, false.
     */
    public boolean isUserIDSignature ()
    {
    	// Only the four certification types 0x10 to 0x13 count. Binding, direct-key and revocation
    	// signatures return false.
    	if (m_type == GENERAL || m_type == PERSONA || m_type == CASUAL || m_type == POSITIVE)
    		return true;
    	return false;
    }
    
    /**Parses a V3 packet.
     * @param i_body input stream.
     * @param i_size the available bytes.
     * @exception Exception on all kind of errors.
     */
    
    private void parsePacket_V3 (PGPInputStream i_body, Integer i_size) throws Exception
    {
        // The V3 hashed material is always 5 octets: the type and a 4-octet creation time. Any
        // other value throws.
        int V3StaticLength = i_body.getUnsignedInt();
        if (V3StaticLength != 5)
            throw new PGPPacketException(
                    "Invalid V3 internal length: " + V3StaticLength);
        
        m_type = i_body.getUnsignedInt();
        // The V3 fields follow the fixed order given in the class documentation, so these reads
        // must stay in this order.
        m_issueTime = new PGPTime(i_body).getTime();
        
        m_issuerKeyID = new PGPKeyID(i_body);
        
        m_signatureAlgorithm = i_body.getUnsignedInt();
        
        // accepted public-key algorithm IDs for signatures.
        switch (m_signatureAlgorithm)
        {
        case PublicKeyAlgorithm.RSA:
        case PublicKeyAlgorithm.RSA_S:
        case PublicKeyAlgorithm.ELGAMAL:
        case PublicKeyAlgorithm.DSA:
            break;
        default:
            throw new InvalidAlgorithmException(m_signatureAlgorithm);
        }
        
        m_hashAlgorithm = i_body.getUnsignedInt();
        
        // must before signature.
        m_quickCheckBytes = new byte[2];
        // The quick-check octets come before the MPIs in the stream, so they must be read here.
        i_body.getBytes(m_quickCheckBytes);
    
        // signature: one MPI for algorithms 1-3, two MPIs for algorithms 17 and 20.
        switch (m_signatureAlgorithm)
        {
        case PublicKeyAlgorithm.RSA:
        case PublicKeyAlgorithm.RSA_E:
        case PublicKeyAlgorithm.RSA_S:
            m_signature = new PGPMPI[1];
            m_signature[0] = new PGPMPI(i_body);
            break;
        case PublicKeyAlgorithm.ELGAMAL:
        case PublicKeyAlgorithm.DSA:
            m_signature = new PGPMPI[2];
            m_signature[0] = new PGPMPI(i_body);
            m_signature[1] = new PGPMPI(i_body);
            break;
        default:
            throw new InvalidAlgorithmException(m_signatureAlgorithm);
        }
    }
    
    /**Parses a V4 packet.
     * @param i_body input stream.
     * @param i_size the available bytes.
     * @exception Exception on all kind of errors.
     */
    private void parsePacket_V4 (PGPInputStream i_body, Integer i_size) throws Exception
    {
        m_type = i_body.getUnsignedInt();
    
        m_signatureAlgorithm = i_body.getUnsignedInt();
        
        // accepted public-key algorithm IDs for signatures.
        switch (m_signatureAlgorithm)
        {
        case PublicKeyAlgorithm.RSA:
        case PublicKeyAlgorithm.RSA_S:
        case PublicKeyAlgorithm.ELGAMAL:
        case PublicKeyAlgorithm.DSA:
            break;
        default:
            throw new InvalidAlgorithmException(m_signatureAlgorithm);
        }
    
        m_hashAlgorithm = i_body.getUnsignedInt();
            
        // hashed sub packets
        // This is the length of the hashed area in octets, not a count of subpackets.
        int l_subPacketLength = new PGPScalar(i_body, 2).intValue();
    
        if (debug.DEBUG) System.out.println("About to get all hashed sub packets.");
        m_hashedSubPackets = PGPPacketAnalyzer.getAllSubPackets(i_body,
                l_subPacketLength);
        // The issue time is checked before the unhashed area is read. A creation time found only
        // in the unhashed area therefore still throws.
        analyzeSubPackets(m_hashedSubPackets, true);
        if (m_issueTime == null)
            throw new PGPException("Missing issue time.");
    
        // unhashed sub packets
        l_subPacketLength = new PGPScalar(i_body, 2).intValue();
    
        if (debug.DEBUG) System.out.println("About to get all unhashed sub packets.");
        m_unhashedSubPackets = PGPPacketAnalyzer
                .getAllSubPackets(i_body, l_subPacketLength);
        analyzeSubPackets(m_unhashedSubPackets, false);
        // The issuer key ID may come from either area, so it is checked only after both are
        // analysed.
        if (m_issuerKeyID == null)
            throw new PGPException("Missing issuer key ID.");
    
        // left 16 bits of signature
        m_quickCheckBytes = new byte[2];
        // Read after both subpacket areas and before the MPIs, as the V4 layout requires.
        i_body.getBytes(m_quickCheckBytes);
    
        // signature: one MPI for algorithms 1-3, two MPIs for algorithms 17 and 20.
        switch (m_signatureAlgorithm)
        {
        case PublicKeyAlgorithm.RSA:
        case PublicKeyAlgorithm.RSA_E:
        case PublicKeyAlgorithm.RSA_S:
            m_signature = new PGPMPI[1];
            m_signature[0] = new PGPMPI(i_body);
            break;
        case PublicKeyAlgorithm.ELGAMAL:
        case PublicKeyAlgorithm.DSA:
            m_signature = new PGPMPI[2];
            m_signature[0] = new PGPMPI(i_body);
            m_signature[1] = new PGPMPI(i_body);
            break;
        default:
            throw new InvalidAlgorithmException(m_signatureAlgorithm);
        }
    }
    
    /**Sets the quick check bytes.
     * @param i_hashBytes quick check bytes.
     */
    public void setQuickCheckBytes (byte[] i_hashBytes)
    {
        // The array is kept by reference. toBytes copies exactly 2 octets from it, so it needs at
        // least 2.
        m_quickCheckBytes = i_hashBytes;
    }
    
    /**Sets the signature MPI's.
     * @param i_signatureBytes signature MPI's.
     */
    public void setSignature (PGPMPI[] i_signatureBytes)
    {
        // The MPIs are kept by reference. Each one's getSize must match its toBytes output,
        // because the writers size and copy by getSize.
        m_signature = i_signatureBytes;
    }
    
    /** Decides whether output a V3 or a V4 packet and then call the specific
     *  output method.
     *  @return bytes representation of this packet.
     *  @throws Exception all kind of errors.
     */
    public byte[] toBytes() throws Exception
    {
        // Any version other than 3, including one set through the first constructor, is written in
        // the V4 layout.
        if (m_version == V3)
        {
            if (debug.DEBUG) System.out.println("Output V3 signature.");
            return toBytes_V3();
        }
    
        if (debug.DEBUG) System.out.println("Output V4 signature.");
        return toBytes_V4();
    }
    
    /**Output a V3 packet. 
     * @return bytes representation of this packet.
     * @throws Exception all kind of errors.
     */
    public byte[] toBytes_V3() throws Exception
    {
        int L_MPISum = 0;
        for (int i = 0; i < m_signature.length; i++)
        {
            L_MPISum += m_signature[i].getSize();
        }
        // The 19 fixed octets are version 1, length 1, type 1, time 4, key ID 8, the two
        // algorithms 2 and quick check 2. One 130-octet MPI gives 149.
        byte[] output = new byte[19 + L_MPISum];
        output[0] = V3;
        output[1] = 0x05;
        int L_Offset = 2;
        output[L_Offset++] = (byte) m_type;
        System.arraycopy((new PGPTime(m_issueTime)).toBytes(), 0, output,
                L_Offset, 4);
        L_Offset += 4;
        System.arraycopy(m_issuerKeyID.toBytes(), 0, output, L_Offset, 8);
        L_Offset += 8;
        output[L_Offset++] = (byte) m_signatureAlgorithm;
        output[L_Offset++] = (byte) m_hashAlgorithm;
        System.arraycopy(m_quickCheckBytes, 0, output, L_Offset, 2);
        L_Offset += 2;
        for (int i = 0; i < m_signature.length; i++)
        {
            System.arraycopy(m_signature[i].toBytes(), 0, output, L_Offset, m_signature[i].getSize());
            L_Offset += m_signature[i].getSize();
        }
        return PGPPacketAnalyzer.attachHead(TAG, output);
    }
    
    /**Output a V4 packet. 
     * @return bytes representation of this packet.
     * @throws Exception all kind of errors.
     */
    public byte[] toBytes_V4() throws Exception
    {
        byte[][] L_hashedSubBytes = new byte[m_hashedSubPackets.length][];
        // A null unhashed array writes an empty area whose length field is 0.
        byte[][] L_unhashedSubBytes = new byte[(m_unhashedSubPackets==null)?
                0 : m_unhashedSubPackets.length][];
        int L_HashedSubLength = 0;
        int L_UnhashedSubLength = 0;
        // The 10 fixed octets are version, type and the two algorithms (4), two 2-octet area
        // lengths (4) and the quick check (2).
        int L_OutputBytesLength = 10;
        for (int i = 0; i < L_hashedSubBytes.length; i++)
        {
            L_hashedSubBytes[i] = m_hashedSubPackets[i].toBytes();
            L_OutputBytesLength += L_hashedSubBytes[i].length;
            L_HashedSubLength += L_hashedSubBytes[i].length;
        }
        for (int i = 0; i < L_unhashedSubBytes.length; i++)
        {
            L_unhashedSubBytes[i] = m_unhashedSubPackets[i].toBytes();
            L_OutputBytesLength += L_unhashedSubBytes[i].length;
            L_UnhashedSubLength += L_unhashedSubBytes[i].length;
        }
        for (int i = 0; i < m_signature.length; i++)
        {
            L_OutputBytesLength += m_signature[i].getSize();
        }
        int loc = 0;
        // the first part is same as signature bytes.
        byte[] output = new byte[L_OutputBytesLength];
        output[loc++] = (byte) m_version;
        output[loc++] = (byte) m_type;
        output[loc++] = (byte) m_signatureAlgorithm;
        output[loc++] = (byte) m_hashAlgorithm;
        // Area lengths are written high octet first. Only the low 16 bits fit, so each area must
        // stay under 65536 octets.
        output[loc++] = (byte) ((L_HashedSubLength>>8)&0xFF);
        output[loc++] = (byte) (L_HashedSubLength&0xFF);
        for (int i=0; i<L_hashedSubBytes.length; i++)
        {
            System.arraycopy(L_hashedSubBytes[i], 0, output, loc, 
                    L_hashedSubBytes[i].length);
            loc += L_hashedSubBytes[i].length;
        }
        output[loc++] = (byte) ((L_UnhashedSubLength>>8)&0xFF);
        output[loc++] = (byte) (L_UnhashedSubLength&0xFF);
        for (int i=0; i<L_unhashedSubBytes.length; i++)
        {
            System.arraycopy(L_unhashedSubBytes[i], 0, output, loc, 
                    L_unhashedSubBytes[i].length);
            loc += L_unhashedSubBytes[i].length;
        }
        System.arraycopy(m_quickCheckBytes, 0, output, loc, 2);
        loc += 2;
        for (int i=0; i<m_signature.length; i++)
        {
            System.arraycopy(m_signature[i].toBytes(), 0, output, loc, 
                    m_signature[i].getSize());
            loc += m_signature[i].getSize();
        }
    
        return PGPPacketAnalyzer.attachHead(TAG, output);
    }
    
    /**Outputs the signature bytes for signature validation, in the
     * packet's own format.
     * @return bytes representation of this packet.
     * @throws Exception all kind of errors.
     */
    public byte[] toSignatureBytes() throws Exception
    {
        // A V3 packet hashes its 5 octets of type and creation time.
        if (m_version == V3)
            return toSignatureBytes_V3();
        return toSignatureBytes_V4();
    }
    
    /**Output a signature bytes in V3 format.
     * @return bytes representation of this packet.
     * @throws Exception all kind of errors.
     */
    public byte[] toSignatureBytes_V3() throws Exception
    {
        // Type followed by the 4-octet creation time, the same 5 octets as the V3 hashed material.
        byte[] out = new byte[5];
        out[0] = (byte)m_type;
        System.arraycopy(
            (new PGPTime(m_issueTime)).toBytes(),
            0, out, 1, 4);
        return out;
    
    }
    
    /**Output a signature bytes in V4 format.
     * @return bytes representation of this packet.
     * @throws Exception all kind of errors.
     */
    public byte[] toSignatureBytes_V4() throws Exception
    {
        byte[][] L_hashedSubBytes = new byte[m_hashedSubPackets.length][];
        // The 6 header octets are version, type, the two algorithms and the 2-octet hashed length.
        // The unhashed area and the signature are left out because the hash does not cover them.
        int L_OutputBytesLength = 6;
        for (int i = 0; i < m_hashedSubPackets.length; i++)
        {
            L_hashedSubBytes[i] = m_hashedSubPackets[i].toBytes();
            L_OutputBytesLength += L_hashedSubBytes[i].length;
        }
        int loc = 0;
        byte[] output = new byte[L_OutputBytesLength];
        // This writes m_version rather than a fixed 4, so a V3 packet puts 3 here.
        output[loc++] = (byte) m_version;
        output[loc++] = (byte) m_type;
        output[loc++] = (byte) m_signatureAlgorithm;
        output[loc++] = (byte) m_hashAlgorithm;
        // Example: hashed subpackets of 6 and 10 octets give a length field of 16 and 22 octets in
        // total.
        int L_HashSubLength = L_OutputBytesLength - 6;
        output[loc++] = (byte) ((L_HashSubLength>>8)&0xFF);
        output[loc++] = (byte) (L_HashSubLength&0xFF);
        for (int i=0; i<L_hashedSubBytes.length; i++)
        {
            System.arraycopy(L_hashedSubBytes[i], 0, output, loc, 
                    L_hashedSubBytes[i].length);
            loc += L_hashedSubBytes[i].length;
        }
        return output;
    }
}
