/*
 * Stand-in for the hosting service's FTP server, which can't be had here: Apache FtpServer on
 * 127.0.0.1:21 with one account. Its STAT on a path answers as the program expects its host to:
 * 211 with the entry's status when the path exists, 450 when it doesn't.
 */
package wen.ftp;

import java.io.IOException;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.STAT;
import org.apache.ftpserver.command.impl.listing.LISTFileFormater;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStandIn {
    private final String name;
    private final String password;
    private final String home;
    private FtpServer server;

    /** One account: name, password and its home folder, which is the root it sees. */
    public FtpStandIn(String name, String password, String home) {
        this.name = name;
        this.password = password;
        this.home = home;
    }

    public void start() throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        user.setHomeDirectory(home);
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);

        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("STAT", new Stat());
        factory.setCommandFactory(commands.createCommandFactory());

        server = factory.createServer();
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** STAT path: 211 and the entry's listing line, or 450; without a path, the server's status. */
    static class Stat implements Command {
        private final Command serverStatus = new STAT();

        public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request)
                throws IOException, FtpException {
            if (!request.hasArgument()) {
                serverStatus.execute(session, context, request);
                return;
            }
            session.resetState();
            FtpFile file = session.getFileSystemView().getFile(request.getArgument());
            if (file != null && file.doesExist()) {
                session.write(new DefaultFtpReply(211, new LISTFileFormater().format(file).trim()));
            } else {
                session.write(new DefaultFtpReply(450, "No such file or directory."));
            }
        }
    }

    /** For trying it by hand: name password home; runs until the process is ended. */
    public static void main(String[] args) throws Exception {
        new FtpStandIn(args[0], args[1], args[2]).start();
    }
}
