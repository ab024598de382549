package com.quarivik.pgp.key;

import com.quarivik.pgp.crypto.HashAlgorithm;
import com.quarivik.pgp.crypto.SymmetricKeyAlgorithm;
import com.quarivik.pgp.util.PGPCompress;

/**
 * User-defined key preferences.
 */
public class PGPKeyPreference {

    /**
     * When a preference is unset, the getters return these shared arrays themselves. Callers must
     * not change the elements of what they receive.
     */
    private static final int[] DEFAULT_SK = { SymmetricKeyAlgorithm.IDEA };

    private static final int[] DEFAULT_HASH = { HashAlgorithm.MD5 };

    private static final int[] DEFAULT_COMPRESSION = { PGPCompress.ZIP };

    private int[] m_SKPref;

    private int[] m_hashPref;

    private int[] m_compressionPref;

    private byte[] m_keyFlag;

    /**
     * -1 means not set, and merge skips it.
     */
    private int m_expirationTime = -1;

    /**
     * constructor
     */
    public PGPKeyPreference() {
        //do nothing
    }

    /**
     * Get a copied key preference object.
     */
    public PGPKeyPreference getClone() {
        // Only array references are copied, so the clone shares arrays with this object. Unset
        // lists come back as the defaults, so in the clone they count as set.
        PGPKeyPreference ret = new PGPKeyPreference();
        ret.setPreferredSKAlgorithms(this.getPreferredSKAlgorithms());
        ret.setPreferredHashAlgorithms(this.getPreferredHashAlgorithms());
        ret.setPreferredCompressionAlgorithms(this
                .getPreferredCompressionAlgorithms());
        ret.setKeyFlag(this.getKeyFlag());
        ret.setExpirationTime(this.getExpirationTime());
        return ret;
    }

    /**
     * Get the expiration time of a key.
     */
    public int getExpirationTime() {
        return m_expirationTime;
    }

    /**
     * Get key flag byte.
     */
    public byte[] getKeyFlag() {
        return m_keyFlag;
    }

    /**
     * Get preferred compression algorithm (numeric ID).
     */
    public int[] getPreferredCompressionAlgorithms() {
        if (m_compressionPref == null)
            return DEFAULT_COMPRESSION;
        return m_compressionPref;
    }

    /**
     * Get numeric IDs of preferred hash algorithms
     */
    public int[] getPreferredHashAlgorithms() {
        if (m_hashPref == null)
            return DEFAULT_HASH;
        return m_hashPref;
    }

    /**
     * Get preferred symmetric key algorithms' numeric IDs
     */
    public int[] getPreferredSKAlgorithms() {
        if (m_SKPref == null)
            return DEFAULT_SK;
        return m_SKPref;
    }

    /**
     * Take over the settings of another preference object that are set.
     */
    public void merge(PGPKeyPreference obj) {
        // The lists are read from the fields, because the getters answer the defaults for an
        // unset list. Unset lists, key flag and expiration are skipped.
        int[] tmp;
        if ((tmp = obj.m_SKPref) != null)
            this.setPreferredSKAlgorithms(tmp);
        if ((tmp = obj.m_hashPref) != null)
            this.setPreferredHashAlgorithms(tmp);
        if ((tmp = obj.m_compressionPref) != null)
            this.setPreferredCompressionAlgorithms(tmp);
        byte[] btmp;
        if ((btmp = obj.getKeyFlag()) != null)
            this.setKeyFlag(btmp);
        int itmp;
        // Any expiration other than -1 is taken over, including 0.
        if ((itmp = obj.getExpirationTime()) != -1)
            this.setExpirationTime(itmp);
    }

    /**
     * Set expiration time. The default value is -1 (not set).
     * 
     *@param expirationTime key's expiration time
     */
    public void setExpirationTime(int expirationTime) {
        m_expirationTime = expirationTime;
    }

    /**
     * Set key flag.
     */
    public void setKeyFlag(byte[] keyFlag) {
        m_keyFlag = keyFlag;
    }

    /**
     * Set compression algorithm preferences.
     * 
     *@param preferredAlgorithms compression algorithm's numeric IDs.
     */
    public void setPreferredCompressionAlgorithms(int[] preferredAlgorithms) {
        m_compressionPref = preferredAlgorithms;
    }

    /**
     * Set hash algorithm preferences.
     * 
     *@param preferredAlgorithms hash algorithms' numeric IDs
     */
    public void setPreferredHashAlgorithms(int[] preferredAlgorithms) {
        m_hashPref = preferredAlgorithms;
    }

    /**
     * Set symmetric key algorithm preferences.
     * 
     *@param preferredAlgorithms symmetric key algorithms' numeric IDs
     */
    public void setPreferredSKAlgorithms(int[] preferredAlgorithms) {
        m_SKPref = preferredAlgorithms;
    }
}
