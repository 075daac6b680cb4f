package vq.server;

import java.security.SecureRandom;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import vq.utils.klentry;
import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

/**
    This class holds the list of sessions. Their main purpose is to keep
    track of when they were last accessed. The list can be written out
    and read back in again.<p>
    <b>session management</b><p>
    After a time out, console kills the session.
**/

public class Sessions extends kllist implements HttpSessionContext {

    // error messages
    private static String invalidNumberMsg = "One or more of the numbers " +
      "you entered could not be interpreted by " + console.serverName +
      ". "
      + "Please use the <b>BACK</b> button on your browser and try again!";
    private static String negativeNumberMsg = "One of the numbers " +
      "you entered was negative, which doesn't make sense and is not allowed" +
      ". Please use the <b>BACK</b> button on your browser and try again.";
    private static String helpLink = "/vq/server/docs/other/sessions.html#sessionscontrol";

    private static final SecureRandom random = new SecureRandom();

    /**
        Constructs a new empty sessions linked list.
    **/
    Sessions() {
    }

    /**
     * The stream holds name/value pairs of session key and last access time. Sessions are restored
     * unloaded (data null) and not dirty. An unparsable time becomes now, so the session gets a
     * full timeout from startup.
     */
    Sessions(vqis in) {
        try {
            // need to read the sessions in here
            String key;
            String value;
            key = in.readname();
            while (key != null) {
                session s = new session();
                s.key = key;
                // see if the value is an integer - if not regard it
                // as now... better an approximate older value than none at all
                value = in.readvalue();
                try {
                    s.lastAccess = Long.parseLong(value);
                } catch (Exception e) {
                    s.lastAccess = System.currentTimeMillis();
                }
                s.cached = true;
                s.dirty = false;
                // With data null, getSession relies on touch() to bring the session back. If data
                // is still null afterwards, the session is dropped.
                s.data = null;

                // now add the session to the linked list
                add(s);
                key = in.readname();
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Adds and removes flag the sessions as changed only when sessions are persisted.
     */
    public synchronized void add(klentry entry, klentry where) {
        super.add(entry, where);
        if (console.persistSessions) {
            console.sessionsChanged = true;
        }
    }

 /**
    When cache is quite large, we'll want to release some of it. Now
    might be an appropriate time to do it.
 **/
    void trimCache() {
        // Only the first entries up to sessionCacheSize keep their data. Everything from index
        // sessionCacheSize + 1 to the tail is unloaded, while getSession moves loaded sessions up.
        if (count() > console.sessionCacheSize) {
            for (session s = (session) get(console.sessionCacheSize + 1); s != null; s = (session) s.next()) {
                s.unload();
            }
        }
    }

    /**
        Writes a web page form to allow sessions to be configured.
    **/
    void writeForm(vqos out) {
        try {
            Admin.writePageStart("Session tracking", out);
            out.writeln("<form method=post action=admin>");
            // hidden type option
            out.writeln("<input name=action type=HIDDEN value=editst>");
            out.writeln("<center><table border=2>");
            out.writeln("<tr><td align=right>Session tracking enabled</td>");
            out.write("<td><input name=sessionon type=checkbox");
            if (console.sessionTracking) {
                out.write(" checked");
            }
            out.writeln("></td></tr>");
            out.writeln("<tr><td align=right>Save sessions on shutdown</td>");
            out.write("<td><input name=sessionpersist type=checkbox");
            if (console.persistSessions) {
                out.write(" checked");
            }
            out.writeln("></td></tr>");
            out.writeln("<tr><td align=right>Session timeout (minutes)</td>");
            out.writeln("<td><input name=sessiontimeout type=TEXT size=10 align=left value="
              + String.valueOf(console.sessionTimeout) + "></td></tr>");
            out.writeln("<tr><td align=right>Sessions cached in memory</td>");
            out.writeln("<td><input name=sessioncache type=TEXT size=10 align=left value="
              + String.valueOf(console.sessionCacheSize) + "></td></tr>");
            out.writeln("<tr><td align=right>Kill all sessions now</td>");
            out.writeln("<td><input name=sessionkill type=checkbox></td></tr>");
            out.writeln("<tr><td></td></tr>");
            out.writeln("</table></center>");
            out.writeln("<center><table border=2><tr>");
            out.writeln("<td><input name=button type=RESET value=Reset align=middle>");
            out.writeln("<td><input name=button type=SUBMIT value=Ok align=middle>");
            out.writeln("</tr></table></center>");
            out.writeln("</form>");
            out.writeln("<p></p>");
            Admin.writeSidebarStart(out);
            Admin.writeHelpLink(helpLink, out);
            Admin.writePageEnd(out);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // file access
    static void loadSettings(vqis in) {
        // Values of unknown keys are still read, so names and values stay paired.
        try {
            String key;
            key = in.readname();
            while (key != null) {
                if (key.equals("invalidnumbermsg")) {
                    invalidNumberMsg = in.readvalue();
                } else if (key.equals("negativenumbermsg")) {
                    negativeNumberMsg = in.readvalue();
                } else if (key.equals("helplink")) {
                    helpLink = in.readvalue();
                } else {
                    // just ignore it
                    in.readvalue();
                }
                key = in.readname();
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // This must be called in order to retrieve a session
    public HttpSession getSession(String key) {
        // An unknown key returns null.
        session s = (session)  get(key);
        // if it exists, update its access time and position it at the end
        // of the queue
        if (s != null) {
            // next, if session has been unloaded due to overload,
            // reload it into memory, otherwise move it to the end of
            // the queue
            if (s.data != null) {
                moveUp(s);
            } else {
                s.touch();
                moveTo(s, null);
            }
            // just in case it wasn't loaded, drop the session
            if (s.data == null || s.invalid) {
                // A session that is invalid, or that could not be reloaded, is removed and killed,
                // so the caller gets null and must create a new one.
                remove(s);
                s.kill();
                s = null;
            } else {
                // Marking it dirty makes save() write it out.
                s.stale = false;
                s.dirty = true;
            }
        }
        return (HttpSession) s;
    }

    void expire() {
        long now = System.currentTimeMillis();
        session s = (session) first();
        while (s != null) {
            // The successor is taken before remove(), because the entry is unlinked.
            session nextS = (session) s.next();
            // The timeout is in minutes and the comparison is in milliseconds. For example, 30
            // minutes is 1,800,000 ms.
            if (now > s.getLastAccessedTime() + (console.sessionTimeout * 1000 * 60)) {
                remove(s);
                s.kill();
                console.setChanged();
            }
            s = nextS;
        }
    }

    static void saveSettings(vqos out) {
        try {
            out.openblock("sessions");
            out.writefield("invalidnumbermsg", invalidNumberMsg);
            out.writefield("negativenumbermsg", negativeNumberMsg);
            out.writefield("helplink", helpLink);
            out.closeblock();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    void editSettings(HttpServletRequest req, vqos out) {
        req.getParameter("action");
        String timeout = req.getParameter("sessiontimeout");
        String cache = req.getParameter("sessioncache");
        try {
            // A missing or non-numeric field throws NumberFormatException. That is caught below,
            // shows invalidNumberMsg and changes nothing.
            long sessionTimeout = Integer.parseInt(timeout);
            int sessionCacheSize = Integer.parseInt(cache);
            // Negative values are rejected before any setting is touched, so nothing is half
            // applied. Zero is accepted.
            if (sessionTimeout < 0 || sessionCacheSize < 0) {
                Admin.writeMessagePage(negativeNumberMsg, out);
                return;
            }
            // check the checkbox for session tracking
            String sessionOn = req.getParameter("sessionon");
            // An unchecked checkbox is absent from the request, so null means off.
            if (sessionOn != null && !console.sessionTracking) {
                console.sessionTracking = true;
                console.sessionsChanged = true;
            } else if (sessionOn == null && console.sessionTracking) {
                console.sessionTracking = false;
                console.sessionsChanged = true;
            }
            // check the checkbox to see if sessions are to be saved
            // on shutdown
            String sessionsPersist = req.getParameter("sessionpersist");
            if (sessionsPersist != null && !console.persistSessions) {
                console.persistSessions = true;
                console.sessionsChanged = true;
            } else if (sessionsPersist == null && console.persistSessions) {
                console.persistSessions = false;
                console.sessionsChanged = true;
            }
            if (sessionTimeout != console.sessionTimeout) {
                console.sessionTimeout = sessionTimeout;
                console.sessionsChanged = true;
            }
            if (sessionCacheSize != console.sessionCacheSize) {
                console.sessionCacheSize = sessionCacheSize;
                console.sessionsChanged = true;
            }
            // check to see if we should perform a session kill
            String kill = req.getParameter("sessionkill");
            // The kill runs after the new settings have been applied.
            if (kill != null) {
                kill();
                console.sessionsChanged = true;
            }
            console.sessions.writeForm(out);
       } catch (Exception e) {
            Admin.writeMessagePage(invalidNumberMsg, out);
            return;
        }
    }

    void save() {
        session s = (session) first();
        while (s != null) {
            if (s.dirty) {
                s.save();
            }
            s = (session) s.next();
        }
    }

    public void save(vqos out) throws java.io.IOException {
        // now write the sessions config block
        out.openblock("sessions");
        session s = (session) first();
        while (s != null) {
            if (!s.invalid) {
                // Invalid sessions are skipped. The key/lastAccess pairs match what the reading
                // constructor expects.
                out.writefield(s.key, String.valueOf(s.lastAccess));
            }
            s = (session) s.next();
        }
        out.closeblock();
    }


    /**
        Allocates a new session with a unique key and returns it.
    **/
    session createSession() {
        // now create a unique key
        String unique = nextId();
        // A key is drawn again until it is unused in this list.
        while (get(unique) != null) {
            unique = nextId();
        }

        // The new session goes to the tail of the list.
        session s = new session();
        s.key = unique;
        // add it to the tail of the list
        add(s, null);
        console.setChanged();
        return s;
    }

    public Enumeration getIds() {
        return enumKeys();
    }

    /****************************************************************

      support methods...

    *****************************************************************/

    // creates the next session key from the session counter; the random
    // part keeps the keys from being guessed
    String nextId() {
        // The counter wraps to 0 at Long.MAX_VALUE instead of going negative. After wrapping,
        // uniqueness rests on the lookup in createSession and on the random suffix.
        if (console.sessionCounter == Long.MAX_VALUE) {
            console.sessionCounter = 0;
        } else {
            console.sessionCounter++;
        }
        console.sessionsChanged = true;
        // With counter 41 the key is "session42_" followed by the hex form of a random long.
        return("session" + String.valueOf(console.sessionCounter) + "_" + Long.toHexString(random.nextLong()));
    }

 static void checksumSettings(count accumulator) {
        // The checksum covers the same three settings that saveSettings writes.
        accumulator.update(invalidNumberMsg);
        accumulator.update(negativeNumberMsg);
        accumulator.update(helpLink);
    }

  public synchronized void remove(klentry entry) {
        super.remove(entry);
        if (console.persistSessions) {
            console.sessionsChanged = true;
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
