package com.pelviza.config;

/**
 * Indicates a value was not found.
 *
 */
public class ValueNotFoundException extends NotFoundException
{
	/**
	 * Constructs a ValueNotFoundException with no detail message.
	 */
	public ValueNotFoundException() { super(); }

	/**
	 * Constructs a ValueNotFoundException with the specified detail message.
	 * A detail message is a String that describes this particular exception.
	 * @param s the String containing a detail message 
	 */
	public ValueNotFoundException(String s) { super(s); }
}
