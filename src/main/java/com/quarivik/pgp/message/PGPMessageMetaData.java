/*
 * Empty holder type with only a no-argument constructor, returned by PGPMessage.getMetaData.
 */
package com.quarivik.pgp.message;

public class PGPMessageMetaData {

	public PGPMessageMetaData() {
	}
}
