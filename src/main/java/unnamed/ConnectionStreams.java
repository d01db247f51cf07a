/*
 * Groups a socket connection with its input and output streams, so one value can carry all three
 * together.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

public final class ConnectionStreams {

    public SocketConnection socket;
    public InputStream input;
    public OutputStream output;

    public ConnectionStreams(SocketConnection s, InputStream i, OutputStream o) {
        socket = s;
        input = i;
        output = o;
    }

}
