/*
 * Pages through comments ten at a time using an XmlRpcClient, acting as that client's listener and
 * passing results, errors and records on to its own listener. That listener must also be a
 * BaseScreen, because it is cast to one. startLoad sends a first request whose result is read as
 * the total comment count; onResult then computes the page count and requests the first page with
 * the argument array and slot indexes that startLoad saved. Each later result replaces the single
 * cached page and goes to the listener. On an error or a record, currentPage returns to the page
 * it held before the last move.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CommentList implements PagerListener {

	public static String itemGuidKey = "itemGuid";
	public static String channelAliasKey = "channelAlias";
	public static String commentIdKey = "commentId";
	public static String publishDateKey = "publishDate";
	public static String authorKey = "author";
	public static String messageKey = "message";
	public static String childCountKey = "numberOfChildren";
	
	
	private int pageCount = 0;
	private int currentPage = 0;
	private int previousPage = 0;
	private int totalComments = 0;
	private Vector pages = new Vector();
	private PagerListener listener = null;
	public XmlRpcClient loader = null;
	public Object[] requestArgs = null;
	public int offsetSlot = 0;
	public int countSlot = 0;
	public int requestId = 0;
	private boolean firstLoad = true;
	private boolean pagesLocked = false;
	/**
	 * The auth mode is fixed at construction: 2 when AppState.loggedIn is set, otherwise 0.
	 */
	public CommentList(PagerListener listener) {
		loader = new XmlRpcClient(this);
		this.listener = listener;
		loader.setAuthMode(AppState.loggedIn ? 2 : 0);
	}
	
	/**
	 * Rounds up: 25 comments give 3 pages and 30 give 3. A count of zero leaves pageCount
	 * unchanged.
	 */
	private void computePageCount() {
		if(totalComments == 0){
			return;
		}
		if(totalComments < 10){
			pageCount = 1;
		}
		if((totalComments % 10) == 0){
			pageCount = totalComments / 10;
		}else if((totalComments % 10) != 0){
			pageCount = (totalComments / 10) + 1;
		}
	}
	
	/**
	 * Pages count from 1. With 3 pages, page 3 has no next page and page 1 has no previous page.
	 */
	public final boolean hasNextPage() {
		if (currentPage < pageCount)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
		
	public final boolean hasPrevPage() {
		if (currentPage > 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Writes the zero-based offset of currentPage into args[startIndex] (page 3 gives 20). The
	 * count slot gets 10 when more than 10 comments exist, otherwise the whole count.
	 */
	private void requestPage(int requestId, Object[] args, int startIndex, int countIndex) {
		((BaseScreen) listener).setMode(1);
		((BaseScreen) listener).startScroll();
		
		if (currentPage <= pageCount) {			
			args[startIndex] = new Integer((currentPage - 1) * 10);
			if(totalComments > 10){
				args[countIndex] = new Integer(10);	
			}else{
				args[countIndex] = new Integer(totalComments);
			}
			loader.callMethodWithParam(requestId, args);
		}
	}
	
	/**
	 * On the last page currentPage stays put, and the same page is requested again because
	 * currentPage <= pageCount still holds.
	 */
	public final void nextPage(int requestId, Object[] args, int startIndex, int countIndex) {
		previousPage = currentPage;
		if (currentPage < pageCount) {
			currentPage += 1;			
		}

		if (currentPage <= pageCount)
			requestPage(requestId, args, startIndex, countIndex);
	}

	/**
	 * On page 1 the same page is requested again. Before any page has loaded, currentPage is 0 and
	 * nothing is sent.
	 */
	public final void prevPage(int requestId, Object[] args, int startIndex, int countIndex) {
		previousPage = currentPage;
		if (currentPage > 1) {
			currentPage -= 1;
		}

		if (currentPage >= 1)
			requestPage(requestId, args, startIndex, countIndex);
	}

	/**
	 * method, with params when given, is the count request sent now. args, the two slot indexes
	 * and requestId are kept for the page request that onResult sends once the count arrives.
	 */
	public final void startLoad(int method, int requestId, Object params, Object[] args, int startIndex, int countIndex) {
		((BaseScreen) listener).setMode(1);
		((BaseScreen) listener).startScroll();
		if(params==null)
			loader.callMethod(method);
		else
			loader.callMethodWithParam(method, params);
		requestArgs = args;	
		offsetSlot = startIndex;
		countSlot = countIndex;
		this.requestId = requestId;
	}

	public final void setMode(int mode) {
		listener.setMode(mode);
	}
	public final void onProgress(int rid, int val){}
	public final void onBytes(byte[] b) {	}

	public final void onResume(){}
	public final void onText(String text){}
		
	/**
	 * Restoring previousPage undoes the last nextPage or prevPage move before the listener hears
	 * of the error.
	 */
	public final void onError(int rid, String msg) {
		currentPage = previousPage;
		listener.onError(rid, msg);
		listener.refresh();
		listener.setMode(0);
	}
	public final void onHide() {
	}
	public final void refresh() {
		listener.refresh();
	}
	public final void finish() {
		listener.finish();		
	}
	public final void onResult(int rid, Object result) {
		// the first result is the total comment count; later results are pages
		if(firstLoad){
			if(result instanceof Integer){
				totalComments = ((Integer)result).intValue();
				// A count of zero or less is passed on as a fault record with code 1002 through
				// onRecord, and no pages are loaded.
				if(totalComments <=0){
					Hashtable fault = new Hashtable();
				  	fault.put("faultCode", new Integer(1002));
				  	fault.put("faultString", "Comment Count is 0(Zero)");
					onRecord(rid,fault);
				  	return;
				}
				currentPage=1;
				computePageCount();
				// The first page always asks for offset 0 and count 10, even when fewer comments
				// exist.
				requestArgs[offsetSlot] = new Integer(0);
				requestArgs[countSlot] = new Integer(10);
				loader.callMethodWithParam(requestId, requestArgs);
				firstLoad = false;
				return;
			}else{
				// A first result that is not an Integer is reported as an error with an empty
				// message. firstLoad stays true, so the next result is read as a count again.
				onError(rid, "");
				return;
			}
		}
		
		cachePage(result);
		listener.onResult(rid, result);
	}
	
	/**
	 * Keeps only the newest page: the cache is cleared first unless pagesLocked is set. The result
	 * must be a Vector of Hashtables, which getItem reads.
	 */
	private void cachePage(Object page) {
		clearPages();
		pages.addElement(page);
		Vector images = new Vector();
		images.setSize(((Vector) page).size());
		for (int i = 0; i < images.size(); i++) {
			Image img = null;
			try {
				img = Image.createImage("/animation.png");
			} catch (Exception e) {
			}
			
			images.setElementAt(img, i);

		}
	}

	/**
	 * Returns null while pagesLocked is set. Reading from an empty cache throws, because element 0
	 * is taken directly.
	 */
	public final Hashtable getItem(int index) {
		if (!pagesLocked) {
			return (Hashtable) ((Vector) pages.elementAt(0)).elementAt(index);
		}
		return null;
	}

	public final int getItemCount() {
		return ((Vector) pages.elementAt(0)).size();
	}

	private void clearPages() {
		if (!pagesLocked) 
			pages.removeAllElements();		
	}

	public final void onInit(){}

	public final void onRecord(int rid, Hashtable record) {
		currentPage = previousPage;
		listener.onRecord(rid, record);
		listener.refresh();
		listener.setMode(0);
	}
	
	/**
	 * Cancels the loader's pending call and moves currentPage back to the page it held before the
	 * last move.
	 */
	public final void reset(){
		currentPage = previousPage;
		loader.cancel();
	}
}
