package vq.server;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Test servlet: shows its init parameter greeting, paths and parameter x; with inc or fwd it
 * includes or forwards to that path; with sess it counts the hits of its session.
 */
public class J1Servlet extends HttpServlet {
    protected void doGet(HttpServletRequest q, HttpServletResponse r) throws IOException, javax.servlet.ServletException {
	// The forward comes before the writer is taken, so the target writes the whole reply.
	if (q.getParameter("fwd") != null) {
	    getServletContext().getRequestDispatcher(q.getParameter("fwd")).forward(q, r);
	    return;
	}
	r.setContentType("text/plain");
	PrintWriter w = r.getWriter();
	if (q.getParameter("inc") != null) {
	    w.print("before ");
	    getServletContext().getRequestDispatcher(q.getParameter("inc")).include(q, r);
	    w.print(" after");
	} else if (q.getParameter("sess") != null) {
	    HttpSession s = q.getSession(true);
	    Integer n = (Integer) s.getValue("n");
	    // The first hit of a session stores 1; each later hit adds one.
	    s.putValue("n", n = new Integer(n == null ? 1 : n.intValue() + 1));
	    // encodeURL shows whether the session id is put into links.
	    w.print("n=" + n + " url=" + r.encodeURL("/j1sess"));
	} else
	    w.print("greeting=" + getInitParameter("greeting") + " path=" + q.getServletPath() + " info=" + q.getPathInfo() + " x=" + q.getParameter("x"));
    }
}
