package com.quarivik.pgp.packet;

import com.quarivik.pgp.model.PGPMPI;
import com.quarivik.pgp.model.PGPTime;
import com.quarivik.pgp.util.PGPInputStream;

/**
 * PGP public subkey packet.
 */

public class PGPPublicSubkeyPacket extends PGPPublicKeyMaterialPacket {
	/**
	 * Packet tag.
	 */
	public static final int TAG = 14;
	
	/**
	 * Constructor.
	 * @param creationTime - PGPTime: Key creation time.
	 * @param algorithm - int: Public key algorithm.
	 * @param keyMaterial - PGPMPI[]: Public key material in MPI format.
	 */
	public PGPPublicSubkeyPacket(PGPTime creationTime, int algorithm, PGPMPI[] keyMaterial){
		super(creationTime, algorithm, keyMaterial);
	}
	
	/**
	 * Constructor.
	 * @param stream - PGPInputStream: Input stream that contains public key
	 * 	packet body.
	 * @param bodyLen - Integer: Body data length.
	 * @throws Exception - Construction failure.
	 */
	public PGPPublicSubkeyPacket(PGPInputStream stream, Integer bodyLen) throws Exception {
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
