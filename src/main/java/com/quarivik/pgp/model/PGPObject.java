package com.quarivik.pgp.model;

public interface PGPObject
{
	static final String UTF8 = "UTF-8";

	/**
	 * Encode the PGP object in PGP format.
	 */
	byte[] toBytes() throws Exception;
}
