/*
 * Reads a key=value resource file byte by byte into a table. Bytes before '=' form the key, one
 * char per byte with no UTF-8 decoding. The rest of the line is decoded as UTF-8 for the value.
 * get returns "" for a missing key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class PropertiesLoader
{
	public Hashtable entries = new Hashtable();
	
	public PropertiesLoader(String _filename)
	{
		InputStream is = getClass().getResourceAsStream(_filename);
		DataInputStream dis = new DataInputStream(is);
		
		int c;
		boolean is_key = true;
		int buffer_cursor = 0;
		String key = "";
		byte[] buffer = new byte[1000];
		
		try
		{
			while ((c = dis.read()) != -1)
			{
				if (c == 13) continue;
				else if (c == '=') {is_key = false;}
				else if (c != 10 && buffer_cursor != buffer.length-1)
				{ 
					if (is_key) key += (char)c;
					else buffer[buffer_cursor++] = (byte)c;
				}
				else
				{
					if (key.length() > 0 && buffer_cursor > 0)
					{
						try { entries.put(key, new String(buffer, 0, buffer_cursor, "UTF-8")); }
						catch (Exception e) {}
					}
					key = "";
					buffer_cursor = 0;
					is_key = true;
				}
			}
		}
		catch (Exception e) {}
		try { dis.close(); } catch (Exception e) {}
		
		// Stores the last line when the file does not end with a newline.
		if (key.length() > 0 && buffer_cursor > 0)
		{ 
			try { entries.put(key, new String(buffer, 0, buffer_cursor, "UTF-8")); }
			catch (Exception e) {}
		}
	}
	
	public final String get(String _key)
	{
		Object value;
		if ((value = entries.get(_key)) != null) return (String)value;
		return "";
	}
}
