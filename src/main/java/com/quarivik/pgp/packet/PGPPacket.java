/*
 * Common type for packet objects, which PGPPacketAnalyzer builds by their tags and returns.
 */
package com.quarivik.pgp.packet;

import com.quarivik.pgp.model.PGPAggregate;

public interface PGPPacket extends PGPAggregate {

}
