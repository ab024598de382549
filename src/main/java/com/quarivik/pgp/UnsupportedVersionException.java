package com.quarivik.pgp;

/**
 * Unsupported version exception.
 */
public class UnsupportedVersionException extends PGPException {
    /**
     * contructor.
     */
    public UnsupportedVersionException() {
    }

    /**
     * Constructor
     * 
     * @param version -
     *            the unsupported version.
     */
    public UnsupportedVersionException(int version) {
        // The message carries the rejected number, for example "Unsupported Version : 5".
        super("Unsupported Version : " + version);
    }
}
