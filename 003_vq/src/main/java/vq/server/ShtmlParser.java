package vq.server;

import java.io.BufferedReader;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vq.utils.klentry;
import vq.utils.kllist;
import vq.utils.kventry;
import vq.utils.kvvnode;
import vq.utils.tag;

/**
    Parses .shtml files and includes referenced servlets.
**/

class ShtmlParser extends HttpServlet {

    static char space = ' ';
    static char equalsSign = '=';

    /**
     * The document is read from req.getReader(). Characters are copied one at a time until a '<'
     * starts a tag.
     */
    public void dostuff(HttpServletRequest req , HttpServletResponse resp) throws ServletException, java.io.IOException {
        // for now, no caching
        resp.setHeader("Pragma", "No-cache");

        BufferedReader in = req.getReader();
        PrintWriter out = resp.getWriter();
        tag t;
        // now start parsing from the beginning
        int i = in.read();
        while (i != -1) {
            char c = (char) i;
            // check for start of tag - otherwise just output it
            if (c == '<') {
                t = readTag(in);
                // Servlet tags are replaced by the servlet's output. Other tags are re-emitted
                // from their source.
                String tagData = processTag(req, resp, t, in);
                // output the tag data (if any)
                out.print(tagData);
            } else {
                out.print(c);
            }
            i = in.read();
        }
        out.flush();
    }

    // both the GET and the POST methods call dostuff()
    public void doPost(HttpServletRequest req , HttpServletResponse resp) throws ServletException, java.io.IOException {
        dostuff(req, resp);
    }

    String processTag(HttpServletRequest req, HttpServletResponse resp, tag t, BufferedReader in) {
        // The source holds no brackets, so they are added back. A tag that contained a nested tag
        // comes back with "**Embedded tag**" in its place.
        if (t.name.equals("servlet")) {
            return processServlet(req, resp, t, in);
        } else {
            // pass other tags through unchanged
            return '<' + t.source + '>';
        }
    }

    String processServlet(HttpServletRequest req, HttpServletResponse resp, tag t, BufferedReader in) {
        try {
            // name and code are taken out of the modifiers, so they are not treated as parameters.
            kventry kve = (kventry) t.modifiers.get("name");
            String servletName  = "";
            if (kve != null) {
                servletName = kve.value;
                t.modifiers.remove(kve);
            }
            kve = (kventry) t.modifiers.get("code");
            String servletText = "";
            if (kve != null) {
                servletText = kve.value;
                t.modifiers.remove(kve);
            }
            // the rest of the entries in the modifiers constitute
            // the servlet parameters
            kve = (kventry) t.modifiers.first();
            // create a new list - we need to keep the old one
            kllist tempParams = new kllist();
            // Everything up to </servlet> or the end of input is consumed. Only <param> tags are
            // kept, and other text in between is dropped.
            int i = in.read();
            boolean exit = false;
            char c;
            while (exit == false) {
                if (i == -1) {
                    exit = true;
                } else {
                    c = (char) i;
                    if (c == '<') {
                        t = readTag(in);
                        if (t.name.equals("/servlet")) {
                            // we're finished
                            exit = true;
                        } else if (t.name.equals("param")) {
                            String name = t.modifiers.getValue("name");
                            // Repeated params with the same name collect their values in order.
                            kvvnode kvn = (kvvnode) tempParams.get(name);
                            // if not existing, add it
                            if (kvn == null) {
                                kvn = new kvvnode(name);
                                tempParams.add(kvn);
                            }
                            // now add the name-value pair
                            kvn.values.add(new klentry(t.modifiers.getValue("value")));
                        }
                    }
                    if (!exit) i = in.read(); // the text after </servlet> is the caller's
                }
            }
            //  now get the request dispatcher to dispatch it...
            try {
                // The name modifier is the dispatch path. It is "" when absent.
                RequestDispatcher rd = getServletConfig().getServletContext().getRequestDispatcher(servletName);
                // now modify the params in the request (save old value so we can
                // restore it afterwards)
                req tempReq = (req) req;
                // The request parameters are swapped for the tag's params during the include and
                // put back afterwards.
                kllist saveParams = tempReq.parameters;
                tempReq.parameters = tempParams;
                rd.include(tempReq, resp);
                tempReq.parameters = saveParams;
            } catch (Exception e) {
                // A dispatch failure is written into the page as text instead of failing the whole
                // request.
                return "Servlet error: " + e;
            }

            return "";
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // attempts to read a tag
    tag readTag(BufferedReader in) {
        // The caller has already consumed '<'. Reading stops at '>' or at the end of input.
        try {
            tag temp = new tag();
            StringBuffer sb = new StringBuffer();
            int i = in.read();
            char c;
            while (i != -1) {
                c = (char) i;
                // exit on end of tag
                if (c == '>') {
                    break;
                }
                // see if we're embedding another tag - if so,
                // replace with the **embedded tag** text
                if (c == '<') {
                    // A nested tag is read recursively and thrown away, leaving only the marker.
                    sb.append("**Embedded tag**");
                    readTag(in);
                } else {
                    sb.append(c);
                }
                i = in.read();
            }
            temp.source = sb.toString();
            // now fill in the tag name and modifiers
            String tagText = temp.source.trim();
            // tag name is up to the first space (if any)
            int pos = tagText.indexOf(' ');
            if (pos != -1) {
                // The name is lowercased, so "SERVLET name=Foo" gives "servlet".
                temp.name = tagText.substring(0, pos).toLowerCase();
            } else {
                temp.name = tagText.toLowerCase();
                // With no space there are no modifiers, so the modifier loop is skipped.
                pos = tagText.length();
            }
            // modifiers follow the names - the initial request was skipped with
            // the tag name scanning above.

            StringBuffer temp1; // string buffer to build the string
            // Modifiers are read left to right. 'param name="a b" value=1' gives name "a b" and
            // value "1".
            int end = tagText.length();
            while (pos < end) {
                // skip spaces
                pos = skipSpaces(pos, tagText);
                // get data up to the = or space
                temp1 = new StringBuffer();
                while (pos < end && tagText.charAt(pos) != equalsSign && tagText.charAt(pos) != space) {
                    temp1.append(tagText.charAt(pos));
                    pos++;
                }
                String name = temp1.toString();
                // now read the value 
                String value;
                temp1 = new StringBuffer();
                // A modifier without '=' gets the value "".
                if (pos < end && tagText.charAt(pos) == equalsSign) {
                    // skip the equals sign
                    pos++;
                    // we can have quoted strings or words
                    if (pos < end && tagText.charAt(pos) == '"') {
                        // first char is a quote - it is a quoted string
                        // skip the quote
                        pos++;
                        while (pos < end && tagText.charAt(pos) != '"') {
                            temp1.append(tagText.charAt(pos));
                            pos++;
                        }
                    } else {
                        while (pos < end && tagText.charAt(pos) != space) {
                            temp1.append(tagText.charAt(pos));
                            pos++;
                        }
                    }
                }
                value = temp1.toString();
                // Stepping past one character skips the closing quote or the space that ended the
                // value.
                temp.modifiers.addData(name, value);
                // skip the closing quote or space
                pos++;
            }
            return temp;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the index of the first non-space at or after start, or the length of the string.
     * Only ' ' counts as a space; tabs do not.
     */
    int skipSpaces(int start, String theString) {
        int count = theString.length();
        while(start < count) {
            if (theString.charAt(start) != space) {
                break;
            }
            start++;
        }
        return start;
    }

    public void doGet(HttpServletRequest req , HttpServletResponse resp) throws ServletException, java.io.IOException {
        dostuff(req, resp);
    }

    /**
        Returns the servlet current version data.
    **/
    public String getServletInfo () {
        return "vqServer SHTML parser servlet version " + console.version;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
