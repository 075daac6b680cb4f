package vq.server;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * The body of a response: writes to the connection of the handler, after the headers.
 */
class sos extends ServletOutputStream
{
	handler rh;

	sos(handler rh)
	{
		this.rh=rh;
	}

	public void write(int b)
	throws IOException
	{
		// The headers go out before the first body byte, or on a flush before any body.
		if (!rh.response.headersSent) {
			rh.response.sendHeaders();
		}
		rh.output.write(b);
	}

	public void write(byte[] b,int off,int len)
	throws IOException
	{
		if (!rh.response.headersSent) {
			rh.response.sendHeaders();
		}
		rh.output.write(b,off,len);
	}

	public void flush()
	throws IOException
	{
		if (!rh.response.headersSent) {
			rh.response.sendHeaders();
		}
		rh.output.flush();
	}

	/**
	 * The connection stays open: closing only flushes.
	 */
	public void close()
	throws IOException
	{
		// Only flushes; rh.output stays open.
		flush();
	}
}
