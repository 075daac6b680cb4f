package com.pelviza.config;

/**
 * Indicates a section was not found.
 *
 */
public class SectionNotFoundException extends NotFoundException
{
	/**
	 * Constructs a SectionNotFoundException with no detail message.
	 */
	public SectionNotFoundException() { super(); }

	/**
	 * Constructs a SectionNotFoundException with the specified detail message.
	 * A detail message is a String that describes this particular exception.
	 * @param s the String containing a detail message 
	 */
	public SectionNotFoundException(String s) { super(s); }
}
