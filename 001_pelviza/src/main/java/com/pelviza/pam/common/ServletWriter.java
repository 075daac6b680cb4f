package com.pelviza.pam.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

/**
 * ServletWriter.java - Posts serialized objects to a servlet and hands back
 *  the servlet's reply as a stream of serialized objects.
 */
public class ServletWriter
{

    /**
     * Posts the objects to the servlet and returns a stream over the reply.
     * A refused connection is thrown as ConnectException.
     */
    public static ObjectInputStream postObjects(URL servlet, Serializable objs[])
            throws IOException
    {
        URLConnection con = servlet.openConnection();
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        // This marks the request body as Java serialized objects rather than form data.
        con.setRequestProperty("Content-Type", "application/x-java-serialized-object");

        // Write the objects to the servlet.
        ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
        // An empty array still sends the stream header that ObjectOutputStream writes on
        // construction.
        for (int i = 0; i < objs.length; i++)
        {
            out.writeObject(objs[i]);
        }
        out.flush();
        // Closing ends the request body, and only a complete post can be answered.
        out.close();

        // The constructor reads the reply's stream header, so it blocks until the servlet answers.
        // The caller must close the stream.
        return new ObjectInputStream(con.getInputStream());
    }
}
