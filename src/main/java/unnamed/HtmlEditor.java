/*
 * Turns a page, one line per entry, into three parallel sequences (list rows, raw items and
 * numeric type codes) and writes them back as a page. setString parses each newline-terminated
 * line with HtmlParser, picks a type code, icon and label from the tags it holds, and records
 * title and first-paragraph positions in downBlocked and upBlocked. It then adds a title row and a
 * left-aligned paragraph row when none were found. editSelected opens a form chosen by the
 * selected row's type, setPath inserts a raw code row, and getString rebuilds the page from the
 * items with a generated header, an optional site banner and closing tags.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import wen.wExplorer;

public final class HtmlEditor extends TagEditor implements CommandListener
{
	public HtmlEditor(wExplorer explorer)
	{
		super(explorer, true);
	}

	/**
	 * The selected row's type code picks the form; codes with no case, such as 1, 7, 15 or 18,
	 * fall to the code editor, whose last argument is 'x' for xhtml files and 'h' otherwise.
	 */
	public final void editSelected(int lastSelected)
	{
		TagDialog nextForm = null;
		switch (getSelectedType())
		{
			case 2:
				// The last argument, pending, is true once a stylesheet link or style tag has been
				// seen; the flag before it is true only when lastSelected is 1 and the selected
				// row is a marked first paragraph.
				nextForm = new ParagraphStyleEditor(explorer, getSelectedItem(), lastSelected, (lastSelected == 1) && (upBlocked.get("" + getSelectedIndex()) != null), pending);
				break;
			case 3:
				nextForm = new StyleEditForm(explorer, getSelectedItem(), lastSelected, pending);
				break;
			case 4:
				nextForm = new LinkEditForm(explorer, getSelectedItem(), lastSelected, pending);
				break;
			case 5:
				nextForm = new ImageEditor(explorer, getSelectedItem(), lastSelected);
				break;
			case 6:
				nextForm = new LinkedImageEditor(explorer, getSelectedItem(), lastSelected);
				break;
			case 10:
				nextForm = new InputTagForm(explorer, getSelectedItem(), lastSelected);
				break;
			case 11:
				nextForm = new SelectForm(explorer, getSelectedItem(), lastSelected, true);
				break;
			case 13:
				nextForm = new PageHeadForm(explorer, getSelectedItem(), lastSelected);
				break;
			case 14:
				nextForm = new HrTagForm(explorer, getSelectedItem(), lastSelected, pending);
				break;
			case 16:
				// The site link form is built from imageName, not from the selected row's markup.
				nextForm = new SiteLinkForm(explorer, imageName, lastSelected);
				break;
			case 17:
				nextForm = new DivEditor(explorer, getSelectedItem(), lastSelected);
				break;
			default:
				if (extension.equals("xhtml"))
				{
					nextForm = new CodeEditForm(explorer, getSelectedItem(), lastSelected, 'x');
				}
				else
				{
					nextForm = new CodeEditForm(explorer, getSelectedItem(), lastSelected, 'h');
				}
				break;
		}
		Display.getDisplay(explorer).setCurrent(nextForm);
	}

	/**
	 * Rebuilds everything from value, so the previous rows, marks, lockedIndex, modified flag and
	 * div counter are reset before parsing.
	 */
	public final void setString(String value)
	{
		createList();
		HtmlParser htmlParser = new HtmlParser();
		boolean found;
		int i = 0;
		String tag = "";
		active = false;
		lockedIndex = -1;
		modified = false;
		cursor = 0;
		upBlocked = new Hashtable();
		downBlocked = new Hashtable();
		items = new Vector();
		types = new Vector();
		char ch;
		// Characters gather in tag until a newline; text after the last newline is never
		// classified, so only newline-terminated lines become rows.
		while (i < value.length())
		{
			ch = value.charAt(i);
			switch (ch)
			{
				case '\n':
				{
					// Lines carrying the <!--h--> or <!--c--> marker skip parsing and go to the
					// branch at the end.
					if (!tag.startsWith("<!--h-->") && !tag.startsWith("<!--c-->"))
					{
						htmlParser.reset();
						htmlParser.parse(tag);
						found = false;
						// Each branch is tried in order and the first match sets the row; an image
						// test comes first, so a line holding one image and text is never read as
						// a link or paragraph.
						if (htmlParser.countTagsNamedTyped("img", false) == 1)
						{
							// <img> or <a><img/></a>
							HtmlElement e = htmlParser.findTag("img", false);
							if (e != null)
							{
								String alt = (String) e.attributes.get("alt");
								// A missing alt becomes "." so the row label is never built from
								// null.
								if (alt == null)
								{
									alt = ".";
								}
								// An image wrapped in one link with both flag values counted once
								// becomes type 6 only if the line has no comments; with a comment
								// found stays false and the line is handled as unrecognized below.
								if ((htmlParser.countTagsNamedTyped("a", false) == 1) && (htmlParser.countTagsNamedTyped("a", true) == 1))
								{
									if (htmlParser.countComments() == 0)
									{
										list.append(shortLabel(htmlParser, StringUtils.unescapeHtml(alt)), largeImage);
										found = true;
										types.addElement(new Integer(6));
									}
								}
								else
								{
									list.append(shortLabel(htmlParser, StringUtils.unescapeHtml(alt)), imgImage);
									types.addElement(new Integer(5));
									found = true;
								}
							}
						}
						else if ((htmlParser.countTagsNamedTyped("a", false) == 1) && (htmlParser.countTagsNamedTyped("a", true) == 1) && (htmlParser.countTexts() == 1))
						{
							// <a>text</a>
							String s = htmlParser.findTextFrom(0);
							if (s != null)
							{
								list.append(shortLabel(htmlParser, StringUtils.unescapeHtml(s)), linkImage);
								types.addElement(new Integer(4));
								found = true;
							}
						}
						else if (htmlParser.countTagsNamedTyped("p", false) == 1)
						{
							HtmlElement p = htmlParser.findTag("p", false);
							if (p != null)
							{
								// The mode suffix is added only for "nowrap" or "wrap"; any other
								// mode value leaves the label bare.
								String modeStr = "";
								String mode = (String) p.attributes.get("mode");
								if (mode != null)
								{
									if (mode.equals("nowrap"))
									{
										modeStr = "; "+explorer.res.get("nowrap");
									}
									else
									{
										if (mode.equals("wrap"))
										{
											modeStr = "; "+explorer.res.get("wrap");
										}
									}
								}
								String align = (String) p.attributes.get("align");
								// No align gives the as-is label, "center" and "right" their own,
								// and any other value the left label and icon.
								if (align == null)
								{
									list.append(explorer.res.get("as_is")+modeStr, asIsImage);
								}
								else
								{
									if (align.equals("center"))
									{
										list.append(explorer.res.get("center")+modeStr, centerImage);
									}
									else
									{
										if (align.equals("right"))
										{
											list.append(explorer.res.get("right")+modeStr, rightImage);
										}
										else
										{
											list.append(explorer.res.get("left")+modeStr, leftImage);
										}
									}
								}
								found = true;
								// Only the first paragraph after a title, or at the start, is
								// marked upBlocked. A title resets active, so the next paragraph is
								// marked again.
								if (!active)
								{
									// items.size() is the index this row will take, since its item
									// is appended only after classification; with three items
									// already stored the key is "3".
									upBlocked.put("" + items.size(), "");
								}
								active = true;
								types.addElement(new Integer(2));
							}
						}
						else if ((htmlParser.countTagsNamedTyped("title", false) == 1) && (htmlParser.countTagsNamedTyped("title", true) == 1))
						{
							String s = htmlParser.findTextFrom(0);
							if (s != null)
							{
								list.append(StringUtils.unescapeHtml(s), tableImage);
								found = true;
								// lockedIndex keeps the first title's index, while every title's
								// index goes into downBlocked.
								if (lockedIndex == -1)
								{
									lockedIndex = items.size();
								}
								downBlocked.put("" + items.size(), "");
								active = false;
								types.addElement(new Integer(13));
							}
						}
						else if ((htmlParser.size() == 1) && (htmlParser.countTagsNamed("br") == 1))
						{
							list.append(" ", brImage);
							found = true;
							types.addElement(new Integer(7));
						}
						else if ((htmlParser.size() == 1) && (htmlParser.countTagsNamed("hr") == 1))
						{
							list.append(explorer.res.get("delimiter"), hrImage);
							found = true;
							types.addElement(new Integer(14));
						}
						else if (htmlParser.countTagsNamedTyped("input", false) == 1)
						{
							HtmlElement f = htmlParser.findTag("input", false);
							if (f != null)
							{
								String name = (String) f.attributes.get("name");
								if (name == null)
								{
									name = " ";
								}
								list.append(name, inputImage);
								found = true;
								types.addElement(new Integer(10));
							}
						}
						else if ((htmlParser.countTagsNamedTyped("select", false) == 1) && (htmlParser.countTagsNamedTyped("select", true) == 1))
						{
							HtmlElement f = htmlParser.findTag("select", false);
							if (f != null)
							{
								String name = (String) f.attributes.get("name");
								if (name == null)
								{
									name = " ";
								}
								list.append(name, selectImage);
								found = true;
								types.addElement(new Integer(11));
							}
						}
						else if ((htmlParser.size() == 1) && (htmlParser.countTagsNamedTyped("div", false) == 1))
						{
							list.append(explorer.res.get("div_begin"), formImage);
							found = true;
							types.addElement(new Integer(17));
							cursor++;
						}
						else if ((htmlParser.size() == 1) && (htmlParser.countTagsNamedTyped("div", true) == 1))
						{
							list.append(explorer.res.get("div_end"), fieldImage);
							found = true;
							types.addElement(new Integer(18));
						}
						else
						{
							// single text wrapped only in paired formatting tags
							if (htmlParser.countTexts() == 1)
							{
								String text = htmlParser.findTextFrom(0);
								if (text != null)
								{
									int bCount = htmlParser.countTagsNamed("b");
									int iCount = htmlParser.countTagsNamed("i");
									int uCount = htmlParser.countTagsNamed("u");
									int sCount = htmlParser.countTagsNamed("s");
									int smallCount = htmlParser.countTagsNamed("small");
									int bigCount = htmlParser.countTagsNamed("big");
									int blinkCount = htmlParser.countTagsNamed("blink");
									int marqueeCount = htmlParser.countTagsNamed("marquee");
									int fontCount = htmlParser.countTagsNamed("font");
									int spanCount = htmlParser.countTagsNamed("span");
									// Each formatting tag must appear zero or two times, as an
									// open and close pair; a single unpaired b, for example,
									// rejects the line.
									if (((bCount == 0) || (bCount == 2)) && ((iCount == 0) || (iCount == 2)) && ((sCount == 0) || (sCount == 2)) && ((smallCount == 0) || (smallCount == 2)) && ((bigCount == 0) || (bigCount == 2)) && ((blinkCount == 0) || (blinkCount == 2)) && ((marqueeCount == 0) || (marqueeCount == 2)) && ((fontCount == 0) || (fontCount == 2)) && ((spanCount == 0) || (spanCount == 2)) && ((uCount == 0) || (uCount == 2)))
									{
										// Every tag on the line must be a formatting tag or a br:
										// "<b>hi</b><br/>" has three tags, equal to two b plus one
										// br, so it becomes a type 3 row.
										if (htmlParser.countTags() == (bCount+iCount+sCount+uCount+smallCount+bigCount+blinkCount+marqueeCount+fontCount+spanCount+htmlParser.countTagsNamed("br")))
										{
											list.append(shortLabel(htmlParser, StringUtils.unescapeHtml(text)), textImage);
											found = true;
											types.addElement(new Integer(3));
										}
									}
								}
							}
						}
						// These style checks run even when no row was created for the line. A
						// stylesheet link or a style tag anywhere sets pending.
						if (htmlParser.countTagsNamed("link") > 0)
						{
							// Only the first link tag's rel and type are examined, even when the
							// line holds several.
							HtmlElement link = htmlParser.findTag("link", false);
							if (link != null)
							{
								String linkRel = (String) link.attributes.get("rel");
								if (linkRel != null)
								{
									if (linkRel.equals("stylesheet"))
									{
										String linkType = (String) link.attributes.get("type");
										if (linkType != null)
										{
											if (linkType.equals("text/css"))
											{
												pending = true;
											}
										}
									}
								}
							}
						}
						if (htmlParser.countTagsNamed("style") > 0)
						{
							pending = true;
						}
						if (found)
						{
							items.addElement(tag);
						}
						else
						{
							// An unrecognized line containing <!--nobn--> sets locked and is
							// dropped with no row or item; getString writes the marker back into
							// its header.
							if (tag.indexOf("<!--nobn-->") != -1)
							{
								locked = true;
							}
							else
							{
								// Other unrecognized lines with tags become raw code rows of type
								// 15, while tagless lines, such as blank ones, and lines with a
								// doctype, html or body tag are dropped, as getString writes its
								// own doctype and html opening.
								if ((htmlParser.countTags() > 0) && (htmlParser.countTagsNamed("!doctype") == 0) && (htmlParser.countTagsNamed("html") == 0) && (htmlParser.countTagsNamed("body") == 0))
								{
									String displayTag;
									// Labels are cut to 16 characters plus "...", so a
									// 20-character line shows its first 16.
									if (tag.length() < 16)
									{
										displayTag = tag;
									}
									else
									{
										displayTag = tag.substring(0, 16)+"...";
									}
									list.append(displayTag, listImage);
									items.addElement(tag);
									types.addElement(new Integer(15));
								}
							}
						}
						tag = "";
					}
					else
					{
						// <!--c--> lines go to appendItem, <!--h--> lines hold raw code
						char chType = tag.charAt(4);
						switch (chType)
						{
							case 'c':
								appendItem(tag);
								break;
							default:
								String displayTag;
								// substring(8) drops the 8-character marker from the label only;
								// the stored item keeps it, so getString writes it back and a
								// reload sees the same marker.
								String code = tag.substring(8, tag.length());
								if (code.length() < 16)
								{
									displayTag = code;
								}
								else
								{
									displayTag = code.substring(0, 16)+"...";
								}
								list.append(displayTag, listImage);
								types.addElement(new Integer(15));
						}
						items.addElement(tag);
						tag = "";
					}
					break;
				}
				default:
					tag = tag+ch;
					break;
			}
			i++;
		}
		// If no title was found, a synthetic title row is inserted at 0. That shifts every
		// existing index by one, the paragraph marks in upBlocked with them.
		if (downBlocked.size() == 0)
		{
			// The synthetic title gets type 1, not 13, so editSelected opens it in the code
			// editor; its item also closes head and opens body.
			list.insert(0, fileName, tableImage);
			lockedIndex = 0;
			downBlocked.put("0", "");
			types.insertElementAt(new Integer(1), 0);
			items.insertElementAt("<title>"+fileName+"</title></head><body>", 0);
			Hashtable shifted = new Hashtable();
			for (Enumeration e = upBlocked.keys(); e.hasMoreElements();)
			{
				shifted.put("" + (Integer.parseInt((String) e.nextElement()) + 1), "");
			}
			upBlocked = shifted;
		}
		// With no paragraph marked, a left-aligned paragraph is inserted at 1, right after the
		// title row, unless the file is xhtml and holds at least one div opening.
		if (upBlocked.size() == 0)
		{
			boolean needAlign = true;
			if (extension.equals("xhtml"))
			{
				if (cursor > 0)
				{
					needAlign = false;
				}
			}
			if (needAlign)
			{
				list.insert(1, explorer.res.get("left"), leftImage);
				types.insertElementAt(new Integer(2), 1);
				items.insertElementAt("<p align=\"left\">", 1);
				upBlocked.put("1", "");
			}
		}
		// The previous selection is restored, clamped to the last row when the list shrank; a
		// negative lastSelected leaves the selection as the list sets it.
		if (lastSelected >= 0)
		{
			if (lastSelected < list.size())
			{
				list.setSelectedIndex(lastSelected, true);
			}
			else
			{
				list.setSelectedIndex(list.size()-1, true);
			}
		}
	}

	/**
	 * Inserts the URL as a raw code row just below the selection; the three inserts use the same
	 * index so list, items and types stay aligned.
	 */
	public final void setPath(String url1)
	{
		String displayTag;
		if (url1.length() < 16)
		{
			displayTag = url1;
		}
		else
		{
			displayTag = url1.substring(0, 16)+"...";
		}
		list.insert(list.getSelectedIndex()+1, displayTag, listImage);
		// The <!--h--> prefix makes setString read this item back as raw code rather than parsing
		// it.
		items.insertElementAt("<!--h-->"+url1, list.getSelectedIndex()+1);
		types.insertElementAt(new Integer(15), list.getSelectedIndex()+1);
	}

	public final String getString()
	{
		String result = "";
		if (extension.equals("xhtml"))
		{
			result = result+"<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			// The marker lands in the first output line, which setString does not turn into a row
			// but reads back as locked.
			if (locked)
			{
				result = result+"<!--nobn-->";
			}
			result = result+"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"application/vnd.wap.xhtml+xml; charset=utf-8\"/>\n";
		}
		else
		{
			if (locked)
			{
				result = result+"<!--nobn-->";
			}
			result = result+"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n";
		}
		// Each item is followed by a newline, the separator setString splits on, so written items
		// become rows again on reload.
		for (int i = 0; i < items.size(); i++)
		{
			String item = (String) items.elementAt(i);
			result = result+item+"\n";
		}
		// The banner is added only when the page was modified, a site with a positive port is set
		// and no type 16 row exists; it starts with <!--c--> so setString hands it to appendItem
		// on reload.
		if (modified)
		{
			if (explorer.site != null)
			{
				if (explorer.site.port > 0)
				{
					// append the site banner unless a site link item is already present
					boolean foundImage = false;
					for (int i = 0; i < types.size(); i++)
					{
						if (getType(i) == 16)
						{
							foundImage = true;
							break;
						}
					}
					if (!foundImage)
					{
						result = result+"<!--c-->";
						result = result+"<a href='http://sitebuilder.example/'>";
						result = result+"<img src='http://counter.sitebuilder.example/";
						result = result+explorer.site.port;
						result = result+".wbmp?";
						result = result+StringUtils.urlEncode(imageName);
						result = result+"' alt='\u0421\u043e\u0437\u0434\u0430\u0439 \u0441\u0430\u0439\u0442! Create site!'/>";
						result = result+"</a><br/>\n";
					}
				}
			}
		}
		// Unmarked paragraph rows add and subtract one, so styleTags counts marked ones; with
		// types [1,2,3,2] and upBlocked holding "1" it is 1 and one </p> is written, and never
		// more than one.
		int styleTags = 0;
		for (int i = 0; i < types.size(); i++)
		{
			if (getType(i) == 2)
			{
				if (upBlocked.get("" + i) == null)
				{
					styleTags--;
				}
				styleTags++;
			}
		}
		if (styleTags > 0)
		{
			result = result+"</p>";
		}
		result = result+"</body></html>";
		return result;
	}

	/**
	 * Each image loads in its own try, so a missing resource leaves only that field unchanged and
	 * the rest still load.
	 */
	public final void loadImages()
	{
		super.loadImages();
		try
		{
			tableImage = Image.createImage("/title.png");
		}
		catch (Exception e)
		{}
		try
		{
			hrImage = Image.createImage("/hr.png");
		}
		catch (Exception e)
		{}
		try
		{
			listImage = Image.createImage("/hcode.png");
		}
		catch (Exception e)
		{}
		try
		{
			formImage = Image.createImage("/div_begin.png");
		}
		catch (Exception e)
		{}
		try
		{
			fieldImage = Image.createImage("/div_end.png");
		}
		catch (Exception e)
		{}
	}
}
