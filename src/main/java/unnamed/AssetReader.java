package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * AssetReader class reads or writes to an external file systems (external
 * storage).
 *
 */
public final class AssetReader extends Thread {

    /**
     * Mode 1 makes run() copy input to path; mode 0 makes run() do nothing.
     */
    private int mode = 0;
    /**
     * This is static, so it is shared by every instance and every call overwrites it; SoapClient
     * reads it to find the response file.
     */
    public static String path = "";
    private FileConnection connection = null;
    private OutputStream output = null;
    private InputStream input = null;
    private boolean overwrite = false;

    public AssetReader() {
    }

    /**
     * With mode 1, start() copies input to URI as writeStream does.
     */
    public AssetReader(String URI, InputStream input, boolean override, int operation) {
        path = URI;
        this.input = input;
        overwrite = override;
        mode = operation;
    }

    /**
     * The writeStream method writes an input stream to an output data stream.
     *
     * @param fileName The name of the asset to write to the filesystem store
     * @param input The input stream to read from
     * @param override The override overrides any existing assets with the same
     * filename. Otherwise the argument has no effect.
     * @throws Exception if the file cannot be opened or written
     */
    public final void writeStream(String fileName, InputStream input, boolean override) throws Exception {

        path = fileName;
        this.input = input;
        overwrite = override;
        try {

            connection = (FileConnection) Connector.open(this.path);

            // With overwrite set, any existing file is deleted and then recreated through
            // createFileConnection, which also creates missing parent directories. Without
            // overwrite, openOutputStream needs the file to exist already.
            if (overwrite) {
                if (connection.exists()) {
                    connection.delete();
                }
                connection.close();
                connection = null;
                connection = createFileConnection(path);
            }
            output = connection.openOutputStream();

            int readLength = 0;
            final byte[] data = new byte[2048];
            // The copy runs in 2KB chunks and stops at the first read that returns 0 or -1.
            while ((readLength = this.input.read(data)) > 0) {
                output.write(data, 0, readLength);
            }

        } catch (Exception e) {
            // Failures are printed and thrown on to the caller.
            e.printStackTrace();
            throw e;
        } finally {
            // This closes the source stream as well, so the caller's InputStream cannot be reused
            // afterwards.
            try {
                if (output != null) output.close();
                output = null;
                this.input.close();
                this.input = null;
                connection.close();
                connection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The readStream method reads the contents of external filesystem storage
     * into a stream reference.
     *
     * @param fileName The name of asset to read as a stream.
     *
     * @return InputStream The raw bytes of the file wrapped inside an
     * <tt>InputStream</tt>
     */
    public final InputStream readStream(String fileName) {
        // The connection is closed in finally, but a stream already opened from it stays usable
        // until that stream is closed, and the caller must close it. Returns null if the file is
        // missing or opening fails.
        this.path = fileName;
        try {
            this.connection = (FileConnection) Connector.open(this.path);
            if (this.connection.exists()) {
                this.input = this.connection.openInputStream();
                return this.input;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (this.connection != null) {
                    connection.close();
                    this.connection = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each failure from Connector.open is rethrown as a plain Exception whose message names the
     * cause.
     */
    private static FileConnection openConnection(final String path) throws Exception {
        FileConnection fconn = null;
        try {
            // Try to open file connection in read/write mode
            fconn = (FileConnection) Connector.open(path);
        } catch (IllegalArgumentException iae) {
            // Path does not conform to proper syntax
            throw new Exception("Parameter is invalid");
        } catch (ConnectionNotFoundException cnfe) {
            // File does not exist
            throw new Exception("Connection not found Exception");
        } catch (IOException ioe) {
            // Some other IO error
            throw new Exception("IOException");
        } catch (SecurityException se) {
            throw new Exception("Security Exception");
        }
        return fconn;
    }

    /**
     * Returns false when the file cannot be opened or deleted, including when it does not exist.
     */
    public static boolean deleteFile(final String fileName) {
        FileConnection fconn = null;
        try {
            fconn = openConnection(fileName);
        } catch (Exception e) {
            return false;
        }
        try {
            fconn.delete();
            fconn.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Makes this object to work as a thread.
     */
    public final void run() {
        switch (mode) {
            case 0:
                break;
            case 1:
                try {
                    connection = (FileConnection) Connector.open(path);

                    if (overwrite) {
                        if (connection.exists()) {
                            connection.delete();
                        }
                        connection.close();
                        connection = null;
                        connection = createFileConnection(path);
                    }
                    output = connection.openOutputStream();

                    int readLength = 0;
                    final byte[] data = new byte[2048];
                    while ((readLength = input.read(data)) > 0) {
                        output.write(data, 0, readLength);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (output != null) output.close();
                        output = null;
                        input.close();
                        input = null;
                        connection.close();
                        connection = null;
                    } catch (Exception e) {
                    }

                }
                break;
        }
    }

    /**
     * createFileConnection This creates a file connection and assures that the
     * directories along the path are created if they don't already exist.
     *
     * @throws Exception if the path is invalid, the root is missing or a
     * connection fails
     */
    public final FileConnection createFileConnection(String fileStore) throws Exception {
        String url = null;
        int pos;

        if (fileStore.indexOf(url = "file:///") == -1) {
            throw new Exception("Invalid path");
        }

        pos = url.length();

        // Check for the root
        url += fileStore.substring(pos, pos = fileStore.indexOf("/", pos) + 1);
        // The root is only checked and never created; a missing root fails the whole call.
        FileConnection root = (FileConnection) Connector.open(url);
        if (!root.exists()) {
            throw new Exception("Root not found");
        } else {
            root.close();
        }

        // Now we iterate through the rest of the path, if necessary creating directories.
        int nextpos = fileStore.indexOf("/", pos);
        while (nextpos != -1) {
            url += fileStore.substring(pos, nextpos + 1);
            ensureDirectory(url);
            pos = nextpos + 1;
            nextpos = fileStore.indexOf("/", pos);
        }

        // The part after the last slash is the file. It is created empty if absent and returned
        // open, and the caller must close it.
        url += fileStore.substring(pos);
        FileConnection fconn = (FileConnection) Connector.open(url);
        if (!fconn.exists()) {
            fconn.create();
        }

        return fconn;
    }

    /**
     * The name must end in "/", since FileConnection treats only such paths as directories.
     */
    private static void ensureDirectory(final String filename) throws Exception {
        FileConnection fconn = (FileConnection) Connector.open(filename);
        if (!fconn.exists()) {
            fconn.mkdir();
        }
        fconn.close();
    }
}
