/*
 * Checks PAMgmtProxy.getServerStatus against a one-shot local HTTP server: true while it answers
 * with 200, false once the socket is closed.
 */
package com.pelviza.pam.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;

public class PAMgmtProxyTest {

	@Test
	public void statusIsDownWhenNothingListensAndUpWhenTheServerAnswers() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = server.getLocalPort();
		Thread t = new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					// The request is read once and dropped before the fixed empty 200 reply goes
					// out.
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
					s.close();
				} catch (Exception e) {
				}
			}
		};
		t.start();
		PAMgmtProxy proxy = new PAMgmtProxy(new URL("http", "127.0.0.1", port, "/"));
		assertTrue(proxy.getServerStatus());
		t.join(5000);
		server.close();

		// Nothing listens on the port any more, so the same proxy must report false.
		assertFalse(proxy.getServerStatus());
	}
}
