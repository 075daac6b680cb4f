/*
 * Reads one line per call to message from standard input, from the reader given to setFile, or
 * from both, as chosen by the routing bits last passed to setInput; all of this state is static
 * and shared.
 */
package com.pelviza.setup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public final class Input
{
	private static int inputMessage;

	private Input()
	{

	}

	private static LineNumberReader readerStdOut = new LineNumberReader(new BufferedReader(new InputStreamReader(System.in)));
	private static LineNumberReader readerFile = null;

	private static synchronized String read() throws IOException
	{
		String line = null;
		int routing = inputMessage;

		line = new String();

		// bit 1: standard input, bit 2: file
		if ((routing & 1) == 1)
		{
			line = readerStdOut.readLine();
		}
		// With both bits set, each source gives up one line and only the file's line is returned;
		// bit 2 needs setFile called first.
		if ((routing & 2) == 2)
			line = readerFile.readLine();

		return line;
	}

	public static void setFile(LineNumberReader readerFile)
	{
		Input.readerFile = readerFile;
	}

	public static void setInput(int inputMessage)
	{
		Input.inputMessage = inputMessage;
	}

	public static int getInput()
	{
		return inputMessage;
	}

	public static String message() throws IOException
	{
		return read();
	}
}
