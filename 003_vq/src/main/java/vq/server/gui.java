package vq.server;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//-----------------------------------------------------------------------------------------

    class gui extends Frame implements ActionListener, ItemListener
    {
        boolean fromCmd = false; // whether the window was opened from the console command line



        Menu viewMenu;
        Menu serversMenu;
        CheckboxMenuItem hitsItem;
        MenuItem clearItem;
        MenuItem changePortItem;
        List list;
        int lineCount = 0;
        Label urlLabel;
        /**
         * Keeps at most 100 lines by deleting the oldest first. addLine does not call this, so
         * callers must. It is synchronized with addLine because both change list and lineCount.
         */
        synchronized void trimList()
        {
            while (lineCount > 100)
            {
                list.delItem(0);
                lineCount--;
            }
        }

        static String changePortLabel = "Change administration server port...";
        static String clearLabel = "Clear window";

        public gui()
        {
            setSize(400, 200);
            setTitle(console.serverName);

            setLayout(new BorderLayout());

            MenuBar mb = new MenuBar();
            Menu m = new Menu("File");
            MenuItem mi = new MenuItem("Exit");
            mi.addActionListener(this);

            m.add(mi);
            mb.add(m);

            viewMenu = new Menu("View");
            hitsItem = new CheckboxMenuItem("Display hits", console.windowHits);
            hitsItem.addItemListener(this);
            viewMenu.add(hitsItem);

            clearItem = new MenuItem(clearLabel);
            clearItem.addActionListener(this);
            viewMenu.add(clearItem);

            mb.add(viewMenu);

            // Each server's item is stored in its menuItem field with the server itself as the listener,
            // so toggling a server is handled by HttpServer and not here.
            serversMenu = new Menu("Servers");
            HttpServer server = (HttpServer) console.servers.first();
            while (server != null)
            {
                server.menuItem = new CheckboxMenuItem(server.description(), server.running);
                server.menuItem.addItemListener(server);
                serversMenu.add(server.menuItem);

                server = (HttpServer) server.next();
            }

            serversMenu.addSeparator();
            changePortItem = new MenuItem(changePortLabel);
            changePortItem.addActionListener(this);
            serversMenu.add(changePortItem);

            mb.add(serversMenu);

            setMenuBar(mb);

            list = new List();
            list.setFont(new Font("Courier", Font.PLAIN, 12));
            add("Center", list);
            urlLabel = new Label("http://" + console.domain);
            urlLabel.setBackground(Color.lightGray);
            add("South", urlLabel);

            // show() comes last so the window appears with all its menus and components already in
            // place.
            show();
        }

        apdlg portDialog = null;

        public void itemStateChanged(ItemEvent e)
        {
            Object item = e.getItem();
            // Matched by label text, so this string must equal the label given in the constructor.
            // The flag is flipped rather than read from the checkbox, so the two stay in step only
            // while every change goes through here.
            if (item.toString().equals("Display hits"))
            {
                console.windowHits = !console.windowHits;
                console.configChanged = true;
            }
        }


        public void actionPerformed(ActionEvent e)
        {
            String cmd = e.getActionCommand();

            // "Exit" is matched by its literal label. The other two items compare against the
            // shared static labels, so those cannot drift apart.
            if (cmd.equals("Exit"))
            {
                if (!fromCmd)
                {
                    // not opened from the console; just shutdown
                    console.running = false;
                }
                else
                {
                    // opened from the console; return to console mode
                    dispose();
                    // Clearing console.serverFrame lets the console's "g" command open a new window.
                    console.serverFrame = null;
                }
            }
            else if (cmd.equals(changePortLabel))
            {
                // One dialog is kept and reused. Its portField is refilled with the current port
                // each time it is shown.
                if (portDialog == null)
                {
                    portDialog = new apdlg(this, "Change adminstration server port");
                }

                portDialog.portField.setText(String.valueOf(console.adminServer.port));
                portDialog.show();
            }
            else if (cmd.equals(clearLabel))
            {
                list.removeAll();
                lineCount = 0;
            }
        }


        /**
         * This is the AWT 1.0 event hook. WINDOW_DESTROY comes from closing the window and is
         * handled like File > Exit, and the event is still passed on for default handling.
         */
        public boolean handleEvent(Event e)
     {

            if (e.id == Event.WINDOW_DESTROY)
            {
                if (!fromCmd)
                {
                    // not opened from the console; just shutdown
                    console.running = false;
                }
                else
                {
                    // opened from the console; return to console mode

                    dispose();
                    console.serverFrame = null;
                }
            }

            return super.handleEvent(e);
        }

        /**
         * lineCount - 1 is the index of the line just added only while lineCount equals the number
         * of items in the list.
         */
        synchronized void addLine(String s)
        {
            list.add(s);
            lineCount++;

            // select the line just added
            list.select(lineCount - 1);
        }
    }


//-----------------------------------------------------------------------------------------
