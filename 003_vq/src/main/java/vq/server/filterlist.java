package vq.server;

import vq.utils.klentry;
import vq.utils.kllist;

//----------------------------------------------------------------------------------------

    class filterlist extends kllist
    {
        // given a semicolon-delimited list of directories, parse it and insert its entries
        // into this object.

        filterlist (String dirList)
        {
            // Example: " cgi ; /bin;;" yields "/cgi" and "/bin". Empty segments turn into "/" and
            // are dropped.
            StringBuffer dirBuf = new StringBuffer();

            for (int i = 0; i < dirList.length(); i++)
            {
                char c = dirList.charAt(i);

                if (c == ';')
                {
                    String thisDir = dirBuf.toString().trim();

                    // make sure it starts with /

                    if (!thisDir.startsWith("/"))
                    {
                        thisDir = '/' + thisDir;
                    }

                    if (!thisDir.equals("/"))    // keep it from letting the user put a single slash in here
                    {
                        add(new klentry(thisDir));
                    }

                    dirBuf = new StringBuffer();
                }
                else
                {
                    dirBuf.append(c);
                }
            }

            // The text after the last ';' has no terminator, so it is handled here with the same
            // rules.
            String thisDir = dirBuf.toString().trim();

            if (!thisDir.startsWith("/"))
            {
                thisDir = '/' + thisDir;
            }

            if (!thisDir.equals("/"))
            {
                add(new klentry(thisDir));
            }
        }
    }
