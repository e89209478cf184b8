/*
 * Pages a remote list ten items at a time on top of an XmlRpcClient, acting as that client's
 * callback and forwarding to the wrapped listener. startLoad sends a first call whose reply must
 * be an Integer total; onResult then works out the page count, writes offset 0 and count 10 into
 * the stored parameter array and requests page one. Each later reply replaces the cached page and
 * gets a fresh vector of placeholder thumbnails before the listener is told. goToNextPage and
 * goToPreviousPage move currentPage and request it, while onError, onRecord and cancel move back
 * to previousPage.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FeedPager implements PagerListener {
    /**
     * Key strings assigned in the static initializer below.
     */
    public static String guidKey;
    public static String titleKey;
    public static String descriptionKey;
    public static String thumbnailUrlKey;
    public static String viewCountKey;
    public static String rating100Key;
    public static String enclosureUrlKey;
    public static String enclosureLengthKey;

    public static String channelViewPermissionsKey;
    public static String typeKey;
    public static String ageKey;

    public static String ratingAllowedKey;
    public static String itemGuidKey;
    public static String itemTitleKey;
    public static String itemRating100Key;
    public static String itemViewCountKey;
    public static String itemThumbnailUrlKey;
    /**
     * Parameter array for page requests, stored by startLoad; offsetSlot and countSlot are the
     * indexes where each request's offset and count are written, and requestType is the method
     * sent for pages.
     */
    public Object[] requestParams;
    public int offsetSlot;
    public int countSlot;
    public int requestType;
    /**
     * Number of 10-item pages, set by computePageCount once the total is known.
     */
    private int pageCount = 0;
    /**
     * 1-based page being shown; 0 until the count reply has been handled.
     */
    private int currentPage = 0;
    /**
     * Page to fall back to when a request fails, is refused or is cancelled.
     */
    private int previousPage = 0;
    /**
     * Total item count from the first reply.
     */
    private int itemCount = 0;
    /**
     * cacheResults empties this and then adds the latest page's Vector, which getItem and
     * getPageSize read back as element 0; with nothing cached those calls throw.
     */
    private Vector cachedResults = new Vector();
    /**
     * Holds the current page's image Vector, one slot per item, mirroring cachedResults.
     */
    private Vector thumbnails = new Vector();
    private PagerListener listener;
    public XmlRpcClient request;
    /**
     * True until an Integer count reply has been handled; picks the branch in onResult.
     */
    private boolean awaitingFirst;
    private boolean released;

    @Override
    public final void setMode(int mode) {
        this.listener.setMode(mode);
    }

    @Override
    public final void onProgress(int first, int second) {
    }

    @Override
    public final void onBytes(byte[] data) {
    }

    @Override
    public final void onResume() {
    }

    /**
     * The client is built with this object as its callback, so replies pass through onResult,
     * onError and onRecord here before reaching the listener.
     */
    public FeedPager(PagerListener listener) {
        this.awaitingFirst = true;
        this.released = false;
        this.listener = null;
        this.request = null;
        this.requestParams = null;
        this.offsetSlot = 0;
        this.countSlot = 0;
        this.requestType = 0;
        this.listener = listener;
        this.request = new XmlRpcClient(this);
        // Authentication mode 2 for a logged-in user and 0 otherwise.
        this.request.setAuthMode(AppState.loggedIn ? 2 : 0);
    }

    /**
     * Ceiling of itemCount / 10: 25 gives 2 + 1 = 3, 30 gives 3, and 7 gives 0 + 1 = 1. A count of
     * 0 leaves pageCount unchanged.
     */
    private void computePageCount() {
        if (this.itemCount != 0) {
            if (this.itemCount < 10) {
                this.pageCount = 1;
            }

            if (this.itemCount % 10 == 0) {
                this.pageCount = this.itemCount / 10;
            } else {
                if (this.itemCount % 10 == 0) {
                    return;
                }

                this.pageCount = this.itemCount / 10 + 1;
            }

        }
    }

    @Override
    public final void onText(String text) {
    }

    @Override
    public final void onError(int requestId, String message) {
        this.currentPage = this.previousPage;
        this.listener.onError(requestId, message);
        this.listener.refresh();
    }

    /**
     * True while pages remain after this one, for example page 2 of 3.
     */
    public final boolean hasNext() {
        return this.currentPage < this.pageCount;
    }

    /**
     * True from page 2 onward.
     */
    public final boolean hasPrevious() {
        return this.currentPage > 1;
    }

    @Override
    public final void onHide() {
    }

    /**
     * The listener must be a BaseScreen, or the casts throw. Page 3 asks for offset (3 - 1) * 10 =
     * 20; the count is 10 whenever itemCount exceeds 10, even when fewer items remain, and equals
     * itemCount otherwise.
     */
    private void requestPage(int method, Object[] params, int offsetIndex, int countIndex) {
        ((BaseScreen) this.listener).setMode(1);
        ((BaseScreen) this.listener).startScroll();
        if (this.currentPage <= this.pageCount) {
            params[offsetIndex] = new Integer((this.currentPage - 1) * 10);
            params[countIndex] = this.itemCount > 10 ? new Integer(10) : new Integer(this.itemCount);
            this.request.callMethodWithParam(method, params);
        }
    }

    @Override
    public final void refresh() {
        this.listener.refresh();
    }

    @Override
    public final void finish() {
        this.listener.finish();
    }

    public final void goToNextPage(int method, Object[] params, int offsetIndex, int countIndex) {
        // At the last page currentPage stays put and the same page is requested again. A failure
        // rolls back to the page shown before the request.
        this.previousPage = this.currentPage;
        if (this.currentPage < this.pageCount) {
            ++this.currentPage;
        }

        if (this.currentPage <= this.pageCount) {
            this.requestPage(method, params, offsetIndex, countIndex);
        }
    }

    /**
     * Mirrors goToNextPage: on page 1 currentPage stays 1 and page 1 is requested again.
     */
    public final void goToPreviousPage(int method, Object[] params, int offsetIndex, int countIndex) {
        this.previousPage = this.currentPage;
        if (this.currentPage > 1) {
            --this.currentPage;
        }

        if (this.currentPage >= 1) {
            this.requestPage(method, params, offsetIndex, countIndex);
        }
    }

    @Override
    public final void onResult(int requestId, Object result) {
        if (this.awaitingFirst) {
            // The first response carries the total item count; the first page is requested next.
            if (result instanceof Integer) {
                this.itemCount = (Integer) result;
                // A count of zero or less becomes a fault record with code 1001, sent through
                // onRecord so the page rolls back and the listener sees a normal fault.
                if (this.itemCount <= 0) {
                    Hashtable fault;
                    (fault = new Hashtable()).put("faultCode", new Integer(1001));
                    fault.put("faultString", "Item Count is 0(Zero)");
                    this.onRecord(requestId, fault);
                    return;
                }

                this.currentPage = 1;
                this.computePageCount();
                // The first page always asks for 10 items, unlike requestPage, which caps the
                // count at itemCount.
                this.requestParams[this.offsetSlot] = new Integer(0);
                this.requestParams[this.countSlot] = new Integer(10);
                this.request.callMethodWithParam(this.requestType, this.requestParams);
                // Cleared only after the page call is sent; every later reply is treated as page
                // data.
                this.awaitingFirst = false;
                return;
            }

            // A first reply that is not an Integer is reported with an empty message, and
            // awaitingFirst stays true.
            this.onError(requestId, "");
        } else {
            // Cached before forwarding, so the listener can call getItem and getPageSize from its
            // onResult.
            this.cacheResults(result);
            this.listener.onResult(requestId, result);
            this.listener.refresh();
            this.listener.setMode(-1);
        }

    }

    /**
     * The result must be a Vector. An image that fails to load leaves its slot null, because
     * setSize filled the vector with nulls.
     */
    private void cacheResults(Object result) {
        this.clearCache();
        this.cachedResults.addElement(result);
        Vector placeholders;
        (placeholders = new Vector()).setSize(((Vector) result).size());

        for (int index = 0; index < placeholders.size(); ++index) {
            try {
                placeholders.setElementAt(Image.createImage("/animation.png"), index);
            } catch (Exception ignored) {
            }
        }

        this.thumbnails.addElement(placeholders);
    }

    /**
     * Returns null once released; otherwise the item Hashtable at that index of the cached page.
     */
    public final Hashtable getItem(int index) {
        return !this.released ? (Hashtable) ((Vector) this.cachedResults.elementAt(0)).elementAt(index) : null;
    }

    private void clearCache() {
        if (!this.released) {
            this.cachedResults.removeAllElements();
            this.thumbnails.removeAllElements();
        }

    }

    @Override
    public final void onInit() {
    }

    @Override
    public final void onRecord(int requestId, Hashtable record) {
        this.currentPage = this.previousPage;
        this.listener.onRecord(requestId, record);
        this.listener.refresh();
    }

    public final int getPageSize() {
        return ((Vector) this.cachedResults.elementAt(0)).size();
    }

    /**
     * Rolls the page back before cancelling, because a cancelled request delivers no page.
     */
    public final void cancel() {
        this.currentPage = this.previousPage;
        this.request.cancel();
    }

    /**
     * Replaces the placeholder at index in the current page's thumbnail vector.
     */
    public final void setThumbnail(Image image, int index) {
        ((Vector) this.thumbnails.elementAt(0)).setElementAt(image, index);
    }

    /**
     * The first call sends method with or without params. The page-request settings are stored
     * after that call is sent, and onResult reads them when the count arrives.
     */
    public final void startLoad(int method, int requestType, Object[] params, Object[] requestParams, int offsetSlot, int countSlot) {
        ((BaseScreen) this.listener).setMode(1);
        ((BaseScreen) this.listener).startScroll();
        if (params == null) {
            this.request.callMethod(method);
        } else {
            this.request.callMethodWithParam(method, params);
        }

        this.requestParams = requestParams;
        this.offsetSlot = offsetSlot;
        this.countSlot = countSlot;
        this.requestType = requestType;
    }

    static {
        guidKey = "guid";
        titleKey = "title";
        descriptionKey = "description";
        thumbnailUrlKey = "thumbnailUrl";
        viewCountKey = "viewCount";
        rating100Key = "rating100";
        enclosureUrlKey = "enclosureUrl";
        enclosureLengthKey = "enclosureLength";
        typeKey = "type";
        ageKey = "age";
        ratingAllowedKey = "ratingAllowed";
        itemGuidKey = "itemGuid";
        itemTitleKey = "itemTitle";
        itemRating100Key = "itemRating100";
        itemViewCountKey = "itemViewCount";
        itemThumbnailUrlKey = "itemThumbnailUrl";
        channelViewPermissionsKey = "channelViewPermissions";
    }
}
