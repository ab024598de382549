package com.quarivik.pgp.packet;

import javax.crypto.SecretKey;

/**Symmetric-key Encrypted Session Key Packet and Public-key Encrypted Session
 * Key Packet. Both include the session key.
 */
public abstract class PGPSessionKeyPacket implements PGPPacket
{
	/**
	 * session key.
	 */
    protected SecretKey m_sessionKey;
    /**
     * algorithm for session key.
     */
    protected int m_SKAlgorithm;
    
    /**Gets the session key.
     * @return session key.
     */
    public SecretKey getSessionKey ()
    {
        // Stays null until a subclass assigns it, for example in decode.
        return m_sessionKey;
    }
    
    /**Gets the session key's algorithm.
     * @return session key's algorithm.
     */
    public int getSessionSKAlgorithm ()
    {
        // Stays 0 until a subclass assigns it.
        return m_SKAlgorithm;
    }
    
    /**Converts this packet to bytes.
     * @return bytes representation of this packet.
     * @throws Exception on all kind of errors.
     */
    abstract public byte[] toBytes() throws Exception;
}
