package com.quarivik.pgp.packet;

import com.quarivik.pgp.util.PGPInputStream;

/**An implementation of Trust Packet. Raw bytes represented trust
 * information is simply treated as an array of bytes.
 */

public class PGPTrustPacket implements PGPPacket
{
    /**
     * Packet Tag Value
     */
    public static final int TAG 			= 12;
    private byte[] m_rawData;
    
    /**Constructs a Trust packet from a input stream.
     * @param i_in input stream.
     * @param i_packetSize the available bytes.
     * @exception Exception on all kind of errors.
     */
    
    public PGPTrustPacket (PGPInputStream i_in, Integer i_packetSize) throws Exception
    {
        // The whole body is kept as opaque octets. A size of 0 gives an empty array and reads
        // nothing.
        m_rawData = new byte [i_packetSize.intValue()];
        i_in.getBytes(m_rawData);
    }

    /**Get the bytes representation of this trust packet.
     */
    public byte[] toBytes () throws Exception
    {
        // The stored octets go back out unchanged under tag 12, so a parsed packet re-serialises
        // to the same body.
        return PGPPacketAnalyzer.attachHead(TAG, m_rawData);
    }
}
