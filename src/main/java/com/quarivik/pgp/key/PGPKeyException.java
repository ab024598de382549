/*
 * Signals key-handling failures as a PGPException, with or without a message.
 */
package com.quarivik.pgp.key;

import com.quarivik.pgp.PGPException;

public class PGPKeyException extends PGPException {

    public PGPKeyException() {
        super();
    }

    public PGPKeyException(String msg) {
        super(msg);

    }

}
