/*
 * A server entry in the Servers list, holding its name, its port, whether it is running, the
 * running state last saved, and an optional checkbox menu item. When that menu item is toggled,
 * itemStateChanged stops a running server or starts a stopped one. setPort restarts a running
 * server around the port change, then takes itself out of console.servers and puts itself back, so
 * the list's port order stays correct.
 */
package vq.server;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.klentry;
import vq.utils.vqis;
import vq.utils.vqos;

public class Server extends klentry implements ItemListener {
  String name = "New server";
  int port = 85;
  /**
   * The running state as recorded in the configuration; updateSavedStatus copies running into it
   * and marks the configuration changed only when the two differ.
   */
  boolean  savedStatus = true;
  int order = -1;
  boolean running = false;
  CheckboxMenuItem menuItem = null;

	public void kill() {
		super.kill();
		name = null;
	}	// end of Server.kill

  public void stop() {
  }
  public boolean getSavedStatus() {
    return savedStatus;
  }
  public void setSavedStatus(boolean savedStatus) {
    this.savedStatus = savedStatus;
  }
  void showConfirmDelete(vqos out) throws IOException {
  }
  Server() {
    super(null);
  }
  /**
   * The server is registered as listener on its own menu item, so any toggle of the checkbox flips
   * the running state.
   */
  public void itemStateChanged(ItemEvent evt) {
	  if (running) {
		  stopServer();
	  }
	  else {
		  startServer();
	  }
  }
  void read(vqis in) throws IOException {
  }
  void showServers(vqos out) throws IOException {
  }
  void startServer() {
  }
  String description() {
    return name + ": " + port;
  }
  public void resetLogs(String serial) {
  }
  void reset() {
  }
  void handleAdminRequest(HttpServletRequest request, vqos out) throws IOException {
  }
  public void flushLogs() {
  }
  void updateMenuLabel() {
    // menuItem is set only by Servers.add, and only when console.serverFrame exists, so this needs
    // that menu item to be present.
    menuItem.setLabel(description());
  }
  public void start() {
  }
  void stopServer() {
  }
  public boolean getStatus() {
    return running;
  }
  public void updateSavedStatus() {
    if (savedStatus != running) {
      savedStatus = running;
      console.configChanged = true;
    }
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    // The name changes only while console.license.ad is later than the current time in
    // milliseconds; otherwise the call has no effect.
    if (console.license.ad > System.currentTimeMillis()) {
      this.name = name;
    }
  }
  void closeOtherHandlers(handler h) {
  }
  public void periodic(long timenow) {
  }
  public void init() {
  }
  public int getPort() {
      return port;
  }
  public void setPort(int port) {
    // The state is copied before stopServer, so the restart below follows the state the server had
    // before the port change.
    boolean running = this.running;
    if (running) stopServer();
    this.port = port;
    if (running) startServer();
    // Removing and re-adding makes Servers.add place the server by its new port and build a new
    // menu item at that position.
    console.servers.remove(this);
    console.servers.add(this);
    console.configChanged = true;
  }
}
