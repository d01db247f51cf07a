package unnamed;

/**
 * Starting text of new pages: the smallest page the WML and HTML editors read back into their
 * item list, a card or title and one paragraph. Every line ends in "\n", because the editors drop
 * text after the last newline.
 */
public final class Markup
{
	/**
	 * A WML page with one card titled with the file name.
	 */
	public static final String wmlContent(String fileName)
	{
		// fileName is inserted as is, without escaping, into the card title. The card id c1 is
		// fixed because the page has a single card.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE wml PUBLIC '-//WAPFORUM//DTD WML 1.1//EN' 'http://www.wapforum.org/DTD/wml_1.1.xml'><wml>\n"
			+ "<card id=\"c1\" title=\"" + fileName + "\">\n"
			+ "<p align=\"center\">\n"
			+ "</p></card></wml>\n";
	}
	
	/**
	 * An HTML page, or an XHTML one when xhtml is set, titled with the file name.
	 */
	public static final String htmlContent(String fileName, boolean xhtml)
	{
		String head;
		if (xhtml)
			head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"application/vnd.wap.xhtml+xml; charset=utf-8\"/>\n";
		else
			head = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n";
		// The same fileName goes unescaped into the title element, and the body starts with one
		// empty left-aligned paragraph.
		return head
			+ "<title>" + fileName + "</title></head><body>\n"
			+ "<p align=\"left\">\n"
			+ "</p></body></html>\n";
	}
}
