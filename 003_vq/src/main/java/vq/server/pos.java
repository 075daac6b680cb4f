/*
 * Adapts a plain OutputStream to ServletOutputStream by passing writes, flush and close straight
 * to the wrapped stream.
 */
package vq.server;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

class pos extends ServletOutputStream {
	private OutputStream os;
	public void close() throws IOException {
		os.close();
	} // close()
	/**
	 * Calling close() here also closes the wrapped stream.
	 */
	public pos(OutputStream os) {
		this.os=os;
	}
	@Override
	public void write(int c) throws IOException {
		os.write(c);
	}
	@Override
	public void write(byte[] b, int o, int l) throws IOException {
		os.write(b, o, l);	
	}
	@Override
	public void flush() throws IOException {
		os.flush();
	}

} // pos
