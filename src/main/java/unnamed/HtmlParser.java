/*
 * Splits HTML source, one character at a time, into a flat vector of text strings, tag elements
 * and comment tokens. A state machine drives this, and its state lives in fields: the buffer, the
 * current tag, the pending attribute name and the quote mode. Elements build up across parse calls
 * until reset replaces the vector. Each tag's depth is its index in the vector when it was added.
 * The count and find methods scan that vector by element type.
 */
package unnamed;

import java.util.Vector;

public final class HtmlParser
{
	public Vector elements;
	/**
	 * Collects the characters of the current text, tag name, attribute name, attribute value or
	 * comment, depending on state.
	 */
	public String buffer;
	public HtmlElement currentTag;
	public String attrName;
	public int state;
	
	/* states:
		0 -- default
		1 -- tag name reading
		2 -- seeking for attribute name
		3 -- attribute value reading
		4 -- comment reading
	*/
	public int quoteState; // 0 - no quotes, 1 - ', 2 - "
	
	public HtmlParser()
	{
		reset();
	}
	
	public final void reset()
	{
		elements = new Vector();
		attrName = "";
		state = 0;
		buffer = "";
		currentTag = null;
		quoteState = 0;
	}
	
	/**
	 * Carriage returns are skipped in every state. lastChar lets the code look back one character,
	 * for a self-closing '/' or a backslash before a quote.
	 */
	public final void parse(String _source)
	{
		char ch = 0, lastChar;
		for (int i=0; i < _source.length(); i++)
		{
			lastChar = ch;
			ch = _source.charAt(i);
			if (ch == 13) continue;
			if (state == 0)
			{
				if (ch == '<')
				{
					state = 1;
					// Text before a '<' is stored only when it is not empty.
					if (buffer.length() > 0) elements.addElement(buffer);
					buffer = "";
				}
				else buffer += ch;
			}
			else if (state == 4)
			{
				if (ch == '>')
				{
					// Any '>' ends a comment, but the comment is kept only when its text ends with
					// "--". The text is stored without those dashes, so "<!-- hi -->" gives a
					// Token with " hi ".
					if (buffer.endsWith("--"))
						elements.addElement(new Token(elements.size(), buffer.substring(0, buffer.length()-2)));
					buffer = "";
					state = 0;
				}
				else buffer += ch;
			}
			else if (state == 1)
			{
				if (ch == ' ')
				{
					// Leading spaces are dropped: "< a" stays in name reading until a non-space
					// name is complete.
					buffer = buffer.trim();
					if (buffer.length() > 0)
					{
						currentTag = new HtmlElement(buffer.toLowerCase());
						state = 2;
					}
					buffer = "";
				}
				else if (ch == '>')
				{
					boolean empty = false;
					// A '/' just before '>' is cut from the name and sets the empty flag, so
					// "<br/>" gives "br", marked empty. A leading '/' sets the closing flag, so
					// "</p>" gives "p", marked closing.
					if (lastChar == '/')
					{
						buffer = buffer.substring(0, buffer.length()-1);
						empty = true;
					}
					buffer = buffer.trim();
					if (currentTag == null && buffer.length() > 0)
					{
						boolean closing = false;
						if (buffer.startsWith("/"))
						{
							buffer = buffer.substring(1, buffer.length());
							closing = true;
						}
						currentTag = new HtmlElement(buffer.toLowerCase(), closing, empty);
					}
					if (currentTag != null)
					{
						currentTag.depth = elements.size();
						elements.addElement(currentTag);
					}
					buffer = "";
					state = 0;
					currentTag = null;
				}
				else
				{
					buffer += ch;
					// Only exactly "!--" right after '<' starts a comment. "<!DOCTYPE html>"
					// instead becomes a tag named "!doctype".
					if (buffer.length() == 3 && buffer.equals("!--"))
					{
						state = 4;
						buffer = "";
					}
				}
			}
			else if (state == 2)
			{
				switch (ch)
				{
					case ' ':
					case '=':
					{
						if (buffer.length() > 0)
						{
							attrName = buffer.toLowerCase();
							state = 3;
						}
						buffer = "";
					}; break;
					case '>':
					{
						if (currentTag != null)
						{
							// A name still pending at '>' becomes an attribute with an empty
							// value, stored as written and not lower-cased. For example, "<input
							// checked>" gives checked = "".
							if (buffer.length() > 0) currentTag.attributes.put(buffer, "");
							currentTag.depth = elements.size();
							elements.addElement(currentTag);
						}
						attrName = "";
						buffer = "";
						state = 0;
						currentTag = null;
					}; break;
					case '/':
					{
						// A '/' among attributes is dropped and does not set the empty flag.
						if (currentTag != null);
					}; break;
					default: buffer = buffer + ch;
				}
			}
			else if (state == 3)
			{
				switch (ch)
				{
					case ' ':
					{
						if (quoteState == 0)
						{
							// An unquoted value ends at a space only once it has characters, so
							// spaces between '=' and the value are skipped.
							if (buffer.length() > 0)
							{
								if (currentTag != null) currentTag.attributes.put(attrName, buffer);
								state = 2;
								buffer = "";
								attrName = "";
							}
						}
						else buffer = buffer + ch;
					}; break;
					case '>':
					{
						// A '>' inside quotes belongs to the value.
						if (quoteState != 0)
						{
							buffer = buffer + ch;
							break;
						}
						if (currentTag != null)
						{
							// An unquoted value ends at '>', e.g. "<a href=x>" gives href "x".
							if (attrName.length() > 0) currentTag.attributes.put(attrName, buffer);
							currentTag.depth = elements.size();
							elements.addElement(currentTag);
						}
						state = 0;
						quoteState = 0;
						attrName = "";
						buffer = "";
						currentTag = null;
					}; break;
					case '\'':
					{
						// An opening quote only sets the quote mode and is not kept, and the other
						// kind of quote inside it is kept as text. A closing quote after a
						// backslash is kept along with the backslash, so title='it\'s' gives the
						// value it\'s.
						if (quoteState == 0)
						{
							quoteState = 1;
						}
						else if (quoteState == 2)
						{
							buffer = buffer + ch;
						}
						else
						{
							if (lastChar == '\\')
							{
								buffer = buffer + ch;
								break;
							}
							if (currentTag != null)
								currentTag.attributes.put(attrName, buffer);
							
							state = 2;
							quoteState = 0;
							buffer = "";
							attrName = "";
						}
					}; break;
					case '"':
					{
						if (quoteState == 0)
						{
							quoteState = 2;
						}
						else if (quoteState == 1)
						{
							buffer = buffer + ch;
						}
						else
						{
							if (lastChar == '\\')
							{
								buffer = buffer + ch;
								break;
							}					
							if (currentTag != null)
								currentTag.attributes.put(attrName, buffer);
							
							state = 2;
							quoteState = 0;
							buffer = "";
							attrName = "";
						}
					}; break;
					default: buffer = buffer + ch;
				}
			}
		}
		// Whatever is left in the buffer is added as a text string, whatever state the parser
		// ended in.
		if (buffer.length() > 0) elements.addElement(buffer);
	}
	
	public final int countTags()
	{
		int count = 0;
		for (int i=0; i < elements.size(); i++)
		{
			Object o = elements.elementAt(i);
			if (o instanceof HtmlElement) count++;
		}
		return count;
	}
	
	public final int countComments()
	{
		int count = 0;
		for (int i=0; i < elements.size(); i++)
		{
			Object o = elements.elementAt(i);
			if (o instanceof Token) count++;
		}
		return count;
	}
	
	public final int countTexts()
	{
		int count = 0;
		for (int i=0; i < elements.size(); i++)
		{
			Object o = elements.elementAt(i);
			if (o instanceof String) count++;
		}
		return count;
	}
	
	/**
	 * The query is lower-cased to match the lower-cased names that parse stores.
	 */
	public final int countTagsNamed(String _name)
	{
		_name = _name.toLowerCase();
		int count = 0;
		for (int i=0; i < elements.size(); i++)
		{
			Object o;
			if ((o = elements.elementAt(i)) instanceof HtmlElement)
			{
				HtmlElement e = (HtmlElement)o;
				if (e.name.equals(_name)) count++;
			}
		}
		return count;
	}
	
	public final int countTagsNamedTyped(String _name, boolean _closing)
	{
		_name = _name.toLowerCase();
		int count = 0;
		for (int i=0; i < elements.size(); i++)
		{
			Object o;
			if ((o = elements.elementAt(i)) instanceof HtmlElement)
			{
				HtmlElement e = (HtmlElement)o;
				if (e.name.equals(_name) && e.closing == _closing) count++;
			}
		}
		return count;
	}
	
	public final int size()
	{
		return elements.size();
	}
	
	public final Object getElement(int _index)
	{
		// An index out of range gives null instead of throwing.
		if (_index < 0 || _index >= elements.size()) return null;
		return elements.elementAt(_index);
	}
	
	public final HtmlElement findTag(String _name, boolean _closing)
	{
		return findTagFrom(_name, _closing, 0);
	}
	
	/**
	 * Returns the first matching tag at or after _start. Because depth equals the index, a found
	 * tag's depth plus one can be passed as the next start. A negative start gives null.
	 */
	public final HtmlElement findTagFrom(String _name, boolean _closing, int _start)
	{
		if (_start < 0) return null;
		
		_name = _name.toLowerCase();
		for (int i=_start; i < elements.size(); i++)
		{
			Object o;
			if ((o = elements.elementAt(i)) instanceof HtmlElement)
			{
				HtmlElement e;
				if ((e = (HtmlElement)o).name.equals(_name) && e.closing == _closing)
				{
					return e;
				}
			}
		}
		return null;
	}
	
	/**
	 * Tags and comment tokens are skipped; returns the first text string at or after _start.
	 */
	public final String findTextFrom(int _start)
	{
		if (_start < 0) return null;
		
		for (int i=_start; i < elements.size(); i++)
		{
			Object o;
			if ((o = elements.elementAt(i)) instanceof String)
			{
				return (String)o;
			}
		}
		return null;
	}
}
