package vq.server;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.servlet.http.HttpServletRequest;

import vq.utils.klentry;
import vq.utils.vqis;
import vq.utils.vqos;

public class Server extends klentry implements ItemListener {
  String name = "New server";
  int port = 85;
  boolean  savedStatus = true;
  int order = -1;
  boolean running = false;
  CheckboxMenuItem mi = null;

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
  void requestDelete(vqos out) {
  }
  Server() {
    super(null);
  }
  public void itemStateChanged(ItemEvent evt) {
	  if (running) {
		  halt();
	  }
	  else {
		  launch();
	  }
  }
  void read(vqis in) {
  }
  void configure(vqos out) {
  }
  void launch() {
  }
  String description() {
    return name + ": " + port;
  }
  public void resetLogs(String serial) {
  }
  void reset() {
  }
  void handleAction(HttpServletRequest request, vqos out) {
  }
  public void flushLogs() {
  }
  void updateMenuLabel() {
    mi.setLabel(description());
  }
  public void start() {
  }
  void halt() {
  }
  public boolean getStatus() {
    return running;
  }
  public void updateSavedStatus() {
    if (savedStatus != running) {
      savedStatus = running;
      console.Ɲ = true;
    }
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    if (console.ld.ad > System.currentTimeMillis()) {
      this.name = name;
    }
  }
  void setHandler(handler h) {
  }
  public void periodic(long timenow) {
  }
  public void init() {
  }
  public int getPort() {
      return port;
  }
  public void setPort(int port) {
    boolean running = this.running;
    if (running) halt();
    this.port = port;
    if (running) launch();
    console.Ɛ.remove(this);
    console.Ɛ.add(this);
    console.Ɲ = true;
  }
}
