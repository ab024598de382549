package com.quarivik.pgp;

/**
 * Openpgp APIs generic exception.
 */
public class PGPException extends Exception {
    /**
     * constructor with no details
     */
    public PGPException() {
    }

    /**
     * constructor
     * 
     * @param details -
     *            details about the exception
     */
    public PGPException(String details) {
        // The details become the message returned by getMessage().
        super(details);
    }
}
