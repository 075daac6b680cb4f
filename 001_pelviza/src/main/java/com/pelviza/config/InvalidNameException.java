package com.pelviza.config;

/**
 * Indicates an invalid section or key name was specified.
 */
public class InvalidNameException extends Exception
{
	/**
	 * Constructs a InvalidNameException with no detail message.
	 */
	public InvalidNameException() { super(); }

	/**
	 * Constructs a InvalidNameException with the specified detail message.
	 * A detail message is a String that describes this particular exception.
	 * @param s the String containing a detail message 
	 */
	public InvalidNameException(String s) { super(s); }
}
