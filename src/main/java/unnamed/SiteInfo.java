/*
 * Holds a site's host, port, login and start folder, and turns them into one string.
 */
package unnamed;

public final class SiteInfo {
    public String host;
    public int port;
    public String user;
    public String password;
    public String path;

    public SiteInfo(String h, String u, String p, String dir) {
        this(h, u, p, dir, 0);
    }

    public SiteInfo(String h, String u, String p, String dir, int pt) {
        host = h;
        user = u;
        password = p;
        path = dir;
        port = pt;
    }

    public final String getHostUser() {
        return host + '.' + user;
    }

    /**
     * Fields are joined by NUL characters, with the port last in decimal; a null field becomes the
     * text "null".
     */
    public final String serialize() {
        return host + '\0' + user + '\0' + password + '\0'
                + path + '\0' + "" + port;
    }
}
