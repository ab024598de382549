package com.quarivik.pgp.packet;

/**
 * PGP packets might be embedded inside other PGP packets.
 */
public interface PGPPacketContainer {
}
