/*
 * A Gui subclass that adds no components beyond those Gui itself creates.
 */
package com.pelviza.setup;

public class BlankGui extends Gui 
{
	public BlankGui() 
	{
		super();		
	}
}
