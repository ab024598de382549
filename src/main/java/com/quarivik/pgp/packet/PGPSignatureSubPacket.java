package com.quarivik.pgp.packet;

/**The abstract class that standards all specific signature subpackets.
 * 
 * Notation subpacket is not supported yet.
 */
public abstract class PGPSignatureSubPacket implements PGPPacket
{
    /**
     * mark whether this sub packet is critical.
     */
    protected boolean m_isCritical;
    
    /**Constructs a sub packet. Does not mark it as critical.
     */
	public PGPSignatureSubPacket ()
	{
	
	}
	
    /**Constructs a sub packet and marks it as critical or not.
     * @param i_isCritical true if this sub packet is critical;
     *  otherwise, false.
     */
	public PGPSignatureSubPacket (Boolean i_isCritical)
	{
	    // A null Boolean throws NullPointerException on unboxing.
	    m_isCritical = i_isCritical.booleanValue();
	}
	
    /**Queries this packet type.
     * @return packet type.
     */
    abstract public int getSubPacketType ();
	
    /**Queries whether this is a critical packet.
     * @return true if this is a critical packet;
     *  otherwise, false.
     */
	public boolean isCritical ()
	{
	    // False unless the Boolean constructor set it to true. The no-argument constructor leaves
	    // the default.
	    return m_isCritical;
	}
	
    /**Byte representation of this sub packet.
     * @return byte representation of this sub packet.
     * @throws Exception on all kind of errors.
     */
	abstract public byte[] toBytes () throws Exception;
	
    /**Queries whether this packet should be hashed.
     * @return true if yes; otherwise, false.
     */
    public boolean shouldBeHashed ()
    {
        // The base answer is false, and subclasses may override it.
        return false;
    }
}
