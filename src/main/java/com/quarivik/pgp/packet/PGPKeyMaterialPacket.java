/*
 * Marker subtype of PGPPacket that declares no members of its own.
 */
package com.quarivik.pgp.packet;

public interface PGPKeyMaterialPacket extends PGPPacket
{
}
