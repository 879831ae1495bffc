package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The image FTP server the app's UploadImageJob stores photos on: one user, passive mode, and a STOR that creates
 * the missing folders of a nested path (product/yyyyMM/dd/&lt;uuid&gt;.jpg) first.
 */
final class FtpSide {

    static final String USER = "guider";
    static final String PASSWORD = "guider";

    private FtpSide() {
    }

    static FtpServer start(String host, int port, File root) throws FtpException {
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        user.setEnabled(true);
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        authorities.add(new ConcurrentLoginPermission(100, 100));
        user.setAuthorities(authorities);

        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(new OneUser(user));
        NativeFileSystemFactory fs = new NativeFileSystemFactory();
        fs.setCreateHome(true);
        factory.setFileSystem(fs);
        Map<String, Ftplet> ftplets = new HashMap<>();
        ftplets.put("parentDirs", new ParentDirsFtplet());
        factory.setFtplets(ftplets);

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(host);
        data.setPassiveExternalAddress(host);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(port);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        listener.setIdleTimeout(300);
        factory.addListener("default", listener.createListener());

        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /** Creates the folders of the target path before a file is stored. */
    static final class ParentDirsFtplet extends DefaultFtplet {

        @Override
        public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
            makeParents(session, request);
            return FtpletResult.DEFAULT;
        }

        @Override
        public FtpletResult onAppendStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
            makeParents(session, request);
            return FtpletResult.DEFAULT;
        }

        /**
         * Apache FtpServer's native file system does not create missing folders when a file is
         * stored or appended, so an upload into a new folder would fail; this helper makes those
         * folders first, resolving the argument against the session's file system view, and throws
         * FtpException if mkdirs cannot create them.
         */
        private static void makeParents(FtpSession session, FtpRequest request) throws FtpException {
            String arg = request.getArgument();
            if (arg == null || arg.isEmpty()) {
                return;
            }
            FtpFile file = session.getFileSystemView().getFile(arg);
            Object physical = file == null ? null : file.getPhysicalFile();
            if (physical instanceof File) {
                File parent = ((File) physical).getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new FtpException("cannot create " + parent);
                }
            }
        }
    }

    /** The single FTP account. */
    static final class OneUser implements UserManager {

        private final BaseUser user;

        OneUser(BaseUser user) {
            this.user = user;
        }

        @Override
        public User getUserByName(String name) {
            return user.getName().equals(name) ? user : null;
        }

        @Override
        public String[] getAllUserNames() {
            return new String[] {user.getName()};
        }

        @Override
        public void delete(String name) throws FtpException {
            throw new FtpException("read-only user manager");
        }

        @Override
        public void save(User u) throws FtpException {
            throw new FtpException("read-only user manager");
        }

        @Override
        public boolean doesExist(String name) {
            return user.getName().equals(name);
        }

        @Override
        public User authenticate(Authentication auth) throws AuthenticationFailedException {
            if (auth instanceof UsernamePasswordAuthentication) {
                UsernamePasswordAuthentication up = (UsernamePasswordAuthentication) auth;
                if (user.getName().equals(up.getUsername()) && user.getPassword().equals(up.getPassword())) {
                    return user;
                }
            }
            throw new AuthenticationFailedException("Authentication failed");
        }

        @Override
        public String getAdminName() {
            return user.getName();
        }

        @Override
        public boolean isAdmin(String name) {
            return false;
        }
    }
}
