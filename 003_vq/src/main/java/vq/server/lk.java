/*
 * Base license record whose fields start at the freeware defaults. toString packs them into one
 * text line in three groups, each group started by ':' and each value encoded by vqos.encode and
 * ended by ';'; the ld string constructor parses this format back. checksum feeds the text form of
 * most fields, in a fixed order, into a count object and returns its result.
 */
package vq.server;

import vq.utils.vqos;

class lk
  {
    /**
     * [b]lf[/b] : distributor name
     */
    String lf="Acme Corp";

    /**
     * [b]lfa[/b] : distributor address
     */
    protected String lfa="http://www.acme.example";

    /**
     * [b]lt[/b] : licensee name
     */
    String lt="vqServer freeware user";

    /**
     * [b]lta[/b] : licensee address
     */
    protected String lta="";

    long cd=0;

    int cc=0;

    /**
     * [b]ad[/b] : API expiration
     */
    long ad=0;

    /**
     * [b]ed[/b] : embedable expiration
     */
    long ed=0;

    long d1=0;

    long d2=0;

    long d3=0;

    long d4=0;

    /**
     * [b]lc[/b] : license checksum
     */
    int lc=(int)Long.parseLong("3172037749");

    /**
     * Build the data stream.
     */
    public String toString ()
    {
      StringBuffer  buf;

      buf=new StringBuffer();

      // The first two groups end with CR LF after their last ';', while the numeric group ends
      // with only ';'.
      buf.append(':');
      buf.append(vqos.encode(lf)+';');
      buf.append(vqos.encode(lfa)+';'+'\r'+'\n');
      buf.append(':');
      buf.append(vqos.encode(lt)+';');
      buf.append(vqos.encode(lta)+';'+'\r'+'\n');
      buf.append(':');
      buf.append(vqos.encode(String.valueOf(cd))+';');
      buf.append(vqos.encode(String.valueOf(cc))+';');
      buf.append(vqos.encode(String.valueOf(ad))+';');
      buf.append(vqos.encode(String.valueOf(ed))+';');
      buf.append(vqos.encode(String.valueOf(d1))+';');
      buf.append(vqos.encode(String.valueOf(d2))+';');
      buf.append(vqos.encode(String.valueOf(d3))+';');
      buf.append(vqos.encode(String.valueOf(d4))+';');
      buf.append(vqos.encode(String.valueOf(lc))+';');

      return buf.toString();
    }

    /**
     * The order of update calls is part of the result, and cc and lc are not fed in.
     */
    int checksum ()
    {
      count   cnt;

      cnt=new count();
      cnt.update(lf);
      cnt.update(lfa);
      cnt.update(lt);
      cnt.update(lta);
      cnt.update(String.valueOf(cd));
      cnt.update(String.valueOf(ad));
      cnt.update(String.valueOf(ed));
      cnt.update(String.valueOf(d1));
      cnt.update(String.valueOf(d2));
      cnt.update(String.valueOf(d3));
      cnt.update(String.valueOf(d4));

      // Returns whatever the count object computes over those eleven strings.
      return cnt.result();
    }
  }
