package vq.server;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * The body of a request: reads at most Þ bytes of the stream it is given. A length of -1 reads
 * to the end of the stream.
 */
class sis extends ServletInputStream
{
	InputStream in;
	int Ü=0;	//	bytes read so far
	int Þ;		//	length of the body, -1 = unknown

	sis(InputStream in,int length)
	{
		this.in=in;
		Þ=length;
	}

	public int read()
	throws IOException
	{
		if (in==null || (Þ>=0 && Ü>=Þ)) {
			return (-1);
		}
		int c=in.read();
		if (c==-1) {
			//	The body ended early, so nothing more is left to read.
			Þ=Ü;
			return (-1);
		}
		Ü++;
		return (c);
	}

	public int read(byte[] b,int off,int len)
	throws IOException
	{
		if (in==null || (Þ>=0 && Ü>=Þ)) {
			return (-1);
		}
		if (Þ>=0 && len>Þ-Ü) {
			len=Þ-Ü;
		}
		int n=in.read(b,off,len);
		if (n==-1) {
			Þ=Ü;
			return (-1);
		}
		Ü+=n;
		return (n);
	}

	public int available()
	throws IOException
	{
		if (in==null) {
			return (0);
		}
		int n=in.available();
		if (Þ>=0 && n>Þ-Ü) {
			n=Þ-Ü;
		}
		return (n);
	}
}
