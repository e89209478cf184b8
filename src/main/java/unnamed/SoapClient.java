package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlSerializer;

/**
 * SoapClient posts XML method calls over HTTP/HTTPS and returns the parsed
 * response.
 */
public final class SoapClient {

    /**
     * The connection reference to the http connection object.
     */
    public HttpConnection connection = null;
    /**
     *   Reference to the raw bytes input stream from the connection object.
     */
    public InputStream inputStream = null;
    /**
     *   Reference to the raw bytes output stream from the connection object.
     */
    public OutputStream outputStream = null;
    /**
     *   when true, saves the response of the requested operation to the file at AssetReader.path.
     */
    public boolean saveResponse = false;
    /**
     *   The endpoint the requests are posted to.
     */
    public String url;
    /**
     *   Holds the result of the last call, or the exception it failed with.
     */
    public Object result;
    /**
     *   Passed on to the request serializer.
     */
    public boolean verbose;
    /**
     *   Authentication Mode - 0: signature headers, 1: WSSE token, 2: both
     */
    public int authMode;
    /**
     * The user id sent with signed requests.
     */
    public static final String userId = UiResources.getString(302);
    /**
     * This is the HMAC key used by computeSignature for the signature header.
     */
    private  static final String signingKey = UiResources.getString(301);
    /**
     *   When something fails, the operation is retried; this counts the retries (at most 2).
     */
    public byte retryCount;
     

    /** 
     *   The constructor takes a String parameter indicating the url of
     *   the target server.
     */
    public SoapClient(final String webservice) {
        new Timer();
        authMode = 0;
        retryCount = 0;
        result = null;
        verbose = false;
        url = webservice;
    }

    
    /**
     * Posts a call of the given method with the given parameters and returns
     * the parsed response, retrying up to two times on failure.
     * @throws Exception the exception of the last attempt once the retries are used up.
     */
    public final Object invoke(final String methodName, final Vector params)throws Exception {
        try {
            // The whole request body is serialized into memory first, so that Content-Length is
            // exact.
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final KXmlSerializer writer = new KXmlSerializer();
            writer.setOutput(new OutputStreamWriter(bos));
            new RequestSerializer(writer, verbose).serialize(methodName, params);
            writer.flush();
            final byte[] body = bos.toByteArray();
            final int bodyLength = body.length;
            connection = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Length", Integer.toString(bodyLength));
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            final String user = SubmitTask.identity(AppState.login);
            final Hashtable token = UsernameTokenBuilder.buildToken(user, AppState.password);
            final StringBuffer wsseHeader = new StringBuffer("");
            wsseHeader.append("UsernameToken Username=\"").append(token.get("username"));
            wsseHeader.append("\", PasswordDigest=\"").append(token.get("digest"));
            wsseHeader.append("\", Created=\"").append(token.get("created"));
            wsseHeader.append("\", Nonce=\"").append(token.get("nonce")).append("\"");

            // authMode 0 sends signature headers, 1 sends WSSE, and 2 sends both; any other value
            // sends no authentication headers.
            switch (authMode) {
                case 0:
                    connection.setRequestProperty("pelvatia-uid", userId);
                    connection.setRequestProperty("pelvatia-signature", computeSignature(methodName,
                            (String) token.get("created")));
                    // The timestamp sent is the same created value that was signed, so both sides
                    // hash the same input.
                    connection.setRequestProperty("pelvatia-timestamp", (String) token.get("created"));
                    break;
                case 1:
                    connection.setRequestProperty("Authorization", "WSSE profile=\"UsernameToken\"");
                    connection.setRequestProperty("X-WSSE", wsseHeader.toString());
                    break;
                case 2:
                    connection.setRequestProperty("pelvatia-uid", userId);
                    connection.setRequestProperty("pelvatia-signature", computeSignature(methodName,
                            (String) token.get("created")));
                    connection.setRequestProperty("pelvatia-timestamp", (String) token.get("created"));
                    connection.setRequestProperty("Authorization", "WSSE profile=\"UsernameToken\"");
                    connection.setRequestProperty("X-WSSE", wsseHeader.toString());
                    break;
            }
            outputStream = connection.openOutputStream();
            outputStream.write(body);
            // Reading a header sends the request and waits for the response, so every request
            // property must be set before this point.
            final String contentEncoding = connection.getHeaderField("Content-Encoding");
            if (connection.getHeaderField("date") != null || connection.getHeaderField("date") != "") {
                connection.getHeaderField("date");
            }
            if (contentEncoding != null && contentEncoding.equals("gzip")) {
                inputStream = new GzipInputStream(connection.openInputStream());
            }
            // Only gzip or no encoding opens a new stream; any other encoding leaves inputStream
            // as it was.
            if (contentEncoding == null) {
                inputStream = connection.openInputStream();
            }
            // The response is first written to the file at AssetReader.path and then read back
            // from it; writeStream closes the network stream.
            if (saveResponse) {
                final AssetReader reader = new AssetReader(AssetReader.path, inputStream, true, 1);
                reader.writeStream(AssetReader.path, inputStream, true);
                inputStream = reader.readStream(AssetReader.path);
            }
            result = new JsonParser(new CharReader(new InputStreamReader(inputStream))).parse();
        } catch (final Exception e) {
            // The failure is kept in result so that the check below can decide whether to retry.
            result = e;
            e.printStackTrace();
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        // retryCount is never reset here, so the two retries are shared by all calls on this
        // instance.
        if (result instanceof Exception) {
            if (this.retryCount < 2) {
                this.retryCount++;
                return this.invoke(methodName, params); // retry
                                                        // current
                                                        // operation
            } else {
                throw (Exception) result;
            }
        } else {
            return result;
        }
    }

    /**
     * This is HMAC-SHA1, keyed with signingKey, over the method name followed by the timestamp,
     * returned as hex.
     */
    private static String computeSignature(final String data, final String timestamp) {
        final Hmac hmac = new Hmac(new Sha1Digest());
        hmac.init(new ByteBuffer(signingKey.getBytes()));
        hmac.update(data.getBytes(), 0, data.length());
        hmac.update(timestamp.getBytes(), 0, timestamp.length());
        final byte[] signature = new byte[hmac.digestSize];
        hmac.doFinal(signature, 0);
        return toHex(signature);
    }

    /**
     * Each byte becomes two lowercase hex digits, for example 0x0A becomes "0a", so a 20-byte
     * SHA-1 gives 40 characters.
     */
    private static final String toHex(byte[] bytes) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int val = ((int) bytes[i]) & 0xff;
            if (val < 16)
                buff.append("0");
            buff.append(Integer.toHexString(val));
        }

        return buff.toString();
    }
}
