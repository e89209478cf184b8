/*
 * Runs one screen object whose job is chosen by the id passed to onCommand: a paged item list (7),
 * a remote call that fetches a stream URL (11), a remote call on the selected item (15), a
 * confirmation before a removal (20 or 21), or the detail panel of the selected item (23).
 * onCommand builds the widgets and sends requests through a Keys pager or an XmlRpcClient.
 * onResult, onError and onRecord switch on the same command ids that onCommand, the paging keys
 * and onMenuItem pass to those objects. Input arrives through handleKey and onMenuItem, which page
 * the list, rebuild the menu, or copy the selected item into AppState before pushing another
 * screen. After each list page, a background thread loads two banner images and then the item
 * thumbnails, stopping once cancelled is set or a newer loader has started.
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

/**
 * Browse a category
 */
public final class FeedScreen extends BaseScreen
{
	/**
	 * Copied from AppState.category when screen 7 starts and again on every page change, so
	 * requests use the value current at that moment.
	 */
	public String category = null;
	public String sortMode = null;
	/**
	 * The pager that holds the current page of items. It is shared with AppState.feed, so the
	 * detail screen and the paging keys read the same items.
	 */
	public Keys feed = null;
	/**
	 * Menu labels rebuilt from scratch whenever the selection or the screen changes, then handed
	 * to setMenuItems.
	 */
	public Vector menuItems = null;
	/**
	 * Null until the first page reply has been handled in onResult. Code that touches it checks
	 * for null or runs only after a page is shown.
	 */
	public ItemList itemList = null;

	/**
	 * Both banners start as image 15 and are replaced by the loader thread once a download
	 * finishes.
	 */
	public CaptionedImage topBanner;
	public CaptionedImage bottomBanner;
	/**
	 * A fresh client is created for each remote call, so its auth mode is set again every time.
	 */
	public XmlRpcClient loader = null;
	/**
	 * Filled from the reply to command 49. A single Hashtable becomes a one-element array.
	 */
	public Hashtable[] entries = null;
	public ScrollingTextBox titleBox = null;
	public ScrollingTextBox viewCountBox = null;
	public ScrollingTextBox authorBox = null;
	public ScrollingTextBox descriptionBox = null;
	public TileStrip ratingBar = null;
	/**
	 * Set when the user picks entry 41 on screen 11. A reply to call 49 that arrives later then
	 * stops before reaching platformRequest.
	 */
	public boolean exiting = false;
	/**
	 * Set only by the paging keys and cleared only when screen 7 is set up. While set, entries 41
	 * and 9 keep the user on the list instead of leaving it.
	 */
	public boolean refreshPending = false;
	/**
	 * Polled by the loader thread and by fetchImage between steps. Setting it makes the running
	 * loader stop at its next check.
	 */
	public boolean cancelled = false;
	/**
	 * The thumbnail the loader thread is working on, kept between fetch, scaling and hand-off to
	 * the list.
	 */
	public Image pendingImage = null;
	/**
	 * Cleared whenever a loader is told to stop or finishes. Stopping relies on cancelled and
	 * loaderCount, not on this field.
	 */
	public Thread imageThread = null;
	/**
	 * Holds one banner between download and setImage, and is cleared after each use.
	 */
	public Image bannerImage = null;
	// Counts the image loaders started; a loader that is no longer the latest stops.
	private int loaderCount = 0;

	/**
	 * Sets up the screen named by id. Ids 7, 11 and 15 issue a request and return at once, with
	 * replies handled in onResult. Ids 20 and 21 only show a prompt. Id 23 builds the detail panel
	 * synchronously from the shared pager. Any other id only records screenId and loads the text
	 * style.
	 */
	public final void onCommand( int id )
	{
		// Stored first, because painting, key handling and onMenuItem all switch on screenId.
		screenId = id;

		try {
			// The style is loaded once and any failure is swallowed, so textStyle can stay null
			// for the text boxes below.
			if( textStyle == null )
				textStyle = Theme.getInstance();
		} catch( Exception e ) { }

		switch( id )
		{
			case 7: {
				initMenus();

				try {
					addMenuItem( UiResources.getString( 39 ), 1 );
				} catch( Exception e ) {
					e.printStackTrace();
				}

				showBackground = false;
				statusText = UiResources.getString( 47 );

				// A new pager is created on every entry to screen 7 and published through
				// AppState.feed. The detail screen and the paging keys then read this same
				// instance.
				AppState.feed = new Keys( this );
				feed = AppState.feed;
				sortMode = AppState.sortMode;
				category = AppState.category;

				refreshPending = false;

				// In every branch the last two setRequest arguments are the indices of the two
				// Integer zeros in fp. For example, search uses a 3-element fp with zeros at 1 and
				// 2, and the default branch uses 5 elements with zeros at 3 and 4. The second id
				// (27, 103, 22, 39, 94) is the one onResult turns into a list. The first id (25,
				// 102, 21, 57, 95) appears only in onError and onRecord.
				if( AppState.isSearch )
				{
					Object[] fp = new Object[3];

					fp[0] = category;
					fp[1] = new Integer( 0 );
					fp[2] = new Integer( 0 );

					feed.setRequest( 25, 27, new Object[] { category }, fp, 1, 2 );
				}
				else
				{
					if( AppState.isHistory )
					{
						Object[] fp = new Object[3];
						fp[0] = AppState.historyKey;
						fp[1] = new Integer( 0 );
						fp[2] = new Integer( 0 );

						feed.setRequest( 102, 103, new Object[] { AppState.historyKey }, fp, 1, 2 );
					}
					else
					{
						// Branches are tested in the order search, history, favorites, then
						// category 346. The paging keys and onResult use the same order, so a mode
						// gets the same request shape everywhere.
						if( AppState.isFavorites )
						{
							Object[] fp = new Object[2];
							fp[0] = new Integer( 0 );
							fp[1] = new Integer( 0 );

							feed.setRequest( 21, 22, null, fp, 0, 1 );
						}
						else if( AppState.category.equals( UiResources.getString( 346 ) ) )
						{
							Object[] fp = new Object[4];

							fp[0] = category;
							fp[1] = sortMode;
							fp[2] = new Integer( 0 );
							fp[3] = new Integer( 0 );

							feed.setRequest( 57, 39, new Object[] { category }, fp, 2, 3 );
						}
						else
						{
							Object[] fp = new Object[5];

							fp[0] = category;
							fp[1] = sortMode;
							fp[2] = UiResources.getString( 347 );
							fp[3] = new Integer( 0 );
							fp[4] = new Integer( 0 );

							// Only this branch passes three key parameters: category, sort mode
							// and string 347, the same first three entries as fp.
							feed.setRequest( 95, 94, new Object[] { category, sortMode,
								UiResources.getString( 347 ) }, fp, 3, 4 );
						}
					}
				}
			}
			break;

			case 11: {
				initMenus();

				exiting = false;

				loader = new XmlRpcClient( this );

				// A logged-in user gets authentication mode 2; otherwise mode 0 is used.
				if( AppState.loggedIn )
					loader.setAuthMode( 2 );
				else
					loader.setAuthMode( 0 );

				backgroundColor = 5312003;
				showBackground = false;

				hasIcon = true;

				// Mode 1 with scrolling status text stays on screen until the reply to call 49
				// arrives. onResult or onError then switch the mode again.
				setMode( 1 );

				statusText = UiResources.getString( 48 );

				startScroll();

				// Call 49 takes exactly five parameters in this order: the Integers 0 and 1,
				// string 254, the selected item id, and string 312. The reply is handled in
				// onResult under command 49.
				Object[] params = new Object[5];
				params[0] = new Integer( 0 );
				params[1] = new Integer( 1 );
				params[2] = UiResources.getString( 254 );

				params[3] = AppState.selectedId;
				params[4] = UiResources.getString( 312 );

				loader.callMethodWithParam( 49, params );

				try {
					// Entry 41 is added after the call starts. Choosing it sets exiting, so a late
					// reply does not start playback.
					addMenuItem( UiResources.getString( 41 ), 1 );
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
			break;

			case 15: {
				try {
					// The cancel box gets two entries with null labels. Screen 15 handles only
					// entry 9 in onMenuItem.
					cancelMenu = new MessageBox( this );
					cancelMenu.addMenuItem( null, 0 );
					cancelMenu.addMenuItem( null, 1 );
				} catch( Exception e ) {
					e.printStackTrace();
				}

				loader = new XmlRpcClient( this );
				loader.setAuthMode( 2 );
				showBackground = false;
				// Forces a repaint with the background turned off before the busy mode and the
				// request begin.
				AppController.getInstance().repaintNow();

				hasIcon = true;

				setMode( 1 );

				statusText = UiResources.getString( 49 );

				startScroll();

				// Call 23 takes only the selected id. Its reply shows string 350 in onResult, and
				// its failure shows string 250.
				loader.callMethodWithParam( 23, new Object[] { AppState.selectedId } );
			}
			break;

			case 20: {
				showBackground = false;

				// Confirmation prompt. Picking entry 50 in onMenuItem sends call 24 for the
				// selected item, and entry 51 leaves the screen.
				showMessage( UiResources.getString( 94 ), UiResources.getString( 237 ) );
				try {
					okMenu = new MessageBox( this );
					okMenu.addMenuItem( UiResources.getString( 50 ), 0 );
					okMenu.addMenuItem( UiResources.getString( 51 ), 1 );
				} catch( Exception e ) {
					e.printStackTrace();
				}

				setMode( 3 );
			}
			break;

			case 21: {
				showBackground = false;

				// Compares ids after trimming, so padding from the server does not stop a match.
				// An item whose id matches AppState.login gets only an OK button. Any other
				// item gets the confirm pair 50 and 51.
				if( AppState.selectedItem.get( Keys.keyAlias ).toString().trim().equals( AppState.login.trim() ) )
				{
					showMessage( UiResources.getString( 94 ), UiResources.getString( 238 ) );
					try {
						okMenu = new MessageBox( this );
						okMenu.addMenuItem( UiResources.getString( 9 ), 0 );
					} catch( Exception e ) {
						e.printStackTrace();
					}

					setMode( 0 );
				}
				else
				{
					showMessage( UiResources.getString( 94 ), UiResources.getString( 239 ) );
					try {
						okMenu = new MessageBox( this );
						okMenu.addMenuItem( UiResources.getString( 50 ), 0 );
						okMenu.addMenuItem( UiResources.getString( 51 ), 1 );
					} catch( Exception e ) {
						e.printStackTrace();
					}

					setMode( 3 );
				}
			}
			break;

			case 23: {
				// Builds the detail view of the item at AppState.selectedIndex in the shared
				// pager, so that index must point into the current page.
				initMenus();

				menuItems = null;
				menuItems = new Vector();

				feed = AppState.feed;

				if( AppState.isSearch )
				{
					menuItems.addElement( UiResources.getString( 26 ) );
					menuItems.addElement( UiResources.getString( 27 ) );
					menuItems.addElement( UiResources.getString( 30 ) );
					menuItems.addElement( UiResources.getString( 44 ) );
					menuItems.addElement( UiResources.getString( 45 ) );
					menuItems.addElement( UiResources.getString( 206 ) );
					menuItems.addElement( UiResources.getString( 436 ) );
					setMenuItems( menuItems );
					addSubmenu( menuItems.size() - 1 );
				}
				else
				{
					if( AppState.isFavorites )
					{
						menuItems.addElement( UiResources.getString( 26 ) );
						menuItems.addElement( UiResources.getString( 27 ) );
						menuItems.addElement( UiResources.getString( 30 ) );
						menuItems.addElement( UiResources.getString( 46 ) );
						menuItems.addElement( UiResources.getString( 206 ) );
						menuItems.addElement( UiResources.getString( 436 ) );
						setMenuItems( menuItems );
						addSubmenu( menuItems.size() - 1 );
					}
					else
					{
						if( AppState.isDetail )
						{
							// In detail mode, entry 29 is added only when the channel view
							// permission equals string 313, or when that field cannot be read.
							// Detail mode gets no shortcut submenu.
							menuItems.addElement( UiResources.getString( 26 ) );
							menuItems.addElement( UiResources.getString( 27 ) );
							menuItems.addElement( UiResources.getString( 30 ) );

							try {
								if( feed.getItem( AppState.selectedIndex ).get( Keys.keyChannelViewPermissions ).toString().equals( UiResources.getString( 313 ) ) )
									menuItems.addElement( UiResources.getString( 29 ) );
							} catch( Exception e ) {
								menuItems.addElement( UiResources.getString( 29 ) );
							}

							menuItems.addElement( UiResources.getString( 206 ) );
							setMenuItems( menuItems );
						}
						else
						{
							// In list mode, entry 29 is added when the owner differs from the
							// login (compared case-insensitively), or when the owner cannot be
							// read. The last entry, 436, receives the shortcut submenu.
							menuItems.addElement( UiResources.getString( 26 ) );
							menuItems.addElement( UiResources.getString( 27 ) );
							menuItems.addElement( UiResources.getString( 30 ) );

							try {
								if( !feed.getItem( AppState.selectedIndex ).get( Keys.keyOwner ).toString().toLowerCase().equals( AppState.login.toLowerCase() ) )
									menuItems.addElement( UiResources.getString( 29 ) );
							} catch( Exception e ) {
								menuItems.addElement( UiResources.getString( 29 ) );
							}

							menuItems.addElement( UiResources.getString( 206 ) );
							menuItems.addElement( UiResources.getString( 436 ) );

							setMenuItems( menuItems );
							addSubmenu( menuItems.size() - 1 );
						}
					}
				}

				// Entry 39 is added in every mode, after the mode-specific menu.
				try {
					addMenuItem( UiResources.getString( 39 ), 1 );
				} catch( Exception e ) {
					e.printStackTrace();
				}

				hasIcon = true;

				String itemName;
				String itemViewPermissions;
				String itemPostPermissions;
				String itemAuthor;
				String itemRating100;
				String itemViewCount;
				String itemDescription;

				// The detail view and the list view store their fields under different keys: the
				// detail view reads the channel keys, the list view the plain ones, into the same
				// locals. Every missing field falls back to a fixed string.
				if( AppState.isDetail )
				{
					try {
						itemName = feed.getItem( AppState.selectedIndex ).get( Keys.keyChannelTitle ).toString().trim();
					} catch( Exception e ) {
						itemName = UiResources.getString( 240 );
					}

					try {
						itemViewPermissions = feed.getItem( AppState.selectedIndex ).get( Keys.keyChannelViewPermissions ).toString().trim();
					} catch( Exception e ) {
						itemViewPermissions = UiResources.getString( 241 );
					}

					try {
						itemPostPermissions = feed.getItem( AppState.selectedIndex ).get( Keys.keyChannelPostPermissions ).toString().trim();
					} catch( Exception e ) {
						itemPostPermissions = UiResources.getString( 242 );
					}

					try {
						itemAuthor = feed.getItem( AppState.selectedIndex ).get( Keys.keyOwner ).toString().trim();
					} catch( Exception e ) {
						itemAuthor = UiResources.getString( 243 );
					}

					try {
						itemViewCount = feed.getItem( AppState.selectedIndex ).get( Keys.keyChannelViewCount ).toString().trim();
					} catch( Exception e ) {
						itemViewCount = UiResources.getString( 340 );
					}

					try {
						itemRating100 = feed.getItem( AppState.selectedIndex ).get( Keys.keyChannelRating100 ).toString().trim();
					} catch( Exception e ) {
						itemRating100 = UiResources.getString( 340 );
					}

					try {
						itemDescription = feed.getItem( AppState.selectedIndex ).get( Keys.keyChannelDescription ).toString().trim();
					} catch( Exception e ) {
						itemDescription = UiResources.getString( 244 );
					}
				}
				else
				{
					try {
						itemName = feed.getItem( AppState.selectedIndex ).get( Keys.keyTitle ).toString().trim();
					} catch( Exception e ) {
						itemName = UiResources.getString( 240 );
					}

					try {
						itemViewCount = feed.getItem( AppState.selectedIndex ).get( Keys.keyViewCount ).toString().trim();
					} catch( Exception e ) {
						itemViewCount = UiResources.getString( 340 );
					}

					try {
						itemRating100 = feed.getItem( AppState.selectedIndex ).get( Keys.keyRating100 ).toString().trim();
					} catch( Exception e ) {
						itemRating100 = UiResources.getString( 340 );
					}

					try {
						itemViewPermissions = feed.getItem( AppState.selectedIndex ).get( Keys.keyViewPermissions ).toString().trim();
					} catch( Exception e ) {
						itemViewPermissions = UiResources.getString( 241 );
					}

					try {
						itemPostPermissions = feed.getItem( AppState.selectedIndex ).get( Keys.keyPostPermissions ).toString().trim();
					} catch( Exception e ) {
						itemPostPermissions = UiResources.getString( 242 );
					}

					try {
						itemAuthor = feed.getItem( AppState.selectedIndex ).get( Keys.keyOwner ).toString().trim();
					} catch( Exception e ) {
						itemAuthor = UiResources.getString( 243 );
					}

					try {
						itemDescription = feed.getItem( AppState.selectedIndex ).get( Keys.keyDescription ).toString().trim();
					} catch( Exception e ) {
						itemDescription = UiResources.getString( 244 );
					}
				}

				// shorten the title when it does not fit the screen
				String displayName = itemName;
				// A title too wide for font 8 is cut to 32 characters on screens wider than 200
				// pixels, and to 22 otherwise, then string 348 is appended. A title no longer
				// than the cut length is kept whole.
				if( FontFactory.getFont( 8 ).stringWidth( displayName ) > Layout.screenWidth )
				{
					if( Layout.screenWidth > 200 )
					{
						if( displayName.length() > 32 )
							displayName = new StringBuffer().append( displayName.substring( 0, 32 ) ).append( UiResources.getString( 348 ) ).toString();
					}
					else if( displayName.length() > 22 )
						displayName = new StringBuffer().append( displayName.substring( 0, 22 ) ).append( UiResources.getString( 348 ) ).toString();
				}

				// Only the header gets the shortened name. titleBox below still receives the full
				// itemName.
				setLabels( displayName, null );

				// The panel sits 6 pixels in from each side and runs from the top area down to the
				// soft-key bar, less half the height of image 17. For example, page 320, bar 30,
				// top 40 and image 20 give a height of 320-30-40-10 = 240.
				contentView = new ItemListView(
					new Bounds( 6,
						topAreaHeight,
						Layout.screenWidth - 12,
						AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight // height
							- ( UiResources.getImage( 17 ).getHeight() / 2 ) ) );

				// Each text box gets a maximum height equal to the space between top area and
				// soft-key bar, without the image-17 adjustment the panel uses.
				titleBox = new ScrollingTextBox( UiResources.getString( 121 ), itemName, textStyle, 0, (byte) 1, 10,
					AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight );
				titleBox.highlighted = false;
				contentView.addItem( titleBox );

				// Panel order is fixed by the addItem calls: title, author, rating bar, view
				// count, then description.
				authorBox = new ScrollingTextBox( UiResources.getString( 53 ), itemAuthor, textStyle, 0, (byte) 1, 10,
					AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight );
				authorBox.highlighted = false;
				contentView.addItem( authorBox );

				// itemRating100 must parse as an integer, or this case throws. In list mode it holds
				// the rating out of 100, so the ten-tile bar shows rating100 / 10 tiles. For example, 73
				// gives 7 tiles.
				int rating100 = Integer.parseInt( itemRating100 );
				ratingBar = new TileStrip( UiResources.getString( 54 ), new Bounds( 10, 10, 10, 10 ), 10, rating100 / 10, 0, false );
				// The rating bar is display-only: it ignores keys and draws no focus.
				ratingBar.setKeyEnabled( false );
				ratingBar.showFocus = false;
				contentView.addItem( ratingBar );

				String formattedViewCount = null;
				// itemViewCount must parse as an integer. When the field is missing, the fallback
				// string 340 goes through the same parse. Counts below 10 show string 245.
				// Otherwise the number is followed by string 321, so "57" shows as 57 plus string
				// 321.
				if( Integer.parseInt( itemViewCount ) < 10 )
					formattedViewCount = UiResources.getString( 245 );
				else
					formattedViewCount = new StringBuffer().append( itemViewCount ).append( UiResources.getString( 321 ) ).toString();

				viewCountBox = new ScrollingTextBox( UiResources.getString( 55 ), formattedViewCount, textStyle, 0, (byte) 1, 10,
					AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight );
				viewCountBox.highlighted = false;
				contentView.addItem( viewCountBox );

				String formattedViewPermissions = null;

				// View permission 353 shows 246, 313 shows 247, and anything else, including the
				// fallback, shows 241.
				if( itemViewPermissions.equals( UiResources.getString( 353 ) ) )
					formattedViewPermissions = UiResources.getString( 246 );
				else if( itemViewPermissions.equals( UiResources.getString( 313 ) ) )
					formattedViewPermissions = UiResources.getString( 247 );
				else
					formattedViewPermissions = UiResources.getString( 241 );

				// built but not added to the panel
				new ScrollingTextBox( UiResources.getString( 56 ), formattedViewPermissions, textStyle, 0, (byte) 1, 10,
					AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight );

				String formattedPostPermissions = null;

				// Four known post permission strings map to display strings 322 to 325. Any other
				// value shows 242.
				if( itemPostPermissions.equals( UiResources.getString( 331 ) ) )
					formattedPostPermissions = UiResources.getString( 322 );
				else if( itemPostPermissions.equals( UiResources.getString( 353 ) ) )
					formattedPostPermissions = UiResources.getString( 323 );
				else if( itemPostPermissions.equals( UiResources.getString( 313 ) ) )
					formattedPostPermissions = UiResources.getString( 324 );
				else if( itemPostPermissions.equals( UiResources.getString( 363 ) ) )
					formattedPostPermissions = UiResources.getString( 325 );
				else
					formattedPostPermissions = UiResources.getString( 242 );

				// built but not added to the panel
				new ScrollingTextBox( UiResources.getString( 57 ), formattedPostPermissions, textStyle, 0, (byte) 1, 10,
					AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight );

				// The description box is added last so it sits at the bottom of the panel.
				descriptionBox = new ScrollingTextBox( UiResources.getString( 58 ), itemDescription, textStyle, 0, (byte) 1, 10,
					AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight );
				descriptionBox.highlighted = false;
				contentView.addItem( descriptionBox );
			}
			break;
		}
	}

	/**
	 * Hands focus back to the list. On screen 7 it also starts a new thumbnail loader for the
	 * current page. Because the loader increments loaderCount, any earlier loader stops at its
	 * next check.
	 */
	public final void onLeave()
	{
		super.onLeave();

		if( itemList != null )
			itemList.setFocused( true );

		switch( screenId )
		{
			case 7:
				// begin loading images
				cancelled = false;

				// feed is still null if screen 7 was never set up, in which case no loader starts.
				if( feed != null )
					startImageLoader( feed.getItemCount() );
				break;
		}
	}

	/**
	 * Removes focus from the list after the base handler runs.
	 */
	public final void onExit()
	{
		super.onExit();

		if( itemList != null )
			itemList.setFocused( false );
	}

	/**
	 * Drops the pager, loader, reply entries and detail widgets so stale items are not reused. The
	 * list is released before its reference is cleared.
	 */
	public final void onEnter()
	{
		category = null;
		sortMode = null;
		feed = null;
		menuItems = null;
		loader = null;
		entries = null;
		titleBox = null;
		viewCountBox = null;
		authorBox = null;
		descriptionBox = null;
		ratingBar = null;

		if( itemList != null )
			itemList.release();
		itemList = null;
	}

	/**
	 * Shows a message for a failed command. Both ids of every list request, and call 49, show
	 * string 97, a space and the error text. Calls 23, 24 and 31 show fixed strings. Unknown
	 * commands get no new message, but every path ends with an OK box holding entry 9 and mode 0.
	 */
	public final void onError( int command, String error )
	{
		switch( command )
		{
			case 21:
			case 22:
			case 25:
			case 27:
			case 39:
			case 57:
			case 94:
			case 95:
			case 102:
			case 103:
				showMessage( UiResources.getString( 94 ), new StringBuffer().append( UiResources.getString( 97 ) ).append( " " ).append( error ).toString() );
				break;

			case 23:
				showMessage( UiResources.getString( 94 ), UiResources.getString( 250 ) );
				setMode( 0 );
				break;

			case 24:
				showMessage( UiResources.getString( 94 ), UiResources.getString( 249 ) );
				setMode( 0 );
				break;

			case 31:
				showMessage( UiResources.getString( 94 ), UiResources.getString( 248 ) );
				setMode( 0 );
				break;

			case 49:
				showMessage( UiResources.getString( 94 ), new StringBuffer().append( UiResources.getString( 97 ) ).append( " " ).append( error ).toString() );
				break;
		}

		// With mode 0 on screen 7, picking entry 9 leaves the list unless refreshPending is set.
		// In that case the list stays and mode -1 is restored.
		okMenu = new MessageBox( this );
		try {
			okMenu.addMenuItem( UiResources.getString( 9 ), 0 );
		} catch( Exception e ) {
			e.printStackTrace();
		}
		setMode( 0 );
	}

	/**
	 * Handles a fault table from the server. A table containing neither key 265 nor key 266 is
	 * ignored entirely. Otherwise the value under 266 must parse as an integer and the one under
	 * 265 is the server's message.
	 */
	public final void onRecord( int command, Hashtable fault )
	{
		// specific error handling
		if( fault.containsKey( UiResources.getString( 265 ) ) || fault.containsKey( UiResources.getString( 266 ) ) )
		{
			int error = Integer.parseInt( fault.get( UiResources.getString( 266 ) ).toString() );
			String faultString = fault.get( UiResources.getString( 265 ) ).toString();

			switch( command )
			{
				case 21:
				case 22:
				case 25:
				case 27:
				case 39:
				case 57:
				case 94:
				case 95:
				case 102:
				case 103:
					// For list requests, code 8 shows string 101, codes 1001 and 1002 show string
					// 251, and any other code shows the server's own text.
					switch( error )
					{
						case 8:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 101 ) );
							break;

						case 1001:
						case 1002:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 251 ) );
							break;

						default:
							showMessage( UiResources.getString( 94 ), faultString );
							break;
					}
					break;

				case 23:
					switch( error )
					{
						case 8:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 101 ) );
							break;

						default:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 250 ) );
							break;
					}
					break;

				case 24:
					switch( error )
					{
						case 8:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 101 ) );
							break;

						default:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 249 ) );
							break;
					}
					break;

				case 31:
					switch( error )
					{
						case 8:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 101 ) );
							break;

						default:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 248 ) );
							break;
					}
					break;

				// Call 49 also maps code 6 to string 101 and code 1002 to string 230. Other codes
				// show the server text.
				case 49:
					switch( error )
					{
						case 6:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 101 ) );
							break;

						case 8:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 101 ) );
							break;

						case 1002:
							showMessage( UiResources.getString( 94 ), UiResources.getString( 230 ) );
							break;

						default:
							showMessage( UiResources.getString( 94 ), faultString );
							break;
					}
					break;
			}

			// Every handled fault ends the same way: an OK box, mode 0, and a refresh.
			okMenu = new MessageBox( this );

			try {
				okMenu.addMenuItem( UiResources.getString( 9 ), 0 );
			} catch( Exception e ) {
				e.printStackTrace();
			}

			setMode( 0 );

			refresh();
		}
	}

	/**
	 * Only the list screen draws anything extra, and it draws the paging hints.
	 */
	public final void paintContent( Graphics g )
	{
		switch( screenId )
		{
			case 7:
				paintOverlay( g );
				break;
		}
	}

	/**
	 * Draws the next and previous hints in the soft-key bar when the pager has pages in either
	 * direction. The previous label is right-aligned 2 pixels left of centre and the next label
	 * starts 2 pixels right of centre.
	 */
	public final void paintOverlay( Graphics g )
	{
		switch( screenId )
		{
			case 7:
				// check if feed is null
				if( feed == null )
					break;

				if( feed.hasNext() || feed.hasPrevious() )
				{
					// The strip starts left of centre by the width of string 341 plus 4 pixels,
					// and is as wide as string 342 in font 8.
					g.setColor( 5312003 );
					g.fillRect(
						( Layout.screenWidth / 2 ) - g.getFont().stringWidth( UiResources.getString( 341 ) ) - 4,
						AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight + 2,
						FontFactory.getFont( 8 ).stringWidth( UiResources.getString( 342 ) ), Layout.softKeyBarHeight );
				}

				if( feed.hasNext() )
				{
					g.setFont( FontFactory.getFont( 8 ) );
					g.setColor( 15135999 );
					// Text is centred in the bar. With page 320, bar 30 and font height 14, y =
					// 290 + (30-14)/2 = 298.
					g.drawString( UiResources.getString( 343 ), ( Layout.screenWidth / 2 ) + 2,
						AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight + ( Layout.softKeyBarHeight - g.getFont().getHeight() ) / 2, 0 );
				}

				if( feed.hasPrevious() )
				{
					g.setFont( FontFactory.getFont( 8 ) );
					g.setColor( 15135999 );
					g.drawString( UiResources.getString( 341 ), ( Layout.screenWidth / 2 ) - g.getFont().stringWidth( UiResources.getString( 341 ) ) - 2,
						AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight + ( Layout.softKeyBarHeight - g.getFont().getHeight() ) / 2, 0 );
				}
				break;
		}
	}

	/**
	 * Passes every key to the content panel first, then applies screen-specific handling. It
	 * always returns false.
	 */
	public final boolean handleKey( int key, int repeatCount )
	{
		if( contentView != null )
			contentView.handleKey( key, repeatCount );

		switch( screenId )
		{
			case 7:
				if( itemList != null )
					itemList.setFocused( true );

				// Key -5 opens the main menu, -4 requests the next page, -3 the previous page, and
				// -1 and -2 follow the selection.
				switch( key )
				{
					case -5:
						mainMenu.handleKey( key, repeatCount );
						break;

					case -4:
						// The pager is re-read from AppState so paging works on the shared
						// instance.
						feed = AppState.feed;
						if( feed.hasNext() )
						{
							// Before a page request, refreshPending is set and the running loader
							// is told to stop. The new page's reply starts its own loader from
							// onResult.
							showBackground = false;
							refreshPending = true;
							cancelled = true;
							imageThread = null;

							sortMode = AppState.sortMode;
							category = AppState.category;

							// Each mode passes the same second id, fp shape and placeholder
							// indices as onCommand for screen 7, so the pager repeats the request
							// it first made.
							if( AppState.isSearch )
							{
								Object[] fp = new Object[3];

								fp[0] = category;
								fp[1] = new Integer( 0 );
								fp[2] = new Integer( 0 );

								feed.nextPage( 27, fp, 1, 2 );
							}
							else if( AppState.isHistory )
							{
								Object[] fp = new Object[3];

								fp[0] = AppState.historyKey;
								fp[1] = new Integer( 0 );
								fp[2] = new Integer( 0 );

								feed.nextPage( 103, fp, 1, 2 );
							}
							else
							{
								if( AppState.isFavorites )
								{
									Object[] fp = new Object[2];

									fp[0] = new Integer( 0 );
									fp[1] = new Integer( 0 );

									feed.nextPage( 22, fp, 0, 1 );
								}
								else if( AppState.category.equals( UiResources.getString( 346 ) ) )
								{
									Object[] fp = new Object[4];

									fp[0] = category;
									fp[1] = sortMode;
									fp[2] = new Integer( 0 );
									fp[3] = new Integer( 0 );

									feed.nextPage( 39, fp, 2, 3 );
								}
								else
								{
									Object[] fp = new Object[5];

									fp[0] = category;
									fp[1] = sortMode;
									fp[2] = UiResources.getString( 347 );
									fp[3] = new Integer( 0 );
									fp[4] = new Integer( 0 );

									feed.nextPage( 94, fp, 3, 4 );
								}
							}
						}
						break;

					case -3:
						feed = AppState.feed;

						if( feed.hasPrevious() )
						{
							showBackground = false;
							refreshPending = true;
							cancelled = true;
							imageThread = null;

							sortMode = AppState.sortMode;
							category = AppState.category;

							if( AppState.isSearch )
							{
								Object[] fp = new Object[3];

								fp[0] = category;
								fp[1] = new Integer( 0 );
								fp[2] = new Integer( 0 );

								// Mirrors the next-page branch with previousPage and the same ids
								// and indices.
								feed.previousPage( 27, fp, 1, 2 );
							}
							else
							{
								if( AppState.isHistory )
								{
									Object[] fp = new Object[3];

									fp[0] = AppState.historyKey;
									fp[1] = new Integer( 0 );
									fp[2] = new Integer( 0 );

									feed.previousPage( 103, fp, 1, 2 );
								}
								else
								{
									if( AppState.isFavorites )
									{
										Object[] fp = new Object[2];

										fp[0] = new Integer( 0 );
										fp[1] = new Integer( 0 );

										feed.previousPage( 22, fp, 0, 1 );
									}
									else if( AppState.category.equals( UiResources.getString( 346 ) ) )
									{
										Object[] fp = new Object[4];

										fp[0] = category;
										fp[1] = sortMode;
										fp[2] = new Integer( 0 );
										fp[3] = new Integer( 0 );

										feed.previousPage( 39, fp, 2, 3 );
									}
									else
									{
										Object[] fp = new Object[5];

										fp[0] = category;
										fp[1] = sortMode;
										fp[2] = UiResources.getString( 347 );
										fp[3] = new Integer( 0 );
										fp[4] = new Integer( 0 );

										feed.previousPage( 94, fp, 3, 4 );
									}
								}
							}
						}
						break;

					// Vertical moves update the selection and rebuild the menu, so entry 29
					// follows the author of the newly selected item. Before the first page has
					// arrived there is no list yet and nothing to follow.
					case -2:
					case -1:
						if( itemList == null )
							break;
						AppState.selectedIndex = itemList.selectedIndex;

						// Search and favorites keep their fixed menus. For other lists, the
						// rebuilt menu matches the one onResult builds for history and category
						// lists.
						if( !AppState.isFavorites
							&& !AppState.isSearch )
						{
							menuItems.removeAllElements();
							menuItems.addElement( UiResources.getString( 26 ) );
							menuItems.addElement( UiResources.getString( 27 ) );
							menuItems.addElement( UiResources.getString( 30 ) );

							try {
								if( !feed.getItem( AppState.selectedIndex ).get( Keys.keyOwner ).toString().toLowerCase().equals( AppState.login.toLowerCase() ) )
									menuItems.addElement( UiResources.getString( 29 ) );
							} catch( Exception e ) {
								menuItems.addElement( UiResources.getString( 29 ) );
							}

							menuItems.addElement( UiResources.getString( 206 ) );
							menuItems.addElement( UiResources.getString( 31 ) );
							menuItems.addElement( UiResources.getString( 436 ) );
							setMenuItems( menuItems );
							addSubmenu( menuItems.size() - 1 );
						}
						break;
				}
				break;

			case 23:
				switch( key )
				{
					case -5:
						mainMenu.handleKey( key, repeatCount );
						break;
				}
				break;
		}
		return false;
	}

	/**
	 * Handles replies by command id. List replies (22, 27, 39, 94, 103) read the items from the
	 * pager, not from result, and rebuild the whole list screen. The other ids show a message or
	 * start playback.
	 */
	public final void onResult( int command, Object result )
	{
		switch( command )
		{
			case 22:
			case 27:
			case 39:
			case 94:
			case 103: {
				Vector feedItems = new Vector();
				// The icon array is sized to the page. Every slot gets the scaled "/animation.png"
				// placeholder, or stays null if loading fails, until the loader thread replaces
				// it.
				Image images[] = new Image[feed.getItemCount()];

				for( int i = 0; i < feed.getItemCount(); ++i )
				{
					//add strings to vector from keys
					Hashtable item = feed.getItem( i );

					String itemTitle = null;

					// A missing title becomes "" so each row always has three non-null strings.
					if( item.containsKey( Keys.keyTitle ) )
						itemTitle = item.get( Keys.keyTitle ).toString();

					if( itemTitle == null )
						itemTitle = "";

					String age = null;
					String viewCountText = null;

					// The view count must be an Integer. Up to 10 shows string 109. Above that,
					// string 110 is followed by the number, so 250 gives string 110 plus "250". A
					// value of another type also falls back to 109.
					if( item.containsKey( Keys.keyViewCount ) )
					{
						try {
							int viewCount = ( (Integer) item.get( Keys.keyViewCount ) ).intValue();
							if( viewCount <= 10 )
								viewCountText = UiResources.getString( 109 );
							else
								viewCountText = new StringBuffer().append( UiResources.getString( 110 ) ).append( String.valueOf( viewCount ) ).toString();
						} catch( Exception e ) {
							e.printStackTrace();
							viewCountText = UiResources.getString( 109 );
						}
					}

					if( viewCountText == null )
						viewCountText = UiResources.getString( 109 );

					if( AppState.isSearch )
					{
						String author;
						try {
							author = item.get( Keys.keyOwner ).toString();
						} catch( Exception e ) {
							author = "";
						}
						String lowerAuthor = author.trim().toLowerCase();
						// In search results the third field is string 252 for the user's own items
						// and 253 for items by others. An empty or missing author gives "".
						String status = lowerAuthor.equals( AppState.login.trim().toLowerCase() ) ? UiResources.getString( 252 )
							: author.length() > 0 ? UiResources.getString( 253 ) : "";

						feedItems.addElement( new String[] { itemTitle, viewCountText, status } );
					}
					else
					{
						// Favorites, history and category-346 lists show title and view text with
						// an empty third field.
						if( AppState.isFavorites )
						{
							feedItems.addElement( new String[] { itemTitle, viewCountText, "" } );
						}
						else
						{
							if( AppState.isHistory )
							{
								feedItems.addElement( new String[] { itemTitle, viewCountText, "" } );
							}
							else
							{
								if( AppState.category.equals( UiResources.getString( 346 ) ) )
								{
									feedItems.addElement( new String[] { itemTitle, viewCountText, "" } );
								}
								else
								{
									// Sort mode 254 shows the age text from formatTimeAgo as the
									// second field, or "" when the item has no update key.
									if( AppState.sortMode.equals( UiResources.getString( 254 ) ) )
									{
										if( item.containsKey( Keys.keyLastUpdate ) )
											age = formatTimeAgo( item.get( "lastUpdateInterval" ).toString() );

										if( age == null )
											age = "";

										feedItems.addElement( new String[] { itemTitle, age, "" } );
									}
									else
									{
										// Sort mode 255 shows the rating out of 100 divided by 10,
										// so 85 becomes "8". A missing or non-Integer rating shows
										// "0".
										if( AppState.sortMode.equals( UiResources.getString( 255 ) ) )
										{
											String rating = null;

											if( item.containsKey( Keys.keyRating100 ) )
											{
												try {
													rating = String.valueOf( ( (Integer) item.get( Keys.keyRating100 ) ).intValue() / 10 );
												} catch( Exception e ) {
													e.printStackTrace();
													rating = String.valueOf( 0 );
												}
											}

											if( rating == null )
												rating = String.valueOf( 0 );

											feedItems.addElement( new String[] { itemTitle, rating, "" } );
										}
										else
										{
											// Sort mode 256 shows the view text. Any other sort
											// mode adds no row for the item.
											if( AppState.sortMode.equals( UiResources.getString( 256 ) ) )
												feedItems.addElement( new String[] { itemTitle, viewCountText, "" } );
										}
									}
								}
							}
						}
					}

					try {
						images[i] = AppState.scaleImage( Image.createImage( "/animation.png" ), ItemList.iconWidth, ItemList.iconHeight );
					} catch( Exception e ) { }
				}

				showBackground = true;
				hasIcon = true;
				backgroundColor = 5312003;

				// Header label uses the same mode order as the request. History shows
				// AppState.videoTitle instead of a fixed string.
				if( AppState.isSearch )
					setLabels( UiResources.getString( 15 ), null );
				else
				{
					if( AppState.isFavorites )
						setLabels( UiResources.getString( 59 ), null );
					else
					{
						if( AppState.isHistory )
						{
							setLabels( AppState.videoTitle, null );
						}
						else
						{
							if( AppState.category.equals( UiResources.getString( 346 ) ) )
								setLabels( UiResources.getString( 60 ), null );
							else
							{
								if( AppState.sortMode.equals( UiResources.getString( 254 ) ) )
									setLabels( UiResources.getString( 61 ), null );
								else
								{
									if( AppState.sortMode.equals( UiResources.getString( 255 ) ) )
										setLabels( UiResources.getString( 62 ), null );
									else
									{
										if( AppState.sortMode.equals( UiResources.getString( 256 ) ) )
											setLabels( UiResources.getString( 63 ), null );
									}
								}
							}
						}
					}
				}

				// Panel and list share the same bounds: 6-pixel side margins, and height up to the
				// soft-key bar less half of image 17.
				contentView = new ItemListView(
					new Bounds( 6,
						topAreaHeight,
						Layout.screenWidth - 12,
						AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight // height
							- ( UiResources.getImage( 17 ).getHeight() / 2 ) ) );

				itemList = null;
				itemList = new ItemList( null, feedItems, images,
					new Bounds( 6,
						topAreaHeight,
						Layout.screenWidth - 12,
						AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight
							- ( UiResources.getImage( 17 ).getHeight() / 2 ) ), false );
				itemList.setFocused( true );
				// The initial selection is copied first so the owner checks in the menu code below
				// read the selected item.
				AppState.selectedIndex = itemList.selectedIndex;

				// Numeric display is turned on only when the sort mode is string 255 outside
				// search, favorites and history, which is when the row shows a rating.
				if( !AppState.isSearch )
				{
					if( !AppState.isFavorites )
					{
						if( !AppState.isHistory )
						{
							if( AppState.sortMode.equals( UiResources.getString( 255 ) ) )
								itemList.numeric = true;
						}
					}
				}

				// Banners are added above and below the list, so the panel order is banner, list,
				// banner.
				topBanner = new CaptionedImage( UiResources.getImage( 15 ), true );
				contentView.addItem( topBanner );
				contentView.addItem( itemList );
				bottomBanner = new CaptionedImage( UiResources.getImage( 15 ), true );
				contentView.addItem( bottomBanner );

				// Every menu set ends with 206, 31 and 436, and 436 receives the shortcut submenu.
				// History and plain lists add entry 29 only when the selected owner differs from
				// the login, or cannot be read.
				menuItems = null;
				menuItems = new Vector();

				if( AppState.isSearch )
				{
					menuItems.addElement( UiResources.getString( 26 ) );
					menuItems.addElement( UiResources.getString( 27 ) );
					menuItems.addElement( UiResources.getString( 30 ) );
					menuItems.addElement( UiResources.getString( 44 ) );
					menuItems.addElement( UiResources.getString( 45 ) );
					menuItems.addElement( UiResources.getString( 206 ) );
					menuItems.addElement( UiResources.getString( 31 ) );
					menuItems.addElement( UiResources.getString( 436 ) );
					setMenuItems( menuItems );
					addSubmenu( menuItems.size() - 1 );
				}
				else
				{
					if( AppState.isFavorites )
					{
						menuItems.addElement( UiResources.getString( 26 ) );
						menuItems.addElement( UiResources.getString( 27 ) );
						menuItems.addElement( UiResources.getString( 30 ) );
						menuItems.addElement( UiResources.getString( 46 ) );
						menuItems.addElement( UiResources.getString( 206 ) );
						menuItems.addElement( UiResources.getString( 31 ) );
						menuItems.addElement( UiResources.getString( 436 ) );
						setMenuItems( menuItems );
						addSubmenu( menuItems.size() - 1 );
					}
					else
					{
						if( AppState.isHistory )
						{
							menuItems.addElement( UiResources.getString( 26 ) );
							menuItems.addElement( UiResources.getString( 27 ) );
							menuItems.addElement( UiResources.getString( 30 ) );
							try {
								if( !feed.getItem( AppState.selectedIndex ).get( Keys.keyOwner ).toString().toLowerCase().equals( AppState.login.toLowerCase() ) )
									menuItems.addElement( UiResources.getString( 29 ) );
							} catch( Exception e ) {
								menuItems.addElement( UiResources.getString( 29 ) );
							}
							menuItems.addElement( UiResources.getString( 206 ) );
							menuItems.addElement( UiResources.getString( 31 ) );
							menuItems.addElement( UiResources.getString( 436 ) );
							setMenuItems( menuItems );
							addSubmenu( menuItems.size() - 1 );
						}
						else
						{
							menuItems.addElement( UiResources.getString( 26 ) );
							menuItems.addElement( UiResources.getString( 27 ) );
							menuItems.addElement( UiResources.getString( 30 ) );
							try {
								if( !feed.getItem( AppState.selectedIndex ).get( Keys.keyOwner ).toString().toLowerCase().equals( AppState.login.toLowerCase() ) )
									menuItems.addElement( UiResources.getString( 29 ) );
							} catch( Exception e ) {
								menuItems.addElement( UiResources.getString( 29 ) );
							}
							menuItems.addElement( UiResources.getString( 206 ) );
							menuItems.addElement( UiResources.getString( 31 ) );
							menuItems.addElement( UiResources.getString( 436 ) );
							setMenuItems( menuItems );
							addSubmenu( menuItems.size() - 1 );
						}
					}
				}

				// The list is shown before the loader starts. cancelled is cleared just before the
				// start because the paging key set it when the page was requested.
				refresh();
				setMode( -1 );

				// begin loading images
				cancelled = false;
				startImageLoader( feed.getItemCount() );
			}
			break;

			// Reply to call 23: a fixed message with an OK box. Picking 9 on screen 15 switches
			// screens.
			case 23:
				showMessage( UiResources.getString( 94 ), UiResources.getString( 350 ) );

				try {
					okMenu = new MessageBox( this );
					okMenu.addMenuItem( UiResources.getString( 9 ), 0 );
				} catch( Exception e ) {
					e.printStackTrace();
				}
				refresh();
				setMode( 0 );
				break;

			case 24:
				// The reply is compared as text with "true". Success shows 351 in mode 3; anything
				// else shows 352 in mode 0. On screen 20, entry 9 in mode 0 then leaves, while in
				// mode 3 it pushes the list again.
				if( result.toString().equals( "true" ) )
				{
					showMessage( UiResources.getString( 94 ), UiResources.getString( 351 ) );
					setMode( 3 );
				}
				else
				{
					showMessage( UiResources.getString( 94 ), UiResources.getString( 352 ) );
					setMode( 0 );
				}

				try {
					okMenu = new MessageBox( this );
					okMenu.addMenuItem( UiResources.getString( 9 ), 0 );
				} catch( Exception e ) {
					e.printStackTrace();
				}

				refresh();
				AppController.getInstance().repaintNow();
				break;

			case 31:
				// Same pattern for call 31, answered on screen 21.
				if( result.toString().equals( "true" ) )
				{
					showMessage( UiResources.getString( 94 ), UiResources.getString( 257 ) );
					setMode( 3 );
				}
				else
				{
					showMessage( UiResources.getString( 94 ), UiResources.getString( 248 ) );
					setMode( 0 );
				}

				try {
					okMenu = new MessageBox( this );
					okMenu.addMenuItem( UiResources.getString( 9 ), 0 );
				} catch( Exception e ) {
					e.printStackTrace();
				}

				refresh();
				AppController.getInstance().repaintNow();
				break;

			case 49:
				// Call 49 may return one table or a Vector of them. Both become an array so the
				// code below can index entry 0.
				if( result instanceof Hashtable )
					entries = new Hashtable[] { (Hashtable) result };
				else
					entries = XmlRpcClient.toHashtables( (Vector) result );

				// prompt user if no entries available
				if( entries.length <= 0 )
				{
					showMessage( UiResources.getString( 94 ), UiResources.getString( 349 ) );
					setMode( 0 );

					okMenu = new MessageBox( this );
					try {
						okMenu.addMenuItem( UiResources.getString( 9 ), 0 );
					} catch( Exception e ) {
						e.printStackTrace();
					}

					setMode( 0 );

					refresh();

					break;
				}

				// The first entry must contain "enclosureUrl". It also becomes the only element of
				// AppState.favorites.
				String streamUrl = entries[0].get( "enclosureUrl" ).toString();

				AppState.favorites = null;
				AppState.favorites = new Vector();
				AppState.favorites.addElement( entries[0] );

				entries[0].get( FeedPager.enclosureUrlKey ).toString();

				// update display
				refresh();
				setMode( -1 );

				// If the user cancelled with entry 41 while waiting, the screen has already
				// switched, so playback is not started.
				if( exiting )
					break;

				// switch to native player
				if( streamUrl != null && !streamUrl.equals( "" ) )
				{
					// The screen is switched before platformRequest. Any exception from either
					// shows string 107 with an OK box.
					try {
						AppController.getInstance().switchScreen();
						setMode( -1 );
						AppController.getInstance().midlet.platformRequest( streamUrl );
					} catch( Exception e ) {

						showMessage( UiResources.getString( 94 ), UiResources.getString( 107 ) );
						setMode( 0 );
						okMenu = new MessageBox( this );
						try {
							okMenu.addMenuItem( UiResources.getString( 9 ), 0 );
						} catch( Exception e1 ) {
							e.printStackTrace();
						}

						setMode( 0 );
					}
				}
				else
				{
					showMessage( UiResources.getString( 94 ), UiResources.getString( 107 ) );
					setMode( 0 );
					okMenu = new MessageBox( this );
					try {
						okMenu.addMenuItem( UiResources.getString( 9 ), 0 );
					} catch( Exception e ) {
						e.printStackTrace();
					}

					setMode( 0 );
				}
				break;
		}
	}

	/**
	 * Maps a chosen menu label to an action for the current screen. Most actions that leave the
	 * list set cancelled and clear imageThread first, so the loader stops fetching for a list that
	 * is no longer shown.
	 */
	public final void onMenuItem( String text )
	{
		switch( screenId )
		{
			case 7:
				// Entry 27 opens screen 10 for the selected item with listType 254 and isDetail
				// false.
				if( text.equals( UiResources.getString( 27 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppState.selectedItem = feed.getItem( itemList.selectedIndex );
					AppState.selectedId = (String) feed.getItem( itemList.selectedIndex ).get( Keys.keyAlias );
					AppState.isDetail = false;
					AppState.listType = UiResources.getString( 254 );

					AppController.getInstance().pushScreen( 10 );
				}
				else if( text.equals( UiResources.getString( 26 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppState.selectedItem = feed.getItem( itemList.selectedIndex );
					AppState.selectedId = (String) feed.getItem( itemList.selectedIndex ).get( Keys.keyAlias );

					AppController.getInstance().pushScreen( 11 );
				}
				else if( text.equals( UiResources.getString( 30 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppState.selectedItem = feed.getItem( itemList.selectedIndex );
					AppState.selectedId = (String) feed.getItem( itemList.selectedIndex ).get( Keys.keyAlias );
					AppState.selectedTitle = (String) feed.getItem( itemList.selectedIndex ).get( Keys.keyTitle );

					// The selected item must have a view permission value. If it equals string
					// 353, message 277 is shown in mode 3 instead of opening screen 6.
					if( feed.getItem( itemList.selectedIndex ).get( Keys.keyViewPermissions ).equals( UiResources.getString( 353 ) ) )
					{
						showMessage( UiResources.getString( 94 ), UiResources.getString( 277 ) );
						setMode( 3 );
					}
					else
						AppController.getInstance().pushScreen( 6 );
				}
				else if( text.equals( UiResources.getString( 12 ) ) )
				{
					// Shortcuts 12, 13, 14 and 226 set a fixed sort and category, clear the mode
					// flags, drop the shared pager and push screen 7, which creates a new pager.
					AppState.feed = null;

					AppState.sortMode = "recent";
					AppState.category = "all";
					AppState.isSearch = false;
					AppState.isFavorites = false;
					AppState.isHistory = false;

					AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 13 ) ) )
				{
					AppState.feed = null;

					AppState.sortMode = "top_rated";
					AppState.category = "all";
					AppState.isSearch = false;
					AppState.isFavorites = false;
					AppState.isHistory = false;

					AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 14 ) ) )
				{
					AppState.feed = null;

					AppState.sortMode = "most_viewed";
					AppState.category = "all";
					AppState.isSearch = false;
					AppState.isFavorites = false;
					AppState.isHistory = false;

					AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 226 ) ) )
				{
					AppState.feed = null;

					AppState.sortMode = "recent";
					AppState.category = "featured";
					AppState.isSearch = false;
					AppState.isFavorites = false;
					AppState.isHistory = false;

					AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 15 ) ) )
				{
					// The search shortcut keeps the current sort mode, because only the category
					// and flags are set.
					AppState.feed = null;

					AppState.category = "all";
					AppState.isSearch = true;
					AppState.isFavorites = false;
					AppState.isHistory = false;

					AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 433 ) ) )
				{
					AppState.feed = null;

					AppController.getInstance().pushScreen( 58 );
				}
				else if( text.equals( UiResources.getString( 29 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppState.selectedItem = feed.getItem( itemList.selectedIndex );
					AppState.selectedId = (String) feed.getItem( itemList.selectedIndex ).get( Keys.keyAlias );

					if( feed.getItem( itemList.selectedIndex ).get( Keys.keyViewPermissions ).equals( UiResources.getString( 353 ) ) )
					{
						showMessage( UiResources.getString( 94 ), UiResources.getString( 441 ) );
						setMode( 3 );
					}
					else
						AppController.getInstance().pushScreen( 15 );
				}
				else if( text.equals( UiResources.getString( 31 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppState.selectedItem = feed.getItem( itemList.selectedIndex );
					AppState.selectedIndex = itemList.selectedIndex;
					AppState.selectedId = (String) feed.getItem( itemList.selectedIndex ).get( Keys.keyAlias );
					AppState.selectedTitle = (String) feed.getItem( itemList.selectedIndex ).get( Keys.keyTitle );
					AppState.isDetail = false;

					AppController.getInstance().pushScreen( 23 );
				}
				else if( text.equals( UiResources.getString( 44 ) ) )
				{
					AppState.selectedItem = feed.getItem( itemList.selectedIndex );
					AppState.selectedIndex = itemList.selectedIndex;

					if( feed.getItem( AppState.selectedIndex ).get( Keys.keyOwner ).toString().toLowerCase().equals( AppState.login.toLowerCase() ) )
						AppController.getInstance().pushScreen( 26 );
					else
					{
						showMessage( UiResources.getString( 94 ), UiResources.getString( 276 ) );
						setMode( 3 );
					}
				}
				else if( text.equals( UiResources.getString( 206 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppState.selectedItem = feed.getItem( itemList.selectedIndex );
					AppState.selectedId = (String) feed.getItem( itemList.selectedIndex ).get( Keys.keyAlias );

					AppController.getInstance().pushScreen( 44 );
				}
				else if( text.equals( UiResources.getString( 39 ) ) )
				{
					cancelled = true;
					imageThread = null;

					if( AppState.isHistory )
						AppController.getInstance().switchScreen();
					else
						returnToScreenTwo();
				}
				else if( text.equals( UiResources.getString( 41 ) ) )
				{
					// Cancels the pending pager request. Because refreshPending stays set once any
					// page change has happened on this screen, the user then stays on the list
					// instead of leaving.
					if( feed != null )
						feed.cancel();

					refresh();

					if( refreshPending )
					{
						showBackground = true;
						setMode( -1 );
					}
					else
					{
						if( AppState.isHistory )
							AppController.getInstance().switchScreen();
						else
							returnToScreenTwo();
					}
				}
				else if( state == 0 )
				{
					if( text.equals( UiResources.getString( 9 ) ) )
					{
						if( refreshPending )
						{
							showBackground = true;
							setMode( -1 );
						}
						else
							returnToScreenTwo();
					}
				}
				else if( state == 3 )
				{
					if( text.equals( UiResources.getString( 9 ) ) )
						setMode( -1 );
				}
				else if( text.equals( UiResources.getString( 30 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppState.selectedItem = feed.getItem( itemList.selectedIndex );

					if( AppState.selectedItem.get( Keys.keyViewPermissions ).equals( UiResources.getString( 353 ) ) )
					{
						showMessage( UiResources.getString( 94 ), UiResources.getString( 277 ) );
						setMode( 3 );
					}
					else
						AppController.getInstance().pushScreen( 6 );
				}
				else if( text.equals( UiResources.getString( 46 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppState.selectedItem = feed.getItem( itemList.selectedIndex );

					AppController.getInstance().pushScreen( 20 );
				}
				else if( text.equals( UiResources.getString( 45 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppState.selectedItem = feed.getItem( itemList.selectedIndex );

					if( feed.getItem( itemList.selectedIndex ).get( Keys.keyOwner ).toString().toLowerCase().equals( AppState.login.toLowerCase() ) )
						AppController.getInstance().pushScreen( 21 );
					else
					{
						showMessage( UiResources.getString( 94 ), UiResources.getString( 275 ) );
						setMode( 3 );
					}
				}
				break;

			case 11:
				if( text.equals( UiResources.getString( 41 ) ) )
				{
					// Entry 41 drops the loader and sets exiting before switching screens, so a
					// late reply to call 49 stops before playback.
					loader = null;
					exiting = true;
					AppController.getInstance().switchScreen();
				}
				else if( ( state == 0 ) && text.equals( UiResources.getString( 9 ) ) )
					AppController.getInstance().switchScreen();
				break;

			case 15:
				if( text.equals( UiResources.getString( 9 ) ) )
					AppController.getInstance().switchScreen();
				break;

			case 20:
				if( text.equals( UiResources.getString( 9 ) ) )
				{
					// After a message, mode 0 (failure) leaves the screen, while mode 3 (success)
					// pushes the list again so it reflects the change.
					if( state == 0 )
						AppController.getInstance().switchScreen();
					else
						AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 50 ) ) )
				{
					try {
						cancelMenu = new MessageBox( this );
						cancelMenu.addMenuItem( null, 0 );
						cancelMenu.addMenuItem( null, 1 );
					} catch( Exception e ) {
						e.printStackTrace();
					}

					loader = new XmlRpcClient( this );
					loader.setAuthMode( 2 );
					backgroundColor = 5312003;
					showBackground = false;
					AppController.getInstance().repaintNow();

					hasIcon = true;

					setMode( 1 );

					statusText = UiResources.getString( 354 );

					startScroll();

					Object[] params = new Object[1];
					// Call 24 takes one parameter, the alias of the item copied into AppState when
					// the list entry was chosen.
					params[0] = AppState.selectedItem.get( Keys.keyAlias );

					loader.callMethodWithParam( 24, params );
				}
				else if( text.equals( UiResources.getString( 51 ) ) )
					AppController.getInstance().switchScreen();
				break;

			case 21:
				if( text.equals( UiResources.getString( 9 ) ) )
				{
					if( state == 0 )
						AppController.getInstance().switchScreen();
					else
						AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 50 ) ) )
				{
					// Mode 3 is set before mode 1. The busy state is what stays shown while call
					// 31 runs.
					setMode( 3 );
					try {
						cancelMenu = new MessageBox( this );
						cancelMenu.addMenuItem( null, 0 );
						cancelMenu.addMenuItem( null, 1 );
					} catch( Exception e ) {
						e.printStackTrace();
					}

					loader = new XmlRpcClient( this );
					loader.setAuthMode( 2 );
					backgroundColor = 5312003;
					showBackground = false;
					AppController.getInstance().repaintNow();

					hasIcon = true;

					setMode( 1 );

					statusText = UiResources.getString( 355 );

					startScroll();

					Object[] params = new Object[1];
					params[0] = AppState.selectedItem.get( Keys.keyAlias );
					loader.callMethodWithParam( 31, params );
				}
				else if( text.equals( UiResources.getString( 51 ) ) )
					AppController.getInstance().switchScreen();
				break;

			case 23:
				// The detail screen reads permissions and ids from AppState and the pager, not
				// from a list, because it has none.
				if( text.equals( UiResources.getString( 39 ) ) )
					AppController.getInstance().switchScreen();
				else if( text.equals( UiResources.getString( 26 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppController.getInstance().pushScreen( 11 );
				}
				else if( text.equals( UiResources.getString( 29 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppController.getInstance().pushScreen( 15 );
				}
				else if( text.equals( UiResources.getString( 27 ) ) )
				{
					cancelled = true;
					imageThread = null;

					AppState.listType = UiResources.getString( 254 );

					AppController.getInstance().pushScreen( 10 );
				}
				else if( text.equals( UiResources.getString( 30 ) ) )
				{
					cancelled = true;
					imageThread = null;

					if( AppState.isDetail )
					{
						// The permission key checked matches the key set the panel was built from:
						// channel keys in detail mode, plain keys otherwise.
						if( !AppState.selectedItem.get( Keys.keyChannelViewPermissions ).equals( UiResources.getString( 353 ) ) )
							AppController.getInstance().pushScreen( 6 );
						else
						{
							showMessage( UiResources.getString( 94 ), UiResources.getString( 277 ) );
							setMode( 0 );
						}
					}
					else
					{
						if( !AppState.selectedItem.get( Keys.keyViewPermissions ).equals( UiResources.getString( 353 ) ) )
							AppController.getInstance().pushScreen( 6 );
						else
						{
							showMessage( UiResources.getString( 94 ), UiResources.getString( 277 ) );
							setMode( 0 );
						}
					}
				}
				else if( text.equals( UiResources.getString( 206 ) ) )
				{
					// The id passed to screen 44 is trimmed and comes from the channel alias in
					// detail mode, or the plain alias otherwise.
					if( AppState.isDetail )
					{
						AppState.selectedId = feed.getItem( AppState.selectedIndex ).get( Keys.keyChannelAlias ).toString().trim();
					}
					else
					{
						AppState.selectedId = feed.getItem( AppState.selectedIndex ).get( Keys.keyAlias ).toString().trim();
					}

					AppController.getInstance().pushScreen( 44 );
				}
				else if( text.equals( UiResources.getString( 12 ) ) )
				{
					AppState.feed = null;

					AppState.sortMode = "recent";
					AppState.category = "all";
					AppState.isSearch = false;
					AppState.isFavorites = false;
					AppState.isHistory = false;

					AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 13 ) ) )
				{
					AppState.feed = null;

					AppState.sortMode = "top_rated";
					AppState.category = "all";
					AppState.isSearch = false;
					AppState.isFavorites = false;
					AppState.isHistory = false;

					AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 14 ) ) )
				{
					AppState.feed = null;

					AppState.sortMode = "most_viewed";
					AppState.category = "all";
					AppState.isSearch = false;
					AppState.isFavorites = false;
					AppState.isHistory = false;

					AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 226 ) ) )
				{
					AppState.feed = null;

					AppState.sortMode = "recent";
					AppState.category = "featured";
					AppState.isSearch = false;
					AppState.isFavorites = false;
					AppState.isHistory = false;

					AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 15 ) ) )
				{
					AppState.feed = null;

					AppState.category = "all";
					AppState.isSearch = true;
					AppState.isFavorites = false;
					AppState.isHistory = false;

					AppController.getInstance().pushScreen( 7 );
				}
				else if( text.equals( UiResources.getString( 433 ) ) )
				{
					AppState.feed = null;

					AppController.getInstance().pushScreen( 58 );
				}
				else if( text.equals( UiResources.getString( 44 ) ) )
				{
					cancelled = true;
					imageThread = null;

					// The owner check uses AppState.selectedIndex because the detail screen has no
					// list of its own.
					if( feed.getItem( AppState.selectedIndex ).get( Keys.keyOwner ).toString().toLowerCase().equals( AppState.login.toLowerCase() ) )
						AppController.getInstance().pushScreen( 26 );
					else
					{
						showMessage( UiResources.getString( 94 ), UiResources.getString( 276 ) );
						setMode( 0 );
					}
				}
				else if( text.equals( UiResources.getString( 45 ) ) )
				{
					cancelled = true;
					imageThread = null;

					if( feed.getItem( AppState.selectedIndex ).get( Keys.keyOwner ).toString().toLowerCase().equals( AppState.login.toLowerCase() ) )
						AppController.getInstance().pushScreen( 21 );
					else
					{
						showMessage( UiResources.getString( 94 ), UiResources.getString( 275 ) );
						setMode( 0 );
					}
				}
				else if( text.equals( UiResources.getString( 46 ) ) )
					AppController.getInstance().pushScreen( 20 );
				else if( ( state == 0 ) && text.equals( UiResources.getString( 9 ) ) )
					setMode( -1 );
				break;
		}
	}

	// pops screens until screen 2 is found and shows it
	private void returnToScreenTwo()
	{
		BaseScreen screen;

		// popScreen must eventually return a screen with id 2. The loop has no other exit, and
		// popped screens are not put back.
		do
		{
			screen = AppController.getInstance().popScreen();
		} while( screen.screenId != 2 );

		AppController.getInstance().setScreen( screen );
	}

	// loads the banner images and the item thumbnails in the background
	private void startImageLoader( final int pageSize )
	{
		// Each loader captures its own number. Once another loader starts, the counts differ and
		// this one returns at its next check.
		final int loaderNumber = ++loaderCount;
		imageThread = new Thread( new Runnable() {

			public final void run()
			{
				try {
					// Each banner URL is the string returned by fetchSessionKey. loadImage returns
					// image 15 when the request fails, so that image is set instead.
					bannerImage = loadImage( fetchSessionKey() );
					if( bannerImage != null )
					{
						topBanner.setImage( bannerImage );
						bannerImage = null;
					}

					bannerImage = loadImage( fetchSessionKey() );
					if( bannerImage != null )
					{
						bottomBanner.setImage( bannerImage );
						bannerImage = null;
					}
				} catch( Exception e ) {
					e.printStackTrace();
				}

				// The loop runs over the item count taken when the loader started, not over a
				// later page size.
				for( int i = 0; i < pageSize; ++i )
				{
					if( loaderNumber != loaderCount )
						return;
					pendingImage = null;

					if( cancelled )
					{
						imageThread = null;
						return;
					}

					boolean loaded = false;
					// Items already flagged as downloaded are skipped, so restarting the loader on
					// the same page does not fetch them again.
					if( feed.getItem( i ).containsKey( Keys.keyDownloaded ) )
						loaded = ( (Boolean) feed.getItem( i ).get( Keys.keyDownloaded ) ).booleanValue();

					if( !loaded )
					{
						try {
							if( cancelled )
							{
								imageThread = null;
								return;
							}

							pendingImage = fetchImage( (String) feed.getItem( i ).get( Keys.keyThumbnailUrl ) );
							// A later page may have arrived during the fetch: its items and slots
							// are not this loader's.
							if( cancelled || loaderNumber != loaderCount )
								return;
							// The flag is set only after the fetch returns and this loader is
							// still current. A fetch that falls back to image 5 is marked as well
							// and is not retried.
							feed.getItem( i ).put( Keys.keyDownloaded, new Boolean( true ) );

							// The image is scaled to the list icon size and stored both in the
							// pager and in the visible list.
							pendingImage = AppState.scaleImage( pendingImage, ItemList.iconWidth, ItemList.iconHeight );
							feed.setThumbnail( pendingImage, i );

							if( itemList != null )
								itemList.setItemImage( pendingImage, i );

							// setMode(-1) is called after each thumbnail, as onResult does once
							// the list is built.
							if( !cancelled )
								setMode( -1 );
							else
							{
								imageThread = null;
								return;
							}
						} catch( Exception e ) {
							// When an exception is thrown, the item is not flagged and the
							// fallback image is not placed in the list.
							try {
								pendingImage = UiResources.getImage( 5 );

								if( cancelled )
								{
									imageThread = null;
									return;
								}
							} catch( Exception ex ) { }
						}
					}
				}

				imageThread = null;
			}
		} );
		imageThread.start();
	}

	// Connect to an external URL and fetch image from webserver.
	public final Image fetchImage( String redirectUrl )
	{
		int redirects = 0;
		Image image = null;

		try {
			if( cancelled )
			{
				imageThread = null;

				image = UiResources.getImage( 5 );
				return image;
			}

			do
			{
				// The counter is checked again at the top of each pass. The fifth redirect makes
				// it 5, and the next pass returns the still-null image, so at most five redirects
				// are followed.
				if( redirects >= 5 )
					return image;

				if( cancelled )
				{
					imageThread = null;

					image = UiResources.getImage( 5 );
					return image;
				}

				HttpConnection conn = ( HttpConnection ) Connector.open( redirectUrl, Connector.READ_WRITE );
				InputStream is = conn.openInputStream();

				int rc = conn.getResponseCode();

				// Statuses 301 to 303 and 307 count as redirects. Any other status ends the loop.
				if( ( rc < HttpConnection.HTTP_MOVED_PERM || rc > HttpConnection.HTTP_SEE_OTHER ) && rc != HttpConnection.HTTP_TEMP_REDIRECT )
				{
					// getLength returns -1 when the length is unknown, which also passes the
					// under-20000-byte check, so such bodies are decoded.
					if( rc == HttpConnection.HTTP_OK && conn.getLength() < 20000L )
						image = Image.createImage( is );
					else
						image = UiResources.getImage( 5 );

					is.close();
					conn.close();

					return image;
				}

				// The next URL is read from the header named by string 337.
				redirectUrl = conn.getHeaderField( UiResources.getString( 337 ) );

				is.close();
				conn.close();

				if( ++redirects > 5 ) // max 5 redirects
					return image;
			} while( !cancelled );

			imageThread = null;

			image = UiResources.getImage( 5 );
			return image;
		} catch( IOException ioe ) {
			try {
				image = UiResources.getImage( 5 );
				return image;
			} catch( Exception eoe ) { }
		} catch ( NullPointerException npe ) {
			try {
				image = UiResources.getImage( 5 );
				return image;
			} catch( Exception eoe ) { }
		} catch ( Exception e ) {
			try {
				image = UiResources.getImage( 5 );
				return image;
			} catch( Exception eoe ) { }
		}

		return image;
	}

	/**
	 * Turns an elapsed count into text using the largest fitting unit. A minute is 60 base units,
	 * so the input is counted in seconds. A count above 1 uses the plural string, otherwise the
	 * singular one. parseLong sits outside the try, so non-numeric input throws to the caller.
	 */
	private static String formatTimeAgo( String time ) {
        String age = null;

        long ml = 1;

        long min = 60 * ml;
        long hour = 60 * min;
        long day = 24 * hour;
        long week = 7 * day;
        long month = 30 * day;
        // A year here is 12 months of 30 days, that is 360 days.
        long year = 12 * month;

        long timeAgo = Long.parseLong( time );

        age = UiResources.getString( 304 );

        try {
	        if( timeAgo >= year )
	        {
	        	long count = timeAgo / year;
	        	if( count > 1 )
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 305 ) ).toString();
	        	else
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 356 ) ).toString();
	        }
	        else if( timeAgo >= month )
	        {
	        	long count = timeAgo / month;
	        	if( count > 1 )
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 306 ) ).toString();
	        	else
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 357 ) ).toString();
	        }
	        else if( timeAgo >= ( 1 * day ) && timeAgo <= ( 30 * day ) )
	        {
	        	long count = timeAgo / week;
	        	if( count > 1 )
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 307 ) ).toString();
	        	else
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 358 ) ).toString();

	        	if( count == 0 )
	        	{
		        	if( ( timeAgo / day ) > 1 )
		        		age = new StringBuffer().append( "" ).append( String.valueOf( timeAgo / day ) ).append( UiResources.getString( 308 ) ).toString();
		        	else
		        		age = new StringBuffer().append( "" ).append( String.valueOf( timeAgo / day ) ).append( UiResources.getString( 359 ) ).toString();
	        	}
	        }
	        else if( timeAgo >= hour )
	        {
	        	long count = timeAgo / hour;
	        	if( count > 1 )
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 309 ) ).toString();
	        	else
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 360 ) ).toString();
	        }
	        else if( timeAgo >= min )
	        {
	        	long count = timeAgo / min;
	        	if( count > 1 )
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 310 ) ).toString();
	        	else
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 361 ) ).toString();
	        }
	        else if( timeAgo >= 1 )
	        {
	        	long count = timeAgo / ml;
	        	if( count > 1 )
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 311 ) ).toString();
	        	else
	        		age = new StringBuffer().append( "" ).append( String.valueOf( count ) ).append( UiResources.getString( 362 ) ).toString();
	        }
	        else
	        	age = UiResources.getString( 304 );
        } catch( Exception e ) { }

        return age;
	}

	/**
	 * Fetches the session key for the current user from the server.
	 *
	 * @return - the session key, or null if the server sends none
	 * @throws Exception
	 */
	public static String fetchSessionKey() throws Exception
	{
		new Encoder();
		String username = Encoder.encode( AppState.login );
		int n = 0x00;
		String sessionID = null;
		byte[] buffer = new byte[512];

		String connectionURL;
		// The URL is base string 432 for favorites or 430 otherwise, followed by string 450, the
		// encoded login and string 451.
		if( AppState.isFavorites )
			connectionURL = new StringBuffer().append( UiResources.getString( 432 ) ).append( UiResources.getString( 450 ) ).append( username ).append( UiResources.getString( 451 ) ).toString();
		else
			connectionURL = new StringBuffer().append( UiResources.getString( 430 ) ).append( UiResources.getString( 450 ) ).append( username ).append( UiResources.getString( 451 ) ).toString();

		try {
			HttpConnection connection = (HttpConnection) Connector.open( connectionURL, Connector.READ );
			connection.setRequestMethod( HttpConnection.GET );

			//	Checking the status code
			int rc = connection.getResponseCode();

			if( rc == HttpConnection.HTTP_OK )
			{
				InputStream inStream = connection.openInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				try {
					// The whole body is read in chunks of up to 512 bytes before it is examined.
					while( ( n = inStream.read( buffer ) ) != -1 ) {
						baos.write( buffer, 0x00, n );
					}
				} catch( Exception ex ) { ex.printStackTrace(); }

				byte[] chunk = baos.toByteArray();
				String body = new String( chunk );
				// A body of exactly "0" means no key. Otherwise the text before the first "|" is
				// returned.
				if( body.equals( "0" ) )
				{
					sessionID = null;
				}
				else
				{
					// A body without "|" makes substring throw. The outer catch then prints the
					// error and null is returned.
					String head = body.substring( 0x00, body.indexOf( "|" ) );
					body.substring( ( body.indexOf( "|" ) + 1 ), body.length() );
					sessionID = head;
				}

				if( connection != null )
					connection.close();
				baos.close();
				if( inStream != null )
				{
					inStream.close();
					return sessionID;
				}
			}
			return sessionID;
		} catch( IllegalArgumentException e ) {
			e.printStackTrace();
		} catch( ConnectionNotFoundException e ) {
			e.printStackTrace();
		} catch( IOException ioex ) {
			ioex.printStackTrace();
		} catch( Exception e ) {
			e.printStackTrace();
		}

		return sessionID;
	}

	/**
	 * Loads an image from a URL. It returns the decoded image on status 200, and image 15 for any
	 * other status, a decode failure or a connection error.
	 */
	public static Image loadImage( String url ) {
        // load image bytes from the server
        HttpConnection connection = null;
        InputStream inStream = null;
        int rc = 0;
        Image serverImage = null;

        try {
        	connection = (HttpConnection) Connector.open( url, Connector.READ );
        	rc = connection.getResponseCode();

        	if( rc == HttpConnection.HTTP_OK )
        	{
        		inStream = connection.openInputStream();

        		try {
            		serverImage = Image.createImage( inStream );
        		} catch ( ArrayIndexOutOfBoundsException aobe ) {
            		serverImage = UiResources.getImage( 15 );
        			aobe.printStackTrace();
        		} catch ( Exception e ) {
            		serverImage = UiResources.getImage( 15 );
        			e.printStackTrace();
        		}
        	}
        	else
        		serverImage = UiResources.getImage( 15 );

        	inStream.close();
        	connection.close();
        	inStream = null;
        	connection = null;
        } catch ( Exception e ) {
       		// Both streams are closed here when the failure came before the normal close.
       		serverImage = UiResources.getImage( 15 );
        	try {
        		if( inStream != null )
            		inStream.close();
            	if( connection != null )
            		connection.close();
        	} catch( IOException nse ) { }
        }

        return serverImage;
    }

	/**
	 * Shows the given menu entry and gives it the fixed list of browse shortcuts. The names of
	 * these shortcuts match the branches in onMenuItem.
	 */
	private void addSubmenu( int menu )
	{
		// callers pass the last menu index, the position of entry 436, so that entry holds the six
		// shortcuts.
		mainMenu.setExpandable( menu, true );
		String[] items = new String[] {
			UiResources.getString( 12 ),
			UiResources.getString( 13 ),
			UiResources.getString( 14 ),
			UiResources.getString( 226 ),
			UiResources.getString( 15 ),
			UiResources.getString( 433 )
		};
		mainMenu.setSubItems( menu, items );
	}
}
