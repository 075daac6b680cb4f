package com.pelviza.pam.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.URL;

/**
 * PAMgmt server remote proxy.
 * <p>
 */

public class PAMgmtProxy implements PAMgmt {

	/**
	 * Codebase URL.
	 */
	URL codebase;

	/**
	 * Servlet.
	 */
	URL servlet;

	/**
	 * Input.
	 */
	ObjectInputStream in;

	/**
	 * Constructor.
	 * @param codebase the codebase.
	 */
	public PAMgmtProxy(URL codebase) {
		this.codebase = codebase;
	}

	/**
	 * Gets status.
	 * @return boolean status (false)=down (true)=running.
	 */
	public boolean getServerStatus() throws Exception {
		// A connection refusal means the server is down; any other I/O failure still counts as
		// running.
		servlet = new URL(codebase, "/PAMain?NoOp=1");
		Serializable[] serializables = new Serializable[0];
		boolean running = true;
		try {
			in = ServletWriter.postObjects(servlet, serializables);
		} catch (ConnectException e) {
			running = false;
		} catch (IOException ioe) {
			// Other I/O errors still count as running.
		} finally {
			// The stream is closed whichever way the post ended.
			if (in != null) {
				in.close();
			}
		}
		return running;
	}

	/**
	 * Initiates shutdown.
	 */
	public void serverShutdown() throws Exception {
		servlet = new URL(codebase, "/PAMgmtShutdownServlet");
		Serializable[] serializables = new Serializable[0];
		in = ServletWriter.postObjects(servlet, serializables);
		// The reply stream is opened only to complete the request and is closed straight away.
		in.close();
	}

	/**
		* Testing of the proxy.
		* @param args the command line arguments.
		*/
	public static void main(String[] args) {
		PAMgmtProxy proxy = null;
		try {
			URL url = new URL("http", "localhost", 8080, "/");
			proxy = new PAMgmtProxy(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (proxy != null) {
			try {
				boolean serverRunning;
				java.lang.System.out.println("PAMgmtProxy.main testing for server...");
				serverRunning = proxy.getServerStatus();
				java.lang.System.out.println("PAMgmtProxy.main server running=" + serverRunning);
				if (serverRunning) {
					java.lang.System.out.println("PAMgmtProxy.main starting shutdown...");
					proxy.serverShutdown();
					// Polls every 100 ms until the status check reports the server as down.
					while (true) {
						Thread.currentThread().sleep(100);
						serverRunning = proxy.getServerStatus();
						java.lang.System.out.println("PAMgmtProxy.main still shutting down...");
						if (!serverRunning) {
							break;
						}
					}
				}
				java.lang.System.out.println("PAMgmtProxy.main server is dead!");
			} catch (Exception e) {
				java.lang.System.out.println("PAMgmtProxy.main EX=" + e);
			}
		}
	}
}
