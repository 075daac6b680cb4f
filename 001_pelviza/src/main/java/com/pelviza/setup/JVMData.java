/*
 * Prints the running Java vendor and version, and on any failure writes its stack trace to
 * exception.out before exiting.
 */
package com.pelviza.setup;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class JVMData
{
	public static void main(String[] args)
	{
		try
		{
			System.out.println("Vendor: " + System.getProperty("java.vendor"));
			System.out.println("Version: " + System.getProperty("java.version"));
		}
		catch (Throwable t)
		{
			try
			{
				PrintWriter pw = new PrintWriter(new FileWriter("exception.out"));
				t.printStackTrace(pw);
				pw.close();
				System.err.println("an unhandled exception occurred, see exception.out");
			} catch (IOException ioe)
			{
				System.err.println("an unhandled exception occurred, see exception.out");
				t.printStackTrace();
			} finally
			{
				System.exit(255);
			}
		} finally
		{
			// The catch block's own finally exits with 255 first, so status 0 is reached only when
			// printing succeeds.
			System.exit(0);
		}
	}
}
