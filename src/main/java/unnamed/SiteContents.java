/*
 * Holds one site's listing as three groups behind a single combined index: file names first, then
 * folder names, then FileEntry records. Folder names and entries are inserted in ascending
 * compareTo order, while file names keep arrival order. The three index flags track whether
 * index.wml, index.html or index.xhtml is among the entries, and timestamp holds the time of the
 * last updateTimestamp call.
 */
package unnamed;

import java.util.Vector;

public final class SiteContents
{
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
			// Strictly greater means an equal name goes after existing equal names; duplicates are
			// kept, not rejected.
			if (sCompare.compareTo(s) > 0)
			{
				folderNames.insertElementAt(s, i);
				return;
			}
		}
		folderNames.addElement(s);
	}

	public final void addEntry(String sTitle, String sBaseName, String sExtension, String sDate, long lSize)
	{
		// A flag is set when its index name is added and cleared by removeEntry; with that name
		// added twice, removing one copy clears it.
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
		FileEntry b;
		for (int i = 0; i < entries.size(); i++)
		{ // keep entries sorted by title
			b = (FileEntry) entries.elementAt(i);
			if (b.name.compareTo(sTitle) > 0)
			{
				entries.insertElementAt(new FileEntry(sTitle, sBaseName, sExtension, sDate, lSize), i);
				return;
			}
		}
		entries.addElement(new FileEntry(sTitle, sBaseName, sExtension, sDate, lSize));
	}

	public final void updateTimestamp()
	{
		timestamp = System.currentTimeMillis();
	}

	/**
	 * With 2 files and 3 folders, indices 0 to 1 are files, 2 to 4 folders and 5 onward entries.
	 */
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

	/**
	 * No upper bound is checked: any non-negative index past the folders counts as an entry, and
	 * getEntry passes a negative or past-the-end offset on to Vector.elementAt, which throws.
	 */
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

	public final FileEntry getEntry(int i)
	{
		if (isFile(i) || isFolder(i))
		{
			return null;
		}
		return (FileEntry) entries.elementAt(i - fileNames.size() - folderNames.size());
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
			FileEntry b = (FileEntry) entries.elementAt(i - fileNames.size() - folderNames.size());
			if (b.name.equals("index.wml"))
			{
				hasIndexWml = false;
			}
			if (b.name.equals("index.html"))
			{
				hasIndexHtml = false;
			}
			if (b.name.equals("index.xhtml"))
			{
				hasIndexXhtml = false;
			}
			entries.removeElementAt(i - fileNames.size() - folderNames.size());
		}
	}

	public final void setEntrySize(int i, int iSize)
	{
		FileEntry b = getEntry(i);
		if (b != null)
		{
			b.size = iSize;
		}
	}

	public final void setEntryDate(int i, String sDate)
	{
		FileEntry b = getEntry(i);
		if (b != null)
		{
			b.date = sDate;
		}
	}

	public final long getEntrySize(int i)
	{
		FileEntry b = getEntry(i);
		if (b != null)
		{
			return b.size;
		}
		// -1 is returned for a file or folder index, which has no entry.
		return -1;
	}
}
