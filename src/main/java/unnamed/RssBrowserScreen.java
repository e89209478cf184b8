/*
 * Drives the search and feed browsing views. These are a search form, paged channel search
 * results, paged clip feed results, two clip detail views, and a download step that hands a media
 * URL to the platform. onCommand builds a view and starts a request through Keys, FeedPager or
 * XmlRpcClient. Replies come back through onResult, onError or onRecord, which build the item grid
 * and menu and then start a background thread that fills in banner images and row thumbnails.
 * handleKey and onMenuItem flip pages, copy the chosen row into AppState and push other screens.
 * The cancelled flag, workerThread and loaderCount are shared by the UI code and the loader
 * threads so that a stale loader stops.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Screen that serves several views chosen by the command id stored in screenId: 19 search form,
 * 28 search results, 29 feed results, 30 download, 31 clip details from the feed list, 32 clip
 * screen. Paint, key, menu and network callbacks all switch on the same screenId, so a new view
 * needs a case in each of them.
 */
public final class RssBrowserScreen extends BaseScreen {
    /**
     * Two-entry check list on the search form; its checked array is read by validateSearch and
     * decides whether a search opens view 28 or view 29.
     */
    private ChoiceList optionList;
   
    /**
     * Query field on the search form; its text is validated and then copied into
     * AppState.searchQuery for the result views.
     */
    private InputField searchField;

    /**
     * Request client used for the download request (66) and the rating request (52); each use
     * creates a fresh client, and onEnter and the download Cancel drop it.
     */
    private XmlRpcClient requestSender;
    
    /**
     * Search pager for view 28, the same object stored in AppState.searchResults while that view
     * is built; the loader thread reaches it through getSearchResults.
     */
    private Keys searchResults = null;
    /**
     * Menu labels handed to setMenuItems; rebuilt from an empty Vector each time, because the
     * entries depend on the selected row and on admin mode.
     */
    private Vector menuItems = null;
    /**
     * Row list for the current search page; its selectedIndex is used directly as the row index
     * into searchResults.
     */
    private ItemList searchGrid = null;
    /**
     * Image rows placed above and below the grid; they start with image 15 and the loader thread
     * replaces their picture with one fetched through fetchReferralUrl.
     */
    private CaptionedImage topBanner;
    private CaptionedImage bottomBanner;
    
    /**
     * Feed pager for view 29, shared with AppState.feedResults and read by the feed loader thread
     * through getFeedResults.
     */
    private FeedPager feedResults = null;
    /**
     * Row list for the current feed page; its selectedIndex picks the row in feedResults for every
     * feed menu action.
     */
    private ItemList feedGrid;
    
    /**
     * Becomes true once a next or previous page was requested. After that, Cancel or OK on an
     * error returns to the list instead of leaving the screen, because a page is already showing.
     */
    private boolean paging;
    /**
     * Set when the user cancels the download view, so that a late reply to request 66 stores its
     * data but opens nothing.
     */
    private boolean exitRequested;
    /**
     * Last reply to the download request 66, or null when that reply was not a Hashtable.
     */
    private Hashtable clipData = null;
    // Counts the thumbnail loaders started; a loader that is no longer the latest stops.
    private int loaderCount = 0;
    /**
     * Rows of the clip detail views 31 and 32, built in onCommand in this order: name, rating,
     * views, description.
     */
    private ScrollingTextBox clipNameItem = null;
    private ScrollingTextBox viewsItem = null;
    private ScrollingTextBox descriptionItem = null;
    private TileStrip ratingGauge = null;
    /**
     * Set when an admin-mode search fails with error 1001 or 1002; the next OK then moves to the
     * feed view with admin mode off.
     */
    private boolean authFailed;
    
    /**
     * Read by the loader thread between steps and inside downloadImage. It is set true before
     * paging or leaving the list, and false just before a new loader starts.
     */
    public boolean cancelled = false;
    /**
     * Thumbnail the loader thread is working on; written only by that thread.
     */
    public Image currentImage = null;
    /**
     * Current loader thread. Setting it to null does not stop the thread; only cancelled or a
     * newer loaderCount does.
     */
    public Thread workerThread = null;
    /**
     * Banner image passed from loadImage to a banner by the loader thread, then cleared.
     */
    public Image loadedImage = null;
    
    /**
     * Builds the view for the given command id. screenId is set first because every later
     * callback picks its behaviour from it.
     */
    public final void onCommand(int commandId) {
        screenId = commandId;
        try {
            // The theme is created once and kept; if creating it throws, textStyle stays as it
            // was.
            if (textStyle == null) {
                textStyle = Theme.getInstance();
            }
        } catch (Exception e1) {}
        switch (commandId) {
            case 19: //search screen
                initMenus();
                // onMenuItem treats state -1 as a menu pick, which is how the Search and Back
                // labels of this form are handled.
                setMode(-1);
                hasIcon = true;
                setLabels(UiResources.getString(83), null);
                // Content height is the page minus the soft key bar, the top area and half of
                // image 17. For example, a 320 page, 30 bar, 50 top area and 40-high image give
                // 320-30-50-20 = 220.
                contentView = new ItemListView(new Bounds(6, topAreaHeight, Layout.screenWidth-12, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2));

                // The query accepts up to 64 characters of any kind.
                this.searchField = new InputField ("", "", UiResources.getString(84), new Bounds(10, 10, 10, 10), 64, TextField.ANY, textStyle);
                this.contentView.addItem(this.searchField);

                // The list is sized from the content view just created, so contentView must be
                // built before this call.
                this.optionList = new ChoiceList ("", 
                				new String[] {UiResources.getString(388), 
    									UiResources.getString(389), 
                				}, 
                				102,
    							new Bounds(6, 20, Layout.screenWidth-12, 50), textStyle, 7, 7, 0,
    							true,
    							0xCF0E3A, 0xFFFFFF, 0x2B48, this.contentView.bounds.height-2);
                this.contentView.addItem(this.optionList);
    			// Both search options start checked. validateSearch rejects a query with none
    			// checked, and onMenuItem sets adminMode only when both stay checked.
    			this.optionList.setChecked(0, true);
    			this.optionList.setChecked(1, true);
    			
                // Both the normal and the selected rows of the option list use font 6.
                this.optionList.normalFont = 6;
                this.optionList.selectedFont = 6;
                try {
                    // Label 17 starts the search and label 39 goes back; both are matched by text
                    // in onMenuItem case 19.
                    addMenuItem(UiResources.getString(17), 0);
                    addMenuItem(UiResources.getString(39), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 28: //Search Results
                initMenus();
                try {
                    addMenuItem(UiResources.getString(39), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hasIcon = true;
                showBackground = false;
                statusText = UiResources.getString(280);
                // A new pager replaces any stored one, so earlier pages are not reused. paging
                // starts false, so a failure on the first page leaves the screen instead of
                // returning to a list.
                AppState.searchResults = null;
                searchResults = null;
                AppState.searchResults = new Keys(this);
                searchResults = AppState.searchResults;
                paging = false;
                // The pager gets two request ids with their argument arrays; the page reply
                // handled in onResult comes back as 62. The second array adds two zero Integers to
                // the query and the search kind.
                searchResults.setRequest(61, 62, new Object[] { AppState.searchQuery, UiResources.getString(390) }, new Object[] { AppState.searchQuery, UiResources.getString(390), new Integer(0),new Integer(0) }, 2, 3);
                break;
            case 29: //Feed Results
                initMenus();
                try {
                    addMenuItem(UiResources.getString(39), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hasIcon = true;
                showBackground = false;
                // Status text shown while the first feed page loads.
                statusText = UiResources.getString(279);
                AppState.feedResults = null;
                feedResults = null;
                AppState.feedResults = new FeedPager(this);
                this.feedResults = AppState.feedResults;
                this.paging = false;
                // Same request shape as the search view, but with string 387 as the kind, and a
                // FeedPager that answers through the same callbacks.
                this.feedResults.startLoad(61, 62, new Object[] { AppState.searchQuery, UiResources.getString(387)}, new Object[] {AppState.searchQuery, UiResources.getString(387), new Integer(0), new Integer(0) }, 2, 3);            
                break;
            case 30: //Download Screen
                initMenus();
                exitRequested = false;
                this.requestSender = new XmlRpcClient(this);                
                // Authentication mode 2 is used for logged-in users and 0 for everyone else.
                this.requestSender.setAuthMode(AppState.loggedIn ? 2 : 0);
                showBackground = false;
                // The view shows a loading state with scrolling status text until onResult or
                // onError changes the mode.
                setMode(1);
                this.statusText = UiResources.getString(160);                
                this.startScroll();                
                // Asks for the clip data of the row stored in AppState.currentFeedItem by its
                // guid; the reply is handled in onResult case 66.
                this.requestSender.callMethodWithParam(66, new Object[] {AppState.currentFeedItem.get(FeedPager.itemGuidKey), "APP_ID_PLACEHOLDER"});
                try {
                    // Label 41 is the Cancel that onMenuItem case 30 answers by setting
                    // exitRequested.
                    addMenuItem(UiResources.getString(41), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 31: //Clip details from the feed list
                initMenus();
                // Labels 32 and 33 lead to the download view 30 and to screen 18 in onMenuItem
                // case 31.
                this.menuItems = null;
                this.menuItems = new Vector();
                this.menuItems.addElement(UiResources.getString(32));
                this.menuItems.addElement(UiResources.getString(33));
                this.setMenuItems(this.menuItems);
                try {
                    addMenuItem(UiResources.getString(39), 1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                this.feedResults = AppState.feedResults;
                this.hasIcon = true;
                // Reads the row at AppState.feedItemIndex from the shared feed pager, so that
                // index must point at a row of the current page.
                this.setLabels(this.feedResults.getItem(AppState.feedItemIndex).get(FeedPager.itemTitleKey).toString().trim(), "Description");
                this.setLabels(UiResources.getString(83), null);
                this.contentView = new ItemListView(new Bounds(6, topAreaHeight, Layout.screenWidth-12, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2)); 

                String clipName;
                try {
                    // A missing title makes toString throw, which the catch turns into the
                    // fallback text.
                    clipName = this.feedResults.getItem(AppState.feedItemIndex).get(FeedPager.itemTitleKey).toString().trim();
                } catch (Exception e) {
                    clipName = "No title";
                }
                this.clipNameItem = new ScrollingTextBox("Clip Name", clipName, textStyle, 0, (byte) 1, 10, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight);
                this.clipNameItem.highlighted = false;
                this.contentView.addItem(this.clipNameItem);
                
                String rating;
                try {
                    // A missing rating value falls back to "0".
                    rating = this.feedResults.getItem(AppState.feedItemIndex).get(FeedPager.itemRating100Key).toString().trim();
                } catch (Exception e) {
                    rating = "0";
                }
                int percentage = Integer.parseInt(rating);
                // The strip has 10 tiles and fills one per 10 rating points with integer division.
                // For example, 73 gives 7 tiles and 9 gives none.
                this.ratingGauge = new TileStrip(UiResources.getString(54), new Bounds(10, 10, 10, 10), 10, percentage/10, 0, false); 
                this.contentView.addItem(this.ratingGauge);
                
                String views;
                try {
                    views = this.feedResults.getItem(AppState.feedItemIndex).get(FeedPager.itemViewCountKey).toString().trim();
                } catch (Exception e) {
                    views = "0";
                }
                // Counts below 10 are replaced by a fixed text instead of the number.
                int numViews = Integer.parseInt(views);
                if(numViews<10) views = "Less then 10";
                this.viewsItem = new ScrollingTextBox(UiResources.getString(55), views, textStyle, 0, (byte) 1, 10, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight);
                this.viewsItem.highlighted = false;
                this.contentView.addItem(this.viewsItem);
                
                String description = null;
                try {
                    // The description is looked up by a literal key instead of a FeedPager
                    // constant.
                    description = this.feedResults.getItem(AppState.feedItemIndex).get("itemDescription").toString().trim();
                } catch (Exception e) {
                	description = UiResources.getString(115);
                }
                // An empty trimmed description is replaced by string 115, just as a missing one is
                // in the catch above.
                if (description.length() == 0 || description==null) {
                    description = UiResources.getString(115);
                }                                
            	
                this.descriptionItem = new ScrollingTextBox(UiResources.getString(58), description, textStyle, 0, (byte) 1, 10, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight);
                this.descriptionItem.highlighted = false;
                this.contentView.addItem(this.descriptionItem);
                break;                
            case 32: //Clip screen
                // This view does not call initMenus; it only creates mainMenu when none exists
                // yet.
                if(this.mainMenu == null)
                {
                    this.mainMenu = new MessageBox(this);
                }
                
                this.menuItems = null;
                this.menuItems = new Vector();                
                this.menuItems.addElement(UiResources.getString(32));
                this.menuItems.addElement(UiResources.getString(33));
                // Label 206 leads to screen 47 with the clip guid in onMenuItem case 32.
                this.menuItems.addElement(UiResources.getString(206));
                this.setMenuItems(this.menuItems);
                
                try {
                    // Menu ids 1 and 2 carry labels 39 and 68.
                    addMenuItem(UiResources.getString(39), 1);
                    addMenuItem(UiResources.getString(68), 2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            	
                this.feedResults = AppState.feedResults;
                this.hasIcon = true;
                // Reads AppState.currentFeedItem, the row the feed view stored when the clip
                // screen was opened.
                this.setLabels(AppState.currentFeedItem.get(FeedPager.itemTitleKey).toString().trim(), null);
                this.setLabels(UiResources.getString(83), null);
                this.contentView = new ItemListView(new Bounds(6, topAreaHeight, Layout.screenWidth-12, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2)); 

                String title;
                try {
                    title = AppState.currentFeedItem.get(FeedPager.itemTitleKey).toString().trim();
                } catch (Exception e) {
                    title = "No title";
                }
                this.clipNameItem = new ScrollingTextBox("Clip Name", title, textStyle, 0, (byte) 1, 10, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight);
                this.clipNameItem.highlighted = false;
                this.contentView.addItem(this.clipNameItem);
                
                String ratingText;
                try {
                    ratingText = AppState.currentFeedItem.get(FeedPager.itemRating100Key).toString().trim();
                } catch (Exception e) {
                    ratingText = "0";
                }
                int clipRating = Integer.parseInt(ratingText);
                // Same tile rule as view 31: rating 73 gives 7 tiles. The gauge's count is read
                // back in handleKey and multiplied by 10 when the clip is rated.
                this.ratingGauge = new TileStrip(UiResources.getString(54), new Bounds(10, 10, 10, 10), 10, clipRating/10, 0, true); 
                this.contentView.addItem(this.ratingGauge);
                
                String viewsText = null;
                try {
                    viewsText = AppState.currentFeedItem.get(FeedPager.itemViewCountKey).toString().trim();
                } catch (Exception e) {
                    viewsText = "0";
                }
                int viewCount = Integer.parseInt(viewsText);
                // Same fixed text for counts below 10 as in view 31.
                if(viewCount<10) viewsText = "Less then 10";
                this.viewsItem = new ScrollingTextBox(UiResources.getString(55), viewsText, textStyle, 0, (byte) 1, 10, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight);
                this.viewsItem.highlighted = false;
                this.contentView.addItem(this.viewsItem);
                
                String clipDescription = null;
                try {
                    clipDescription = AppState.currentFeedItem.get("itemDescription").toString().trim();
                } catch (Exception e) {
                	clipDescription = UiResources.getString(115);
                }
                if (clipDescription.length() == 0 || clipDescription==null) {
                    clipDescription = UiResources.getString(115);
                }
                                
                this.descriptionItem = new ScrollingTextBox(UiResources.getString(58), clipDescription, textStyle, 0, (byte) 1, 10, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight);
                this.descriptionItem.highlighted = false;
                this.contentView.addItem(this.descriptionItem);        
                
        		// Index 1 is the rating gauge, the second item added above, so the select key in
        		// handleKey starts out rating the clip.
        		this.contentView.selectItem(1);
                break;
            default:
        		break;
        }
    }
    
    /**
     * Gives each existing grid focus again after the base class handling; onExit below takes it
     * away.
     */
    public final void onLeave() {
        super.onLeave();
        if (this.searchGrid != null) {
            this.searchGrid.setFocused(true);
        }
        if (this.feedGrid != null) {
            this.feedGrid.setFocused(true);
        }
    }

    public final void onExit() {
        super.onExit();
        if (this.searchGrid != null) {
            this.searchGrid.setFocused(false);
        }
        if (this.feedGrid != null) {
            this.feedGrid.setFocused(false);
        }
    }
    
    /**
     * Drops every per-view object and releases both grids, so the next onCommand builds its view
     * from empty. screenId, paging, cancelled and the loader fields are left as they are.
     */
    public final void onEnter() {
        this.optionList = null;
        this.searchField = null;
        this.requestSender = null;
        this.searchResults = null;
        this.menuItems = null;
        if (this.searchGrid != null) {
            this.searchGrid.release();
        }
        this.searchGrid = null;
        this.feedResults = null;
        if (this.feedGrid != null) {
            this.feedGrid.release();
        }
        this.feedGrid = null;

        this.clipData = null;
        this.clipNameItem = null;
        this.viewsItem = null;
        this.descriptionItem = null;
        this.ratingGauge = null;
    }

    public final void paintContent(Graphics g) {
        // All painting of this screen goes through paintOverlay.
        paintOverlay(g);
    }
    
    public final void paintOverlay(Graphics g) {
        // Only the paged views draw anything: page hints in the soft key bar.
        switch (screenId) {
            case 28: //Search based screens
            	if (searchResults != null) {
            		// The backing box is drawn only when there is another page in either
            		// direction. It starts just left of centre, the width of string 341 plus 4,
            		// and is as wide as string 342 in font 8.
            		if (searchResults.hasNext() || searchResults.hasPrevious()) {
	            		g.setColor(0x510E03);
	            		g.fillRect(Layout.screenWidth/2-g.getFont().stringWidth(UiResources.getString(341))-4, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight+2, FontFactory.getFont(8).stringWidth(UiResources.getString(342)), Layout.softKeyBarHeight);
	            	}
                	if (searchResults.hasNext()) {
                    	g.setFont(FontFactory.getFont(8));
                    	g.setColor(0xE6F4FF);
                    	// The next-page hint starts 2 pixels right of centre and is centred
                    	// vertically in the bar. For example, a 30 bar and a 14-high font put it 8
                    	// pixels below the bar's top.
                    	g.drawString(UiResources.getString(343), Layout.screenWidth/2+2, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight+(Layout.softKeyBarHeight-g.getFont().getHeight())/2, 0);
                	} 
            		// The previous-page hint ends 2 pixels left of centre, measured with font 8,
            		// which is set just before.
            		if (searchResults.hasPrevious()) {
                    	g.setFont(FontFactory.getFont(8));
                    	g.setColor(0xE6F4FF);
                    	g.drawString(UiResources.getString(341), Layout.screenWidth/2-g.getFont().stringWidth(UiResources.getString(341))-2, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight+(Layout.softKeyBarHeight-g.getFont().getHeight())/2, 0);
                    	return;
                	}
            	}
            	break;
            case 29: //RSS based screens
            	// The feed view draws the same hints through paintBottomBar.
            	paintBottomBar(g);
            	break;
            default:
            	break;
        }
        
    }

    /**
     * Same layout as the search hints, except that the next-page hint starts at centre plus its
     * own width plus 2.
     */
    private void paintBottomBar(Graphics g) {
    	if (feedResults != null) {
    		if (feedResults.hasNext() || feedResults.hasPrevious()) {
        		g.setColor(0x510E03);
        		g.fillRect(Layout.screenWidth/2-g.getFont().stringWidth(UiResources.getString(341))-4, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight+2, FontFactory.getFont(8).stringWidth(UiResources.getString(342)), Layout.softKeyBarHeight);
        	}
        	if (feedResults.hasNext()) {
            	g.setFont(FontFactory.getFont(8));
            	g.setColor(0xE6F4FF);
            	g.drawString(UiResources.getString(343), Layout.screenWidth/2+g.getFont().stringWidth(UiResources.getString(343))+2, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight+(Layout.softKeyBarHeight-g.getFont().getHeight())/2, 0);
        	} 
    		if (feedResults.hasPrevious()) {
            	g.setFont(FontFactory.getFont(8));
            	g.setColor(0xE6F4FF);
            	g.drawString(UiResources.getString(341), Layout.screenWidth/2-g.getFont().stringWidth(UiResources.getString(341))-2, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight+(Layout.softKeyBarHeight-g.getFont().getHeight())/2, 0);
        	}
    	}
    }

    public final boolean handleKey(int keyCode, int game_action) {
        // The content view sees every key first, so the selected row may already have moved when
        // the view-specific handling runs. The method always returns false.
        if (contentView != null) contentView.handleKey(keyCode, game_action);
        
        switch (screenId) {
            case 28: // Search results
            	// Any key puts focus back on the search grid.
            	if (searchGrid != null) searchGrid.setFocused(true);
            	switch (keyCode) {
            		case -5:
                        // Rebuilds the menu for the selected row before handing the key to the
                        // menu. Label 29 is added only when the row's permission value equals
                        // string 313, or when the lookup throws.
                        this.menuItems = null;
                        this.menuItems = new Vector();
                        this.menuItems.addElement(UiResources.getString(26));
                        this.menuItems.addElement(UiResources.getString(27));
                        try {
                            // A null grid, a missing row or a missing permission value throws
                            // here, and the catch adds label 29 anyway.
                            String type = searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelViewPermissions).toString();
                            if(type.equals(UiResources.getString(313))) this.menuItems.addElement(UiResources.getString(29));
                        }
                        catch (Exception e) {
                            this.menuItems.addElement(UiResources.getString(29));                        
                        }
                        this.menuItems.addElement(UiResources.getString(30));
                        this.menuItems.addElement(UiResources.getString(206));
                        this.menuItems.addElement(UiResources.getString(31));
                        if (AppState.adminMode) {
                            this.menuItems.addElement(UiResources.getString(85));
                        }
                        this.setMenuItems(this.menuItems);
                        // The menu gets the same key after its items are set.
                        mainMenu.handleKey(keyCode, game_action);
            			break;
            			
            		case -4: //next page
                		// Reads the pager back from AppState, so a view 28 created earlier and a
                		// later one share the same pager.
                		this.searchResults = AppState.searchResults;
                		
                		if (this.searchResults.hasNext()) {
                			this.showBackground = false;
                			this.hasIcon = true;
                            this.statusText = UiResources.getString(280);
                            this.startScroll();
                            this.paging = true;

                            // Setting cancelled stops the running thumbnail loader at its next
                            // check; onResult clears it again before the loader for the new page
                            // starts.
                            this.cancelled = true;
                            workerThread = null;
                            
                            // Only the page request id is passed, so the reply arrives in onResult
                            // case 62, which rebuilds the grid for the new page.
                            this.searchResults.nextPage(62, new Object[] { AppState.searchQuery, UiResources.getString(390), new Integer(0),new Integer(0) }, 2, 3);
            			}
            			break;
            			
            		case -3: //previous page
                		this.searchResults = AppState.searchResults;
                		
                		if (this.searchResults.hasPrevious()) {
                			this.showBackground = false;
                			this.hasIcon = true;
                            this.statusText = UiResources.getString(280);
                            this.startScroll();
                            this.paging = true;

                            this.cancelled = true;
                            workerThread = null;
                            
                            // Same as the next-page branch, but moves back one page through
                            // previousPage.
                            this.searchResults.previousPage(62, new Object[] { AppState.searchQuery, UiResources.getString(390), new Integer(0),new Integer(0) }, 2, 3);
            			}           			
            			break;

            		case -2:
            		case -1:
                        // These keys rebuild the menu after the content view moved the selection,
                        // with the same rules as key -5 but without opening the menu.
                        this.menuItems = null;
                        this.menuItems = new Vector();
                        this.menuItems.addElement(UiResources.getString(26));
                        this.menuItems.addElement(UiResources.getString(27));
                        try {
                            String type = searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelViewPermissions).toString();
                            if(type.equals(UiResources.getString(313))) this.menuItems.addElement(UiResources.getString(29));
                        }
                        catch (Exception e) {
                            this.menuItems.addElement(UiResources.getString(29));                        
                        }
                        this.menuItems.addElement(UiResources.getString(30));
                        this.menuItems.addElement(UiResources.getString(206));
                        this.menuItems.addElement(UiResources.getString(31));
                        if (AppState.adminMode) {
                            this.menuItems.addElement(UiResources.getString(85));
                        }
                        this.setMenuItems(this.menuItems);            			
            			break;
            		default:
            			break;
                }
                break;
            case 29: // Feed results
            	if (feedGrid != null) feedGrid.setFocused(true);
            	switch (keyCode) {
            		case -5:
            			// The feed menu is the fixed list built in onResult, so the key is only
            			// passed on to it.
            			mainMenu.handleKey(keyCode, game_action);
            			break;

            		case -4: //next page
                		this.feedResults = AppState.feedResults;
                		
                		if (this.feedResults.hasNext()) {
                			this.showBackground = false;
                			this.hasIcon = true;
                            this.statusText = UiResources.getString(279);
                            this.startScroll();
                            this.paging = true;

                            this.cancelled = true;
                            workerThread = null;
                            
                            // Same steps as the search paging, using the feed pager's page calls
                            // and string 387 as the kind.
                            this.feedResults.goToNextPage(62, new Object[] { AppState.searchQuery, UiResources.getString(387), new Integer(0), new Integer(0) }, 2, 3);
            			}
            			break;
            			
            		case -3: //previous page
                		this.feedResults = AppState.feedResults;
                		
                		if (this.feedResults.hasPrevious()) {
                			this.showBackground = false;
                			this.hasIcon = true;
                            this.statusText = UiResources.getString(279);
                            this.startScroll();
                            this.paging = true;

                            this.cancelled = true;
                            workerThread = null;
                            this.feedResults.goToPreviousPage(62, new Object[] { AppState.searchQuery, UiResources.getString(387), new Integer(0), new Integer(0) }, 2, 3);
            			}
            			break;
            		default:
            			break;
                }            	
                break;
            case 31:
	        	switch (keyCode) {
		        	case -5:
		        		mainMenu.handleKey(keyCode, game_action);
		        		break;
		        	default:
		        		break;
		        }
                break;
            case 32: // Clip Screen
	        	switch (keyCode) {
	        		case -5:
	        			// Rating happens only when the gauge has focus; any other focused row
	        			// gives message 114 in mode 0.
	        			if (ratingGauge.isFocused()) { //rate the clip
	        				// Clips whose permission value is members cannot be rated. Message 285
	        				// is shown in mode 3, which onMenuItem case 32 dismisses with label 9.
	        				if (AppState.currentFeedItem.get(FeedPager.channelViewPermissionsKey).toString().equals("members")) {
	                            okMenu = new MessageBox(this);
	                            try {
	                                okMenu.addMenuItem(UiResources.getString(9), 0);
	                            } catch (Exception e1) {
	                                e1.printStackTrace();
	                            }
	        	                showMessage(UiResources.getString(94), UiResources.getString(285));
	        					setMode(3);
	        					break;
	        				}
	        				backgroundColor = 0x510E03;
	                        try {
	                            // The cancel menu gets two entries with null labels, ids 0 and 1.
	                            cancelMenu = new MessageBox(this);
	                            cancelMenu.addMenuItem(null, 0);
	                            cancelMenu.addMenuItem(null, 1);
	                        } catch (Exception e1) {
	                            e1.printStackTrace();
	                        }
		        			this.showBackground = false;
		        			// The screen is repainted at once so the loading state shows before
		        			// the request starts.
		        			AppController.getInstance().repaintNow();
		        			this.hasIcon = true;           
		        			this.setMode(1);                    
		        			this.startScroll();
		        			this.statusText = "Rating Clip";
		                    this.requestSender = new XmlRpcClient(this);
		                    // Rating always uses authentication mode 2, whatever the login state.
		                    this.requestSender.setAuthMode(2);
		        			// The rating sent is the tile count times 10, from 0 to 100. For
		        			// example, 7 filled tiles send 70 together with the trimmed guid as
		        			// request 52.
		        			int currentRating = ratingGauge.count * 10; 
		        			this.requestSender.callMethodWithParam(52, new Object[] {AppState.currentFeedItem.get(FeedPager.itemGuidKey).toString().trim(), new Integer(currentRating)});
		        			break;
	        			}
	                    // Reached when the gauge is not focused.
	                    okMenu = new MessageBox(this);
	                    try {
	                        okMenu.addMenuItem(UiResources.getString(9), 0);
	                    } catch (Exception e1) {
	                        e1.printStackTrace();
	                    }
	                    showMessage(UiResources.getString(94), UiResources.getString(114));
	                    setMode(0);
	        			break;
	        		default:
	        			break;
	        	}
	        	break;
	        default:
	        	break;
        }
        return false;
    }
    
    /**
     * Handles a menu or button label chosen in the current view. state tells menu picks
     * (-1) apart from message-box buttons (0, 3 and so on), which share label strings.
     */
    public final void onMenuItem(String label) {
        // state tells menu picks (-1) from message buttons: 0 after an error or validation
        // message, 3 after a members-only message.
        int selected = this.state;
        switch (screenId) {
            case 19: //Set menu action for search
                if(selected == -1)
                {
                    if (label.equals(UiResources.getString(17))) {
                        // validateSearch returns true when the input is rejected, after showing
                        // its message; mode 0 shows that message with its OK button.
                        if (validateSearch()) {
                            setMode(0);
                        }
                        else
                        {
                            AppState.searchQuery = this.searchField.getText();
                            // Both stored pagers are cleared so the result view starts from a
                            // fresh pager.
                            AppState.searchResults = null;
                            AppState.feedResults = null;
                            boolean checked[] = this.optionList.checked;
                            // Admin mode is on only when both options are checked. For example,
                            // checked {true, false} opens view 28 without admin mode, and {false,
                            // true} opens view 29.
                            AppState.adminMode = (checked[0] && checked[1]);
                            if(checked[0]) AppController.getInstance().pushScreen(28);
                            else AppController.getInstance().pushScreen(29);
                        }
                    }
                    else if (label.equals(UiResources.getString(39))) {
                        AppController.getInstance().switchScreen();                        
                    }
                }
                else if (selected == 0 && label.equals(UiResources.getString(9))) {
                	this.showBackground = true;
                    setMode(-1);
                }
                break;
            case 28: //Set menu action for Search Results screen
                // Each search action first stops the loader and stores the selected row in
                // AppState. A row whose permission value equals members gets a message in mode 3
                // instead of the next screen.
                if (label.equals(UiResources.getString(27))) { 
                	this.cancelled = true;
                    workerThread = null;
                    
                    AppState.selectedItem = searchResults.getItem(searchGrid.selectedIndex);
                    AppState.selectedTitle = (String) searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelTitle);
                    AppState.listType = UiResources.getString(254);
                    AppState.isDetail = true; 
            		
                    // Compared with equals on the stored value, so a row without a permission
                    // value throws here.
                    if(AppState.selectedItem.get(Keys.keyChannelViewPermissions).equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(444));
        	            this.setMode(3);
        	            break;
        			}
        			else {
                        AppController.getInstance().pushScreen(10);
        			}       
                }  
                else if (label.equals(UiResources.getString(26))) {
                	this.cancelled = true;
                    workerThread = null;
                    
                    AppState.selectedItem = searchResults.getItem(searchGrid.selectedIndex);
                    AppState.selectedId = (String) AppState.selectedItem.get(Keys.keyChannelAlias);
                    AppState.selectedTitle = (String) searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelTitle);
                    
                    if(AppState.selectedItem.get(Keys.keyChannelViewPermissions).equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(444));
        	            this.setMode(3);
        	            break;
        			}
        			else {
                        AppController.getInstance().pushScreen(11);
        			}                        	
                }  
                else if (label.equals(UiResources.getString(30))) {
                	this.cancelled = true;
                    workerThread = null;
                    
                    AppState.selectedItem = searchResults.getItem(searchGrid.selectedIndex);
                    AppState.selectedId = (String) AppState.selectedItem.get(Keys.keyChannelAlias);
                    AppState.selectedTitle = (String) searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelTitle);
                    AppState.selectedDescription = (String) searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelDescription);           
        			
                    if(AppState.selectedItem.get(Keys.keyChannelViewPermissions).equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(277));
        	            this.setMode(3);
        	            break;
        			}
        			else {
                        AppController.getInstance().pushScreen(6);
        			}            		
                }  
                else if (label.equals(UiResources.getString(29))) {
                	this.cancelled = true;
                    workerThread = null;

                    AppState.selectedItem = searchResults.getItem(searchGrid.selectedIndex);
                    AppState.selectedId = (String) AppState.selectedItem.get(Keys.keyChannelAlias);
                    AppState.selectedTitle = (String) searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelTitle);
        			
                    if(AppState.selectedItem.get(Keys.keyChannelViewPermissions).equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(441));
        	            this.setMode(3);
        	            break;
        			}
        			else {
                        AppController.getInstance().pushScreen(15);
        			}                   		
                }  
                else if (label.equals(UiResources.getString(206))) {
                    AppState.selectedItem = searchResults.getItem(searchGrid.selectedIndex);
                    AppState.selectedId = (String) AppState.selectedItem.get(Keys.keyChannelAlias);
                    AppState.selectedTitle = (String) searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelTitle);
        			
                    if(AppState.selectedItem.get(Keys.keyChannelViewPermissions).equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(447));
        	            this.setMode(3);
        	            break;
        			}
        			else {
                        AppController.getInstance().pushScreen(44);
        			}                    		
                }  
                else if (label.equals(UiResources.getString(31))) {
                	this.cancelled = true;
                    workerThread = null;
                    
                    AppState.selectedItem = searchResults.getItem(searchGrid.selectedIndex);
                    AppState.selectedId = (String) AppState.selectedItem.get(Keys.keyChannelAlias);
                    // The detail screen reads the row at this index from AppState.feed, the
                    // search pager.
                    AppState.selectedIndex = searchGrid.selectedIndex;
                    AppState.feed = searchResults;
                    AppState.selectedTitle = (String) searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelTitle);
                    AppState.selectedDescription = (String) searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelDescription);
                    AppState.isDetail = true; 
                    AppState.isSearch = false;
                    AppState.isFavorites = false;
                    AppState.isHistory = false;
        			
                    if(AppState.selectedItem.get(Keys.keyChannelViewPermissions).equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(444));
        	            this.setMode(3);
        	            break;
        			}
        			else {
                        AppController.getInstance().pushScreen(23);
        			}
                }
                else if (label.equals(UiResources.getString(85))) {
                	this.cancelled = true;
                    workerThread = null;
                    
                    AppState.selectedItem = searchResults.getItem(searchGrid.selectedIndex);
                    AppState.selectedIndex = searchGrid.selectedIndex;
                    AppState.selectedTitle = (String) searchResults.getItem(searchGrid.selectedIndex).get(Keys.keyChannelTitle);
        			
                    AppController.getInstance().pushScreen(29);
                }
                else if (label.equals(UiResources.getString(39))) {
                	this.cancelled = true;
                    workerThread = null;
                    
                    // Pops screens until one with screenId 19, the search form, comes off the
                    // stack, then shows it; the stack must hold such a screen.
                    BaseScreen currentScreen;
                    do {
                        currentScreen = AppController.getInstance().popScreen();
                    } while (currentScreen.screenId != 19);
                    AppController.getInstance().setScreen(currentScreen);
                }
                else if (label.equals(UiResources.getString(41))) {
                    // Cancel stops the pager's request. With a page already shown it returns to
                    // the list; otherwise it forgets the results and leaves.
                    if (this.searchResults != null) this.searchResults.cancel();  
                    this.refresh();
                    if (this.paging) { 
                        this.showBackground = true;
                        setMode(-1);
                    } else {
                        AppState.searchResults = null;
                        AppController.getInstance().switchScreen();
                    }
                }
                else if (selected == 0) { // ok button selected
                	if (label.equals(UiResources.getString(9))) {
                		// After an admin-mode error set by onRecord, OK switches to view 29 with
                		// admin mode off instead of leaving.
                		if (authFailed) {
                			AppState.adminMode = false;
                			AppController.getInstance().switchTo(29);
                			break;
                		}
                		// Without a page on screen there is nothing to return to, so OK leaves and
                		// forgets the results.
                		if (this.paging) {
                            setMode(-1);
                        } else {
                            AppState.searchResults = null;
                            AppController.getInstance().switchScreen();
                        }
                	}
                } else if (selected == 3) {
                    setMode(-1);
                }
                break;
            case 29: //Set menu action for Feed results screen
                // Each feed action stops the loader and stores the selected row. A members-only
                // row gets message 445 in mode 3 instead of the next screen.
                if (label.equals(UiResources.getString(32))) {
                	this.cancelled = true;
                    workerThread = null;

                    AppState.currentFeedItem = feedResults.getItem(feedGrid.selectedIndex);
                    if(feedResults.getItem(feedGrid.selectedIndex).get(FeedPager.channelViewPermissionsKey).toString().equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(445));
        	            this.setMode(3);
        			}
        			else {
        				AppController.getInstance().pushScreen(30);
        			}
                }
                else if (label.equals(UiResources.getString(33))) {
                	this.cancelled = true;
                    workerThread = null;

                    AppState.currentFeedItem = feedResults.getItem(feedGrid.selectedIndex);
                    AppState.useItemGuid = true;
                    AppState.feedPager = feedResults;
                    AppState.currentRecord = feedGrid.selectedIndex;
                    if(feedResults.getItem(feedGrid.selectedIndex).get(FeedPager.channelViewPermissionsKey).toString().equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(445));
        	            this.setMode(3);
        			}
        			else {
        				AppController.getInstance().pushScreen(18);
        			}
                }
                else if (label.equals(UiResources.getString(34))) {
                	this.cancelled = true;
                    workerThread = null;

                    AppState.currentFeedItem = feedResults.getItem(feedGrid.selectedIndex);
                    AppState.useItemGuid = true;
                    AppState.feedPager = feedResults;
                    AppState.currentRecord = feedGrid.selectedIndex;
                    if(feedResults.getItem(feedGrid.selectedIndex).get(FeedPager.channelViewPermissionsKey).toString().equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(445));
        	            this.setMode(3);
        			}
        			else {
        				AppController.getInstance().pushScreen(32);
        			}    				
                }
                else if (label.equals(UiResources.getString(35))) {
                	this.cancelled = true;
                    workerThread = null;

                    AppState.currentFeedItem = feedResults.getItem(feedGrid.selectedIndex);
                    AppState.useItemGuid = true;
                    AppState.feedPager = feedResults;
                    AppState.currentRecord = feedGrid.selectedIndex;
                    if(feedResults.getItem(feedGrid.selectedIndex).get(FeedPager.channelViewPermissionsKey).toString().equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(445));
        	            this.setMode(3);
        			}
        			else {
        				AppController.getInstance().pushScreen(32);
        			}    		
                }
                else if (label.equals(UiResources.getString(206))) {
                	this.cancelled = true;
                    workerThread = null;

                    AppState.selectedGuid = (String) feedResults.getItem(feedGrid.selectedIndex).get(FeedPager.itemGuidKey);
                    if(feedResults.getItem(feedGrid.selectedIndex).get(FeedPager.channelViewPermissionsKey).toString().equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(445));
        	            this.setMode(3);
        			}
        			else {
        				AppController.getInstance().pushScreen(47);
        			}
                }
                else if (label.equals(UiResources.getString(111))) {
                	this.cancelled = true;
                    workerThread = null;

                    AppController.getInstance().pushScreen(28);
                }
                else if (label.equals(UiResources.getString(29))) {
                	this.cancelled = true;
                    workerThread = null;

                    AppState.selectedTitle = (String) feedResults.getItem(feedGrid.selectedIndex).get(Keys.keyChannelTitle);
                    String type = (String) feedResults.getItem(feedGrid.selectedIndex).get(Keys.keyChannelViewPermissions);
                    if(type.equals("members")) {
        	            this.showMessage(UiResources.getString(94), UiResources.getString(445));
        	            this.setMode(3);
        			}
        			else {
        				AppController.getInstance().pushScreen(15);
        			}
                }                
                else if (label.equals(UiResources.getString(39))) {
                	this.cancelled = true;
                    workerThread = null;

                    AppController.getInstance().switchScreen();
                }
                else if (label.equals(UiResources.getString(41))) {
                    // Cancels the clip pager's request.
                    if (this.feedResults != null) this.feedResults.cancel();  
                    this.refresh();
                    if (this.paging) { 
                        this.showBackground = true;
                        setMode(-1);
                    } else {
                        AppState.feedResults = null;
                        AppController.getInstance().switchScreen();
                    }
                }
                else if (selected == 0) { // ok button selected
                	if (label.equals(UiResources.getString(9))) {
                        if (this.paging) {
                            this.showBackground = true;
                            setMode(-1);
                        } else {
                            AppState.feedResults = null;
                            AppController.getInstance().switchScreen();
                        }
                	}
                } else if (selected == 3) {
                	if (label.equals(UiResources.getString(9))) {
                        this.showBackground = true;
                        setMode(-1);                		
                	}
                }
            	break;
            case 30: //Set menu action for download Clip Screen
                if (label.equals(UiResources.getString(41))) {
                	// Dropping the client and setting exitRequested makes a late reply to request
                	// 66 stop after storing its data.
                	this.requestSender = null;
                    exitRequested = true;
                    AppController.getInstance().switchScreen();
                }
                else if (selected == 0) { // ok button selected
                	// OK on a download error leaves the view.
                	if (label.equals(UiResources.getString(9))) {
                        AppController.getInstance().switchScreen();
                	}
                }
                break;
            case 31:
            	switch (selected) {
                	case -1:
                        // Label 39 is tested with its own if, so the checks for labels 32 and 33
                        // still run after it.
                        if (label.equals(UiResources.getString(39))) {
                            AppController.getInstance().switchScreen();
                        }
                        if (label.equals(UiResources.getString(32))) {
                        	AppController.getInstance().pushScreen(30);
                	    }
                        else if (label.equals(UiResources.getString(33))) {
                            AppController.getInstance().pushScreen(18);
                	    }
                	    break;
                	// OK on a message returns to the details with the background shown.
                	case 0: // ok button selected
                    	if (label.equals(UiResources.getString(9))) {
                            this.showBackground = true;
                            setMode(-1);
                    	}
                    	break;
                	case 1:
                        break;
                	default:
                		break;
                }
            	break;
            case 32: //Set menu action for Clip Screen
            	switch (selected) {
                	case -1:
                        if (label.equals(UiResources.getString(39))) {
                            AppController.getInstance().switchScreen();
                        }
                        else if (label.equals(UiResources.getString(32))) {
                        	AppController.getInstance().pushScreen(30);
                	    }
                	    else if (label.equals(UiResources.getString(33))) {
                	    	// A members-only clip gets message 278 and an OK entry in mode 0
                	    	// instead of screen 18.
                	    	if(AppState.currentFeedItem.get(FeedPager.channelViewPermissionsKey).toString().equals("members")) {
                	            this.showMessage(UiResources.getString(94), UiResources.getString(278));
                	            okMenu = new MessageBox(this);
                	            try {
                	                okMenu.addMenuItem("Ok", 0);
                	            } catch (Exception e1) {
                	                e1.printStackTrace();
                	            }
                	            this.setMode(0);
                			}
                			else {
                				AppController.getInstance().pushScreen(18);
                			}
                	    }
                	    else if (label.equals(UiResources.getString(9))) {
                	        this.showBackground = true;
                	        setMode(-1);
                	    }
                	    else if (label.equals(UiResources.getString(206))) {
                	        // The guid is trimmed before it goes to screen 47.
                	        AppState.selectedGuid = AppState.currentFeedItem.get(FeedPager.itemGuidKey).toString().trim();
                	        AppController.getInstance().pushScreen(47);
                	    }
                	    break;
                	// OK on the rating reply or an error restores the background and its colour
                	// before going back to menu state.
                	case 0: // ok button selected
                    	if (label.equals(UiResources.getString(9))) {
                            this.showBackground = true;
                            backgroundColor = 0x510E03;
                            setMode(-1);
                		}
                    	break;
                	case 1:
                        break;
                	// OK on the members-only rating message restores the view the same way as
                	// state 0.
                	case 3:
                    	if (label.equals(UiResources.getString(9))) {
                            this.showBackground = true;
                            backgroundColor = 0x510E03;
                            setMode(-1);
                		}                    	
                    	break;
                	default:
                		break;
                }
            	break;
            default:
                break;
        }
    }
    
    /**
     * Returns true when the search must not run, after showing the reason. Input is rejected when
     * the text is empty, when it starts with '*' or '?', when it holds a '^' anywhere, or when no
     * option is checked. For example, "?abc" and "a^b" are rejected and "abc*" is accepted.
     */
    private boolean validateSearch() {
        boolean checked[];
        if ((searchField.getText().equals(null) || searchField.getText().equals(""))) {
        	showMessage(UiResources.getString(94), UiResources.getString(112));
            return true;
        }
        else if ((searchField.getText().startsWith("*")) || (searchField.getText().startsWith("?")) || (searchField.getText().indexOf("^")!=-1)) {
        	showMessage(UiResources.getString(94), "'*','?' or '^' not allowed as first character in search query.");
            return true;
        }
		else 
		{
			// Counts the checked options; one checked option is enough to pass.
			checked = this.optionList.checked;
			int count = 0;
			for (int i = 0; i < checked.length; i++) {
			    if (checked[i]) {
			    	count++;
			    }
			}
			if(count == 0)
			{
				showMessage(UiResources.getString(94), UiResources.getString(113));
				return true;
			}
		}

		return false;
    }

    public final void onResult(int requestID, Object response) {
        switch (requestID) {
            // Request 52 is the rating from the clip screen. Its reply shows message 106 with an
            // OK entry in mode 0, which onMenuItem case 32 answers.
            case 52:
                this.okMenu = new MessageBox(this);
                try {
                    this.okMenu.addMenuItem(UiResources.getString(9), 0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                this.showBackground = true;
                this.showMessage(UiResources.getString(94), UiResources.getString(106));
                this.setMode(0);
                this.refresh();
                break;
            case 62:
                // A page reply is built into the grid of whichever paged view is current; any
                // other view ignores it.
                switch (this.screenId) {
                    case 28:
                        Vector searchList = new Vector();
                        // One thumbnail slot per row on the page. Each starts as the scaled
                        // placeholder image, and a slot stays null if that image cannot be loaded.
                        Image thumbnails[] = new Image[this.searchResults.getItemCount()];
                        for (int i=0; i<this.searchResults.getItemCount(); i++) {
                            Hashtable item = this.searchResults.getItem(i);
                            String description = "";
                            if (item.containsKey(Keys.keyChannelDescription)) {
                                description = item.get(Keys.keyChannelDescription).toString();
                            }
                            if (description == null) {
                                description = "";
                            }
                            String views = null;
                            // A count of 10 or less shows string 109. A larger one shows string
                            // 110 followed by the number, so 250 gives string 110 then "250". A
                            // value that is not an Integer falls back to string 109.
                            if (item.containsKey(Keys.keyChannelViewCount)) {
                                try {
                                    int viewCount = ((Integer) item.get(Keys.keyChannelViewCount)).intValue();
                                    if (viewCount <= 10) {
                                        views = UiResources.getString(109);
                                    }
                                    else {
                                        views = new StringBuffer().append(UiResources.getString(110)).append(String.valueOf(viewCount)).toString();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    views = UiResources.getString(109);
                                }
                            }
                            if (views == null) {
                                views = UiResources.getString(109);
                            }
                            try {
                                Image thumbnail = Image.createImage("/animation.png");
                                thumbnails[i] = AppState.scaleImage(thumbnail, ItemList.iconWidth, ItemList.iconHeight);
                            } catch (Exception e) {
                            }
                            // Each row is description, views text and an empty third column.
                            searchList.addElement(new String[] {description, views, ""});
                        }

                        this.showBackground = true;
                        
                        this.backgroundColor = 0x510E03;
                        this.hasIcon = true;
                        this.setLabels(UiResources.getString(111), null);
                        this.contentView = new ItemListView(new Bounds(6, topAreaHeight, Layout.screenWidth-12, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2));

                        // The grid uses the same bounds as the content view that holds it.
                        this.searchGrid = new ItemList(null, searchList, thumbnails, new Bounds(6, topAreaHeight, Layout.screenWidth-12, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2), false);
                        this.searchGrid.setFocused(true);
                        // Both banners start with image 15 until the loader replaces them.
                        this.topBanner = new CaptionedImage(UiResources.getImage(15), true);
                        this.contentView.addItem(this.topBanner);
                        this.contentView.addItem(this.searchGrid);
                        this.bottomBanner = new CaptionedImage(UiResources.getImage(15), true);
                        this.contentView.addItem(this.bottomBanner);
                        
                        this.menuItems = null;
                        this.menuItems = new Vector();
                        this.menuItems.addElement(UiResources.getString(26));
                        this.menuItems.addElement(UiResources.getString(27));
                        // The menu follows the row selected in the new grid, which starts on its
                        // first row, so it also fits a shorter page.
                        if (this.searchResults.getItem(this.searchGrid.selectedIndex).get(Keys.keyChannelViewPermissions).toString().equals(UiResources.getString(313))) {
                            this.menuItems.addElement(UiResources.getString(29));
                        }
                        this.menuItems.addElement(UiResources.getString(30));
                        this.menuItems.addElement(UiResources.getString(206));
                        this.menuItems.addElement(UiResources.getString(31));
                        if (AppState.adminMode) {
                            this.menuItems.addElement(UiResources.getString(85));
                        }
                        this.setMenuItems(this.menuItems);
                        
                        // The menu state is set before the loader starts, so the grid is usable
                        // while thumbnails arrive.
                        this.refresh();
                        
                        this.setMode(-1);
                        
                        // cancelled must be cleared before the loader starts, or its first check
                        // would stop it at once.
                        this.cancelled = false;
                        this.startImageLoader(this.searchResults.getItemCount());
                        return;
                    case 29:
                    	Vector feedList = new Vector();
                        // The feed grid is sized by the page size, so the pager must return a row
                        // for every index below it, each with a title.
                        Image feedThumbnails[] = new Image[feedResults.getPageSize()];
   
                        for (int i = 0; i < feedResults.getPageSize(); i++) {
                        	Hashtable item = feedResults.getItem(i);
                            
                            String views = null;
                            if (item.containsKey(FeedPager.itemViewCountKey)) {
                                try {
                                	int viewCount = ((Integer) item.get(FeedPager.itemViewCountKey)).intValue();
                                    if (viewCount <= 10) {
                                    	views = UiResources.getString(109);
                                    } else {
                                    	views = new StringBuffer().append(UiResources.getString(110)).append(String.valueOf(viewCount)).toString();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    views = UiResources.getString(109);
                                }
                            }
                            if (views == null) {
                            	views = UiResources.getString(109);
                            }
                            
                            // Each row is title, views text and an empty third column; the views
                            // rule is the same as for search rows.
                            feedList.addElement(new String[] {item.get(FeedPager.itemTitleKey).toString(), views, ""});
                            try {
                                Image thumbnail = Image.createImage("/animation.png");
                                feedThumbnails[i] = AppState.scaleImage(thumbnail, ItemList.iconWidth, ItemList.iconHeight);
                            } catch (Exception e) {
                            }
                        }

                        this.showBackground = true;
                        
                        this.backgroundColor = 0x510E03;
                        this.setLabels(UiResources.getString(108), null);
                        this.contentView = new ItemListView(new Bounds(6, topAreaHeight, Layout.screenWidth-12, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2));

                        this.feedGrid = new ItemList(null, feedList, feedThumbnails, new Bounds(6, topAreaHeight, Layout.screenWidth-12, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2), false);
                        this.feedGrid.setFocused(true);
                        this.topBanner = new CaptionedImage(UiResources.getImage(15), true);
                        this.contentView.addItem(this.topBanner);
                        this.contentView.addItem(this.feedGrid);
                        this.bottomBanner = new CaptionedImage(UiResources.getImage(15), true);
                        this.contentView.addItem(this.bottomBanner);
                        
                        // The feed menu does not depend on the selected row, only on admin mode,
                        // which adds label 111.
                        this.menuItems = null;
                        this.menuItems = new Vector();
                        this.menuItems.addElement(UiResources.getString(32));
                        this.menuItems.addElement(UiResources.getString(33));
                        this.menuItems.addElement(UiResources.getString(34));
                        this.menuItems.addElement(UiResources.getString(206));
                        this.menuItems.addElement(UiResources.getString(35));
                        if (AppState.adminMode) {
                            this.menuItems.addElement(UiResources.getString(111));
                        }
                        this.setMenuItems(this.menuItems);
                        
                        this.refresh();
                        
                        // Same order as the search branch: clear cancelled, then start the loader
                        // over the page size.
                        this.cancelled = false;
                        this.startFeedLoader(this.feedResults.getPageSize());
                        break;
                    default:
                        break;
                }
                return;
            case 66:
            	// A reply that is not a Hashtable leaves no clip data, so the error below is shown
            	// instead of an earlier download's URL.
            	if(response instanceof Hashtable) {
            		clipData = (Hashtable) response;
            	} else clipData = null;
		        // The URL is null when there is no clip data or no enclosureUrl.
		        String purchaseUrl = clipData == null || clipData.get("enclosureUrl") == null ? null : clipData.get("enclosureUrl").toString();
		        AppState.selectedEntries = null;
		        AppState.selectedEntries = new Vector();
		        // selectedEntries always holds exactly one element, the clip data or null.
		        AppState.selectedEntries.addElement(clipData);
		        this.refresh();
		        this.setMode(-1);
		        // A download cancelled by the user stops here, after the data has been stored.
		        if (exitRequested) return;
		        if(purchaseUrl != null && !purchaseUrl.equals("")) {
                    try{
                    	// The view is left before the platform request. If the request throws,
                    	// message 107 is shown with an OK entry in mode 0.
                    	AppController.getInstance().switchScreen();
	            		this.setMode(-1);
		                AppController.getInstance().midlet.platformRequest(purchaseUrl);
                    }
		            catch (Exception e) {
	                    this.showMessage(UiResources.getString(100), UiResources.getString(107));
	                    this.setMode(0);
                        this.okMenu = new MessageBox(this);
                        try {
                            this.okMenu.addMenuItem(UiResources.getString(9), 0);
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                        this.setMode(0);
		            }
        		}
        		else {
                    // With no usable URL, the same message 107 is shown with an OK entry in mode
                    // 0.
                    this.showMessage(UiResources.getString(100), UiResources.getString(107));
                    this.setMode(0);
                    this.okMenu = new MessageBox(this);
                    try {
                        this.okMenu.addMenuItem(UiResources.getString(9), 0);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    this.setMode(0);
        		}
                this.refresh();
                return;
            default:
                break;
        }
    }
    
    /**
     * Requests 52, 61, 62 and 66 show message 391. Every request id, these and any other, then
     * gets an OK entry and mode 0.
     */
    public final void onError(int requestID, String error) {
        switch (requestID) {
	        case 52:
            case 61:
            case 62:
            case 66:
            	this.showBackground = true;
            	this.showMessage(UiResources.getString(100), UiResources.getString(391));
            	break;
            default:
                break;
        }
        
        okMenu = new MessageBox(this);
        try {
            okMenu.addMenuItem(UiResources.getString(9), 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        this.setMode(0);
    }
    
    public final void onRecord(int requestID, Hashtable record) {
        // A record holding either key 265 or key 266 is treated as an error, and its code is
        // parsed from key 266. A record with neither key goes straight to the OK entry, mode 0,
        // finish and refresh at the end.
        if ((record.containsKey(UiResources.getString(265))) || (record.containsKey(UiResources.getString(266)))) {	
               int errID = Integer.parseInt(record.get(UiResources.getString(266)).toString());
               switch(requestID)
               {
	                case 52:
			            showBackground = true;
			            switch(errID)
			            {
			                // Rating error 6 gives message 101, 32 gives 103, and any other code
			                // gives 291.
			                case 6: 
			                    this.showMessage(UiResources.getString(100), UiResources.getString(101));
			                    break;
			                case 32: 
			                    this.showMessage(UiResources.getString(100), UiResources.getString(103));
			                    break;
			                default: 
			                    this.showMessage(UiResources.getString(100), UiResources.getString(291));
			                    break;
			            }
			                this.setMode(0);
			                break;
	                    
                    case 61:
                    case 62:
	                    switch (this.screenId) {
		                    case 28:
		                    	// Search errors: 1 gives message 392, 8 gives 290, 1001 and 1002
		                    	// give a message built around the query, and any other code gives
		                    	// 102.
		                    	switch (errID) {
			                        case 1:
			                            this.showMessage(UiResources.getString(100), UiResources.getString(392));
			                            break;
			                        case 8:
			                            this.showMessage(UiResources.getString(100), UiResources.getString(290));
			                            break;
			                        case 1001:
			                        case 1002:
			                            // In admin mode the message wraps the query between
			                            // strings 393 and 394, and authFailed makes the next OK
			                            // switch to the feed view. The return skips the OK entry,
			                            // mode change, finish and refresh below.
			                            if(AppState.adminMode) {
			                                this.showMessage(UiResources.getString(100), UiResources.getString(393) + AppState.searchQuery + UiResources.getString(394));
			                                this.authFailed = true;
			                                return;
			                            }
			                            // Builds string 395, then the query, then a closing quote
			                            // and full stop; a query of cats ends the message with
			                            // cats".
			                            this.showMessage(UiResources.getString(100), UiResources.getString(395) + AppState.searchQuery + "\".");
			                            break;
			                        default:
			                            this.showMessage(UiResources.getString(100), UiResources.getString(102));
			                            break;
		                    	}
		                    	break;

		                    case 29:
		                    	// Feed errors use the same codes, with messages 319 for 8 and 396
		                    	// for 1001 and 1002.
		                    	switch (errID) {
				                    case 1:
				                        this.showMessage(UiResources.getString(100), UiResources.getString(392));
						                break;
				                    case 8:
				                        this.showMessage(UiResources.getString(100), UiResources.getString(319));
				                        break;
				                    case 1001:
				                    case 1002:
				                        this.showMessage(UiResources.getString(100), UiResources.getString(396) + AppState.searchQuery + "\".");
				                        break;
				                    default:
				                        this.showMessage(UiResources.getString(100), UiResources.getString(102));
				                        break;
		                    	}
	                    		break;
	                    	default:
	                    		break;
	                    }
	                    break;
                    case 66:
		            	// Download errors: 8 gives 319, 1001 and 1002 give 104, and any other code
		            	// gives 102.
		            	switch(errID)
		            	{
		            		case 8:
		                        this.showMessage(UiResources.getString(100), UiResources.getString(319));
		            			break;
		            		case 1001:
		            		case 1002:
		                        this.showMessage(UiResources.getString(100), UiResources.getString(104));
		            			break;
		            		default:
		                        this.showMessage(UiResources.getString(100), UiResources.getString(102));
			            		break;
		            	}            	
                    	break;
                    default:
                        break;
	            }
        }
        this.okMenu = new MessageBox(this);
        try {
            this.okMenu.addMenuItem(UiResources.getString(9), 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        this.setMode(0);
        // Every path that gets here ends with an OK entry, mode 0, finish and refresh.
        this.finish();
        this.refresh();                
    }
    
    /**
     * Runs on its own thread. It fills the top and then the bottom banner, each with a fresh
     * referral lookup, then downloads one thumbnail per row up to imageCount. A failure in the
     * banner part is printed and does not stop the thumbnails.
     */
    private void startImageLoader(final int imageCount) {    
    	// Each loader keeps the number it was started with; once a newer loader raises
    	// loaderCount, this one returns at its next check.
    	final int loaderNumber = ++loaderCount;
    	this.workerThread = new Thread(new Runnable() {
            public final void run() {
            	try {
	            		loadedImage = loadImage(fetchReferralUrl());
		        		if (loadedImage != null) {
		        			getTopBanner(RssBrowserScreen.this).setImage(loadedImage);
		        			loadedImage = null;
		        		}

		            	loadedImage = loadImage(fetchReferralUrl());
		        		if (loadedImage != null) {
		        			getBottomBanner(RssBrowserScreen.this).setImage(loadedImage);
		        			loadedImage = null;
		        		}
	            	} catch (Exception e1) {
	            		e1.printStackTrace();
	            	}
            	for (int i=0; i < imageCount; i++) {
                	// A superseded loader returns without touching workerThread, which now belongs
                	// to the newer loader.
                	if (loaderNumber != loaderCount) return;
                	currentImage = null;
                	if (cancelled) {
                    	workerThread = null;
                    	return;
                	}
                	
            		boolean isDownloaded = false;
            		// Rows already marked downloaded on the same row object are skipped, so their
            		// thumbnail is not fetched again.
            		if (getSearchResults(RssBrowserScreen.this).getItem(i).containsKey("downloaded")) {
            			isDownloaded = ((Boolean) getSearchResults(RssBrowserScreen.this).getItem(i).get("downloaded")).booleanValue();
            		}
            		
            		if (!isDownloaded) {
		                try {
		                	if (cancelled) {
		                    	workerThread = null;
		                    	return;
		                	}
		                	// downloadImage returns the default image on most failures, so the row
		                	// is usually marked downloaded even when the fetch failed.
		                	currentImage = downloadImage((String) getSearchResults(RssBrowserScreen.this).getItem(i).get(Keys.keyChannelThumbnailUrl));
		                	// A later page may have arrived during the download.
		                	if (loaderNumber != loaderCount) return;
		                	getSearchResults(RssBrowserScreen.this).getItem(i).put("downloaded", new Boolean(true));		                	
		                    // The image is scaled to the grid's icon size and stored in both the
		                    // pager and the grid, so it survives a rebuild of the grid from the
		                    // pager.
		                    currentImage = AppState.scaleImage(currentImage, ItemList.iconWidth, ItemList.iconHeight);
		                    getSearchResults(RssBrowserScreen.this).setThumbnail(currentImage, i);
		                    if (getSearchGrid(RssBrowserScreen.this) != null) getSearchGrid(RssBrowserScreen.this).setItemImage(currentImage, i);
		                    if (!cancelled)
                                setMode(-1);
                            else
			                {
		                    	workerThread = null;
		                    	return;
			                }
		                } catch (Exception e) {
		                    // An exception from this row, such as a null image from the redirect
		                    // limit, moves on to the next row unless the loader was cancelled.
		                    try {
		                        currentImage = UiResources.getImage(5);
		                        if (!cancelled)
	                                continue;
	                            else
	                            {
			                    	workerThread = null;
			                    	return;
	                            }
		                    } catch (Exception e1) {
		                    }
		                }
            		}
            	}
            	// A loader that ran to the end clears workerThread.
            	workerThread = null;
            }
        });
    	workerThread.start();
    }
    
    /**
     * Runs on its own thread with the same stop rules as startImageLoader. It sets the top banner
     * first, then downloads every row's thumbnail up to itemCount, then sets the bottom banner.
     * Rows carry no downloaded flag here, so every run fetches every thumbnail.
     */
    private void startFeedLoader(final int itemCount) {    	
        final int loaderNumber = ++loaderCount;
        this.workerThread = new Thread(new Runnable() {
            public final void run() {
            	try {
		    		loadedImage = loadImage(fetchReferralUrl());
            	} catch (Exception e1) {
            		e1.printStackTrace();
            	}
        		// The banner is set even when loadImage threw and loadedImage is still null.
        		getTopBanner(RssBrowserScreen.this).setImage(loadedImage);
        		loadedImage = null;

            	for (int i=0; i < itemCount; i++) {
                	if (loaderNumber != loaderCount) return;
                	currentImage = null;
                	if (cancelled) {
                    	workerThread = null;
                    	return;
                	}
                	
	                try {
	                	currentImage = downloadImage((String) getFeedResults(RssBrowserScreen.this).getItem(i).get(FeedPager.itemThumbnailUrlKey));
	                	// Same recheck as the search loader, for a newer page that arrives during
	                	// the download.
	                	if (loaderNumber != loaderCount) return;
	                    currentImage = AppState.scaleImage(currentImage, ItemList.iconWidth, ItemList.iconHeight);
	                    getFeedResults(RssBrowserScreen.this).setThumbnail(currentImage, i);
	                    if (getFeedGrid(RssBrowserScreen.this) != null) getFeedGrid(RssBrowserScreen.this).setItemImage(currentImage, i);
	                    if (!cancelled)
	                    	setMode(-1);
	                    else
		                {
	                    	workerThread = null;
	                    	return;
		                }
	                } catch (Exception e) {
	                    try {
	                        currentImage = UiResources.getImage(5);
	                        if (!cancelled)
	                            continue;
	                        else
	                        {
		                    	workerThread = null;
		                    	return;
	                        }
	                    } catch (Exception e1) {
	                    }
	                }
            	}
            	
        		// The bottom banner is set only when the loop finishes; a cancelled or superseded
        		// loader returns before this.
        		try {
	        		loadedImage = loadImage(fetchReferralUrl());
	        	} catch (Exception e1) {
	        		e1.printStackTrace();
	        	}
	    		getBottomBanner(RssBrowserScreen.this).setImage(loadedImage);
	    		loadedImage = null;

            	workerThread = null;
            }
        });
    	workerThread.start();
    }

    /**
     * Downloads an image, following up to five redirects.
     *
     * @param imageUrl
     * @return The downloaded image, the default image when the download is cancelled, fails or is too large,
     * or null when the redirect limit is reached.
     */
    public final Image downloadImage(String imageUrl) {
    	InputStream input = null;
    	HttpConnection httpConnection = null;
    	Image image = null;
    	
        try {
        	// A cancelled loader gets the default image without any connection being opened.
        	if (cancelled) {
	    		workerThread = null;
	    		return image = UiResources.getImage(5);
            }
            // Each redirect response takes the new address from the location header and loops.
            // After five redirects in a row the next pass returns image, which is still null.
            int redirectCount = 0;
        	do {
				if (redirectCount >= 5) {
					return image;
				}
				if (cancelled) {
		    		workerThread = null;
		    		return image = UiResources.getImage(5);
	            }
			
            	// The input stream is opened before the response code is read, and the connection
            	// is opened for read and write.
            	httpConnection = (HttpConnection) Connector.open(imageUrl, Connector.READ_WRITE);
	    		input = httpConnection.openInputStream();
	    		int status = httpConnection.getResponseCode();
	            
	            if ( status == HttpConnection.HTTP_SEE_OTHER
	                || status == HttpConnection.HTTP_TEMP_REDIRECT
	                || status == HttpConnection.HTTP_MOVED_TEMP
	            	|| status == HttpConnection.HTTP_MOVED_PERM
	                ) {
	            	imageUrl = httpConnection.getHeaderField("location");
	            	input.close();
	            	httpConnection.close();
	            } 
	            else if (status == HttpConnection.HTTP_OK) {
	            	// Images shorter than 20000 bytes are decoded; for example 19999 is decoded
	            	// and 20000 gives the default image. An unknown length, which getLength
	            	// reports as -1, is below the limit and is decoded.
	            	long length = httpConnection.getLength();
	            	if (length < 20000L) {
	                   	image = Image.createImage(input);
	    				input.close();
	    				httpConnection.close();
	    				return image;
	            	}
		    		image = UiResources.getImage(5);
    				input.close();
    				httpConnection.close();
	    			return image;
	    		}
	            
	            else { 
		    		// Any status other than a redirect or 200 closes the connection and returns
		    		// the default image.
		    		image = UiResources.getImage(5);
    				input.close();
    				httpConnection.close();
	    			return image;
	    		}
	            redirectCount++;
				if (redirectCount > 5) {
					return image;
				}
            } while (!cancelled);
    		// The loop ends only when cancelled is set after a redirect, which returns the default
    		// image.
    		workerThread = null;
    		return image = UiResources.getImage(5);
			
        } catch (Exception e) {
            // Any exception returns the default image; if even that lookup throws, null is
            // returned.
            try {
        		return image = UiResources.getImage(5);
            } catch (Exception e1) {
            }
        }
        return image;
    }
    
    /**
     * Asks a service for a banner URL with an HTTP GET. The request URL is built from strings 431
     * and 450, the encoded login and string 451. Returns null for a non-200 status, for a reply of
     * "0", or when any exception is caught.
     */
    public static String fetchReferralUrl() throws Exception {
    	HttpConnection hCon = null;
        InputStream responseStream = null;
        ByteArrayOutputStream baos = null;
        new Encoder();
        String token = Encoder.encode(AppState.login);
        byte buffer[] = new byte[512];
        int dataLen = 0;
        String url = null;
        String requestUrl = UiResources.getString(431) + UiResources.getString(450) + token + UiResources.getString(451);
        try {
            hCon = (HttpConnection) Connector.open(requestUrl, Connector.READ);
            hCon.setRequestMethod("GET");
            if(hCon.getResponseCode() == HttpConnection.HTTP_OK) {
                responseStream = hCon.openInputStream();
                baos = new ByteArrayOutputStream();
                try {
                    // Reads the whole body in 512-byte chunks; a read error keeps what was read so
                    // far.
                    while((dataLen = responseStream.read(buffer)) != -1) {         
                        baos.write(buffer, 0, dataLen);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }                                
                byte response[] = baos.toByteArray();
                // The body is decoded with the platform's default charset.
                String reply = new String(response);
                if(reply.equals("0")) {
                    url = null;
                }
                else
                {            	
		            // Keeps the text before the first '|'; for example, a reply "A|B" gives "A". A
		            // reply without '|' makes substring throw, and the outer catch returns null.
		            String referalUrl = reply.substring(0, reply.indexOf("|"));
		            String referer = reply.substring(reply.indexOf("|")+1, reply.length());            
		            url = referalUrl;
	            }
                // The connection and streams are closed only on the 200 path.
                if(hCon!=null) hCon.close();										
                baos.close();                   
                if(responseStream!=null) responseStream.close();
            }//HTTP_OK
        } catch ( IllegalArgumentException e ) {
            e.printStackTrace();
        } catch ( ConnectionNotFoundException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        } catch ( Exception e ) {
            e.printStackTrace();
        }        
        return url;
    }
    
    /**
     * Fetches and decodes an image from the given URL. A decode failure, a non-200 status or any
     * exception, such as one from opening the connection, gives image 15.
     */
    public static Image loadImage(String referalUrl) {
        Image image = null;
        HttpConnection hc = null;
        InputStream input = null;
		
	    try {
	        hc = (HttpConnection) Connector.open(referalUrl, Connector.READ);
	        if(hc.getResponseCode() == HttpConnection.HTTP_OK) {
	            input = hc.openInputStream();
	            try {
	                image = Image.createImage(input);
                } catch (ArrayIndexOutOfBoundsException e) {
                    image = UiResources.getImage(15);
                    e.printStackTrace();
                } catch (Exception e) {
                    image = UiResources.getImage(15);
                    e.printStackTrace();	                    
                }
	        }
		    else {
		    	image = UiResources.getImage(15);
		    }	        
	        // On a non-200 status input is still null, so this close throws. The catch keeps image
	        // 15 and closes the connection.
	        input.close();
	        hc.close();
            input = null;
            hc = null;
	    } catch ( Exception ex ) { 
	    	image = UiResources.getImage(15);
	        try {
	            if (input != null) {
	                input.close();
	        }
	            if (hc != null) {
	                hc.close();
	            }
	        } catch ( IOException e ) {}
	        
	  	}
			return image;
        }
    
    /**
     * Static accessors that let the loader threads read the live fields of a given screen, so each
     * call sees the current banner, pager or grid and not a copy taken at start.
     */
    public static CaptionedImage getTopBanner(RssBrowserScreen instance) {
    	return instance.topBanner;
    }
    
    public static CaptionedImage getBottomBanner(RssBrowserScreen instance) {
    	return instance.bottomBanner;
    }
    
    /**
     * Returns whatever pager the field holds at the time of the call, which may be null after
     * onEnter.
     */
    public static Keys getSearchResults(RssBrowserScreen instance) {
    	return instance.searchResults;
    }
    
    public static ItemList getSearchGrid(RssBrowserScreen instance) {
    	return instance.searchGrid;
    }
    
    public static FeedPager getFeedResults(RssBrowserScreen instance) {
    	return instance.feedResults;
    }
    
    public static ItemList getFeedGrid(RssBrowserScreen instance) {
    	return instance.feedGrid;
    }
}
