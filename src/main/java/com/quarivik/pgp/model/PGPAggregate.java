/*
 * Marker subtype of PGPObject that adds no members beyond toBytes.
 */
package com.quarivik.pgp.model;

public interface PGPAggregate extends PGPObject
{
	// Empty.
}
