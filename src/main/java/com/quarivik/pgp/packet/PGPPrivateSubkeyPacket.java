package com.quarivik.pgp.packet;

import com.quarivik.pgp.model.PGPMPI;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * PGP private subkey packet.
 */

public class PGPPrivateSubkeyPacket extends PGPPrivateKeyMaterialPacket {	
	/**
	 * Packet tag.
	 */
	public static final int TAG = 7;
	
	/**
	 * Constructor.
	 * @param publicKey - PGPPublicKeyMaterialPacket: public key part.
	 * @param keyMaterial - PGPMPI[]: Private key material.
	 * @throws Exception - Construction failure.
	 */
	public PGPPrivateSubkeyPacket(PGPPublicKeyMaterialPacket publicKey, PGPMPI[] keyMaterial) throws Exception {
		super(publicKey, keyMaterial);
	}
	
	/**
	 * Constructor.
	 * @param stream - PGPInputStream: Input stream used.
	 * @param bodyLen - Integer: Body length.
	 * @throws Exception - Construction failure.
	 */
	public PGPPrivateSubkeyPacket(PGPInputStream stream, Integer bodyLen) throws Exception {
		super(stream, bodyLen);
	}

	/**
	 * Get packet tag.
	 * @return int: Packet tag.
	 */
	protected int getTag() {
		return TAG;
	}
}
