/*
 * Collects items from the session's channels in order, asking an XmlRpcClient about one channel at
 * a time under request id 49 and tagging each returned item with that channel's name. Each
 * response advances pageIndex and calls loadNextItem, which either sends the next channel's
 * request or, once finished, caches the collected vector and passes it to the listener. Channel
 * names and per-channel counts come from AppController.session, so init must have created it.
 * Errors and records restore currentPage and are forwarded along with a refresh.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Gathers items across channels one request at a time until every channel is asked or 10 items
 * are counted, then reports them all under id 49.
 */
public final class FeedList implements PagerListener {
	public static String titleKey = "title";
	public static String enclosureLengthKey = "enclosureLength";
	public static String ageKey = "age";
	public static String channelAliasKey = "channelAlies";
	/**
	 * Holds the items of the latest response only; collected holds all of them.
	 */
	public Hashtable[] items;
	// Each channel is asked for its first page only.
	private int totalPages = 1;
	private int currentPage = 1;
	private int savedPage = 1;
	private Vector pages = new Vector();
	private Vector itemStates = new Vector();
	private PagerListener listener;	
	private boolean keepCache;
	public String currentChannel;
	public int pageIndex;
	private Vector collected = new Vector();
	/**
	 * Running total of the counts requested so far, checked against 10 by loadNextItem.
	 */
	public int accumulated;
	public XmlRpcClient loader;

	public FeedList(PagerListener listener) {
		loader = new XmlRpcClient(this);
		this.listener = listener;
	}

	private void loadNextItem(){
		
		if(pageIndex >= AppController.session.channelNames.size() ||accumulated>=10){
			cacheItems(collected);
			listener.onResult(49, collected);
			return;
		}
		
		Object[] args = new Object[5];
		args[0] = new Integer(0);
		// args[1] is this channel's count; args[0] is later overwritten with the offset by
		// requestPage.
		args[1] = (Integer)AppController.session.itemCounts.elementAt(pageIndex);
		accumulated += ((Integer)AppController.session.itemCounts.elementAt(pageIndex)).intValue();

		// Trims the last channel's count so the total lands on exactly 10. With counts 4, 4 and 5,
		// the third request asks for 2, because accumulated reaches 13 and the difference of 3 is
		// taken off 5.
		if(accumulated>10){
			int diff = accumulated-10;
			args[1] = new Integer(((Integer)AppController.session.itemCounts.elementAt(pageIndex)).intValue()-diff);
		}
		args[2] = UiResources.getString(254);
		args[3] = AppController.session.channelNames.elementAt(pageIndex).toString();
		args[4] = UiResources.getString(312);
		
		currentChannel =AppController.session.channelNames.elementAt(pageIndex).toString();
		
		// currentPage stays 1, since only onError and onRecord change it and they set it back to
		// savedPage, so the offset written is always 0.
		requestPage(49, args, 0);
	}
	private void requestPage(int requestId, Object[] args, int startIndex) {
		if (currentPage <= totalPages) {			
			args[startIndex] = new Integer((currentPage - 1) * 10);
			loader.callMethodWithParam(requestId, args);
		}
	}
	public final void setMode(int mode) {
		listener.setMode(mode);
	}
	public final void onProgress(int rid, int val){}
	public final void onBytes(byte[] b) {	}
	public final void onResume(){}
	public final void onText(String item){}
	/**
	 * loadNextItem is not called here, so channels after a failed one are not asked.
	 */
	public final void onError(int rid, String msg) {
		currentPage = savedPage;
		listener.onError(rid, msg);
		listener.refresh();
	}
	public final void onHide() {
	}
	public final void refresh() {
		listener.refresh();
	}
	public final void finish() {
		listener.finish();
	}
	/**
	 * loadNextItem runs once per response, after its items are collected; pageIndex moves on once
	 * per response.
	 */
	public final void onResult(int rid, Object result) {
		// Advanced before loadNextItem runs, so the next request goes to the following channel.
		pageIndex++;

		items = new Hashtable[1];
		items = XmlRpcClient.toHashtables((Vector)result);
				
		for(int i=0; i<items.length; i++){
			// currentChannel still names this response's channel, because it changes only when the
			// next request is built.
			items[i].put(channelAliasKey, currentChannel);
			collected.addElement(items[i]);
		}
		loadNextItem();
	}
	
	
	/**
	 * Adds the collected vector as a page, plus a parallel vector holding one image from
	 * UiResources.getImage(14) per item, or null when loading fails. Both caches are emptied first
	 * unless keepCache is set.
	 */
	private void cacheItems(Object page) {
		clearItems();
				
		pages.addElement(page);
		Vector itemState = new Vector();
		itemState.setSize(((Vector) page).size());
		for (int i = 0; i < itemState.size(); i++) {
			
			Image img = null;
			
			try {
				img = UiResources.getImage(14);
			} catch (Exception e) {
			}
			
			itemState.setElementAt(img, i);
		}
		itemStates.addElement(itemState);
	}
	private void clearItems() {
		if (!keepCache) {
			pages.removeAllElements();
			itemStates.removeAllElements();
		}
	}
	

	public final void onInit(){}

	public final void onRecord(int rid, Hashtable record) {
		currentPage = savedPage;
		listener.onRecord(rid, record);
		listener.refresh();
	}

}
