package com.quarivik.pgp.message;

public interface PGPMessageContainer {

	public com.quarivik.pgp.message.PGPMessage getContainedMessage() throws Exception;
}
