package com.quarivik.pgp.crypto;

import com.quarivik.pgp.PGPException;

/**
 * Invalid signature exception.
 */
public class InvalidSignatureException extends PGPException {
    /**
     * Constructor.
     */
    public InvalidSignatureException() {
    }

    /**
     * Constructor
     * 
     * @param details -
     *            details about the invalid signature.
     */
    public InvalidSignatureException(String details) {
        // The details are appended after the fixed "Invalid signature: " prefix.
        super("Invalid signature: " + details);
    }
}
