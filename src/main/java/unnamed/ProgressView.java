package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Downloads a file in the background for BaseScreen.showProgress: a GET of url written to fileUrl
 * (file:///...), with the progress reported through owner.onProgress after each chunk. On success
 * the owner's progress display is stopped and onInit runs; on any failure onHide runs instead.
 */
public final class ProgressView extends Thread {
	private final String url;
	private final BaseScreen owner;
	private final String fileUrl;

	public ProgressView(String url, BaseScreen owner, String fileUrl) {
		this.url = url;
		this.owner = owner;
		this.fileUrl = fileUrl;
		// The thread starts from the constructor, so run may begin before the caller's next
		// statement.
		start();
	}

	public final void run() {
		HttpConnection http = null;
		InputStream in = null;
		FileConnection file = null;
		OutputStream out = null;
		boolean saved = false;
		try {
			http = (HttpConnection) Connector.open(url);
			if (http.getResponseCode() != HttpConnection.HTTP_OK)
				throw new Exception("HTTP " + http.getResponseCode());
			// getLength is -1 without a Content-Length; the cast keeps that sign for the check in
			// the loop.
			int total = (int) http.getLength();
			in = http.openInputStream();
			file = new AssetReader().createFileConnection(fileUrl);
			out = file.openOutputStream();
			byte[] buffer = new byte[1024];
			int done = 0;
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				done += count;
				// Without a Content-Length the bytes so far stand for the total.
				owner.onProgress(done, total > 0 ? total : done);
			}
			// Reached only after the whole body was read and written; any exception leaves saved
			// false.
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the writer before its file connection, then the reader before its HTTP
			// connection.
			try {
				if (out != null)
					out.close();
				if (file != null)
					file.close();
				if (in != null)
					in.close();
				if (http != null)
					http.close();
			} catch (Exception ignored) {
			}
		}
		// refresh runs on both outcomes, after every stream and connection has been closed.
		owner.refresh();
		if (saved)
			owner.onInit();
		else
			owner.onHide();
	}
}
