package vq.server;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * The body of a request: reads at most length bytes of the stream it is given. A length of -1 reads
 * to the end of the stream.
 */
class sis extends ServletInputStream
{
	InputStream in;
	int count=0;	//	bytes read so far
	int length;		//	length of the body, -1 = unknown

	sis(InputStream in,int length)
	{
		this.in=in;
		this.length=length;
	}

	public int read()
	throws IOException
	{
		// No stream means an empty body.
		if (in==null || (length>=0 && count>=length)) {
			return (-1);
		}
		int c=in.read();
		if (c==-1) {
			//	The body ended early, so nothing more is left to read.
			length=count;
			return (-1);
		}
		count++;
		return (c);
	}

	public int read(byte[] b,int off,int len)
	throws IOException
	{
		if (in==null || (length>=0 && count>=length)) {
			return (-1);
		}
		// Keeps the bytes after the body in the stream; with length 10, count 8 and len 100, it
		// reads 2.
		if (length>=0 && len>length-count) {
			len=length-count;
		}
		int n=in.read(b,off,len);
		if (n==-1) {
			length=count;
			return (-1);
		}
		count+=n;
		return (n);
	}

	public int available()
	throws IOException
	{
		if (in==null) {
			return (0);
		}
		int n=in.available();
		// Clamped the same way, so bytes after the body are not counted.
		if (length>=0 && n>length-count) {
			n=length-count;
		}
		return (n);
	}
}
