package com.quarivik.pgp.crypto;

import com.quarivik.pgp.PGPException;

/**
 * Invalid algorithms exception.
 */
public class InvalidAlgorithmException extends PGPException {
    /**
     * Constructor.
     */
    public InvalidAlgorithmException() {
    }

    /**
     * Constructor
     * 
     * @param algo -
     *            algo that caused the exception.
     */
    public InvalidAlgorithmException(int algo) {
        // The message carries the rejected ID, for example "Invalid Algorithm : 9".
        super("Invalid Algorithm : " + algo);
    }
}
