/*
 * Signals bad model input, such as null arguments or wrong key ID and salt sizes.
 */
package com.quarivik.pgp.model;

import com.quarivik.pgp.PGPException;

public class PGPModelException extends PGPException
{
	public PGPModelException()
	{
		super();
	}

	public PGPModelException(String reason)
	{
		super(reason);
	}
}
