package vq.server;

import java.io.IOException;
import java.io.InputStreamReader;

import vq.utils.vqis;
import vq.utils.vqos;

//-----------------------------------------------------------------------------------------

    class cmd extends Thread
    {
        private static String portNumPrompt = "Enter new port number for administration server:";
        private static String cantParsePortMsg = "Unable to parse port number: ";
        private static String cantParseMsg = console.ŝ + " can't understand that command: ";
        private static String cantFindServerMsg = console.ŝ + " can't find that server.";

        /**
         * Reads name/value pairs until readname() returns null. The value is read even for an
         * unknown name, so the stream stays lined up on the next name.
         */
        static void readSettings (vqis vqi) throws IOException
        {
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
                    vqi.readvalue();
                }

                fieldName = vqi.readname();
            }
        }

        /**
         * These field names must match the ones readSettings accepts, or a written value is
         * skipped when it is read back.
         */
        static void writeSettings (vqos vqo) throws IOException
        {
            vqo.openblock("commandline");
            vqo.writefield("portnumprompt", portNumPrompt);
            vqo.writefield("cantparseportmsg", cantParsePortMsg);
            vqo.writefield("cantparsemsg", cantParseMsg);
            vqo.writefield("cantfindservermsg", cantFindServerMsg);
            vqo.closeblock();
        }

        InputStreamReader reader;

        /**
         * The "g" command is accepted only while console.ld.ed is later than the current time.
         * Otherwise "g" falls through to the number branch, fails to parse and is reported with
         * cantParseMsg.
         */
        public void run()
        {
            reader = new InputStreamReader(System.in);
            console.ŝ();

            while (console.ƞ)
            {
                String input = readLine();

                // trim also drops a trailing '\r' left by CRLF line endings, and lowercasing makes
                // the commands case-insensitive.
                input = input.trim().toLowerCase();

                if (input.equals("d"))
                {
                    console.ſ = !console.ſ;
                    console.Ɲ = true;
                }
                else if (input.equals("g") && (console.ld.ed > System.currentTimeMillis()))
                {
                    // toggle the graphical window

                    if (console.ƅ != null)
                    {
                        console.ƅ.dispose();
                        console.ƅ = null;
                        console.Ž = false;
                        console.Ɲ = true;
                    }
                    else
                    {
                        console.ƅ = new gui();
                        console.ƅ.fromCmd = true;
                        console.Ž = true;
                        console.Ɲ = true;
                    }
                }
                else if (input.equals("ap"))
                {
                    System.out.print(portNumPrompt);
                    String portNumStr = readLine();
                    portNumStr = portNumStr.trim();

                    try
                    {
                        int portNum = Integer.parseInt(portNumStr);
                        // setPort is called only when the number differs from the current port. A
                        // NumberFormatException, or anything setPort throws, is printed after
                        // cantParsePortMsg.
                        if (portNum != console.ƒ.ĥ)
                        {
                            console.ƒ.setPort(portNum);
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println(cantParsePortMsg + e);
                    }
                }
                else if (input.equals("x"))
                {
                    // The loop ends at the next test, but the save check at the bottom still runs
                    // for this pass.
                    console.ƞ = false;
                }
                else if (input.equals(""))
                {
                    console.ŝ();
                }
                else    // maybe it's a server number...?
                {
                    int num = -1;

                    try
                    {
                        // Any non-numeric input ends up in the catch below. Otherwise the first
                        // server in console.Ɛ whose ĥ equals the number is flipped between x() and
                        // g() according to srv.ƞ.
                        num = Integer.parseInt(input);
                        HttpServer srv = (HttpServer) console.Ɛ.first();
                        while (srv != null && srv.ĥ != num)
                        {
                            srv = (HttpServer) srv.next();
                        }

                        if (srv == null)
                        {
                            System.out.println(cantFindServerMsg);
                        }
                        else if (srv.ƞ)
                        {
                            srv.x();
                        }
                        else
                        {
                            srv.g();
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println(cantParseMsg + e);
                    }

                }

                // In this method only the "d" and "g" branches set console.Ɲ. save() also requires
                // console.Ɓ to be 0.
                if (console.Ɲ && console.Ɓ == 0)
                {
                    console.save();
                }
            }
        }

        /**
         * The order of these updates is part of the result, because the same strings in another
         * order give a different CRC. Keep this list in step with writeSettings.
         */
        static void updateChecksum (count ck)
        {
            ck.update(portNumPrompt);
            ck.update(cantParsePortMsg);
            ck.update(cantParseMsg);
            ck.update(cantFindServerMsg);
        }

        /**
         * Reads up to '\n', which is not included. On an I/O error it returns whatever was read so
         * far.
         */
        String readLine()
        {
            char c;

            StringBuffer buf = new StringBuffer();

            try
            {
                c = (char) reader.read();

                while (c != '\n')
                {
                    buf.append(c);
                    c = (char) reader.read();
                }
            }
            catch (Exception e)
            {
            }

            return buf.toString();
        }
    }
