/*
 * Copies a request body from an input stream into a child process's standard input on its own
 * thread. A negative length means copying until the stream ends. Otherwise it copies at most that
 * many bytes. It then flushes and closes the process's input, and waits for the process to exit.
 */
package vq.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//-----------------------------------------------------------------------------------------
// feeds a program given its Process, inputstream, and content-length

    class feeder extends Thread
    {
        Process p = null;
        OutputStream os = null;
        InputStream is = null;
        /**
         * -1 marks an unknown length. The constructor overwrites it with len.
         */
        int remaining = -1;

        feeder (Process prc, InputStream strm, int len)
        {
            p = prc;
            os = p.getOutputStream();
            if (os == null)
            {
                System.out.println("constructor: os is null");
            }
            is = strm;
            remaining = len;
        }

        public void run()
        {
            try
            {
                int bytesRead = -1;
                byte[] buffer = new byte[512];

                if (remaining < 0) // no content length
                {
                    // The loop stops when read returns -1 or 0.
                    while ((bytesRead = is.read(buffer)) > 0)
                    {
                        os.write(buffer, 0, bytesRead);
                    }
                }
                else // we were given a content length
                {
                    // Math.min limits each read to the bytes still owed. Example: len 1300 reads
                    // 512, 512, then 276, and then stops without reading further from is.
                    while (remaining > 0 && (bytesRead = is.read(buffer, 0, Math.min(buffer.length, remaining))) > 0)
                    {
                        os.write(buffer, 0, bytesRead);
                        remaining -= bytesRead;
                    }
                }
            }
            catch (Exception e)
            {
                System.out.println("Error feeding process: " + e);
            }
            finally
            {
                // close the stream to the subprocess so it doesn't block forever

                try
                {
                    // Each of the three cleanup steps has its own try, so a failed flush still
                    // lets close and waitFor run.
                    os.flush();
                }
                catch (IOException ioe)	{}

                try
                {
                    os.close();
                }
                catch (IOException ioe)	{}

                try
                {
                    // This thread blocks here until the process exits.
                    p.waitFor(); // so we don't cause zombies
                }
                catch (Exception e)	{}
            }
        }
    }
