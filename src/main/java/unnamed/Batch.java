package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Listings cached by folder path. At most size listings are kept: putting one more drops the
 * oldest by SiteContents.timestamp.
 */
public final class Batch {
    public int size;
    public Hashtable listings = new Hashtable();

    public Batch(int size) {
        this.size = size;
    }

    /**
     * A listing stored again under a path it already has is removed first. Replacing it never
     * counts toward the limit and never drops another listing.
     */
    public final void put(String path, SiteContents listing) {
        listings.remove(path);
        if (listings.size() >= size) {
            String oldest = null;
            long time = 0;
            for (Enumeration e = listings.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                SiteContents s = (SiteContents) listings.get(key);
                // The first key seen is taken, and only a strictly smaller timestamp replaces it,
                // so among equal timestamps the first one enumerated is dropped.
                if (oldest == null || s.timestamp < time) {
                    oldest = key;
                    time = s.timestamp;
                }
            }
            // After this removal there is room for exactly one more listing.
            listings.remove(oldest);
        }
        listings.put(path, listing);
    }

    public final SiteContents get(String path) {
        return (SiteContents) listings.get(path);
    }

    public final void invalidate(String path) {
        listings.remove(path);
    }

    public final void clear() {
        listings.clear();
    }
}
