package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Pages a channel list ten items at a time over an XmlRpcClient and forwards results and errors to
 * the wrapped listener.
 */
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
  private int pageCount = 0;
  private int currentPage = 0;
  private int previousPage = 0;
  private int channelCount = 0;
  private Vector pages;
  private Vector pageImages;
  private PagerListener listener = null;
  public XmlRpcClient queue = null;
  public Object[] pendingArgs = null;
  public int pendingIndex = 0;
  public int pendingIndex2 = 0;
  public int commandId = 0;
  private boolean awaitingCount = true;
  private boolean pagesLocked = false;

  public Keys(PagerListener paramPagerListener)
  {
    this.pages = new Vector();
    this.pageImages = new Vector();

    this.listener = paramPagerListener;
    this.queue = new XmlRpcClient(this);
    AppController.getInstance();
    // The queue timeout depends only on AppState.loggedIn.
    if (!(AppState.loggedIn)) {
      this.queue.setTimeout(0);
    }
    else
      this.queue.setTimeout(2);
  }

  /**
   * Pages hold ten channels: 25 gives 3, 20 gives 2, 7 gives 1. A count of 0 leaves pageCount
   * unchanged.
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
   * Pages are numbered from 1, so page 1 has no previous page.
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
   * Writes the offset and limit into the caller's argument array before the call. Page 3 sends
   * offset 20 and limit 10, and a count of 10 or less sends the count as the limit.
   */
  private void requestPage(int paramInt1, Object[] paramArrayOfObject, int paramInt2, int paramInt3)
  {
    ((BaseScreen)this.listener).setMode(1);
    ((BaseScreen)this.listener).startScroll();

    if (this.currentPage <= this.pageCount) {
      paramArrayOfObject[paramInt2] = new Integer((this.currentPage - 1) * 10);
      if (this.channelCount > 10)
        paramArrayOfObject[paramInt3] = new Integer(10);
      else {
        paramArrayOfObject[paramInt3] = new Integer(this.channelCount);
      }
      this.queue.callMethodWithParam(paramInt1, paramArrayOfObject);
    }
  }

  /**
   * previousPage is recorded so that an error can roll currentPage back. On the last page this
   * re-requests the current page.
   */
  public final void nextPage(int paramInt1, Object[] paramArrayOfObject, int paramInt2, int paramInt3)
  {
    if (this.currentPage < this.pageCount) {
      this.previousPage = this.currentPage;
      this.currentPage += 1;
    }if (this.currentPage <= this.pageCount)
      requestPage(paramInt1, paramArrayOfObject, paramInt2, paramInt3);
  }

  public final void previousPage(int paramInt1, Object[] paramArrayOfObject, int paramInt2, int paramInt3)
  {
    if (this.currentPage > 1) {
      this.previousPage = this.currentPage;
      this.currentPage -= 1;
    }if (this.currentPage >= 1)
      requestPage(paramInt1, paramArrayOfObject, paramInt2, paramInt3);
  }

  /**
   * The first call fetches the channel count. The arguments and command are kept for the page
   * request that onResult sends once the count arrives.
   */
  public final void setRequest(int paramInt1, int paramInt2, Object paramObject, Object[] paramArrayOfObject, int paramInt3, int paramInt4)
  {
    ((BaseScreen)this.listener).setMode(1);
    ((BaseScreen)this.listener).startScroll();

    if (paramObject == null)
      this.queue.callMethod(paramInt1);
    else {
      this.queue.callMethodWithParam(paramInt1, paramObject);
    }
    this.pendingArgs = paramArrayOfObject;
    this.pendingIndex = paramInt3;
    this.pendingIndex2 = paramInt4;
    this.commandId = paramInt2;	
  }

  public final void setMode(int paramInt)
  {
    this.listener.setMode(paramInt);
  }

  public final void onProgress(int paramInt1, int paramInt2) {
  }

  public final void onBytes(byte[] paramArrayOfByte) {
  }

  public final void onResume() {
  }

  public final void onText(String paramString) {
  }

  public final void onError(int paramInt, String paramString) {
    // Restores the page index so a failed move leaves the pager where it was.
    this.currentPage = this.previousPage;
    this.listener.onError(paramInt, paramString);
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
   * The first result must be an Integer count; only then does awaitingCount become false. Every
   * later result is treated as a page.
   */
  public final void onResult(int paramInt, Object paramObject)
  {
    Hashtable params;
    if (this.awaitingCount) {
      if ((paramObject instanceof Integer)) {
        this.channelCount = ((Integer) paramObject).intValue();
        // A zero or negative count becomes fault 1002 through onRecord, and no page is requested.
        if (this.channelCount <= 0)
        {
          (params = new Hashtable()).put("faultCode", new Integer(1002));
          params.put("faultString", "Channel Count is 0(Zero)");
          onRecord(paramInt, params);
        }
        else
        {
          this.currentPage = 1;
          updatePageCount();
          this.pendingArgs[this.pendingIndex] = new Integer(0);
          this.pendingArgs[this.pendingIndex2] = new Integer(10);
          this.queue.callMethodWithParam(this.commandId, this.pendingArgs);
          this.awaitingCount = false;
        }
      }
      else
      {
        // awaitingCount stays true, so the next result is again read as a count.
        onError(paramInt, "");
      }
    }
    else
    {
      cacheChannelPage(paramObject);
      this.listener.onResult(paramInt, paramObject);
      this.listener.refresh();
      this.listener.setMode(-1);
    }
  }

  /**
   * Only one page is cached, so index 0 is always the current page. Each item starts with a
   * placeholder image, and a failed load leaves that slot null.
   */
  private void cacheChannelPage(Object paramObject) {
    clearCache();
    this.pages.addElement(paramObject);

    Vector localVector = new Vector();
    localVector.setSize(((Vector)paramObject).size());
    for (int i = 0; i < localVector.size(); i++)
      try {
        localVector.setElementAt(Image.createImage("/animation.png"), i);
      }
      catch (Exception localException)
      {
      }
    this.pageImages.addElement(localVector);
  }

  public final Hashtable getItem(int paramInt)
  {
    if (!(this.pagesLocked))
      return (Hashtable)((Vector)this.pages.elementAt(0)).elementAt(paramInt);
    return null;
  }

  /**
   * Throws if no page has been cached yet.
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

  public final void onRecord(int paramInt, Hashtable paramHashtable) {
    this.currentPage = this.previousPage;
    this.listener.onRecord(paramInt, paramHashtable);
    this.listener.refresh();
    this.listener.setMode(0);
  }

  public final void refresh2() {
    this.currentPage = this.previousPage;
    this.queue.cancel();
  }

  /**
   * The index must be within the current page's item count.
   */
  public final void setThumbnail(Image paramImage, int paramInt) {
    Vector localVector = (Vector)this.pageImages.elementAt(0);
    localVector.setElementAt(paramImage, paramInt);
  }
}
