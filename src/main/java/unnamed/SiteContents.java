package unnamed;

import java.util.Vector;

public final class SiteContents
{
	/**
	 * Positions form one combined index space: files first, then folders, then entries. With 2
	 * files and 3 folders, index 4 is the third folder and index 5 is the first entry.
	 */
	public Vector fileNames = new Vector();
	public Vector folderNames = new Vector();
	public Vector entries = new Vector();
	public boolean hasIndexWml = false, hasIndexHtml = false, hasIndexXhtml = false;
	public long timestamp;
	public String name;

	public SiteContents(String s)
	{
		name = s;
		updateTimestamp();
	}

	public final void addFileName(String s)
	{
		fileNames.addElement(s);
	}

	public final void addFolderName(String s)
	{
		// keep folder names sorted
		for (int i = 0; i < folderNames.size(); i++)
		{
			String sCompare = (String) folderNames.elementAt(i);
			if (sCompare.compareTo(s) > 0)
			{
				folderNames.insertElementAt(s, i);
				return;
			}
		}
		folderNames.addElement(s);
	}

	public final void addEntry(String sTitle, String sUrl, String sThumbUrl, String sType, long lSize)
	{
		if (sTitle.equals("index.wml"))
		{
			hasIndexWml = true;
		}
		if (sTitle.equals("index.html"))
		{
			hasIndexHtml = true;
		}
		if (sTitle.equals("index.xhtml"))
		{
			hasIndexXhtml = true;
		}
		Bookmark b;
		for (int i = 0; i < entries.size(); i++)
		{ // keep entries sorted by title
			b = (Bookmark) entries.elementAt(i);
			if (b.title.compareTo(sTitle) > 0)
			{
				entries.insertElementAt(new Bookmark(sTitle, sUrl, sThumbUrl, sType, lSize), i);
				return;
			}
		}
		entries.addElement(new Bookmark(sTitle, sUrl, sThumbUrl, sType, lSize));
	}

	public final void updateTimestamp()
	{
		timestamp = System.currentTimeMillis();
	}

	public final boolean isFile(int i)
	{
		if (i < 0)
		{
			return false;
		}
		if ((fileNames.size() > 0) && (i < fileNames.size()))
		{
			return true;
		}
		return false;
	}

	public final boolean isFolder(int i)
	{
		if (i < 0)
		{
			return false;
		}
		if ((folderNames.size() > 0) && (i >= fileNames.size()) && (i < (fileNames.size() + folderNames.size())))
		{
			return true;
		}
		return false;
	}

	public final boolean isEntry(int i)
	{
		if (i < 0)
		{
			return false;
		}
		if (!isFile(i) && !isFolder(i))
		{
			return true;
		}
		return false;
	}

	public final String getFileName(int i)
	{
		if (isFile(i))
		{
			return (String) fileNames.elementAt(i);
		}
		return null;
	}

	public final String getFolderName(int i)
	{
		if (isFolder(i))
		{
			return (String) folderNames.elementAt(i - fileNames.size());
		}
		return null;
	}

	public final Bookmark getEntry(int i)
	{
		if (isFile(i) || isFolder(i))
		{
			return null;
		}
		return (Bookmark) entries.elementAt(i - fileNames.size() - folderNames.size());
	}

	public final void removeFolder(int i)
	{
		if (isFolder(i))
		{
			folderNames.removeElementAt(i - fileNames.size());
		}
	}

	public final void removeEntry(int i)
	{
		if (isEntry(i))
		{
			Bookmark b = (Bookmark) entries.elementAt(i - fileNames.size() - folderNames.size());
			if (b.title.equals("index.wml"))
			{
				hasIndexWml = false;
			}
			if (b.title.equals("index.html"))
			{
				hasIndexHtml = false;
			}
			if (b.title.equals("index.xhtml"))
			{
				hasIndexXhtml = false;
			}
			entries.removeElementAt(i - fileNames.size() - folderNames.size());
		}
	}

	public final void setEntrySize(int i, int iSize)
	{
		Bookmark b = getEntry(i);
		if (b != null)
		{
			b.lastModified = iSize;
		}
	}

	public final void setEntryType(int i, String sType)
	{
		Bookmark b = getEntry(i);
		if (b != null)
		{
			b.mimeType = sType;
		}
	}

	public final long getEntrySize(int i)
	{
		Bookmark b = getEntry(i);
		if (b != null)
		{
			return b.lastModified;
		}
		return -1;
	}
}
