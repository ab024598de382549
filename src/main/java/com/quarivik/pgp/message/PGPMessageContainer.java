/*
 * Implemented by messages that wrap another message, giving access to the inner one.
 */
package com.quarivik.pgp.message;

public interface PGPMessageContainer {

	public PGPMessage getContainedMessage() throws Exception;
}
