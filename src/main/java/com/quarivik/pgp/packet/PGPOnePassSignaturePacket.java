package com.quarivik.pgp.packet;

import com.quarivik.pgp.UnsupportedVersionException;
import com.quarivik.pgp.model.PGPKeyID;
import com.quarivik.pgp.util.PGPInputStream;

public class PGPOnePassSignaturePacket implements PGPPacket
{
	public static final int TAG = 0x04;

	private int m_version;
	private int m_signatureType;
	private int m_hashAlgorithm;
	private int m_PKAlgorithm;
	private PGPKeyID m_keyID;
	private int m_nested;

	public PGPOnePassSignaturePacket(PGPInputStream in, Integer len) throws Exception
	{
		m_version = 0x03;

		// Get the version.
		if(in.getByte() != m_version){
			throw new UnsupportedVersionException();
		}

		// Get the signature type.
		m_signatureType = in.getUnsignedInt();

		// Get the hash algorithm.
		m_hashAlgorithm = in.getUnsignedInt();

		// Get the public key algorithm.
		m_PKAlgorithm = in.getUnsignedInt();

		// Get the key id.
		m_keyID = new PGPKeyID(in);

		// Get the nested bit.
		m_nested = in.getUnsignedInt();
	}

	/**
	 * Encode the packet.
	 */
	public byte[] toBytes() throws Exception
	{
		byte[] data = new byte[13];

		data[0] = (byte) m_version;
		data[1] = (byte) m_signatureType;
		data[2] = (byte) m_hashAlgorithm;
		data[3] = (byte) m_PKAlgorithm;
		System.arraycopy(m_keyID.toBytes(), 0, data, 4, 8);
		data[12] = (byte) m_nested;

		return PGPPacketAnalyzer.attachHead(TAG, data);
	}
}
