/*
 * Parses the reason for revocation subpacket as a one-octet code followed by optional reason text
 * that fills the rest of the body. toBytes rebuilds the code plus the text behind the type-29
 * head. REASON_CODES and REASONS are parallel tables, so the same index gives a code and its
 * description.
 */
package com.quarivik.pgp.packet.signature;

import com.quarivik.pgp.model.PGPText;
import com.quarivik.pgp.packet.PGPPacketAnalyzer;
import com.quarivik.pgp.packet.PGPSignatureSubPacket;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * This class represents the reason for revocation subpacket.
 *
 */

public class PGPReasonForRevocSubPacket extends PGPSignatureSubPacket
{
	public static final int TYPE = 29;

	// values of the code field
	private static final int NOT_SPECIFIED = 0x00;

	private static final int SUPERCEDED = 0x01;

	private static final int COMPROMISED = 0x02;

	private static final int NOT_USED = 0x03;

	private static final int NOT_VALID = 0x20;

	public static final int[] REASON_CODES =
	{ NOT_SPECIFIED, SUPERCEDED, COMPROMISED, NOT_USED, NOT_VALID };

	public static final String[] REASONS =
	{ "0x00 - No reason specified (key revocations or cert revocations)", "0x01 - Key is superceded (key revocations)",
			"0x02 - Key material has been compromised (key revocations)",
			"0x03 - Key is no longer used (key revocations)", "0x20 - User id information is no longer valid (cert revocations)" };

	private int m_code;

	private PGPText m_reason;

	public PGPReasonForRevocSubPacket(PGPInputStream in, Integer bodySize, Boolean isCritical) throws Exception
	{
		super(isCritical);

		m_code = in.getUnsignedInt();
		// A body of 1 holds only the code and leaves m_reason null; a body of 10 gives a 9-octet
		// reason text.
		if (bodySize > 1)
		{
			m_reason = new PGPText(in, bodySize - 1);
		}
	}

	/**
	 * @return int
	 * @see com.quarivik.pgp.packet.PGPSignatureSubPacket#getSubPacketType()
	 */
	public int getSubPacketType()
	{
		return TYPE;
	}

	/**
	 * @return byte[]
	 * @see com.quarivik.pgp.packet.PGPPacket#toBytes()
	 */
	public byte[] toBytes() throws Exception
	{
		// the reason text is optional
		int reasonSize = m_reason != null ? m_reason.getSize() : 0;
		// One leading byte holds the code, followed by the text. With no text the output body is
		// just the code byte.
		byte[] bytes = new byte[1 + reasonSize];

		// The cast keeps the low 8 bits of the code, so 0x20 is written as the single octet 20.
		bytes[0] = (byte) m_code;
		if (m_reason != null)
		{
			System.arraycopy(m_reason.toBytes(), 0, bytes, 1, reasonSize);
		}

		return PGPPacketAnalyzer.attachHead(TYPE, bytes, m_isCritical);
	}

}
