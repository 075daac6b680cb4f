/*
 * Ends a user's access by blanking the accesscode cookie, then either redirects to a
 * caller-supplied exit page or renders a fixed HTML confirmation page. GET and POST both run
 * through dostuff. The three static page strings are shared by all requests. readConfig and
 * saveConfig load and store them as named fields of a "logoutservlet" block, and addToChecksum
 * feeds the same three strings to a counter, so a new string has to be added to all three methods.
 */
package vq.server;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import vq.utils.vqis;
import vq.utils.vqos;

/**
* Acl based HTTP access manager: user logout servlet 
*/
class UserLogout extends HttpServlet {

    /**
     * Page strings start from console values when the class loads and can be replaced later by
     * readConfig.
     */
    private static String pageTitleText = console.serverName+" User logout";
    private static String pageTitleHtml = console.serverTitle+" User logout";
    private static String dontUnderstandMsg = "Your browser sent a message which the "+
    										   console.serverTitle+" User logout servlet did not understand.";

    @SneakyThrows
    void dostuff(HttpServletRequest request, HttpServletResponse response) {
        PrintWriter	pw;
        String      ep;
        req         r;
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Content-Type", "text/html");
        r = (req)request;
        ep = request.getParameter("exitpage");
        // The cookie header is set before the redirect or body is produced, because headers added
        // after the response is committed do not reach the client; an empty value with path=/
        // overwrites the site-wide accesscode cookie.
        response.setHeader("Set-Cookie","accesscode=; path=/");
        // When exitpage is present, no page body is written and the redirect alone ends the
        // request.
        if (ep != null) {
            response.sendRedirect(ep);
            return;
        }
        pw = response.getWriter();
        writePage("Logout confirmed","Thank you for visiting this site.",pw);
    }

    protected void doPost(HttpServletRequest request,HttpServletResponse response)
    throws ServletException,IOException {
    	dostuff(request,response);
    }

    /**
     * Reads name/value pairs until readname returns null; an unknown name still has its value read
     * so the next readname starts on a name again.
     */
    @SneakyThrows
    static void readConfig(vqis is) {
        for(;;) {
            String cmd = is.readname();
            if (cmd == null) break;
            if (cmd.equals("pagetitletext")) pageTitleText = is.readvalue();
            else if (cmd.equals("pagetitlehtml")) pageTitleHtml = is.readvalue();
            else if (cmd.equals("dontunderstandmsg")) dontUnderstandMsg = is.readvalue();
            else is.readvalue();
        }
    }

    @SneakyThrows
    static void saveConfig(vqos os) {
        os.openblock("logoutservlet");
        os.writefield("pagetitletext",pageTitleText);
        os.writefield("pagetitlehtml",pageTitleHtml);
        os.writefield("dontunderstandmsg",dontUnderstandMsg);
        os.closeblock();
    }
    
    /**
     * Shared layout for all pages of this servlet; an empty msg is replaced by dontUnderstandMsg,
     * and the flush pushes the page out before the request handler returns.
     */
    static void writePage(String title,String msg,PrintWriter pw) {
        pw.println("<html><head><title>"+pageTitleText+"</title></head>");
        pw.println("<body "+Admin.bodyModifiers+">");
        pw.println("<h1><center>"+pageTitleHtml+"</center></h1>");
        pw.println("<h3><center>"+title+"</center></h3>");
        pw.println("<hr>");
        if (msg.equals("")) msg = dontUnderstandMsg;
        pw.println("<p>"+msg+"</p>");
        pw.println("<hr>");
        pw.println(Admin.pageGenByMsg);
        pw.println("</body></html>");
        pw.flush();
    }

    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
                         throws ServletException,IOException {
    	dostuff(request,response);
    }

    public String getServletInfo() {
        return "userlogout version "+console.version+": vqServer User logout servlet";
    }

    /**
     * Covers exactly the three strings that saveConfig writes and readConfig accepts.
     */
    static void addToChecksum(count cnt) {
        cnt.update(pageTitleText);
        cnt.update(pageTitleHtml);
        cnt.update(dontUnderstandMsg);
    }

}
