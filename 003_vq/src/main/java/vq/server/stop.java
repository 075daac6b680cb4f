package vq.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stops a running server.
 * <p>
 * Inside the server's own JVM (the management servlet calls stop.main) it clears console.running and
 * returns at once; the server's one-second loop then saves and shuts down.
 * <p>
 * As <code>java vq.server.stop</code>, started in the install folder, it creates the flag file
 * console.stopFile (vq/server/cfg/stop). The server's one-second loop sees it, shuts down and
 * deletes it as the last thing before it exits; this waits for that, so a script that runs it
 * knows the server is gone. If no server takes the flag in time, it removes the flag again.
 */
public class stop
{
	public static void main(String[] args)
	{
		// Inside the server, the flag file is not used.
		if (console.started) {
			console.running=false;
			return;
		}

		File flag=new File(console.stopFile);
		try {
			// Makes an empty file, or empties an existing one.
			new FileOutputStream(flag).close();
		}
		catch (IOException e) {
			System.out.println("Unable to stop the server: "+e);
			return;
		}
		// Waits up to 30 seconds, checking once a second.
		for (int i=0; i<30 && flag.exists(); i++) {
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {
			}
		}
		if (flag.exists()) {
			// Removed so that a server started later does not see it and stop at once.
			flag.delete();
			System.out.println("No server took the stop request.");
		}
	}
}
