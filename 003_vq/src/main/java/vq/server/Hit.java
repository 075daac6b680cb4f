package vq.server;

import java.io.IOException;

import vq.utils.kllist;
import vq.utils.klentry;
import vq.utils.vqis;
import vq.utils.vqos;

/**
 * The hit count of one request path (the key). When referers are logged, referers holds one Hit
 * per referring page, keyed by that page, with its own count.
 */
class Hit extends klentry
{
	long count=0;
	/**
	 * Every Hit has this list, including the Hits inside it, where it stays empty.
	 */
	kllist referers=new kllist();

	Hit(String path)
	{
		super(path);
	}

	/**
	 * Counts one more hit from referer.
	 */
	void addReferer(String referer)
	{
		Hit r=(Hit)referers.get(referer);
		if (r==null) {
			r=new Hit(referer);
			referers.add(r);
		}
		r.count++;
	}

	/**
	 * Reads the fields of this hit's block, as save writes them.
	 */
	void read(vqis in)
	throws IOException
	{
		String name;
		while ((name=in.readname())!=null) {
			if (name.equals("count")) {
				// A repeated count field replaces the earlier one.
				count=Long.parseLong(in.readvalue());
			}
			else if (name.equals("referers")) {
				String r;
				// The referers block holds name/count pairs until readname returns null at its
				// end.
				while ((r=in.readname())!=null) {
					Hit h=new Hit(r);
					h.count=Long.parseLong(in.readvalue());
					referers.add(h);
				}
			}
			else {
				// Unknown fields are skipped by reading their value.
				in.readvalue();
			}
		}
	}

	public void save(vqos out)
	throws IOException
	{
		out.writeln();
		out.openblock(key);
		out.writefield("count",count);
		// The block is written only when there is a referer, so read finds it only then.
		if (referers.first()!=null) {
			out.openblock("referers");
			for (Hit r=(Hit)referers.first(); r!=null; r=(Hit)r.next()) {
				out.writefield(r.key,r.count);
			}
			out.closeblock();
		}
		out.closeblock();
	}

	public void kill()
	{
		// Kills the referer entries before this one.
		referers.kill();
		super.kill();
	}

	/**
	 * The page of one hit: its count and, if any, its referers.
	 */
	void show(HttpServer server,vqos out)
	throws IOException
	{
		Admin.writePageStart(server.name+": hits for "+HttpServer.escapeHtml(key),out);
		out.writeln("<center><table border=2>");
		out.writeln("<tr><td><b>Path</b></td><td align=right><b>Hits</b></td></tr>");
		out.writeln("<tr><td>"+HttpServer.escapeHtml(key)+"</td><td align=right>"+count+"</td></tr>");
		out.writeln("</table></center>");
		if (referers.first()!=null) {
			out.writeln("<p></p>");
			out.writeln("<center><table border=2>");
			out.writeln("<tr><td><b>Referer</b></td><td align=right><b>Hits</b></td></tr>");
			for (Hit r=(Hit)referers.first(); r!=null; r=(Hit)r.next()) {
				out.writeln("<tr><td>"+HttpServer.escapeHtml(r.key)+"</td><td align=right>"+r.count+"</td></tr>");
			}
			out.writeln("</table></center>");
		}
		Admin.writeSidebarStart(out);
		Admin.writeIconLink(Hits.hitsIcon,20,20,"Hits",
			"/admin?action=showhits&server="+server.key+"&serial="+console.serial(),out);
		out.writeln("<br>");
		Admin.writeServersLink(out);
		Admin.writeOtherLink(out);
		out.writeln("<br>");
		Admin.writeHomeLink(out);
		Admin.writePageEnd(out);
	}
}
