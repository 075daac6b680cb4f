package com.pelviza.config;

/**
 * Indicates an invalid section name was specified.
 *
 */
public class InvalidSectionNameException extends InvalidNameException
{
	/**
	 * Constructs an InvalidSectionNameException with no detail message.
	 */
	public InvalidSectionNameException() { super(); }

	/**
	 * Constructs an InvalidSectionNameException with the specified detail message.
	 * A detail message is a String that describes this particular exception.
	 * @param s the String containing a detail message 
	 */
	public InvalidSectionNameException(String s) { super(s); }
}
