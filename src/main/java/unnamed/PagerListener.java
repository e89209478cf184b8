/*
 * Callback interface through which a request client reports mode changes, progress, raw data,
 * results, error messages and fault records, and asks for refresh and finish.
 */
package unnamed;

import java.util.Hashtable;

public interface PagerListener {
    void setMode(int mode);

    void onProgress(int current, int total);

    void onBytes(byte[] data);

    void onInit();

    void onResume();

    void onResult(int requestId, Object result);

    void onText(String text);

    void onError(int requestId, String message);

    void onRecord(int requestId, Hashtable record);

    void onHide();

    void refresh();

    void finish();
}
