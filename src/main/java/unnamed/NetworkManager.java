package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import wen.wExplorer;

/**
 * FTP client: a control connection and passive data connections over sockets. The task runner and
 * the keep-alive thread share the control connection, so every exchange on it is synchronized.
 * disconnect is not: it hands the connections to the reaper, so a read blocked under the lock
 * fails and returns.
 */
public final class NetworkManager {
    public wExplorer explorer;
    public String host;
    public String port;
    public int lastCode = 0;
    public String lastReply = "";
    public long lastActivity = 0;
    public int trafficIn = 0;
    public int trafficOut = 0;
    public boolean paused = false;
    public SocketConnection socket;
    public InputStream in;
    public OutputStream out;
    public SocketConnection dataSocket;
    public InputStream dataIn;
    public OutputStream dataOut;
    public ConnectionReaper reaper;

    public NetworkManager(wExplorer e, String host, String port) {
        explorer = e;
        this.host = host;
        this.port = port;
        reaper = new ConnectionReaper();
        reaper.start();
    }

    /**
     * Drops an old connection and opens the control connection; the greeting is read by
     * sendCommand(""). After disconnect and before resume nothing is opened.
     */
    public final synchronized void connect() {
        // Dropping first means a reconnect always hands any old sockets to the reaper before new
        // ones replace them.
        drop();
        // paused is set by disconnect and cleared by resume. While it is set, the connection stays
        // closed.
        if (paused) {
            return;
        }
        try {
            socket = (SocketConnection) Connector.open("socket://" + host + ":" + port);
            in = socket.openInputStream();
            out = socket.openOutputStream();
            // lastActivity is kept in seconds, as in readLine and copyStream.
            lastActivity = System.currentTimeMillis() / 1000;
        } catch (Exception ex) {
            drop();
        }
    }

    public final boolean isConnected() {
        return socket != null;
    }

    public final int sendCommand(String command) {
        return send(command, true);
    }

    /**
     * Sends the command unless it is empty and reads the whole reply into lastCode and lastReply.
     * Returns the reply code, -1 when the network failed.
     */
    public final synchronized int send(String command, boolean log) {
        if (log && command.length() > 0) {
            explorer.debug("=>" + command);
        }
        try {
            if (command.length() > 0) {
                // FTP ends each command with CRLF. The text is sent as UTF-8.
                byte[] b = (command + "\r\n").getBytes("UTF-8");
                out.write(b);
                out.flush();
                trafficOut += b.length;
            }
            return readReply();
        } catch (Exception ex) {
            // Any write or read failure, including an unparsable code, drops the connections and
            // gives -1.
            return fail();
        }
    }

    /**
     * A multi-line reply starts with "ddd-" and ends with the line that starts with "ddd ".
     */
    public final int readReply() throws IOException {
        String line = readLine();
        StringBuffer reply = new StringBuffer(line);
        // For example, "230-Hello" starts a multi-line reply that runs until a line starting with
        // "230 ".
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            do {
                line = readLine();
                reply.append('\n').append(line);
            } while (!line.startsWith(end));
        }
        lastReply = reply.toString();
        // The code comes from the final line. A line shorter than three characters or not numeric
        // throws, and send turns that into -1.
        lastCode = Integer.parseInt(line.substring(0, 3));
        return lastCode;
    }

    public final String readLine() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        // The read blocks until a newline arrives. End of stream throws, so a half line is never
        // returned.
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                throw new IOException();
            }
            if (c != '\r') {
                sb.append((char) c);
            }
            // Every byte, including '\r', counts as incoming traffic. The newline is added after
            // the loop.
            trafficIn++;
        }
        trafficIn++;
        lastActivity = System.currentTimeMillis() / 1000;
        return sb.toString();
    }

    /**
     * Connects to the address and port of the last reply, a 227 "(h1,h2,h3,h4,p1,p2)".
     */
    public final synchronized boolean openDataConnection() {
        try {
            Vector v = StringUtils.split(lastReply.substring(lastReply.indexOf('(') + 1,
                    lastReply.indexOf(')')), ',');
            int p = Integer.parseInt((String) v.elementAt(4)) * 256
                    + Integer.parseInt((String) v.elementAt(5));
            dataSocket = (SocketConnection) Connector.open("socket://" + v.elementAt(0) + "."
                    + v.elementAt(1) + "." + v.elementAt(2) + "." + v.elementAt(3) + ":" + p);
            dataIn = dataSocket.openInputStream();
            dataOut = dataSocket.openOutputStream();
            return true;
        } catch (Exception ex) {
            fail();
            return false;
        }
    }

    /**
     * Runs command over the open data connection. With data null it returns what the data
     * connection carried (empty for an empty listing); size, when positive, is the expected
     * length. Otherwise it sends data and returns it. Null unless the final reply is a success.
     */
    public final synchronized byte[] transfer(String command, byte[] data, long size) {
        // 150 or 125: the data connection is in use
        if (sendCommand(command) / 100 != 1) {
            closeDataConnection();
            return null;
        }
        if (data == null) {
            // The initial capacity is only a hint. The buffer grows past size if the server sends
            // more.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(size > 0 ? (int) size : 1024);
            // A failed copy has already called fail, which hands the data connection to the
            // reaper, so no close is needed here.
            if (!copyStream(dataIn, bytes, true, size)) {
                return null;
            }
            data = bytes.toByteArray();
        } else {
            try {
                dataOut.write(data);
                dataOut.flush();
                trafficOut += data.length;
            } catch (Exception ex) {
                fail();
                return null;
            }
        }
        // The data side is closed before the final reply is read. For stor, the server sees the
        // end of the upload only when the connection closes.
        closeDataConnection();
        return checkReply(true) ? data : null;
    }

    /**
     * Sends "retr path" and gives the data connection's stream, or null when it is refused.
     */
    public final synchronized InputStream retrieve(String path) {
        if (sendCommand("retr " + path) / 100 != 1) {
            closeDataConnection();
            return null;
        }
        // The data connection stays open. The caller reads the stream, then must call
        // closeDataConnection and read the final reply with checkReply(true).
        return dataIn;
    }

    /**
     * Sends "stor path", then input, and reads the final reply.
     */
    public final synchronized boolean storeFile(String path, InputStream input, long size) {
        if (sendCommand("stor " + path) / 100 == 1
                && copyStream(input, dataOut, false, size)) {
            closeDataConnection();
            return checkReply(true);
        }
        closeDataConnection();
        return false;
    }

    /**
     * Copies input to its end; incoming counts the bytes as trafficIn, otherwise as trafficOut.
     * size, when positive, is the expected length and bounds the buffer. A failure is a network
     * failure.
     */
    public final synchronized boolean copyStream(InputStream input, OutputStream output,
            boolean incoming, long size) {
        // The buffer is sized like this: size 100 gives 100 bytes, and size 0 or 10000 gives 4096.
        // The copy always runs to the end of input, whatever size is.
        byte[] buf = new byte[size > 0 && size < 4096 ? (int) size : 4096];
        int n;
        try {
            while ((n = input.read(buf)) != -1) {
                output.write(buf, 0, n);
                if (incoming) {
                    trafficIn += n;
                } else {
                    trafficOut += n;
                }
                lastActivity = System.currentTimeMillis() / 1000;
            }
            output.flush();
            return true;
        } catch (Exception ex) {
            fail();
            return false;
        }
    }

    public final synchronized void closeDataConnection() {
        // Each close has its own try so that one failure, or a null field, does not skip the
        // others.
        try {
            dataOut.close();
        } catch (Exception ex) {
        }
        try {
            dataIn.close();
        } catch (Exception ex) {
        }
        try {
            dataSocket.close();
        } catch (Exception ex) {
        }
        dataSocket = null;
        dataIn = null;
        dataOut = null;
    }

    /**
     * Whether the last reply, or with read the next one, is a success (2xx).
     */
    public final synchronized boolean checkReply(boolean read) {
        if (read) {
            try {
                readReply();
            } catch (Exception ex) {
                fail();
            }
        }
        // After fail, lastCode is -1, so this gives false.
        return lastCode / 100 == 2;
    }

    public final int fail() {
        lastCode = -1;
        lastReply = "";
        drop();
        return -1;
    }

    /**
     * Hands the connections to the reaper, which closes them off this thread.
     */
    public final void drop() {
        if (socket != null) {
            reaper.enqueue(new ConnectionStreams(socket, in, out));
        }
        if (dataSocket != null) {
            reaper.enqueue(new ConnectionStreams(dataSocket, dataIn, dataOut));
        }
        // The fields are cleared after being handed over, so isConnected reports false and no
        // stream is closed twice.
        socket = null;
        in = null;
        out = null;
        dataSocket = null;
        dataIn = null;
        dataOut = null;
    }

    /**
     * Drops the connections without blocking; until resume, commands fail with -1.
     */
    public final void disconnect() {
        paused = true;
        drop();
    }

    public final void resume() {
        paused = false;
    }

    public final void close() {
        disconnect();
        // The reaper is shut down only after disconnect has queued the connections.
        reaper.shutdown();
    }
}
