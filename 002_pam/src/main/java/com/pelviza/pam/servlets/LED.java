package com.pelviza.pam.servlets;

/**
 * The Class LED.  Each of the LED types
 * supported by the hostPAM.
 */
public class LED
{
	/** The NONE. */
	public static final int NONE   = 0;
	
	/** The BLUE. */
	public static final int BLUE   = 1;
	
	/** The GRAY. */
	public static final int GRAY   = 2;
	
	/** The GREEN. */
	public static final int GREEN  = 3;
	
	/** The RED. */
	public static final int RED    = 4;
	
	/** The YELLOW. */
	public static final int YELLOW = 5;

	/**
	 * Instantiates a new LED.
	 */
	private LED()
	{
		// does nothing
	}

	/**
	 * Gets the image string for the given color.
	 *
	 * @param color the color
	 * @return the image string
	 */
	public static String getImageString(int color)
	{
		String str = null;

		switch (color)
		{
		// Colour codes match the NONE..YELLOW constants above.
		case BLUE:
			str = "/Digi/blueled.gif";
			break;
		case GRAY:
			str = "/Digi/grayled.gif";
			break;
		case GREEN:
			str = "/Digi/greenled.gif";
			break;
		case RED:
			str = "/Digi/redled.gif";
			break;
		case YELLOW:
			str = "/Digi/yellowled.gif";
			break;
		// NONE and any unlisted code map to a transparent one-pixel image, so the layout keeps its
		// slot and no LED shows.
		default:
			str = "/Digi/TransparentOneP.gif";
			break;
		}
		return str;
	}
}
