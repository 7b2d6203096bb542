package com.fendetra.exception;

/**
 * Exception thrown when a requested algorithm is not available.
 * 
 */
public class NoSuchAlgorithmException extends USToolkitException
{

	private static final long serialVersionUID = -3099968822873365068L;

	public NoSuchAlgorithmException()
	{
		super();
	}

	/**
	 * @param errcode
	 *            error code
	 * @param errtext
	 *            error string
	 */
	public NoSuchAlgorithmException(int errcode , String errtext)
	{
		super(errcode , errtext);
	}

	/**
	 * @param errtext
	 *            error string
	 */
	public NoSuchAlgorithmException(String errtext)
	{
		super(errtext);
	}
}
