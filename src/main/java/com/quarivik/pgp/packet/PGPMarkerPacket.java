package com.quarivik.pgp.packet;

import com.quarivik.pgp.util.PGPInputStream;

public class PGPMarkerPacket implements PGPPacket
{
	public static final int TAG = 0x0a;

	/**
	 * Create a marker packet from the given input stream.
	 */
	public PGPMarkerPacket(PGPInputStream in, Integer len) throws Exception
	{
		byte[] marker = new byte[3];
		in.getBytes(marker);
		
		if(marker[0] != 'P' || marker[1] != 'G' || marker[2] != 'P'){
			throw new PGPPacketException(
				"Invalid Marker Packet: " + new String(marker));
		}
	}

	/**
	 * Return the raw bytes of the packet.
	 */
	public byte[] toBytes() throws Exception
	{
		return PGPPacketAnalyzer.attachHead(TAG, new byte[] {'P','G','P'});
	}
}
