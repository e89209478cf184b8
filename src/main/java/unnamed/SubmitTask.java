/*
 * Uploads one clip to a chunked HTTP endpoint on a worker thread started by startUpload. login
 * opens the byte source and sets fileSize and input, and requestFileInfo announces the file name
 * and size. The loop in run then slices the input into ranges that uploadChunk POSTs with a
 * Content-Range header. rangeStart, rangeEnd and chunkLength are shared by the loop, uploadChunk
 * and resumeUpload. After a failed chunk, resumeUpload asks the server how far it got, reopens the
 * source, skips that many bytes and rewinds the range so that the loop's next step continues
 * there. cancel may be called from another thread and is checked between most steps, while failed
 * and responseCode decide the final report.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Uploads one clip in numbered byte ranges to the chunk endpoint for uploadId, reading either a
 * file or AppState.snapshotBytes and reporting to a PagerListener.
 */
public final class SubmitTask
{
  private String filePath;
  private String contentType;
  private String title;
  private String description;
  private String username;
  private String password;
  /**
   * Identifies the upload in every endpoint URL, as chunk/ followed by this id.
   */
  private String uploadId;
  private String tags;
  /**
   * Byte count of the chunk being sent; it sizes the read buffer and the Content-Length header. It
   * is chunkSize + 1 for full chunks and the remainder for the last one.
   */
  private long chunkLength = 0;
  /**
   * Byte source opened by login and reopened by openSource after a resume; it is read
   * sequentially, so its position must match rangeStart.
   */
  public InputStream input = null;
  public String sessionCookie = "";
  public String fileName = null;
  public long fileSize = 0;
  /**
   * Step between range ends; each full chunk carries chunkSize + 1 bytes because Content-Range
   * ends are inclusive.
   */
  public long chunkSize = 4096;
  /**
   * Inclusive byte offsets of the current chunk, as written into Content-Range together with
   * rangeEnd.
   */
  public long rangeStart = 0;
  public long rangeEnd = 0;
  /**
   * Empty until the last chunk, whose Content-Disposition then carries the encoded title,
   * description and tags.
   */
  public String metadataSuffix = "";
  private boolean cancelled = false;
  /**
   * Starts the first range at offset 0 and keeps the loop condition true before any chunk is sent,
   * while rangeEnd is still 0.
   */
  public boolean firstChunk = true;
  private PagerListener listener;
  private boolean failed = false;
  /**
   * Status of the last uploadChunk that got a response and stored it; 201 ends the loop and is the
   * only code reported as success.
   */
  public int responseCode = 0;
  private boolean fromFile = false;
  /**
   * Counts resume attempts over the whole upload and is never reset; above 10 the upload fails.
   */
  public int retryCount = 0;
  /**
   * Exit flag of the loop in resumeUpload, set once the input has been repositioned.
   */
  public boolean retryPending = false;

  /**
   * contentType comes from the path. fromFile picks between the file at filePath and
   * AppState.snapshotBytes as the byte source.
   */
  public SubmitTask(String filePath, String title, String description, String username, String password, String uploadId, String tags, PagerListener listener, boolean fromFile)
  {
    this.filePath = filePath;
    this.contentType = Encoder.getMimeType(filePath);
    this.title = title;
    this.description = description;
    this.username = username;
    this.password = password;
    this.uploadId = uploadId;
    this.listener = listener;
    this.tags = tags;
    this.fromFile = fromFile;
  }

  /**
   * Only sets the flag; the worker notices it at its next check, and those checks return without
   * calling finish.
   */
  public final void cancel()
  {
    this.cancelled = true;
  }

  /**
   * Runs login, the file_info request and then the chunk loop on a new thread. The listener gets
   * onProgress(progress, fileSize) after each chunk, then finish on success or error.
   */
  public final void startUpload()
  {
    new Thread()
    {
      public final void run()
      {
        try
        {
          // A failing login only sets failed, so requestFileInfo still runs, the loop condition is
          // false from the start and the error text is reported below.
          SubmitTask.this.login();
          if (SubmitTask.isCancelled(SubmitTask.this))
          {
            SubmitTask.getListener(SubmitTask.this).setMode(-1);
            return;
          }
          // Needs fileName and fileSize, which login sets.
          SubmitTask.this.requestFileInfo();
          if (SubmitTask.isCancelled(SubmitTask.this))
          {
            SubmitTask.getListener(SubmitTask.this).setMode(-1);
            return;
          }
          // progress starts at -1, so after the last chunk it equals fileSize - 1; for 10000 bytes
          // it reads 4096, 8193 and 9999.
          int progress = -1;
          SubmitTask.getListener(SubmitTask.this).onProgress(progress, (int)(SubmitTask.this.fileSize));
          SubmitTask.setChunkLength(SubmitTask.this, SubmitTask.this.chunkSize);
          // Loops while no chunk was sent yet or bytes remain, the task is neither failed nor
          // cancelled and the last stored response code is not 201.
          while (!(((SubmitTask.this.firstChunk || SubmitTask.this.rangeEnd != SubmitTask.this.fileSize - 1 ? 1 : 0) & (SubmitTask.isFailed(SubmitTask.this) ? 0 : 1) & (SubmitTask.isCancelled(SubmitTask.this) ? 0 : 1)) == 0) && SubmitTask.this.responseCode != HttpConnection.HTTP_CREATED)
          {
            if (SubmitTask.isCancelled(SubmitTask.this))
            {
              SubmitTask.getListener(SubmitTask.this).setMode(-1);
              return;
            }

            // Ranges for chunkSize 4096 and fileSize 10000: first 0-4096 (4097 bytes), second
            // 4097-8193, and the third starts at 8194, overshoots to 12290 and is clipped below to
            // 8194-9999 with 1806 bytes.
            if (SubmitTask.this.firstChunk)
            {
              SubmitTask.this.rangeStart = 0;
              SubmitTask.this.rangeEnd += SubmitTask.this.chunkSize;
              SubmitTask.setChunkLength(SubmitTask.this, SubmitTask.this.chunkSize + 1);
              SubmitTask.this.firstChunk = false;
            }
            else
            {
              // Continues one byte past the previous end; after a resume, rangeEnd was rewound so
              // that this lands on the offset the server reported.
              SubmitTask.this.rangeStart = SubmitTask.this.rangeEnd + 1;
              SubmitTask.setChunkLength(SubmitTask.this, SubmitTask.this.chunkSize + 1);
              SubmitTask.this.rangeEnd = (SubmitTask.this.rangeEnd + SubmitTask.this.chunkSize) + 1;
            }

            // Clipping to fileSize - 1 makes rangeEnd equal the loop's stop value; a 3000-byte
            // file is sent as a single chunk 0-2999 of 3000 bytes.
            if (SubmitTask.this.rangeEnd >= SubmitTask.this.fileSize)
            {
              SubmitTask.this.rangeEnd = SubmitTask.this.fileSize - 1;
              SubmitTask.setChunkLength(SubmitTask.this, SubmitTask.this.fileSize - SubmitTask.this.rangeStart);
              SubmitTask.this.metadataSuffix = new StringBuffer().append("; itemtitle=\"").append(Encoder.encode(SubmitTask.getTitle(SubmitTask.this))).append("\"; itemprice=\"999\"; itemdescription=\"").append(Encoder.encode((SubmitTask.getDescription(SubmitTask.this)))).append("\"; itemtags=\"").append(Encoder.encode((SubmitTask.getTags(SubmitTask.this)))).append("\"").toString();
            }

            if (SubmitTask.isCancelled(SubmitTask.this))
            {
              SubmitTask.getListener(SubmitTask.this).setMode(-1);
              return;
            }

            // uploadChunk sets responseCode or failed, and through resumeUpload may move
            // rangeStart, rangeEnd and input, all of which the loop reads next.
            SubmitTask.this.sendChunk();
            progress = (int)(progress + SubmitTask.getChunkLength(SubmitTask.this));
            SubmitTask.getListener(SubmitTask.this).onProgress(progress, (int)(SubmitTask.this.fileSize));

            if (!SubmitTask.isCancelled(SubmitTask.this))
              continue;

            SubmitTask.getListener(SubmitTask.this).setMode(-1);
            return;
          }
          // A failure reported by any step, or a last chunk that the server did not answer with
          // 201, ends the upload with the error text instead of onResume.
          if (SubmitTask.isFailed(SubmitTask.this) || (SubmitTask.this.responseCode != HttpConnection.HTTP_CREATED && !SubmitTask.isCancelled(SubmitTask.this)))
          {
            SubmitTask.getListener(SubmitTask.this).onText("Error while uploading the clip, Please try some other time.");
            SubmitTask.getListener(SubmitTask.this).finish();
            return;
          }

          // Reached on cancellation without a failure; the listener then gets neither text nor
          // finish.
          if (SubmitTask.isFailed(SubmitTask.this) || SubmitTask.isCancelled(SubmitTask.this))
            return;

          // The only path that reports success: a final 201, no failure and no cancellation.
          SubmitTask.getListener(SubmitTask.this).onResume();
          SubmitTask.getListener(SubmitTask.this).finish();
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          SubmitTask.getListener(SubmitTask.this).onText("Error while uploading the clip, Please try some other time.");
          SubmitTask.getListener(SubmitTask.this).finish();
        }
      }
    }
    .start();
  }

  public final void sendChunk() throws Exception
  {
    uploadChunk();
  }

  /**
   * GET with command=login whose status code is read but not checked, then opens the byte source
   * and sets fileSize and input, which every later step depends on. Any exception, including one
   * from the source, only sets failed.
   */
  public final void login()
    throws Exception
  {
    HttpConnection httpCon = null;
    String url = new StringBuffer().append(UiResources.getString(0)).append("chunk/").append(this.uploadId).append("?command=login").toString();
    try
    {
      httpCon = ((HttpConnection)Connector.open(url, Connector.READ_WRITE));
      httpCon.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
      httpCon.setRequestProperty("Content-Language", "en-us");
      // The Authorization header names the WSSE profile while X-WSSE carries token fields built
      // from username and password; the same pair of headers is rebuilt for each request in this
      // class.
      httpCon.setRequestProperty("Authorization", "WSSE profile=\"UsernameToken\"");
      Hashtable token = UsernameTokenBuilder.buildToken(this.username, this.password);
      StringBuffer wsseHeader = new StringBuffer("");
      wsseHeader.append("UsernameToken Username=\"").append(token.get("username"));
      wsseHeader.append("\", PasswordDigest=\"").append(token.get("digest"));
      wsseHeader.append("\", Created=\"").append(token.get("created"));
      wsseHeader.append("\", Nonce=\"").append(token.get("nonce")).append("\"");
      httpCon.setRequestProperty("X-WSSE", wsseHeader.toString());
      httpCon.setRequestMethod("GET");
      httpCon.getResponseCode();
      this.sessionCookie = httpCon.getHeaderField("set-cookie");
      if (this.sessionCookie != null)
      {
        // Keeps the text from JSESSIONID up to the first semicolon and appends one;
        // "JSESSIONID=abc; Path=/" becomes "JSESSIONID=abc;".
        this.sessionCookie = this.sessionCookie.substring(this.sessionCookie.indexOf("JSESSIONID"), this.sessionCookie.indexOf(";"));
        this.sessionCookie = new StringBuffer().append(this.sessionCookie).append(";").toString();
      }
      // fileName is the encoded title, not the file's own name; it goes into the file_info query
      // and into Content-Disposition.
      this.fileName = Encoder.encode(this.title);
      if (this.fromFile)
      {
        FileConnection conn = (FileConnection)Connector.open(this.filePath, Connector.READ);
        this.fileSize = conn.fileSize();
        this.input = conn.openInputStream();
      }
      else
      {
        this.fileSize = AppState.snapshotBytes.length;
        this.input = new ByteArrayInputStream(AppState.snapshotBytes);
      }
    }
    catch (Exception expCon)
    {
      this.failed = true;
    }
    finally
    {
      try
      {
        if (httpCon != null) httpCon.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * Announces filename and filesize with a GET command=file_info before any chunk. A cancel
   * returns early, the status code is not checked, and errors only set failed.
   */
  public final void requestFileInfo() throws Exception
  {
    HttpConnection httpCon = null;

    try
    {
      String url = new StringBuffer().append(UiResources.getString(0)).append("chunk/").append(this.uploadId).append("?command=file_info&filename=").append(this.fileName).append("&filesize=").append(this.fileSize).toString();
      if (this.cancelled) { this.listener.setMode(-1); return; }

      httpCon = ((HttpConnection)Connector.open(url, Connector.READ_WRITE));
      httpCon.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
      httpCon.setRequestProperty("Content-Language", "en-us");
      httpCon.setRequestProperty("Authorization", "WSSE profile=\"UsernameToken\"");
      Hashtable token = UsernameTokenBuilder.buildToken(this.username, this.password);
      StringBuffer wsseHeader = new StringBuffer("");
      wsseHeader.append("UsernameToken Username=\"").append(token.get("username"));
      wsseHeader.append("\", PasswordDigest=\"").append(token.get("digest"));
      wsseHeader.append("\", Created=\"").append(token.get("created"));
      wsseHeader.append("\", Nonce=\"").append(token.get("nonce")).append("\"");
      httpCon.setRequestProperty("X-WSSE", wsseHeader.toString());
      httpCon.setRequestMethod("GET");
      if (this.cancelled) { this.listener.setMode(-1); return; }
      httpCon.getResponseCode();
    }
    catch (Exception expCon)
    {
      this.failed = true;
    }
    finally
    {
      try
      {
        if (httpCon != null) httpCon.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * Reopens the byte source from its start for resumeUpload, repeating login's source setup
   * without any request. Exceptions are swallowed, leaving input and fileSize as they were.
   */
  private void openSource()
  {
    try
    {
      this.fileName = Encoder.encode(this.title);
      if (this.fromFile)
      {
        FileConnection conn = (FileConnection)Connector.open(this.filePath, Connector.READ);
        this.fileSize = conn.fileSize();
        this.input = conn.openInputStream();
        return;
      }

      this.fileSize = AppState.snapshotBytes.length;
      this.input = new ByteArrayInputStream(AppState.snapshotBytes);
      return;
    }
    catch (Exception e)
    {
    }
  }
  /**
   * POSTs the bytes of rangeStart to rangeEnd read from input, with headers describing the range.
   * A status other than 200 or 201, or an IOException, hands over to resumeUpload, and any other
   * exception sets failed; finally closes the stream and connection.
   */
  private void uploadChunk() throws Exception {
    int code = 0; String url = null;
    OutputStream os = null; HttpConnection httpCon = null;

    try {
      if (this.cancelled) { this.listener.setMode(-1); return; }

      url = new StringBuffer().append(UiResources.getString(0)).append("chunk/").append(this.uploadId).toString();
      httpCon = ((HttpConnection)Connector.open(url, Connector.READ_WRITE));

      httpCon.setRequestProperty("Content-Length", String.valueOf(this.chunkLength));
      httpCon.setRequestProperty("Content-Type", this.contentType);
      httpCon.setRequestProperty("Content-Transfer-Encoding", "binary");
      httpCon.setRequestProperty("Content-Disposition", new StringBuffer().append("attachment; filename=\"").append(this.fileName).append("\"").append(this.metadataSuffix).toString());
      // For the second chunk of a 10000-byte file this gives "bytes 4097-8193/10000".
      httpCon.setRequestProperty("Content-Range", new StringBuffer().append("bytes ").append(this.rangeStart).append("-").append(this.rangeEnd).append("/").append(this.fileSize).toString());

      httpCon.setRequestProperty("Authorization", "WSSE profile=\"UsernameToken\"");

      Hashtable token = UsernameTokenBuilder.buildToken(this.username, this.password);
      StringBuffer wsseHeader = new StringBuffer("");
      wsseHeader.append("UsernameToken Username=\"").append(token.get("username"));
      wsseHeader.append("\", PasswordDigest=\"").append(token.get("digest"));
      wsseHeader.append("\", Created=\"").append(token.get("created"));
      wsseHeader.append("\", Nonce=\"").append(token.get("nonce")).append("\"");

      httpCon.setRequestProperty("X-WSSE", wsseHeader.toString());
      httpCon.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
      httpCon.setRequestProperty("Content-Language", "en-us");
      httpCon.setRequestMethod("POST");

      if (this.cancelled) { this.listener.setMode(-1); return; }

      // chunkLength never exceeds chunkSize + 1, so the int cast holds for the default 4096.
      // readFully reads until the whole range is in, since one read may return fewer bytes.
      byte[] chunkData = new byte[(int)this.chunkLength];
      new DataInputStream(this.input).readFully(chunkData);
      os = httpCon.openOutputStream();
      os.write(chunkData);
      code = httpCon.getResponseCode();
      ((BaseScreen)this.listener).statusText = "Publishing...";

      // 200 lets the loop go on to the next chunk and 201 ends it; any other status asks the
      // server where to resume.
      if ((code != HttpConnection.HTTP_OK) && (code != HttpConnection.HTTP_CREATED)) {
        if (this.cancelled) { this.listener.setMode(-1); return; }
        resumeUpload(os, httpCon, url, code);
      }
      if (this.cancelled) { this.listener.setMode(-1); return; }
      // Stored even after a resume; the main loop ends on a 201 or at the file's end, where any
      // other code is reported as an error.
      this.responseCode = code;
      return;
    }
    catch (IOException expCon)
    {
      // code is 0 when the failure came before a response; responseCode keeps its earlier value
      // because this path returns without storing code.
      resumeUpload(os, httpCon, url, code);
      return;
    }
    catch (Exception expCon)
    {
      this.failed = true;
      expCon.toString();
    }
    finally
    {
      try
      {
        if (os != null) os.close();
        if (httpCon != null) httpCon.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  // Asks the server how much it already has and repositions the input to continue from there.
  private void resumeUpload(OutputStream os, HttpConnection httpCon, String url, int responseCode)
  {
    // Each pass drops the previous connection and repeats the file_info query; the loop ends only
    // once retryPending is set after repositioning, or by a return on cancel or failure.
    this.retryPending = false;
    while (!this.retryPending) {
      try {
        if (os != null) os.close();
        os = null;
        if (httpCon != null) httpCon.close();
        httpCon = null;
      }
      catch (IOException e) {
      }
      if (this.cancelled) { this.listener.setMode(-1); return; }

      url = new StringBuffer().append(UiResources.getString(0)).append("chunk/").append(this.uploadId).append("?command=file_info&filename=").append(this.fileName).append("&filesize=").append(this.fileSize).toString();
      try {
        httpCon = ((HttpConnection)Connector.open(url, Connector.READ_WRITE));
        httpCon.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
        httpCon.setRequestProperty("Content-Language", "en-us");
        httpCon.setRequestProperty("Authorization", "WSSE profile=\"UsernameToken\"");
        Hashtable token = UsernameTokenBuilder.buildToken(this.username, this.password);
        StringBuffer wsseHeader = new StringBuffer("");
        wsseHeader.append("UsernameToken Username=\"").append(token.get("username"));
        wsseHeader.append("\", PasswordDigest=\"").append(token.get("digest"));
        wsseHeader.append("\", Created=\"").append(token.get("created"));
        wsseHeader.append("\", Nonce=\"").append(token.get("nonce")).append("\"");
        httpCon.setRequestProperty("X-WSSE", wsseHeader.toString());
        httpCon.setRequestMethod("GET");
        responseCode = httpCon.getResponseCode();
        ((BaseScreen)this.listener).statusText = "Publishing...";
        if (this.cancelled) { this.listener.setMode(-1); return; }
        // When retryCount is exactly 5 or 10 the reply is not used: the count rises here and again
        // in the catch, so 5 becomes 7 and 10 becomes 12, which fails the upload.
        if ((this.retryCount != 5) && (this.retryCount != 10))
        {
          // Any status other than 200 or 201 repeats the query at once, with no pause and no
          // count.
          if ((responseCode == HttpConnection.HTTP_OK) || (responseCode == HttpConnection.HTTP_CREATED)) {
            String range = httpCon.getHeaderField("range");
            if (range != null) {
              // The Range value is taken as the text after the first "=" without its last
              // character and must parse as an integer; a missing header or other text makes
              // parseInt throw, and the general catch marks the upload failed.
              range = range.substring(range.indexOf("=") + 1, range.length() - 1);
            }
            try {
              this.input.close(); this.input = null;
            } catch (Exception e) {
            }
            openSource();
            // received = 8194 with chunkSize 4096 gives rangeStart 4097 and rangeEnd 8193, so the
            // loop's next step sends from 8194, the offset the skip leaves the stream at.
            long received = Integer.parseInt(range);
            this.input.skip(received);
            this.rangeStart = received - this.chunkSize - 1;
            this.rangeEnd = (this.rangeStart + this.chunkSize);
            this.retryPending = true; continue;
          } this.retryPending = false; continue;
        }

        this.retryCount += 1;
        throw new IOException();
      }
      catch (IOException expCon)
      {
        if (this.cancelled) { this.listener.setMode(-1); return; }
        // A failed query is retried after a pause, and past ten retries the upload fails.
        if (++this.retryCount > 10) { this.failed = true; return; }
        try { Thread.sleep(1000); } catch (InterruptedException e) { }

        // The nested call runs its own loop; back here, the outer loop ends only if that call set
        // retryPending.
        resumeUpload(os, httpCon, url, responseCode);
      }
      catch (Exception expCon) {
        this.failed = true;
        expCon.toString(); return;
      }
    }
  }

  /**
   * Returns its argument unchanged.
   */
  public static String identity(String arg) {
    return arg;
  }

  /**
   * Static accessors through which the worker thread's anonymous class reads and writes this
   * task's private fields.
   */
  public static boolean isCancelled(SubmitTask task) {
    return task.cancelled;
  }

  public static PagerListener getListener(SubmitTask task) {
    return task.listener;
  }

  /**
   * Stores the new chunkLength and returns it.
   */
  public static long setChunkLength(SubmitTask task, long length) {
    task.chunkLength = length;
    return length;
  }

  public static boolean isFailed(SubmitTask task) {
    return task.failed;
  }

  public static String getTitle(SubmitTask task) {
    return task.title;
  }

  public static String getDescription(SubmitTask task) {
    return task.description;
  }

  public static String getTags(SubmitTask task) {
    return task.tags;
  }

  public static long getChunkLength(SubmitTask task) {
    return task.chunkLength;
  }
}
