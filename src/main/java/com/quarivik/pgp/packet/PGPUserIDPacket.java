package com.quarivik.pgp.packet;

import com.quarivik.pgp.model.PGPText;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the user id packet
 * 
 */
public class PGPUserIDPacket implements PGPPacket
{
	/**
	 * user id packet tag
	 */
	public static final int TAG = 13;

	private PGPText m_userID;

	public PGPUserIDPacket(PGPInputStream in, Integer bodySize) throws Exception
	{
		m_userID = new PGPText(in, bodySize);
	}

	public PGPUserIDPacket(String userID) throws Exception
	{
		m_userID = new PGPText(userID);
	}

	/**
	 * Returns the stored user id text, or null if none is stored
	 * 
	 * @return String
	 */
	public String getUserID()
	{
		String userID = null;
		if (m_userID != null)
		{
			userID = m_userID.getText();
		}
		return userID;
	}

	/**
	 * @return byte[]
	 * @see com.quarivik.pgp.packet.PGPPacket#toBytes()
	 */
	public byte[] toBytes() throws Exception
	{
		return PGPPacketAnalyzer.attachHead(TAG, m_userID.toBytes());
	}

}
