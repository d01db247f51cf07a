/*
 * Static text helpers: splitting on a character, HTML escaping and unescaping built from chained
 * replaceAll passes, windows-1251 and UTF-8 conversion with a hand-written table for runtimes
 * without that charset, RGB-to-hex color text, and form-style URL encoding. escapeHtml and
 * unescapeHtml work as a pair, including their handling of dollar signs.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import wen.wExplorer;

public final class StringUtils {

    public final static Vector split(String s, char tok) {
	return splitKeepEmpty(s, tok, false);
    }

    /**
     * Empty parts between separators are dropped unless keepEmpty is set, but the text after the
     * last separator is added even when empty. For "a,,b" with ',' the result is [a, b], and "a,"
     * gives [a, ""]. Text without the separator, including "", comes back as a one-element vector.
     */
    public final static Vector splitKeepEmpty(String s, char tok, boolean keepEmpty) {
	String part;
	Vector vector= new Vector();
	int from= 0, to= s.indexOf(tok);
	while (to!= -1) {
	    if ((part= s.substring(from, to)).length()> 0 || keepEmpty) vector.addElement(part);
	    from= to+ 1;
	    to= s.indexOf(tok, from);
	}
	if (from!= 0) vector.addElement(s.substring(from, s.length()));
	if (from== 0 && vector.size()== 0) vector.addElement(s);
	return vector;
    }

    public final static String escapeHtml(String s) {
	return escapeHtmlText(s, true);
    }

    public final static String escapeHtmlText(String s, boolean escapeDollar) {
	String dollar= "$";
	String d= "$$", o= s;
	// Dollar signs are first collapsed from $$ to $ and then all doubled, so $ and $$ both end up
	// as $$; unescapeHtml turns $$ back into $.
	if (escapeDollar)
	    o= replaceAll(dollar, d, replaceAll(d, dollar, s));
	// Entities are decoded first and re-encoded afterwards, so text that is already escaped is not
	// escaped again: "&lt;" stays "&lt;" and does not become "&amp;lt;". "&amp;" has to be encoded
	// before "<" and ">", or their new entities would get their "&" encoded. Backslashes and
	// newlines are removed, not encoded.
	return replaceAll("\n", "",
		replaceAll("\"", "&quot;",
		replaceAll("\\", "",
		replaceAll(">", "&gt;",
		replaceAll("<", "&lt;",
		replaceAll("&", "&amp;",
		replaceAll("&amp;", "&",
		replaceAll("&quot;", "\"",
		replaceAll("&gt;", ">",
		replaceAll("&lt;", "<", o))))))))));
    }

    public final static String unescapeHtml(String s) {
	String d= "$$";
	// This is the reverse of escapeHtmlText, except that removed backslashes and newlines cannot
	// be restored. "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
	return replaceAll("&amp;", "&",
		replaceAll("&quot;", "\"",
		replaceAll("&gt;", ">",
		replaceAll("&lt;", "<",
		replaceAll(d, d.substring(0, 1), s)))));
    }

    /**
     * Scans left to right and resumes after each inserted replacement, so text brought in by s2 is
     * never matched again. Replacing & with &amp; in a&b gives a&amp;b and stops.
     */
    public final static String replaceAll(String s1, String s2, String s) {
	String o= s;
	int from= 0, i= 0;
	while ((i= o.indexOf(s1, from))!= -1) {
	    o= new StringBuffer().append(o.substring(0, i)).append(s2)
		    .append(o.substring(i+ s1.length(), o.length())).toString();
	    from= i+ s2.length();
	}
	return o;
    }

    /**
     * A file's text: windows-1251 (decoded here where the runtime lacks that charset) or UTF-8.
     */
    public final static String decode(byte[] b, boolean cp1251) throws UnsupportedEncodingException {
	// The table in decodeCp1251 is used only when wExplorer reports that windows-1251 is
	// unavailable.
	if (!cp1251) return new String(b, "UTF-8");
	if (wExplorer.canWindows1251) return new String(b, "windows-1251");
	return decodeCp1251(b);
    }

    public final static String decodeCp1251(byte[] b) {
	return decodeCp1251Range(b, 0, b.length);
    }

    /**
     * Each byte becomes one char. Bytes 0 to 127 map straight through, and -64 to -1 map to 1104
     * plus the byte, so -64 gives char 1040 and -1 gives 1103. A few other negative bytes map to
     * the listed characters, and every remaining byte becomes a space.
     */
    public final static String decodeCp1251Range(byte[] b, int from, int to) {
	String s= "";
	for (int i= from; i< to; i++) {
	    if (b[i]>= 0) s= new StringBuffer().append(s).append((char)b[i]).toString();
	    else if (b[i]< 0 && b[i]>= -64)
		s= new StringBuffer().append(s).append((char)(1104+ b[i])).toString();
	    else if (b[i]== -88) s= new StringBuffer().append(s).append('Ё').toString();
	    else if (b[i]== -72) s= new StringBuffer().append(s).append('ё').toString();
	    else if (b[i]== -70) s= new StringBuffer().append(s).append('є').toString();
	    else if (b[i]== -86) s= new StringBuffer().append(s).append('Є').toString();
	    else if (b[i]== -77) s= new StringBuffer().append(s).append('і').toString();
	    else if (b[i]== -78) s= new StringBuffer().append(s).append('І').toString();
	    else if (b[i]== -65) s= new StringBuffer().append(s).append('ї').toString();
	    else if (b[i]== -81) s= new StringBuffer().append(s).append('Ї').toString();
	    else if (b[i]== -76) s= new StringBuffer().append(s).append('ґ').toString();
	    else if (b[i]== -91) s= new StringBuffer().append(s).append('Ґ').toString();
	    else if (b[i]== -120) s= new StringBuffer().append(s).append('\u20ac').toString();
	    else if (b[i]== -105) s= new StringBuffer().append(s).append('—').toString();
	    else if (b[i]== -87) s= new StringBuffer().append(s).append('©').toString();
	    else if (b[i]== -82) s= new StringBuffer().append(s).append('®').toString();
	    else if (b[i]== -103) s= new StringBuffer().append(s).append('™').toString();
	    else s= new StringBuffer().append(s).append(" ").toString();
	}
	return s;
    }

    /**
     * Reverses decodeCp1251Range with one byte per char. Chars from 'А' to 'я' subtract 1104, so
     * char 1040 gives byte -64, and any char without an entry becomes byte 32, a space.
     */
    public final static byte[] encodeCp1251(String s) {
	byte[] b= new byte[s.length()];
	char c;
	for (int i= 0; i< s.length(); i++) {
	    c= s.charAt(i);
	    if (c< 128) b[i]= (byte)c;
	    else if (c>= 'А' && c<= 'я') b[i]= (byte)(c- 1104);
	    else if (c== 'Ё') b[i]= -88;
	    else if (c== 'ё') b[i]= -72;
	    else if (c== 'є') b[i]= -70;
	    else if (c== 'Є') b[i]= -86;
	    else if (c== 'і') b[i]= -77;
	    else if (c== 'І') b[i]= -78;
	    else if (c== 'ї') b[i]= -65;
	    else if (c== 'Ї') b[i]= -81;
	    else if (c== 'ґ') b[i]= -76;
	    else if (c== 'Ґ') b[i]= -91;
	    else if (c== '\u20ac') b[i]= -120;
	    else if (c== '—') b[i]= -105;
	    else if (c== '©') b[i]= -87;
	    else if (c== '®') b[i]= -82;
	    else if (c== '™') b[i]= -103;
	    else b[i]= 32;
	}
	return b;
    }

    /**
     * Turns "r.g.b" decimal components into #RRGGBB, so 255.0.16 gives #FF0010. A missing dot, a
     * non-number or a value outside 0 to 255 gives an empty string.
     */
    public final static String toHexColor(String s) {
	int i= s.indexOf('.');
	if (i< 0) return "";
	int i2= s.indexOf('.', i+ 1);
	if (i2< 0) return "";
	try {
	    int r= Integer.parseInt(s.substring(0, i));
	    int g= Integer.parseInt(s.substring(i+ 1, i2));
	    int b= Integer.parseInt(s.substring(i2+ 1));
	    if (r< 0 || r> 255 || g< 0 || g> 255 || b< 0 ||
		    b> 255) return "";
	    return new StringBuffer().append("#").append(toHexByte(r))
		    .append(toHexByte(g)).append(toHexByte(b)).toString();
	}
	catch (Exception e) { return ""; }
    }

    public final static String toHexByte(int i) {
	return toHex(i, true);
    }

    public final static String toHex(int i, boolean b) {
	String h= Integer.toHexString(i);
	if (b && h.length()< 2) h= new StringBuffer().append("0").append(h).toString();
	return h.toUpperCase();
    }

    /**
     * Encodes the UTF-8 bytes. Each non-ASCII byte becomes % plus two lowercase hex digits, a
     * space becomes +, and a control byte becomes % plus two hex digits. Other ASCII bytes,
     * including & and =, pass through unchanged. For example é, bytes -61 and -87, becomes %c3%a9.
     */
    public final static String urlEncode(String s) {
	byte[] b= new byte[0];
        try { b= s.getBytes("UTF-8"); } catch (Exception e) {}
	s= new String();
	for (int i= 0; i< b.length; i++) {
	    if (b[i]< 0)
		s= new StringBuffer().append(s).append("%")
			.append(Integer.toHexString(256+ b[i])).toString();
	    else if (b[i]== ' ')
		s= new StringBuffer().append(s).append("+").toString();
	    else if (b[i]< 32)
		s= new StringBuffer().append(s).append("%").append(b[i]< 16 ? "0" : "")
			.append(Integer.toHexString(b[i])).toString();
	    else s= new StringBuffer().append(s).append((char)b[i]).toString();
	}
	return s;
    }

    public final static String urlDecode(String s) {
	String s0= new String();
        byte[] b= new byte[0];
        try { b= s.getBytes("UTF-8"); } catch (Exception e) {}
	int j;
	if (b.length> 0) {
	    byte[] b0= new byte[b.length];
	    for (int i= j= 0; i< b.length; i++, j++) {

		// A % with at least two more bytes after it is read as two hex digits. If they are not
		// valid hex, the % is kept as it is and the next bytes are copied normally. j counts
		// output bytes, so the result is cut to j before decoding as UTF-8.
		if (b[i]== '%' && i+ 2< b.length)
		    try {
			b0[j]= (byte)Integer.parseInt(new StringBuffer().append("").append((char)b[i+ 1])
				.append((char)b[i+ 2]).toString(), 16);
			i+= 2;
		    }
		    catch (Exception e) { b0[j]= b[i]; }
		else if (b[i]== '+') b0[j]= ' ';
		else b0[j]= b[i];
	    }
            try { b= new byte[j]; System.arraycopy(b0, 0, b, 0, j); s0= new String(b, "UTF-8"); } catch (Exception e) {}
	}
	return s0;
    }
}
