package com.pelviza.config;

/**
 * Indicates an invalid key name was specified.
 *
 */
public class InvalidKeyNameException extends InvalidNameException
{
	/**
	 * Constructs an InvalidKeyNameException with no detail message.
	 */
	public InvalidKeyNameException() { super(); }

	/**
	 * Constructs an InvalidKeyNameException with the specified detail message.
	 * A detail message is a String that describes this particular exception.
	 * @param s the String containing a detail message 
	 */
	public InvalidKeyNameException(String s) { super(s); }
}
