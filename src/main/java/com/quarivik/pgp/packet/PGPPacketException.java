/*
 * Signals bad packet input, such as an invalid tag, subpacket length or unmapped type, as a
 * PGPException.
 */
package com.quarivik.pgp.packet;

import com.quarivik.pgp.PGPException;

public class PGPPacketException extends PGPException{
	
	public PGPPacketException(){
		super();
	}
	
	public PGPPacketException(String message){
		super(message);
	}
	
}
