/*
 * Lets the server be driven from standard input. A loop reads typed commands and acts on shared
 * state in console: it toggles hit display and the window, changes the admin port, stops the
 * server, or flips one HTTP server on or off by its port number. readLine supplies each line,
 * reading from the reader that run creates, so run must start before readLine is used. The four
 * message strings are loaded by readSettings, saved under the same field names by writeSettings,
 * and fed to a count checksum by updateChecksum.
 */
package vq.server;

import java.io.IOException;
import java.io.InputStreamReader;

import vq.utils.vqis;
import vq.utils.vqos;

//-----------------------------------------------------------------------------------------

    class cmd extends Thread
    {
        /**
         * The four messages below have defaults that readSettings may replace. writeSettings and
         * updateChecksum both handle them in the same order: prompt, port error, command error,
         * server not found.
         */
        private static String portNumPrompt = "Enter new port number for administration server:";
        private static String cantParsePortMsg = "Unable to parse port number: ";
        /**
         * The server name is joined in once, when the class is initialised, so changing
         * console.serverName later does not change this message unless readSettings replaces it.
         */
        private static String cantParseMsg = console.serverName + " can't understand that command: ";
        private static String cantFindServerMsg = console.serverName + " can't find that server.";

        static void readSettings (vqis vqi) throws IOException
        {
            // The loop runs until readname returns null, taking one name and then one value per
            // pass.
            String fieldName = vqi.readname();
            while (fieldName != null)
            {
                if (fieldName.equals("portnumprompt"))
                {
                    portNumPrompt = vqi.readvalue();
                }
                else if (fieldName.equals("cantparseportmsg"))
                {
                    cantParsePortMsg = vqi.readvalue();
                }
                else if (fieldName.equals("cantparsemsg"))
                {
                    cantParseMsg = vqi.readvalue();
                }
                else if (fieldName.equals("cantfindservermsg"))
                {
                    cantFindServerMsg = vqi.readvalue();
                }
                else
                {
                    // Names it does not know still have their value read and dropped, so the next
                    // readname starts at the next pair and is not handed a leftover value.
                    vqi.readvalue();
                }

                fieldName = vqi.readname();
            }
        }

        static void writeSettings (vqos vqo) throws IOException
        {
            // Each field name written here matches a name that readSettings checks for, so a saved
            // block reads back into the same fields.
            vqo.openblock("commandline");
            vqo.writefield("portnumprompt", portNumPrompt);
            vqo.writefield("cantparseportmsg", cantParsePortMsg);
            vqo.writefield("cantparsemsg", cantParseMsg);
            vqo.writefield("cantfindservermsg", cantFindServerMsg);
            vqo.closeblock();
        }

        /**
         * Set only in run, so readLine needs run to have started first.
         */
        InputStreamReader reader;

        /**
         * The "g" command is accepted only while console.license.ed is later than the current time.
         * Otherwise "g" falls through to the number branch, fails to parse and is reported with
         * cantParseMsg.
         */
        public void run()
        {
            reader = new InputStreamReader(System.in);
            console.printStatus();

            while (console.running)
            {
                // An empty line comes back as "" and not null, so pressing Enter reaches the
                // status branch below and does not end the loop.
                String input = readLine();

                // At the end of the input the server goes on without typed commands.
                if (input == null)
                {
                    break;
                }

                // Trimming also removes a trailing '\r', which readLine keeps from CRLF input.
                // Lowercasing lets "X" or "D" act like "x" or "d". The port number read under "ap"
                // is only trimmed.
                input = input.trim().toLowerCase();

                if (input.equals("d"))
                {
                    console.displayHits = !console.displayHits;
                    console.configChanged = true;
                }
                else if (input.equals("g") && (console.license.ed > System.currentTimeMillis()))
                {
                    // toggle the graphical window

                    if (console.serverFrame != null)
                    {
                        // serverFrame is set to null after dispose so that the next "g" takes the
                        // else branch and builds a fresh window.
                        console.serverFrame.dispose();
                        console.serverFrame = null;
                        console.windowOpen = false;
                        console.configChanged = true;
                    }
                    else
                    {
                        // gui's constructor shows the window. Because fromCmd is true, Exit or
                        // closing the window disposes it and clears console.serverFrame rather
                        // than setting console.running to false.
                        console.serverFrame = new gui();
                        console.serverFrame.fromCmd = true;
                        console.windowOpen = true;
                        console.configChanged = true;
                    }
                }
                else if (input.equals("ap"))
                {
                    // print, not println, so the number is typed on the same line as the prompt.
                    System.out.print(portNumPrompt);
                    String portNumStr = readLine();
                    if (portNumStr == null)
                    {
                        break;
                    }
                    portNumStr = portNumStr.trim();

                    try
                    {
                        int portNum = Integer.parseInt(portNumStr);
                        // setPort is called only for a different port. Entering the current port
                        // does nothing.
                        if (portNum != console.adminServer.port)
                        {
                            console.adminServer.setPort(portNum);
                        }
                    }
                    catch (Exception e)
                    {
                        // The catch covers both a bad number, such as "abc" giving
                        // NumberFormatException, and anything that setPort throws.
                        System.out.println(cantParsePortMsg + e);
                    }
                }
                else if (input.equals("x"))
                {
                    // The while test is false from now on, so the loop stops after this pass and
                    // save may still run below.
                    console.running = false;
                }
                else if (input.equals(""))
                {
                    console.printStatus();
                }
                else    // maybe it's a server number...?
                {
                    int num = -1;

                    try
                    {
                        // Any non-numeric input ends up in the catch below. Otherwise the first
                        // server in console.servers whose port equals the number is flipped between
                        // stopServer() and startServer() according to srv.running.
                        num = Integer.parseInt(input);
                        // Servers form a list walked with first and next. Example: servers on
                        // ports 80 and 8080 with input "8080" give srv as the second server. If it
                        // is running it is stopped.
                        HttpServer srv = (HttpServer) console.servers.first();
                        while (srv != null && srv.port != num)
                        {
                            srv = (HttpServer) srv.next();
                        }

                        if (srv == null)
                        {
                            System.out.println(cantFindServerMsg);
                        }
                        else if (srv.running)
                        {
                            srv.stopServer();
                        }
                        else
                        {
                            srv.startServer();
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println(cantParseMsg + e);
                    }

                }

                // In this method only the "d" and "g" branches set console.configChanged. save()
                // also requires console.changeTime to be 0.
                if (console.configChanged && console.changeTime == 0)
                {
                    console.save();
                }
            }
        }

        /**
         * The four strings go in the same fixed order each time. Swapping two calls would change
         * the result even with the same text.
         */
        static void updateChecksum (count ck)
        {
            ck.update(portNumPrompt);
            ck.update(cantParsePortMsg);
            ck.update(cantParseMsg);
            ck.update(cantFindServerMsg);
        }

        /**
         * Reads up to '\n', which is not included. At the end of the input, or on an I/O error,
         * it returns whatever was read so far, or null if that is nothing.
         */
        String readLine()
        {
            int c;

            // On a read error the text collected so far is still returned unless it is empty.
            StringBuffer buf = new StringBuffer();

            try
            {
                c = reader.read();
                // This first read is what tells the end of the input (null) apart from an empty
                // line: input "\n" skips the loop and returns "".
                if (c == -1)
                {
                    return null;
                }

                // A '\r' before '\n' is kept in buf. Callers trim it away.
                while (c != '\n' && c != -1)
                {
                    buf.append((char) c);
                    c = reader.read();
                }
            }
            catch (Exception e)
            {
                if (buf.length() == 0)
                {
                    return null;
                }
            }

            return buf.toString();
        }
    }
