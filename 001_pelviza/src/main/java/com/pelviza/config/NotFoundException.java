package com.pelviza.config;

/**
 * Indicates something was not found.
 *
 */
public class NotFoundException extends Exception
{
	/**
	 * Constructs a NotFoundException with no detail message.
	 */
	public NotFoundException() { super(); }

	/**
	 * Constructs a NotFoundException with the specified detail message.
	 * A detail message is a String that describes this particular exception.
	 * @param s the String containing a detail message 
	 */
	public NotFoundException(String s) { super(s); }
}
