/*
 * Pages through a server-side list ten items at a time for a listener screen, sending calls
 * through its own XmlRpcClient and receiving the replies through the PagerListener methods it
 * implements. setRequest first asks for the total count. The first positive Integer result sets
 * channelCount and pageCount and sends the stored page call with offset 0 and limit 10, and every
 * later result is treated as a page. nextPage and previousPage move currentPage and request that
 * page, remembering the old index so that onError, onRecord and cancel can put it back. Only the
 * latest page and a matching vector of thumbnail images are kept, at index 0 of pages and
 * pageImages.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Keys
  implements PagerListener
{
  public static String keyAlias = "alias";
  public static String keyTitle = "title";
  public static String keyDescription = "description";
  public static String keyThumbnailUrl = "thumbnailUrl";
  public static String keyTags = "tags";
  public static String keyOwner = "owner";
  public static String keyViewPermissions = "viewPermissions";
  public static String keyPostPermissions = "postPermissions";
  public static String keyPremium = "premium";
  public static String keyViewCount = "viewCount";
  public static String keyRating100 = "rating100";
  public static String keyLastUpdate = "lastUpdate";
  public static String keyDownloaded = "downloaded";
  public static String keyChannelAlias = "channelAlias";
  public static String keyChannelTitle = "channelTitle";
  public static String keyChannelRating100 = "channelRating100";
  public static String keyChannelViewCount = "channelViewCount";
  public static String keyChannelThumbnailUrl = "channelThumbnailUrl";
  public static String keyChannelViewPermissions = "channelViewPermissions";
  public static String keyChannelDescription = "channelDescription";
  public static String keyChannelPostPermissions = "channelPostPermissions";
  public static String keyName = "name";
  /**
   * Number of ten-item pages, derived from channelCount; it stays 0 until a positive count
   * arrives.
   */
  private int pageCount = 0;
  /**
   * 1-based index of the page last requested, and 0 before the count arrives; previousPage holds
   * the index from before the latest move so that a failure can restore it.
   */
  private int currentPage = 0;
  private int previousPage = 0;
  private int channelCount = 0;
  private Vector pages;
  private Vector pageImages;
  private PagerListener listener = null;
  public XmlRpcClient queue = null;
  /**
   * The page request waiting for the count: its argument array, the two slots that receive offset
   * and limit, and the method id.
   */
  public Object[] pendingArgs = null;
  public int pendingOffsetIndex = 0;
  public int pendingLimitIndex = 0;
  public int pendingMethodId = 0;
  /**
   * True until the first positive Integer count; nothing here sets it back, so every later result
   * goes to the page branch of onResult.
   */
  private boolean awaitingCount = true;
  /**
   * When true, the cache is neither cleared nor read: getItem returns null and clearCache keeps
   * the old page.
   */
  private boolean pagesLocked = false;

  /**
   * listener must also be a BaseScreen, because requestPage and setRequest cast it to call setMode
   * and startScroll.
   */
  public Keys(PagerListener listener)
  {
    this.pages = new Vector();
    this.pageImages = new Vector();

    this.listener = listener;
    this.queue = new XmlRpcClient(this);
    // The queue's authentication mode depends only on AppState.loggedIn.
    if (!(AppState.loggedIn)) {
      this.queue.setAuthMode(0);
    }
    else
      this.queue.setAuthMode(2);
  }

  /**
   * Ceiling of channelCount / 10: a count of 7 gives 1, 30 gives 3 and 31 gives 4. A count of 0
   * leaves pageCount unchanged.
   */
  private void updatePageCount()
  {
    if (this.channelCount == 0) {
      return;
    }

    if (this.channelCount < 10) {
      this.pageCount = 1;
    }
    if (this.channelCount % 10 == 0)
      this.pageCount = (this.channelCount / 10);
    else {
      if (this.channelCount % 10 == 0) {
        return;
      }

      this.pageCount = ((this.channelCount / 10) + 1);
    }
  }

  /**
   * True until currentPage reaches pageCount; with 3 pages, pages 1 and 2 have a next page.
   */
  public final boolean hasNext()
  {
    if (this.currentPage < this.pageCount) {
      return true;
    }
    return false;
  }

  public final boolean hasPrevious()
  {
    if (this.currentPage > 1) {
      return true;
    }
    return false;
  }

  /**
   * Writes offset (currentPage - 1) * 10 into args and sends methodId with them; page 3 gives
   * offset 20. The limit is 10 when more than ten items exist, otherwise the whole count.
   */
  private void requestPage(int methodId, Object[] args, int offsetIndex, int limitIndex)
  {
    ((BaseScreen)this.listener).setMode(1);
    ((BaseScreen)this.listener).startScroll();

    if (this.currentPage <= this.pageCount) {
      args[offsetIndex] = new Integer((this.currentPage - 1) * 10);
      if (this.channelCount > 10)
        args[limitIndex] = new Integer(10);
      else {
        args[limitIndex] = new Integer(this.channelCount);
      }
      this.queue.callMethodWithParam(methodId, args);
    }
  }

  /**
   * Advances only while a later page exists; on the last page the index stays and the same page is
   * requested again. previousPage changes only when the index moves.
   */
  public final void nextPage(int methodId, Object[] args, int offsetIndex, int limitIndex)
  {
    if (this.currentPage < this.pageCount) {
      this.previousPage = this.currentPage;
      this.currentPage += 1;
    }if (this.currentPage <= this.pageCount)
      requestPage(methodId, args, offsetIndex, limitIndex);
  }

  /**
   * Mirror of nextPage: page 1 is requested again when there is no earlier page, and nothing is
   * sent while currentPage is still 0.
   */
  public final void previousPage(int methodId, Object[] args, int offsetIndex, int limitIndex)
  {
    if (this.currentPage > 1) {
      this.previousPage = this.currentPage;
      this.currentPage -= 1;
    }if (this.currentPage >= 1)
      requestPage(methodId, args, offsetIndex, limitIndex);
  }

  /**
   * Starts a listing by sending the count method, with countParam only when it is non-null, then
   * stores the page request that onResult sends once the count arrives. args is kept by reference
   * and written into later.
   */
  public final void setRequest(int countMethodId, int pageMethodId, Object countParam, Object[] args, int offsetIndex, int limitIndex)
  {
    ((BaseScreen)this.listener).setMode(1);
    ((BaseScreen)this.listener).startScroll();

    if (countParam == null)
      this.queue.callMethod(countMethodId);
    else {
      this.queue.callMethodWithParam(countMethodId, countParam);
    }
    this.pendingArgs = args;
    this.pendingOffsetIndex = offsetIndex;
    this.pendingLimitIndex = limitIndex;
    this.pendingMethodId = pageMethodId;	
  }

  public final void setMode(int mode)
  {
    this.listener.setMode(mode);
  }

  public final void onProgress(int first, int second) {
  }

  public final void onBytes(byte[] data) {
  }

  public final void onResume() {
  }

  public final void onText(String text) {
  }

  /**
   * Rolls back the page index before telling the listener, so a failed move leaves the index on
   * the page that was shown.
   */
  public final void onError(int requestId, String message) {
    this.currentPage = this.previousPage;
    this.listener.onError(requestId, message);
    this.listener.refresh();
    this.listener.setMode(0);
  }

  public final void onHide() {
  }

  public final void refresh() {
    this.listener.refresh();
  }

  public final void finish() {
    this.listener.finish();
  }

  /**
   * A zero or negative count becomes a fault record with code 1002 passed through onRecord; a
   * non-Integer reply while awaiting the count goes to onError with an empty message.
   */
  public final void onResult(int requestId, Object result)
  {
    Hashtable fault;
    if (this.awaitingCount) {
      if ((result instanceof Integer)) {
        this.channelCount = ((Integer) result).intValue();
        if (this.channelCount <= 0)
        {
          (fault = new Hashtable()).put("faultCode", new Integer(1002));
          fault.put("faultString", "Channel Count is 0(Zero)");
          onRecord(requestId, fault);
        }
        else
        {
          this.currentPage = 1;
          updatePageCount();
          // The first page always asks for 10 items, while requestPage asks for the count itself
          // when it is ten or less.
          this.pendingArgs[this.pendingOffsetIndex] = new Integer(0);
          this.pendingArgs[this.pendingLimitIndex] = new Integer(10);
          this.queue.callMethodWithParam(this.pendingMethodId, this.pendingArgs);
          this.awaitingCount = false;
        }
      }
      else
      {
        onError(requestId, "");
      }
    }
    else
    {
      cacheChannelPage(result);
      this.listener.onResult(requestId, result);
      this.listener.refresh();
      this.listener.setMode(-1);
    }
  }

  /**
   * Stores the page, which must be a Vector, at index 0, with an equal-sized vector holding the
   * bundled animation image as placeholder thumbnails; an image that fails to load leaves null in
   * its slot.
   */
  private void cacheChannelPage(Object page) {
    clearCache();
    this.pages.addElement(page);

    Vector images = new Vector();
    images.setSize(((Vector)page).size());
    for (int i = 0; i < images.size(); i++)
      try {
        images.setElementAt(Image.createImage("/animation.png"), i);
      }
      catch (Exception e)
      {
      }
    this.pageImages.addElement(images);
  }

  /**
   * Returns item index of the cached page, which must be a Hashtable; a page must have been cached
   * first.
   */
  public final Hashtable getItem(int index)
  {
    if (!(this.pagesLocked))
      return (Hashtable)((Vector)this.pages.elementAt(0)).elementAt(index);
    return null;
  }

  /**
   * Throws from elementAt when no page has been cached yet.
   */
  public final int getItemCount()
  {
    return ((Vector)this.pages.elementAt(0)).size();
  }

  private void clearCache() {
    if (!(this.pagesLocked)) {
      this.pages.removeAllElements();
      this.pageImages.removeAllElements();
    }
  }

  public final void onInit()
  {
  }

  public final void onRecord(int requestId, Hashtable record) {
    this.currentPage = this.previousPage;
    this.listener.onRecord(requestId, record);
    this.listener.refresh();
    this.listener.setMode(0);
  }

  /**
   * Restores the page index, then calls cancel on the queue.
   */
  public final void cancel() {
    this.currentPage = this.previousPage;
    this.queue.cancel();
  }

  /**
   * Replaces the placeholder at index with a loaded thumbnail; index must lie within the cached
   * page.
   */
  public final void setThumbnail(Image image, int index) {
    Vector images = (Vector)this.pageImages.elementAt(0);
    images.setElementAt(image, index);
  }
}
