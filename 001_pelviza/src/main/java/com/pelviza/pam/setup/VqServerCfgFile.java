/*
 * Loads a colon-headed section file from dir/vq/server/cfg/server.cfg into an ordered list of
 * Section objects. Callers can read and change the port entries of the http section that holds a
 * key:main entry, and the whole file is then rewritten from that list. The constructor is the only
 * loader, and it reads only when the file exists and is both readable and writable, swallowing
 * failures. With nothing loaded, getPortString returns null and setPortString returns false.
 * Section order and entry text are kept, so each untouched line comes back unchanged apart from
 * the platform line ending.
 */
package com.pelviza.pam.setup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * VqServerCfgFile.java - File object for representing the Remote Management
 *  server port number.
 */
public class VqServerCfgFile {
    /**
     * An entry has the form key:value; and a line ending in the separator is a section header.
     */
    private static final String TERMINATOR = ";";
    private static final String SEPARATOR  = ":";
    private static final int START_PORT = 1024;
    private static final int END_PORT = 65535;

    /**
     * Sections in file order; the first one is the unnamed section holding any lines before the
     * first header.
     */
    private Vector m_sections = new Vector();

    private File cfgfile;
    /**
     * Static, so the directory passed to the most recent constructor is shared by every instance
     * and used by writeLaunchFile.
     */
    private static String path = null;
    private String filename;
    /**
     * Selects how writeCfgFile removes the old file before rewriting it.
     */
    private int osValue;

    /**
     * Constructor for configuration file handling.
     */
    public VqServerCfgFile(String dir, int os) {

        path = dir; osValue = os;

        // For dir /opt with / as separator this gives /opt/vq/server/cfg/server.cfg.
        filename = dir + File.separator + "vq" + File.separator +
                        "server" + File.separator + "cfg" + File.separator +
                        "server.cfg";

        cfgfile = new File(filename);
        if (cfgfile.exists() &&
            cfgfile.canRead() &&
            cfgfile.canWrite()  ) {
            try
            {
                m_sections.removeAllElements();
                // The return value is ignored; on an I/O error the sections read before it stay in
                // the list.
                readCfgFile( filename );
            }
            catch (Exception e) {}
        }
    }

    /**
     * Returns the Remote Management port number.
     */
    public String getPortString() {

        String portNo = null;

        try {
            // Get the listening port number
            Section section = findSection("http", "key:"+"main");
            // A missing section leaves section null, and the resulting exception is caught so null
            // is returned; an entry port:8080; yields 8080.
            portNo = section.getValue("port");
        }
        catch (Exception e) {}

        return portNo;
    }

    /**
     * Changes the Remote Management port number.
     */
    public boolean setPortString( String portNumber ) {

        boolean rc = false;

        try
        {
            // Change the new listening port number
            Section section = findSection("http", "key:"+"main");

            // Both port and fbp get the new number. The && chain stops at the first missing key,
            // so earlier replacements stay in memory but the file is only rewritten when port, fbp
            // and on all exist.
            if ((section.setValue("port", portNumber)) &&
                (section.setValue("fbp", portNumber)) &&
                (section.setValue("on", "true"))) {

                // Re-write the remote management config file
                if (writeCfgFile(filename)) {
                // True only when every value was replaced and the file was written in full.
                rc = true;
                }
            }
        }
        catch (Exception e) {
        }
        return rc;
    }

    /**
     * Returns the first section whose header contains name and that has an entry containing key,
     * both by substring, so a header https: also matches http; null when none does.
     */
    private Section findSection(String name, String key) {
        Section curSection = null;
        for ( int i = 0; i < m_sections.size(); i++ ) {
            curSection = (Section)m_sections.elementAt( i );
            if ( curSection.isName( name ) && curSection.existsEntry( key ) ) {
                // Yes, we found the section.
                break;
            }
            else {
                curSection = null;
            }
        }
        return curSection;
    }

    /**
     * Each line ending in a colon closes the current section and opens a new one named by that
     * line; other lines become entries of the current section. For the lines http:, key:main; and
     * port:8080; the list gets an empty unnamed section, then http: with two entries.
     */
    private boolean readCfgFile(String filename) throws FileNotFoundException {
        boolean rc = false;
        BufferedReader reader = null;
        String     line;
        Section curSect = new Section();

        try {
            reader = new BufferedReader(new FileReader(filename));
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(SEPARATOR)) {
                    m_sections.addElement( curSect );
                    curSect = new Section();
                    curSect.setName( new String( line ) );
                }
                else {
                    curSect.addEntry( line );
                }
            }
            // Adds the last section, which has no later header to close it; for an empty file this
            // is the lone unnamed section.
            m_sections.addElement( curSect );
            reader.close();
            rc = true;
        }
        catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e2) {}
            }
        }
        return rc;
    }

    /**
     * The old file is removed first, then every section is written: its header when it has one,
     * then each entry, one per line.
     */
    private boolean writeCfgFile(String filename) {
        boolean rc = false;
        BufferedWriter writer = null;

        // Remove the config file prior writing
        switch( osValue ) {
                // Values 1 and 2 delete through java.io.File; 3 to 8 run rm -f and wait; any other
                // value lets FileWriter truncate the file in place.
                case 1:
                case 2:
                    new File(filename).delete();
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    {
                    Process p = null;
                    try {
                        p = Runtime.getRuntime().exec(new String[] { "rm", "-f", filename });
                        try {
                            p.waitFor();
                            // Adds a fixed two-second pause after rm exits, before the file is
                            // recreated.
                            Thread.sleep(2000);
                        }
                        catch (Exception eat) {}
                    }
                    catch (Exception eat) {}
                    }
                    break;
                default:
                    break;
        }

        // Build the new config file
        try {
            String name;
            writer = new BufferedWriter( new FileWriter(filename) );
            for ( int i = 0; i < m_sections.size(); i++ ) {
                Section curSection = (Section)m_sections.elementAt( i );

                // The unnamed first section has no header, so its lines are written at the top
                // with none.
                if ( (name = curSection.getName()) != null ) {
                        writer.write( name, 0, name.length() );
                        writer.newLine();
                        writer.flush();
                }

                for ( int k = 0; k < curSection.size(); k++ ) {
                    // Write everything else.
                    String entry = curSection.getEntry( k );
                    writer.write( entry, 0, entry.length() );
                    writer.newLine();
                    writer.flush();
                }
            }
            writer.close();
            rc = true;
        }
        catch( FileNotFoundException e ) {
        }
        catch( IOException e ) {
            try {
                writer.close();
            }
            catch(IOException e2) {}
        }
        return rc;
    }

    // RM Launch html file.
    private boolean writeLaunchFile( String portNumber ) {
        boolean rc = false;
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter( new FileWriter( path + File.separator + "Launch.html" ) );
            writer.write("<HTML><HEAD>");
            writer.newLine();
            writer.write("<META HTTP-EQUIV=\"Refresh\" " +
                         "CONTENT=\"0; URL=http://localhost:" + portNumber + "/\">");
            writer.newLine();
            writer.write("</HEAD><BODY></BODY></HTML>");
            writer.newLine();
            writer.close();
            rc = true;
        }
        catch( FileNotFoundException e ) {
        }
        catch( IOException e ) {
            try {
                writer.close();
            }
            catch( IOException e2 ) {}
        }
        return rc;
    }

    /* <h2>Embeded VqServerCfgFile.Section class follows:</h2>
     * Holds the header line and all entry lines of one section
     * of the server.cfg file.
     */
    public class Section {
        private String name;
        private Vector entries = new Vector();

        public void setName(String n) {
            name = n;
        }

        public String getName() {
            return name;
        }

        public void addEntry(String entry) {
            entries.addElement( entry );
        }

        public String getEntry(int i) {
            return (String)entries.elementAt( i );
        }

        public int size() {
            return entries.size();
        }

        /**
         * Substring test on the header, so the colon in http: does not stop a match for http.
         */
        public boolean isName( String n ) {
        boolean yes = false;
        // Verify that this section is the one we want to change.
        if ( ( name != null ) && name.indexOf( n ) > -1 ) {
            // Yes, we found the section.
            yes = true;
        }
        return yes;
        }

        /**
         * True when any entry contains k anywhere, so key:main also matches key:mainline.
         */
        public boolean existsEntry( String k ) {
            boolean yes = false;
            for(int i = 0; i < entries.size() && !yes; i++ ) {
                String entry = (String)entries.elementAt( i );
                if( entry.indexOf( k ) > -1 ) {
                    // We found the entry.
                    yes = true;
                }
            }
            return yes;
        }

        /**
         * Rebuilds the entry as k:value;, e.g. port and 9090 give port:9090;, dropping anything
         * after the old terminator; false when no entry begins with k and a colon.
         */
        public boolean setValue(String k, String value) {
            boolean done = false;
            for(int i = 0; i < entries.size() && !done; i++ ) {
                String entry = (String)entries.elementAt( i );
                // Only an entry named k matches; the first one is replaced.
                if( entry.startsWith( k + SEPARATOR ) ) {
                    // We found the entry. Now change it.
                    String newEntry = new String( k + SEPARATOR + value + TERMINATOR);
                    entries.setElementAt( newEntry, i );
                    done = true;
                }
            }
            return done;
        }

        /**
         * For port:8080; the separator is at 4 and the terminator at 9, so the value is
         * substring(5, 9), which is 8080. Without a terminator, the rest of the line after the
         * colon is returned; null when no entry starts with k and a colon.
         */
        public String getValue( String k ) {
            String value = null;
            int separatorIndex = -1;
            int terminatorIndex;
            for ( int i = 0; i < entries.size() && value == null; i++ ) {
                String entry = (String)entries.elementAt( i );
                if ( entry.startsWith( k + SEPARATOR ) ) {
                    separatorIndex = entry.indexOf( SEPARATOR );
                    terminatorIndex = entry.indexOf( TERMINATOR );

                    if ( separatorIndex > -1 ) {
                        if ( terminatorIndex > ( ++separatorIndex ) ) {
                            value = entry.substring( separatorIndex, terminatorIndex );
                        }
                        else {
                            value = entry.substring( separatorIndex );
                        }
                    }
                }
            }
            return value;
        }
    }
}
