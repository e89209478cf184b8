/*
 * Builds and drives several views on one screen object, picked by a command id: a list of feed
 * records with thumbnails (46), the detail of one record with a rating strip (49), a three-field
 * form sent as request 53 (50), a paged comment list (51), a one-field address form sent as
 * request 92 (52) and a schedule form (54). onCommand stores the id in screenId and builds the
 * view. handleKey, onMenuItem, paintContent and onLeave branch on that id, while onResult,
 * onRecord and onError branch on the request type that XmlRpcClient or CommentList reports back.
 * Every view reads the current record from AppState.records at AppState.selectedIndex, which the
 * list view updates on each key. startLoading runs a background thread that fills the list's
 * images and stops through the cancelled flag and loaderCount.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen for the content list, a single content item, its comments and the
 * related input forms.
 */
public final class ContentScreen extends BaseScreen {

	/** The content list. */
	private ItemList itemList;
	
	/** The title box of a single content item. */
	private ScrollingTextBox titleField ;
	
	/** The menu entries. */
	private Vector menuItems = null;

	/** The description box. */
	private ScrollingTextBox descriptionBox ;

	/** The file size box. */
	private ScrollingTextBox sizeField ;

	/** The views box. */
	private ScrollingTextBox viewCountField ;

	/** The age box. */
	private ScrollingTextBox dateField;

	/** The rating selector. */
	private TileStrip ratingStrip;

	/** The comment loader. */
	private CommentList commentLoader;
	
	/** The title text. */
	private String titleText ;
	
	/** The description text. */
	private String descriptionText;
	
	/** The size text. */
	private String sizeText ;
	
	/** The time text. */
	private String timeText ;
	
	/** The header text. */
	private String headerText ;
	
	/** The age text. */
	private String ageText ;
	
	/** Set while a comment page is being requested. */
	private boolean pending=false;

	/** The rating text. */
	private String ratingText;
	
	/** The view count text. */
	private String viewCountText;
	
	/** The age label of a row. */
	private String ageLabel = " ";
	
	/** The size label. */
	private String sizeLabel = UiResources.getString(338) + UiResources.getString(314);

	/** The age hours. */
	private int ageHours;
	
	/** The size bytes. */
	private int sizeBytes;

	/** The request. */
	private XmlRpcClient request;

	/** The url input. */
	private InputField urlField;
	
	/** The tag input. */
	private InputField tagField;
	
	/** The description input. */
	private InputField descriptionField;
	
	/** The address input. */
	private InputField addressField;
		
	/** The time input. */
	private InputField timeField;
	
	/** The day choice. */
	private ChoiceList dayChoice;
	
	/** The recurrence choice. */
	private ChoiceList recurrenceChoice;
	
	/** The period choice. */
	private DropdownField periodChoice;
	
	/** The interval choice. */
	private DropdownField intervalChoice;
	
	/** Set to stop the image loader. */
	public boolean cancelled = false;
	/** Counts the image loaders started; a loader that is no longer the latest stops. */
	private int loaderCount = 0;
	
	/** The image being loaded. */
	public Image currentImage = null;
	
	/** The downloaded bar image. */
	public Image downloadedImage = null;
	
	/** The image loader thread. */
	public Thread loaderThread = null;
	
	/** The top bar. */
	private CaptionedImage topBar;
	
	/** The comment list. */
	private ItemList resultList;
	
	/** The bottom bar. */
	private CaptionedImage bottomBar;
						
	/**
	 * Builds the screen for the given command.
	 * 
	 * @param cmd the cmd
	 */
	public final void onCommand(final int cmd) {
		// screenId is set before anything else because handleKey, paintContent, onMenuItem and
		// onLeave all switch on it to know which of the screens this instance is showing.
		screenId = cmd;
		// An exception from Theme.getInstance is swallowed, so textStyle can stay null and is then
		// handed unchanged to every box and field built below.
		try {
			if (textStyle == null) {
				textStyle = Theme.getInstance();
			}
		} catch (Exception e) {
		}
		switch (cmd) {
		case 46: {
			initMenus();
			showBackground = true;
			backgroundColor = 0x510e03;
			hasIcon = true;
			// set menu buttons
			setLabels(UiResources.getString(231), null);
			// The entry vector is rebuilt on each visit, so entries from an earlier view of this
			// screen are not carried over.
			menuItems = null;
			menuItems = new Vector();
			menuItems.addElement(UiResources.getString(32));
			menuItems.addElement(UiResources.getString(33));
			menuItems.addElement(UiResources.getString(206));
			menuItems.addElement(UiResources.getString(34));
			menuItems.addElement(UiResources.getString(35));
			setMenuItems(menuItems);
			try {
				// Resource 39 is the entry that onMenuItem handles on this view by cancelling the
				// loader and leaving the screen, whatever the current state.
				addMenuItem(UiResources.getString(39), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each row is a String[] of title, size label and age label. icons has one slot per
			// record and starts with a scaled placeholder; the loader thread later replaces slots
			// through setItemImage at the same index.
			Vector dataItems = new Vector();
			Image icons[] = new Image[AppState.records.size()];
			for (int z = 0; z < AppState.records.size(); z++) {
				Hashtable record = (Hashtable)AppState.records.elementAt(z);
				try {
					// A missing title makes toString throw on null, and the catch substitutes
					// resource 240, so every row has a title.
					titleText = record.get(FeedList.titleKey).toString().trim();
				} catch (Exception e) {
					titleText = UiResources.getString(240);
				}
				// file size
				try {
					// A missing or non-numeric length becomes 0, which the branch below shows as
					// "0" followed by the byte suffix of resource 292.
					sizeBytes = Integer.parseInt(record.get(FeedList.enclosureLengthKey).toString().trim());
				} catch (Exception e) {
					sizeBytes=0;
				}
				// Sizes show as bytes below 1024, then as KB, then as MB; the part after the
				// decimal mark is the remainder in hundredths, truncated. Example: 1536 bytes
				// gives 1 KB with remainder 512, 512*100/1024 = 50, so "1" + mark + "50". The
				// remainder keeps its leading zero, so 1034 bytes gives a remainder of 10,
				// 10*100/1024 = 0, and shows as "1" + mark + "00".
				if (sizeBytes<1024) {
					sizeLabel = String.valueOf(sizeBytes) + UiResources.getString(292);
				} else {
					int kbytes  = sizeBytes/1024;
					int kbremain = sizeBytes % 1024;
					String sub_kbremain = ((kbremain*100)/1024 < 10 ? "0" : "") + (kbremain*100)/1024;
					if (kbytes<1024) {
						sizeLabel = String.valueOf(kbytes) + UiResources.getString(339) + sub_kbremain + UiResources.getString(293);
					} else {
						// The MB figure is built from whole kilobytes only, so the bytes under one
						// KB are dropped. Example: 3,670,016 bytes gives 3584 KB, so 3 MB with a
						// remainder of 512 KB, 512*100/1024 = 50, shown as "3" + mark + "50" +
						// resource 294.
						int mbytes  = kbytes/1024;
						int mbremain = kbytes % 1024;
						String sub_mbremain = ((mbremain*100)/1024 < 10 ? "0" : "") + (mbremain*100)/1024;
						sizeLabel = String.valueOf(mbytes) + UiResources.getString(339) + sub_mbremain + UiResources.getString(294);
					}
				}
				// age label
				try {
					// A missing or non-numeric age falls back to 24 hours, which formatAge turns
					// into 24/24 = 1 followed by resource 296.
					ageHours = Integer.parseInt(record.get(FeedList.ageKey).toString().trim());
				} catch (Exception e) {
					ageHours = 24;
				}
				ageLabel = formatAge(ageHours);
				dataItems.addElement(new String[] { titleText, sizeLabel, ageLabel });
				try {
					// If the placeholder cannot be loaded or scaled, the slot stays null until the
					// loader thread fills it.
					icons[z] = AppState.scaleImage(UiResources.getImage(14), ItemList.iconWidth, ItemList.iconHeight);
				} catch (Exception e) {
				}
			}
			// The view is inset by 6 pixels on each side (width screenWidth - 12) and its height
			// is the page height minus the soft-key bar, the top area and half the height of image
			// 17.
			contentView = new ItemListView(new Bounds(6, topAreaHeight,
					Layout.screenWidth - 12, AppController
							.getInstance().page.getHeight()
							- Layout.softKeyBarHeight - topAreaHeight
							- UiResources.getImage(17).getHeight()/2));
			// The list gets the same bounds as the view. It is added between topBar and bottomBar,
			// whose images the loader thread replaces through getTopBar and getBottomBar.
			itemList = new ItemList(null,
					dataItems, icons, new Bounds(6, topAreaHeight,
							Layout.screenWidth - 12, AppController
									.getInstance().page.getHeight()
									- Layout.softKeyBarHeight - topAreaHeight
									- UiResources.getImage(17).getHeight()/2), false);
			// Both bars start with image 15, the same image fetchImage returns on failure, so a
			// failed download leaves the bars looking unchanged.
			topBar = new CaptionedImage(UiResources.getImage(15),true);
			contentView.addItem(topBar);
			contentView.addItem(itemList);
			bottomBar = new CaptionedImage(UiResources.getImage(15),true);
			contentView.addItem(bottomBar);
			itemList.setFocused(true);
			// AppState.selectedIndex is what every other view reads to find its record, so it has
			// to follow the list from the start.
			AppState.selectedIndex = itemList.selectedIndex;
			// load the images in the background
			cancelled = false;
			startLoading(AppState.records.size());
			break;
		}

		case 49: {
			// Created only once; the default branch of handleKey on this view forwards keys to it.
			if(mainMenu==null){
				mainMenu = new MessageBox(this);				
			}
			menuItems=null;
			menuItems = new Vector();
			menuItems.addElement(UiResources.getString(32));
			menuItems.addElement(UiResources.getString(33));
			menuItems.addElement(UiResources.getString(206));
			menuItems.addElement(UiResources.getString(403));
			setMenuItems(menuItems);
			try {
				addMenuItem(UiResources.getString(39), 1);
				addMenuItem(UiResources.getString(68), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hasIcon = true;

			// The header comes from the title key; a missing title gives resource 234.
			headerText = (String) ((Hashtable) ((AppState.records))
					.elementAt(AppState.selectedIndex)).get(FeedPager.titleKey);
			
			if (headerText == null)
				headerText = UiResources.getString(234);
			// shorten a header that does not fit the screen
			if (FontFactory.getFont(8).stringWidth(headerText) > Layout.screenWidth)
			{
				// A header wider than the screen is cut to its first 22 characters plus "...". The
				// cut uses a character count, not a measured width; a shorter header is kept whole.
				headerText = headerText.substring(0, Math.min(22, headerText.length()));
				headerText+="...";
			}
				// The header is set here, after the shortening above, so the label never uses the
				// uncut text.
				setLabels(headerText, null);
			contentView = new ItemListView(new Bounds(6, topAreaHeight,
					Layout.screenWidth - 12, AppController
							.getInstance().page.getHeight()
							- Layout.softKeyBarHeight - topAreaHeight
							- UiResources.getImage(17).getHeight()/2));

			// name
			try {
				// The title is read again for the title box; a value that is not a String makes
				// the cast throw, and resource 240 is used instead.
				titleText = (String) ((Hashtable) ((AppState.records))
						.elementAt(AppState.selectedIndex)).get(FeedPager.titleKey);
			} catch (Exception e) {
				titleText = UiResources.getString(240);
			}
			// Unlike the later boxes, this height also subtracts half of image 17, matching the
			// content view's height.
			titleField = new ScrollingTextBox(UiResources.getString(298), titleText, textStyle, 0, (byte) 1, 10, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight
										- topAreaHeight - UiResources.getImage(17).getHeight()/2));
			titleField.highlighted = false;
			contentView.addItem(titleField);
			
			// A missing rating value logs the exception and uses resource 340 as the text to be
			// parsed below.
			try {
				ratingText = ((Hashtable) ((AppState.records))
						.elementAt(AppState.selectedIndex)).get(FeedPager.rating100Key).toString();
			} catch (Exception e) {
				e.printStackTrace();
				ratingText =UiResources.getString(340);
			}
			// The rating is on a 0–100 scale and the strip counts tens. Example: 73 gives 7 tiles,
			// and handleKey later sends count*10, so an unchanged strip reports 70.
			int rating = Integer.parseInt(ratingText);
			ratingStrip = new TileStrip(UiResources.getString(54), 
					new Bounds(10, 10, 10, 10), 10,	rating/10, 0, true);
			contentView.addItem(ratingStrip);
			
			try {
				viewCountText = ((Hashtable) ((AppState.records))
						.elementAt(AppState.selectedIndex)).get(FeedPager.viewCountKey).toString();
			} catch (Exception e) {
				viewCountText = UiResources.getString(340);
			}
			// convert string to integer
			int viewCount = Integer.parseInt(viewCountText);
			if(viewCount<10){
				viewCountText = UiResources.getString(245);
			}
			viewCountField = new ScrollingTextBox(UiResources.getString(55), viewCountText, textStyle, 0, (byte) 1,
					10, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight
							- topAreaHeight));
			viewCountField.highlighted = false;
			contentView.addItem(viewCountField);
			// Index 1 is ratingStrip, the second item added after titleField. handleKey only sends
			// a rating when the strip reports focus.
			contentView.selectItem(1);
			
			// SIZE: Formatting
			int fileSize;
			// Same size formatting as the list rows. Example: 2048 bytes gives 2 KB with remainder
			// 0, shown as "2" + mark + "00" + resource 293.
			try {
				fileSize = Integer.parseInt(((Hashtable) ((AppState.records))
						.elementAt(AppState.selectedIndex)).get(FeedPager.enclosureLengthKey).toString());
			} catch (Exception e) {
				fileSize=0;
			}
			
			if (fileSize<1024) {
				sizeText=String.valueOf(fileSize) + UiResources.getString(292);
			} else {
				int kbytes  = fileSize/1024;
				int kbremain = fileSize % 1024;
				String sub_kbremain = ((kbremain*100)/1024 < 10 ? "0" : "") + (kbremain*100)/1024;
				if (kbytes<1024) {
					sizeText = String.valueOf(kbytes) + UiResources.getString(339) + sub_kbremain + UiResources.getString(293);
				} else {
					int mbytes  = kbytes/1024;
					int mbremain = kbytes % 1024;
					String sub_mbremain = ((mbremain*100)/1024 < 10 ? "0" : "") + (mbremain*100)/1024;
					sizeText = String.valueOf(mbytes) + UiResources.getString(339) + sub_mbremain + UiResources.getString(294);
				}
			}
							
			sizeField = new ScrollingTextBox(UiResources.getString(66), sizeText, textStyle, 0, (byte) 1,
					10, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight
							- topAreaHeight));
			sizeField.highlighted = false;
			contentView.addItem(sizeField);
			
			// The age is shown as the raw stored value, not passed through formatAge as in the
			// list rows.
			try {
				ageText = ((Hashtable) ((AppState.records))
						.elementAt(AppState.selectedIndex)).get(FeedPager.ageKey).toString();
			} catch (Exception e) {
				ageText = UiResources.getString(320);
			}
			dateField = new ScrollingTextBox(UiResources.getString(67), ageText, textStyle, 0, (byte) 1,
					10, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight
							- topAreaHeight));
			dateField.highlighted = false;
			contentView.addItem(dateField);
			
			try {
				descriptionText = ((Hashtable) ((AppState.records))
						.elementAt(AppState.selectedIndex)).get(FeedPager.descriptionKey).toString();
			} catch (Exception e) {
				descriptionText = UiResources.getString(115);
			}
			
			// An empty description is replaced by resource 115 as well, so the box never shows a
			// blank value.
			if (descriptionText.length() == 0 || descriptionText == null)
				descriptionText = UiResources.getString(115);
			descriptionBox = new ScrollingTextBox(UiResources.getString(58), descriptionText, textStyle, 0, (byte) 1,
					10, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight
							- topAreaHeight));
			descriptionBox.highlighted = false;
			contentView.addItem(descriptionBox);
		}
			break;

		case 50: {
			initMenus();
			// Mode -1 is the state in which onMenuItem accepts the send (resource 93) and leave
			// (resource 39) commands of this form.
			setMode(-1);
			hasIcon = true;
			setLabels(UiResources.getString(33), null);
			contentView = new ItemListView(new Bounds(6, topAreaHeight,
					Layout.screenWidth - 12, AppController
							.getInstance().page.getHeight()
							- Layout.softKeyBarHeight - topAreaHeight
							- UiResources.getImage(17).getHeight()/2));
			// The text typed here is split by splitList and checked by validateInput before
			// onMenuItem builds the request.
			urlField = new InputField(UiResources.getString(88), "",
					UiResources.getString(89), 
					new Bounds(10, 10, 10, 10), 200,
					1, textStyle);			
			contentView.addItem(urlField);
			tagField  = new InputField(UiResources.getString(90), "",
					AppState.login, 
					new Bounds(10, 10, 10, 10), 50,
					0, textStyle);
			contentView.addItem(tagField);
			descriptionField = new InputField(UiResources.getString(91), "",
					UiResources.getString(333), 
					new Bounds(10, 10, 10, 10), 500,
					0, textStyle);
			contentView.addItem(descriptionField);
			try {
				// Resource 93 triggers the send in onMenuItem; resource 39 leaves the form.
				addMenuItem(UiResources.getString(93), 0);
				addMenuItem(UiResources.getString(39), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
			break;

		case 51: {
			if(mainMenu==null){
				mainMenu = new MessageBox(this);				
			}
			
			// The comment loader is kept in AppState so the page keys in handleKey can reach the
			// same loader through AppState.commentList.
			AppState.commentList = new CommentList(this);
			commentLoader = AppState.commentList;
			
			// The single entry, resource 216, pushes screen 52 when chosen in state -1.
			menuItems=null;
			menuItems = new Vector();
			menuItems.addElement(UiResources.getString(216));
			setMenuItems(menuItems);
			try {
				addMenuItem(UiResources.getString(39), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			showBackground = false;
			// While in mode 1 the status text is shown, and the cancel menu's resource 41 entry
			// lets onMenuItem reset the loader.
			statusText = UiResources.getString(220);

			// add cancel button menu
			cancelMenu = new MessageBox(this);
			try {
				cancelMenu.addMenuItem(UiResources.getString(41), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setMode(1);
			// pending stays false for the first load, so a cancel during it leaves the screen.
			// Only the page keys set pending, which makes a cancel return to the list instead.
			pending = false;

			try {
				// Make request
				Object[] contentParams = new Object[3];
				contentParams[0] = ((Hashtable) ((AppState.records)).elementAt(AppState.selectedIndex)).get(FeedPager.guidKey);
				contentParams[1] = new Integer(0);
				contentParams[2] = new Integer(0);
				Object[] contentFilters = new Object[1];
				contentFilters[0] = ((Hashtable) ((AppState.records)).elementAt(AppState.selectedIndex)).get(FeedPager.guidKey);
				commentLoader.startLoad(90, 91, contentFilters, contentParams, 1, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		case 52: {
			// Mode -1 is the state in which onMenuItem accepts the send command (resource 439) and
			// resource 39.
			initMenus();
			setMode(-1);
			hasIcon = true;
			setLabels(UiResources.getString(229), null);
			contentView = new ItemListView(new Bounds(6, topAreaHeight,
					Layout.screenWidth - 12, AppController
							.getInstance().page.getHeight()
							- Layout.softKeyBarHeight - topAreaHeight
							- UiResources.getImage(17).getHeight()/2));
			 addressField= new InputField("", "", 
						UiResources.getString(222), new Bounds(
						10, 10, 10, 10),256, 0,
				textStyle);
			contentView.addItem(addressField);
			try {
				// Resource 439 sends the address after checkNotEmpty; resource 39 leaves without
				// sending.
				addMenuItem(UiResources.getString(439), 0);
				addMenuItem(UiResources.getString(39), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
			break;

		case 54: {
			setMode(-1);
			hasIcon = true;
			setLabels(UiResources.getString(400), null);
		
			contentView = new ItemListView(new Bounds(6, topAreaHeight,
					Layout.screenWidth - 12, AppController
							.getInstance().page.getHeight()
							- Layout.softKeyBarHeight - topAreaHeight
							- UiResources.getImage(17).getHeight()/2));
			
			// Choosing index 1 reveals the schedule fields (see handleKey and the restore below);
			// index 0 keeps only this choice on the view.
			dayChoice = new ChoiceList(UiResources.getString(404), new String[] { 
			 		 UiResources.getString(405), UiResources.getString(406) },
					101, new Bounds(6, 20, Layout.screenWidth - 12, 50), textStyle,
					5, 8, 0, true, 0xcf0e3a, 0xffffff,
					0x002b48, contentView.bounds.height - 2);
			contentView.addItem(dayChoice);
			
			Date dateObj;
			Calendar calendarObj = Calendar.getInstance();
			long now = new Date().getTime();
			// The clock is shifted by AppState.timeOffset, which calculateNextTime stores as the
			// entered time minus the clock time at saving. Example: saving 12:30:00 at 10:00:00
			// stores 2.5 hours, so opening at 11:00:00 shows 13:30:00.
			dateObj = new Date(now+ AppState.timeOffset);
			calendarObj.setTime(dateObj);
			int hh=0;
			int mm=0;
			int ss=0;
			String hh_str=null;
			String mm_str=null;
			String ss_str = null;
			
			hh = calendarObj.get(Calendar.HOUR_OF_DAY);
			hh_str=String.valueOf(hh);
			// Each part is padded to two digits. Example: 7 becomes "07".
			if (hh_str.length() == 1) {
				hh_str = '0' + hh_str;
			}
			hh_str=hh_str+':';
			
			mm = calendarObj.get(Calendar.MINUTE);
			mm_str=String.valueOf(mm);
			if (mm_str.length() == 1) {
				mm_str = '0' + mm_str;
			}
			mm_str=mm_str+':';
			
			ss = calendarObj.get(Calendar.SECOND);
			ss_str=String.valueOf(ss);
			if (ss_str.length() == 1) {
				ss_str = '0' + ss_str;
			}
			// The field text has the form "09:05:03 (HH:MM:SS)". calculateNextTime reads the
			// seconds up to the first space, so the suffix has to start with one.
			ss_str=ss_str + " (HH:MM:SS)";
			
			timeText = hh_str+mm_str+ss_str;
			
			timeField = new InputField(UiResources.getString(401), "",
					UiResources.getString(402), 
					new Bounds(10, 10, 10, 10), 200,
					-2, textStyle);
			timeField.setText(timeText);
			// pickedDate is given the same shifted date that the text was built from.
			timeField.pickedDate = dateObj;
			
			recurrenceChoice = new ChoiceList(UiResources.getString(407),
					new String[] { 
					 		 UiResources.getString(408), UiResources.getString(409) },
							101, new Bounds(6, 20, Layout.screenWidth - 12, 50), textStyle,
							5, 8, 0, true, 0xcf0e3a, 0xffffff,
							0x002b48, contentView.bounds.height - 2);
			
			// The three period texts are the ones calculateNextTime maps to 22:00, 10:00 and 03:00
			// in that order.
			periodChoice = new DropdownField(new String[] { UiResources.getString(412),
					     UiResources.getString(411), UiResources.getString(410)}, new Bounds(10, 10, 10, 10), textStyle);
			periodChoice.setMessage(UiResources.getString(413), 1);
			
			// The four interval texts map to AppState.frequency values 100, 50, 25 and 10 in
			// calculateNextTime, and back again in the restore below.
			intervalChoice = new DropdownField(new String[] { UiResources.getString(415),
					     UiResources.getString(416), UiResources.getString(417),UiResources.getString(418)}, new Bounds(10, 10, 10, 10), textStyle);
			intervalChoice.setMessage(UiResources.getString(414), 1);
			
			// restore the stored schedule settings
			if(AppState.timeMode.equals(UiResources.getString(427))){
				dayChoice.markedIndex = 1;
				contentView.addItem(timeField);
				contentView.addItem(recurrenceChoice);
				contentView.addItem(periodChoice);
				contentView.addItem(intervalChoice);				
				if(AppState.intervalValue.equals(UiResources.getString(409))){
					recurrenceChoice.markedIndex = 1;
				} else {
					recurrenceChoice.markedIndex = 0;
				}
				// The period is restored by matching the stored text; a value that matches none of
				// the three leaves the field's default.
				if (AppState.periodValue.equals(UiResources.getString(412))) {
					periodChoice.selectedText = UiResources.getString(412);
				} else {
					if (AppState.periodValue.equals(UiResources.getString(411))) {
						periodChoice.selectedText = UiResources.getString(411);
					} else {
						if (AppState.periodValue.equals(UiResources.getString(410))) {
							periodChoice.selectedText = UiResources.getString(410);
						}
					}
				}
				// A stored frequency other than 100, 50, 25 or 10 leaves the interval field at its
				// default.
				if (AppState.frequency == 100) {
					intervalChoice.selectedText = UiResources.getString(415);
				} else {
					if (AppState.frequency == 50) {
						intervalChoice.selectedText = UiResources.getString(416);
					} else {
						if (AppState.frequency == 25) {
							intervalChoice.selectedText = UiResources.getString(417);
						} else {
							if (AppState.frequency == 10) {
								intervalChoice.selectedText = UiResources.getString(418);
							}
						}
					}
				}
			}
			
			// The menu is rebuilt on every visit with resource 403, which saves the form in
			// onMenuItem, and resource 39.
			mainMenu = new MessageBox(this);
			try {
				mainMenu.addMenuItem(UiResources.getString(403), 0);
				mainMenu.addMenuItem(UiResources.getString(39), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
			break;
		}
	}

	/**
	 * Formats an age given in hours.
	 * 
	 * @param age_hours
	 *            the age in hours
	 * @return the formatted age
	 */
	private static String formatAge(int age_hours) {
		String time = "No Found";
		
		// Under 24 hours, including 0 and negative values, both branches give resource 12. From 24
		// to 720 hours the result is whole days plus resource 296 (100 hours gives 4), so exactly
		// 720 gives 30 days. From 721 to 8640 it is whole 30-day months plus " Month ago" (1500
		// gives 2). Above 8640 it is whole 360-day years plus resource 297 (9000 gives 1).
		if(age_hours < 24){
			if(age_hours == 0){
				time = UiResources.getString(12);
				return time;
			}else{
				time = UiResources.getString(12);
				return time;
			}
		}else{
			
			if ((age_hours <= 720 ) && (age_hours >= 24)){
				// 1 day = 24 hr
				int days = age_hours / 24;
				time = "" + Math.abs(days);
				time = "" + time + UiResources.getString(296);
			}else if ((age_hours <= 8640 ) && (age_hours >= 720)){
				int months = age_hours / 720;
				time = "" + Math.abs(months);
				time="" + time + " Month ago";
				
				return  time;
			}else if (age_hours > 8640 ){
				int years = age_hours / 8640;
				time = "" + Math.abs(years);
				time = "" + time + UiResources.getString(297);

				return time;
			}
			return time;
		}
	}

	/**
	 * On leave.
	 */
	public final void onLeave() {
		super.onLeave();
		// The view's current item is selected before the branch below, using the view still held
		// in contentView.
		if (contentView != null) 
			contentView.selectCurrent();
		
		switch (screenId) {
		// Leaving the list restarts the loader. Each start increments loaderCount, so a loader
		// still running from before returns at its next check instead of writing into the list
		// alongside the new one.
		case 46:
			cancelled = false;
			// restart loading
			if (AppState.records != null) {
				startLoading(AppState.records.size());
			}
			break;
		}
	}

	/**
	 * On enter: releases the screen's items.
	 */
	public final void onEnter() {
		// The references held for the previous view are dropped, so a later paintOverlay finds
		// commentLoader null and draws no page links.
		menuItems = null;
		if (itemList != null) {
			itemList = null;
		}
		
		viewCountField = null;
		descriptionBox = null;
		titleField = null;
		sizeField = null;
		dateField = null;

		ratingStrip = null;
		urlField = null;
		tagField = null;
		descriptionField=null;
		addressField=null;
		request = null;
		commentLoader = null;
		if (resultList != null) {
			// The comment list is released before its reference is dropped.
			resultList.release();
		}
		resultList = null;
	}
	
	/**
	 * On error.
	 * 
	 * @param type
	 *            the type
	 * @param message
	 *            the message
	 */
	public final void onError(final int type, final String message) {
		// type is the request type passed to XmlRpcClient or CommentList. Every branch shows a
		// message and enters mode 0, where resource 9 is the only accepted command.
		switch (type) {
		case 49:
			showMessage(UiResources.getString(94), UiResources.getString(97) + " " + message);
			setMode(0);
			break;

		case 52:
			// The OK menu is rebuilt so that onMenuItem sees resource 9 in state 0 and returns to
			// the form or leaves, depending on the view.
			okMenu = new MessageBox(this);
			try {
				okMenu.addMenuItem(UiResources.getString(9), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showBackground = true;
			showMessage(UiResources.getString(100), UiResources.getString(97) + " " + message);
			setMode(0);
			break;

		case 53:
			okMenu = new MessageBox(this);
			try {
				okMenu.addMenuItem(UiResources.getString(9), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showMessage(UiResources.getString(100), UiResources.getString(97) + " " + message);
			setMode(0);
	
		case 92:
			okMenu = new MessageBox(this);
			try {
				okMenu.addMenuItem(UiResources.getString(9), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showMessage(UiResources.getString(100), UiResources.getString(97) + " " + message);
			setMode(0);
			break;
		}
	}

	/**
	 * On record.
	 * 
	 * @param type
	 *            the type
	 * @param record
	 *            the record
	 */
	public final void onRecord(final int type, final Hashtable record) {
		// A record is handled as a fault when it has either key: the code is parsed from key 266
		// and the text from key 265. Records with neither key are ignored here.
		if (record.containsKey(UiResources.getString(265)) || record.containsKey(UiResources.getString(266))) {
			int code = Integer.parseInt(record.get(UiResources.getString(266)).toString());
			String faultText = record.get(UiResources.getString(265)).toString();

			// The request type picks the wording: known codes get fixed resource texts, and any
			// other code shows the server's fault text as is.
			switch (type) {
			case 49:
				switch (code) {
				case 6:
					showMessage(UiResources.getString(100), UiResources.getString(101));
					setMode(0);
					break;
				case 8:
					showMessage(UiResources.getString(100), UiResources.getString(319));
					setMode(0);
					break;
				default:
					showMessage(UiResources.getString(100), faultText);
					setMode(0);
					break;
				}
			break;
			case 52:
				showBackground = true;
				okMenu = new MessageBox(this);
				try {
					okMenu.addMenuItem(UiResources.getString(9), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (code) {
				case 6:
					showMessage(UiResources.getString(100), UiResources.getString(101));
					setMode(0);
					break;
				case 32:
					showMessage(UiResources.getString(100), UiResources.getString(103));
					setMode(0);
					break;
				default:
					showMessage(UiResources.getString(100), faultText);
					setMode(0);
				}
				break;
			case 53:
				okMenu = new MessageBox(this);
				try {
					okMenu.addMenuItem(UiResources.getString(9), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (code) {
				case 6:
					showMessage(UiResources.getString(100), UiResources.getString(101));
					setMode(0);
					break;
				default:
					showMessage(UiResources.getString(100), faultText);
					setMode(0);
				}
				break;
			case 90:
			case 91:
				switch (code) {
				case 29:
					// Code 29 on a comment load adds the fault text after resource 97 instead of
					// replacing it.
					okMenu = new MessageBox(this);
					try {
						okMenu.addMenuItem(UiResources.getString(9), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					showMessage(UiResources.getString(100), UiResources.getString(97) + " " + faultText);
					setMode(0);
					break;
				// Codes 1001 and 1002 offer the resource 50 and 51 buttons instead of OK. In
				// onMenuItem, resource 50 switches to screen 52.
				case 1001:
				case 1002:
					okMenu = new MessageBox(this);
					try {
						okMenu.addMenuItem(UiResources.getString(50), 0);
						okMenu.addMenuItem(UiResources.getString(51), 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					showMessage(UiResources.getString(94), UiResources.getString(214));
					setMode(0);
					break;
				default:
					okMenu = new MessageBox(this);
					try {
						okMenu.addMenuItem(UiResources.getString(9), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					showMessage(UiResources.getString(100), faultText);
					setMode(0);
				}
				break;
			case 92:
				okMenu = new MessageBox(this);
				try {
					okMenu.addMenuItem(UiResources.getString(9), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (code) {
				case 29:
					showMessage(UiResources.getString(100), UiResources.getString(97));
					break;
				default:
					showMessage(UiResources.getString(100), faultText);
				}
				// setMode(0) runs after either message, so the OK entry of the rebuilt menu is
				// handled in state 0.
				setMode(0);
				break;
			}
		}
	}

	/**
	 * On paint.
	 * 
	 * @param g
	 *            the g
	 */
	public final void paintContent(final Graphics g) {
		switch (screenId) {
		case 46:
			break;
		case 51:
			// Only the comment view draws anything extra; for the list view the items draw
			// themselves.
			paintOverlay(g);
			break;
		}
	}

	/**
	 * Paints the page links of the comment list.
	 * 
	 * @param g
	 *            the g
	 */
	public final void paintOverlay(final Graphics g) {
		switch (screenId) {
		case 51:
			if (commentLoader != null) {
				// A background box is drawn first when either link will appear. It starts 4 pixels
				// left of the space the previous link needs, just below the top of the soft-key
				// bar, and is as wide as resource 342 in font 8.
				if (commentLoader.hasNextPage() || commentLoader.hasPrevPage()) {
					g.setColor(0x510e03);
					g.fillRect(Layout.screenWidth / 2
							- g.getFont().stringWidth(
									UiResources.getString(341)) - 4,
							AppController.getInstance().page
									.getHeight() - Layout.softKeyBarHeight + 2,
							FontFactory.getFont(8).stringWidth(UiResources.getString(342)),
							Layout.softKeyBarHeight);
				}
				// next page link
				if (commentLoader.hasNextPage()) {
					g.setFont(FontFactory.getFont(8));
					g.setColor(0xe6f4ff);
					g.drawString(UiResources.getString(343), Layout.screenWidth
							/ 2 + 2, AppController.getInstance().page
							.getHeight()
							- Layout.softKeyBarHeight
							+ (Layout.softKeyBarHeight - g.getFont().getHeight()) / 2, 0);
				}
				// previous page link
				if (commentLoader.hasPrevPage()) {
					g.setFont(FontFactory.getFont(8));
					g.setColor(0xe6f4ff);
					g.drawString(UiResources.getString(341), Layout.screenWidth
							/ 2 - g.getFont().stringWidth(UiResources.getString(341)) - 2,
							AppController.getInstance().page
									.getHeight() - Layout.softKeyBarHeight
									+ (Layout.softKeyBarHeight - g.getFont().getHeight()) / 2, 0);
				}
			}
			break;
		}
	}

	/**
	 * On key.
	 * 
	 * @param key
	 *            the key code
	 * @param type
	 *            the type
	 * 
	 * @return false
	 */
	public final boolean handleKey(final int key, final int type) {
		switch (screenId) {
		case 46:
			
			// The view handles the key first, so the list selection has already moved when
			// selectedIndex is copied below.
			if(contentView!=null)
				contentView.handleKey(key,type);
			if (itemList != null)
				itemList.setFocused(true);	
			AppState.selectedIndex = itemList.selectedIndex;

			switch (key) {
				// Key code -5 is forwarded to mainMenu as well, after the list has seen it.
				case -5: 
					mainMenu.handleKey(key, type);
					break;		
			}
			break;

		case 49:
			
			if(contentView!=null)
				contentView.handleKey(key,type);
			switch (key) {
				case -5:
					// The select key sends a rating only while the strip has focus; on any other
					// item it shows resource 114 in mode 0 instead.
					if(ratingStrip.isFocused()){
						((Hashtable) ((AppState.records))
								.elementAt(AppState.selectedIndex)).get(FeedPager.ratingAllowedKey).toString();
						cancelMenu = new MessageBox(this);
						try {
							cancelMenu.addMenuItem(null, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						backgroundColor = 0x510e03;
						showBackground = false;
						hasIcon = true;
						// Mode 1 with a cancel menu holding an item with null text shows
						// statusText while the request runs. The outcome arrives in onResult or
						// onRecord with type 52.
						setMode(1);
						startScroll();
						statusText = UiResources.getString(299);
						request = new XmlRpcClient(this);
						request.setAuthMode(2);
						// The strip count is scaled back to the 0–100 range read in onCommand.
						// Example: 7 tiles send 70.
						int rating = ratingStrip.count*10;
						Object[] params = new Object[2];
						params[0] = ((Hashtable) ((AppState.records))
								.elementAt(AppState.selectedIndex)).get(FeedPager.guidKey);
						params[1] = new Integer(rating);
						request.callMethodWithParam(52, params);
						break;
					}
					okMenu = new MessageBox(this);
					try {
						okMenu.addMenuItem(UiResources.getString(9), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					showMessage(UiResources.getString(94), UiResources.getString(114));
					setMode(0);
					break;
				default:
					mainMenu.handleKey(key, type);
					break;
			}
			break;

		case 50:
			
			if(contentView!=null)
				contentView.handleKey(key,type);
			break;
			
		case 51:
			
			if(contentView!=null)
				contentView.handleKey(key,type);
			
			switch (key) {
			case -5:
				// The chosen comment row is passed on through session.record before screen 45 is
				// pushed.
				AppController.session.record = resultList.selectedIndex;
				AppController.getInstance().pushScreen(45);
				break;
			case -4:
				// load the next page
				commentLoader = AppState.commentList;
				if(commentLoader.hasNextPage()){
					showBackground=false;
					pending=true;
					Object[] params = new Object[3];
					params[0] = ((Hashtable) ((AppState.records)).elementAt(AppState.selectedIndex)).get(FeedPager.guidKey);
					params[1] = new Integer(0);
					params[2] = new Integer(0);
					// The page request uses the same guid parameters as the first load; the new
					// rows arrive again in onResult with type 91.
					commentLoader.nextPage(91, params, 1, 2);
				}
				break;		
			case -3:
				// load the previous page
				commentLoader = AppState.commentList;
				if(commentLoader.hasPrevPage()){
					showBackground=false;
					pending=true;
					Object[] params = new Object[3];
					params[0] = ((Hashtable) ((AppState.records)).elementAt(AppState.selectedIndex)).get(FeedPager.guidKey);
					params[1] = new Integer(0);
					params[2] = new Integer(0);
					commentLoader.prevPage(91, params, 1, 2);
				}
				break;
			default:
			}
			break;
					
		case 52:
		
			if(contentView!=null)
				contentView.handleKey(key,type);
			break;	
		
		case 54:
			if(contentView!=null)
				contentView.handleKey(key,type);
			switch (key) {
			case -5:
				// Selecting dayChoice rebuilds the view: index 1 shows all five schedule items,
				// and any other index leaves dayChoice alone.
				if (dayChoice.isFocused()) {
					// show the schedule fields only for the second day choice
					if (dayChoice.markedIndex == 1) {
						contentView.clear();
						contentView.addItem(dayChoice);
						contentView.addItem(timeField);
						contentView.addItem(recurrenceChoice);
						contentView.addItem(periodChoice);
						contentView.addItem(intervalChoice);
						dayChoice.markedIndex=1;
					} else {
						contentView.clear();
						contentView.addItem(dayChoice);
					}
				}
				break;
			default:
				break;
			}
			break;
		}

		return false;
	}

	/**
	 * Handles a selected command text.
	 * 
	 * @param cmd
	 *            the cmd
	 */
	public final void onMenuItem(final String cmd) {
		// The outer switch picks the view and the inner checks pick by state, the value set
		// through setMode: -1 for the form or list, 1 while a request runs, 0 after a message, and
		// 3 after a success.
		switch (screenId) {
		case 46:
			if (state == 1) {
				if (cmd.equals(UiResources.getString(41))) {
					// Cancelling while loading redraws and leaves the screen.
					refresh();
					AppController.getInstance().switchScreen();
				}
			} else if (state == 0) {
				if (cmd.equals(UiResources.getString(9))) {
					showBackground = true;
					backgroundColor=0x510e03;
					refresh();
					// Dropping the thread reference and setting cancelled makes the loader return
					// at its next check rather than keep writing into a view being left.
					loaderThread=null;
					cancelled = true;
					AppController.getInstance().switchScreen();
				}
			} else if (state == 3 && cmd.equals(UiResources.getString(9))) {
				setMode(-1);
			} 
			// Checked after the state branches, so resource 39 leaves from any state of the list
			// view.
			if (cmd.equals(UiResources.getString(39))) {
				loaderThread=null;
				cancelled = true;
				AppController.getInstance().switchScreen();
				return;
			} 
			// The record's enclosure URL is handed to the platform; a failure is only logged and
			// the screen stays as it is.
			if (cmd.equals(UiResources.getString(32))) {
				cancelled = true;
				loaderThread=null;
				try {
					AppController.getInstance().midlet
					.platformRequest((String) ((Hashtable) ((AppState.records))
					.elementAt(AppState.selectedIndex)).get(FeedPager.enclosureUrlKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			} 
			else if (cmd.equals(UiResources.getString(33))) {
				loaderThread=null;
				cancelled = true;
				AppController.getInstance().pushScreen(50);
				return;
			} 
			else if (cmd.equals(UiResources.getString(34))) {
				loaderThread=null;
				cancelled = true;
				AppController.getInstance().pushScreen(49);
				return;
			} 
			else if (cmd.equals(UiResources.getString(35))) {
				loaderThread=null;
				cancelled = true;
				AppController.getInstance().pushScreen(49);
				return;
			}
			else if (cmd.equals(UiResources.getString(206))) {
				loaderThread=null;
				cancelled = true;
				AppController.getInstance().pushScreen(51);
				return;
			}
			break;
			
		case 49:
			switch (state) {
			case -1:
				if (cmd.equals(UiResources.getString(39))) {
					AppController.getInstance().switchScreen();
					break;
				}
				if (cmd.equals(UiResources.getString(32))) {
					try {
						AppController.getInstance().midlet
						.platformRequest((String) ((Hashtable) ((AppState.records))
						.elementAt(AppState.selectedIndex)).get(FeedPager.enclosureUrlKey));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				if (cmd.equals(UiResources.getString(33))) {
					AppController.getInstance().pushScreen(50);
				} else if (cmd.equals(UiResources.getString(206))) {
					AppController.getInstance().pushScreen(51);
				} else if (cmd.equals(UiResources.getString(403))) {
					AppController.getInstance().pushScreen(57);
				}
				break;
			case 0:
				if (cmd.equals(UiResources.getString(9))) {
					showBackground = true;
					backgroundColor=0x510e03;
					setMode(-1);
				}
				break;
			default:
				break;
			}
			// return instead of break, so nothing after the switch runs for this view.
			return;
						
		case 50:
			if (state == -1) 
			{
				if (cmd.equals(UiResources.getString(93))) 
				{
					// validateInput returns true when the input is rejected and has already set
					// the message; mode 0 shows it and lets OK return to the form.
					if (validateInput()) {
						setMode(0);
						return;
					}
					try 
					{
						// The four parameters are the record guid, a link built from a base text,
						// resources 317 and 318, the record's name and its guid, the description,
						// and a Vector of the entries split from urlField.
						Object[] params = new Object[4];
						params[0] =  ((Hashtable) ((AppState.records)).elementAt(AppState.selectedIndex)).get(FeedPager.guidKey);
						params[1] = "http://www.portal.example"+UiResources.getString(317)+ ((Hashtable) AppState.records.elementAt(AppState.selectedIndex)).get(Keys.keyName) + UiResources.getString(318) + ((Hashtable) ((AppState.records))
						.elementAt(AppState.selectedIndex)).get(FeedPager.guidKey);
						// When getText returns an empty string, the field's text member is sent
						// instead.
						if (!descriptionField.getText().equals(null) && !descriptionField.getText().equals("")) {
							params[2] = descriptionField.getText();
						} else {							
							params[2] = descriptionField.text;
						}
						Vector exCredits = new Vector();
						String[] creditsList = splitList(urlField.getText());
						for (int t = 0; t < creditsList.length; t++) {
							exCredits.addElement(creditsList[t]);
						}
						params[3] = exCredits;
						try {
							cancelMenu = new MessageBox(this);
							cancelMenu.addMenuItem(null, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}

						backgroundColor=0x510e03;
						showBackground = true;
						hasIcon = true;
						// Mode 1 shows statusText while request 53 runs; onResult later sets mode
						// 3 on success or mode 0 otherwise.
						setMode(1);
						startScroll();
						statusText = UiResources.getString(99);
						request = new XmlRpcClient(this);
						request.setAuthMode(2);
						request.callMethodWithParam(53,
												params);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				if (cmd.equals(UiResources.getString(39))) {
					AppController.getInstance().switchScreen();
					return;
				}
				break;
			}  
			if (state == 0) 
			{
				if (cmd.equals(UiResources.getString(9))) {
					setMode(-1);
					return;
				}
				break;
			}
			// State 3 is set by onResult after a successful send, so OK there leaves the form.
			if (state == 3 && cmd.equals(UiResources.getString(9))) {
				AppController.getInstance().switchScreen();
				return;
			} 
			break;
			
		case 51:
			if (state == 1) {
				if (cmd.equals(UiResources.getString(41))) {
					if (commentLoader != null) {
						// Cancelling resets the loader's paging. When a page load was pending, the
						// list view returns in mode -1; after the first load the screen is left.
						commentLoader.reset();
					}
					refresh();
					if (pending) {
						showBackground = true;
						setMode(-1);
						return;
					}
					AppController.getInstance().switchScreen();
					return;
				}
				break;
			}
			// State 0 follows a message from onRecord. Resources 50 and 51 are the buttons of the
			// fault codes 1001 and 1002: 50 switches to the address view and 51 leaves.
			if (state == 0) {
				if (cmd.equals(UiResources.getString(9))) {
					AppController.getInstance().switchScreen();
					return;
				}
				if (cmd.equals(UiResources.getString(50))) {
					AppController.getInstance().switchTo(52);
					return;
				}
				if (cmd.equals(UiResources.getString(51))) {
					AppController.getInstance().switchScreen();
					return;
				}
				break;
			}
			if (state == -1) {
				if (cmd.equals(UiResources.getString(216))) {
					AppController.getInstance().pushScreen(52);
					return;
				}
				if (cmd.equals(UiResources.getString(39))) {
					AppController.getInstance().switchScreen();
					return;
				}
			}
			break;
			
		case 52:
			if (state == -1) {
				if (cmd.equals(UiResources.getString(439))) {
					
					// checkNotEmpty returns true when the field is empty, after setting the
					// message that mode 0 then shows.
					if (checkNotEmpty()) {
						setMode(0);
						return;
					}
					try {
						Object[] params = new Object[2];
						// The request carries the record's guid and the typed address; onResult
						// type 92 reports success on any non-null result.
						params[0] =  ((Hashtable) ((AppState.records))
						.elementAt(AppState.selectedIndex)).get(FeedPager.guidKey);
						params[1] = addressField.getText();
						try {
							cancelMenu = new MessageBox(this);
							cancelMenu.addMenuItem(null, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}

						backgroundColor=0x510e03;
						showBackground = true;
						hasIcon = true;
						setMode(1);
						startScroll();
						statusText = UiResources.getString(217);
						request = new XmlRpcClient(this);
						request.setAuthMode(2);
						request.callMethodWithParam(92,
												params);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				if (cmd.equals(UiResources.getString(39))) {
					AppController.getInstance().switchScreen();
					return;
				}
				break;
			} 
			if (state == 3) {
				if (cmd.equals(UiResources.getString(9))) {
					// After a successful send, OK replaces this screen rather than returning to
					// the form.
					AppController.getInstance().replaceScreen();
					return;
				}
				break;
			}
			if (state == 0 && cmd.equals(UiResources.getString(9))) {
				setMode(-1);
			} 
			break;
			
		case 54:
			switch (state) {
			case -1:
				if (cmd.equals(UiResources.getString(39))) {
					AppController.getInstance().switchScreen();
					break;
				}
				if (cmd.equals(UiResources.getString(403))) {
					// Day index 0 stores mode 426 alone. Index 1 stores mode 427 and calls
					// calculateNextTime, which reads every schedule field into AppState. Both then
					// show a message in mode 0, where OK leaves.
					if (dayChoice.markedIndex==0) {
						AppState.timeMode  = UiResources.getString(426);
						showMessage(UiResources.getString(94), UiResources.getString(446));
					} else if (dayChoice.markedIndex == 1) {
						AppState.timeMode = UiResources.getString(427);
						calculateNextTime();
						showMessage(UiResources.getString(94), UiResources.getString(424));
					}
					okMenu = new MessageBox(this);
					try {
						okMenu.addMenuItem(UiResources.getString(9), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setMode(0);
				}
				break;
			case 0:
				if (cmd.equals(UiResources.getString(9))) {
					AppController.getInstance().switchScreen();
				}
				break;
			default:
				break;
			}
			return;
		}
	}

	/**
	 * On result.
	 * 
	 * @param type
	 *            the type
	 * @param result
	 *            the result
	 */
	public final void onResult(final int type, final Object result) {
		switch (type) {
			
		case 52:
			okMenu = new MessageBox(this);
			try {
				okMenu.addMenuItem(UiResources.getString(9), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showBackground = true;
			// Any result for request 52 counts as success; faults come through onRecord or onError
			// instead.
			showMessage(UiResources.getString(94), UiResources.getString(106));
			setMode(0);
			break;
			
		case 53:
			// The result is compared to "true" ignoring case. Success sets mode 3, where OK leaves
			// the form; anything else sets mode 0, where OK returns to it.
			if (result.toString().toLowerCase().equals("true")) {
				okMenu = new MessageBox(this);
				try {
					okMenu.addMenuItem(UiResources.getString(9), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showMessage(UiResources.getString(94), UiResources.getString(215)+UiResources.getString(98));
				setMode(3);

			} else {
				okMenu = new MessageBox(this);
				try {
					okMenu.addMenuItem(UiResources.getString(9), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showMessage(UiResources.getString(94), UiResources.getString(97));
				setMode(0);
			}
			break;
		case 91:
			Vector items = new Vector();
			// Each comment becomes a row of author and message text; a missing key leaves an empty
			// string in that column.
			for (int c = 0; c < commentLoader.getItemCount(); c++) {
				Hashtable record = commentLoader.getItem(c);

				if (record.containsKey(CommentList.itemGuidKey))
					record.get(CommentList.itemGuidKey).toString();
				if (record.containsKey(CommentList.commentIdKey))
					record.get(CommentList.commentIdKey).toString();
				String author = "";
				if (record.containsKey(CommentList.authorKey))
					author = record.get(CommentList.authorKey).toString();
				if (author == null)
					author = "";
				if (record.containsKey(CommentList.publishDateKey))
					record.get(CommentList.publishDateKey).toString();
				String commentText = "";
				if (record.containsKey(CommentList.messageKey))
					commentText = record.get(CommentList.messageKey).toString();
				if (commentText == null)
					commentText = "";
				if (record.containsKey(CommentList.childCountKey))
					record.get(CommentList.childCountKey).toString();
				items.addElement(new String[] { author, commentText });
			}
			showBackground = true;
			hasIcon = true;
			backgroundColor = 0x510e03;
			setLabels(UiResources.getString(206), null);
			// The comment view is built only here, once a page has arrived, and it replaces
			// whatever view was shown before, including on each page change.
			contentView = new ItemListView(new Bounds(6, topAreaHeight,
					Layout.screenWidth - 12, AppController
							.getInstance().page.getHeight()
							- Layout.softKeyBarHeight - topAreaHeight
							- UiResources.getImage(17).getHeight()/2));
			resultList = new ItemList(null,
			  		items, new Bounds(6, topAreaHeight,
										Layout.screenWidth - 12, AppController
												.getInstance().page.getHeight()
												- Layout.softKeyBarHeight - topAreaHeight
												- UiResources.getImage(17).getHeight()/2), 2);

			contentView.addItem(resultList);
			resultList.setFocused(true);
			menuItems = null;
			menuItems = new Vector();
			menuItems.addElement(UiResources.getString(216));
			setMenuItems(menuItems);
			refresh();
			// Mode -1 makes the list active so that resource 216 and resource 39 are handled by
			// onMenuItem.
			setMode(-1);
			
			break;

		case 92:
			// A null result counts as failure and stays in mode 0. Any other result shows resource
			// 207 in mode 3, where OK replaces the screen.
			if (result == null) {
				okMenu = new MessageBox(this);
				try {
					okMenu.addMenuItem(UiResources.getString(9), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showMessage(UiResources.getString(94), UiResources.getString(97));
				refresh();
				setMode(0);
				return;
			}
			okMenu = new MessageBox(this);
			try {
				okMenu.addMenuItem(UiResources.getString(9), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showMessage(UiResources.getString(94), UiResources.getString(207));
			refresh();
			setMode(3);
			break;	
		}
	}

	/**
	 * Starts the thread that loads the bar images and the list thumbnails.
	 * 
	 * @param count
	 *            the number of records
	 */
	private void startLoading(final int count) {

		// Example: the first call gives loaderNumber 1. A later call from onLeave makes
		// loaderCount 2, so thread 1 sees 1 != 2 at its next check and returns without touching
		// the list.
		final int loaderNumber = ++loaderCount;
		loaderThread = new Thread(new Runnable() {
			private final int total;
			private final ContentScreen owner;
			
			{
				// The instance initializer fixes total at the count passed in, so the loop covers
				// only the records present when loading started.
				owner = ContentScreen.this;
				total = count;
			}

			public final void run() {
				
				try {
					// Each bar makes its own remote lookup. fetchImage turns any failure,
					// including a null address, into image 15, so a bar is always given some
					// image.
					owner.downloadedImage = fetchImage(fetchRemoteValue());
					if (owner.downloadedImage != null) {
						getTopBar(owner).setImage(owner.downloadedImage);
						owner.downloadedImage=null;
					}
					owner.downloadedImage = fetchImage(fetchRemoteValue());
					if (owner.downloadedImage != null) {
						getBottomBar(owner).setImage(owner.downloadedImage);
						owner.downloadedImage=null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				long lastUpdate = 0;
				for (int i = 0; i < total; i++) {
					// A loader that is no longer the latest leaves the list to the new one.
					if (loaderNumber != owner.loaderCount)
						return;
					// Cleared so that an image left over from the previous record is not used if
					// this one fails early.
					owner.currentImage = null;
					// stop if the thread has been cancelled
					if (owner.cancelled) {
						owner.loaderThread = null;
						return;
					}
					
					try {
						Hashtable record = (Hashtable) (AppState.records).elementAt(i);
						// loadImage follows redirects and gives image 5 on a bad response. The
						// image is then scaled to the list's icon size.
						owner.currentImage = owner.loadImage(((String) record.get(FeedPager.thumbnailUrlKey)));
					
						// resize to the thumbnail dimensions
						owner.currentImage = AppState.scaleImage(owner.currentImage, ItemList.iconWidth, ItemList.iconHeight);
						// Checked again after the network wait, since a newer loader may have
						// started while this one was blocked.
						if (loaderNumber != owner.loaderCount)
							return;
						if (getItemList(owner) != null) {
							getItemList(owner).setItemImage(owner.currentImage, i);
						}
						
						if (owner.cancelled) {
							owner.loaderThread = null;
							return;
						}
						// Called after each image so the screen returns to mode -1 and the new
						// thumbnail is shown.
						owner.setMode(-1);
					} catch (Exception e) {
						try {
							// broken link image
							owner.currentImage = UiResources.getImage(5);
							if (owner.cancelled){
								owner.loaderThread = null;
								return;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				// The reference is dropped once every record has been processed.
				owner.loaderThread = null;
			}
		});

		loaderThread.start();
	}
	
	/**
	 * Loads an image, following up to five redirects.
	 * 
	 * @param url
	 *            the url
	 * 
	 * @return the image
	 */
	public final Image loadImage(final String url) {
		String urlReal = url;
		Image image = null;
		InputStream is = null;
		HttpConnection conn = null;
		try {
			int responseCode;
			int redirects = 0;
			 // A cancelled loader gets image 5 without opening any connection.
			 if(cancelled){
				 loaderThread = null;
				return image = UiResources.getImage(5);
			 }
			// At most five redirects are followed. After that the loop ends with image still null,
			// and null is returned.
			while (redirects < 5) {
				// cancel loading thread
				if(cancelled){
					 loaderThread = null;
					return image = UiResources.getImage(5);
				 }
				conn = (HttpConnection) Connector.open(urlReal,Connector.READ_WRITE);
				is = conn.openInputStream();
				responseCode = conn.getResponseCode();
				// Codes 301 to 303 and 307 are treated as redirects: the target is taken from the
				// header named by resource 337, and the loop opens it as the next attempt.
				if (responseCode >= HttpConnection.HTTP_MOVED_PERM
						&& responseCode <= HttpConnection.HTTP_SEE_OTHER
						|| responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {
					// if redirect get the new destination
					String dest = conn.getHeaderField(UiResources.getString(337));
					is.close();
					conn.close();
					urlReal = dest;
					redirects++;
				} else if (responseCode == HttpConnection.HTTP_OK && conn.getLength() < 20000) {
					image = Image.createImage(is);
					is.close();
					conn.close();
					return image;
				} else {
					image = UiResources.getImage(5);
					is.close();
					conn.close();
					return image;
				}
				// cancel loading thread
				 if(cancelled){
					 loaderThread = null;
					return image = UiResources.getImage(5);
				 }
			}

		} catch (Exception e) {
			// Any exception, including a failed decode or a null redirect target, falls back to
			// image 5.
			try {
				image = UiResources.getImage(5);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return image;
	}

	/**
	 * Fetches an image from the web.
	 * 
	 * @param url
	 *            the URL of the linked image
	 * @return the image, or a default image on failure
	 */
	public static Image fetchImage(final String url) {
		HttpConnection conn = null;
		InputStream is = null;
		Image image = null;
		try {
			// Opened read-only, with no redirect handling; only status 200 is decoded.
			conn = (HttpConnection) Connector.open(url,
					Connector.READ);

			int code = conn.getResponseCode();
			if (code == HttpConnection.HTTP_OK) {
				is = conn.openInputStream();
				try {
					image = Image.createImage(is);
				} catch (ArrayIndexOutOfBoundsException e) {
					// A decode that throws, an out-of-bounds error included, leaves image 15 in
					// place of the picture.
					image = UiResources.getImage(15);
					 e.printStackTrace();
				} catch (Exception e) {
					image = UiResources.getImage(15);
					 e.printStackTrace();
				}
			} else {
				image = UiResources.getImage(15);
			}
			is.close();
			conn.close();
			is = null;
			conn = null;
		} catch (Exception e) {
			// Streams are closed only when they were opened; errors while closing are ignored, so
			// the method still returns image 15.
			image = UiResources.getImage(15);
			// clean up all connections
			try {
				if (is != null)
					is.close();
				if (conn != null)
					conn.close();
			} catch (IOException ioe) {
			}
		}
		return image;
	}

	/**
	 * Requests the remote value for the application key.
	 * 
	 * @return the part of the response before the first "|", or null
	 * @throws Exception
	 */
	public static String fetchRemoteValue() throws Exception {
		String value = null;
		InputStream is = null;
		HttpConnection conn = null;
		String remoteData = null;
		Encoder base64Encoder = new Encoder();
		// The query is AppState.login passed through Encoder.encode and placed between resources
		// 450 and 451 in the request path.
		String query = base64Encoder.encode(AppState.login);
		int count = 0;
		byte[] buf = new byte[512];
		
		String baseUrl =null;
		String requestPath =null;
		// useSecure picks between the base addresses of resources 432 and 430.
		if(AppState.useSecure){
			baseUrl = UiResources.getString(432);
		}else{
			baseUrl = UiResources.getString(430);	
		}
		requestPath = UiResources.getString(450)+query+UiResources.getString(451);
			
		try {
			conn = (HttpConnection) Connector.open(baseUrl+requestPath,Connector.READ);
			conn.setRequestMethod(HttpConnection.GET);
			int code = conn.getResponseCode();
			if (code == HttpConnection.HTTP_OK) {

				is = conn.openInputStream();

				ByteArrayOutputStream output = new ByteArrayOutputStream();

				try {
					// The whole body is read in 512-byte chunks; a read error stops the loop and
					// keeps what was read so far.
					while ((count = is.read(buf)) != -1) {
						output.write(buf, 0, count);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				buf = output.toByteArray();
				// The bytes are decoded with the platform's default charset.
				remoteData = new String(buf);
				// A body of exactly "0" gives null. Otherwise the text before the first "|" is
				// returned, so "abc|def" gives "abc". A body without "|" makes substring throw,
				// which the catch below turns into a null result.
				if (remoteData.equals("0")) {
					value = null;
				} else {
					value = remoteData.substring(0,
							remoteData.indexOf("|"));
					remoteData.substring(remoteData.indexOf("|") + 1,
							remoteData.length());
				}
				if (conn != null) {
					conn.close();
				}
				output.close();

				if (is != null) {
					is.close();
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null is also returned for any status other than 200.
		return value;
	}
	
	/**
	 * Validates the url input and shows a message on failure.
	 * 
	 * @return true, if the input is invalid
	 */
	private boolean validateInput() {
		// Returns true for rejected input. Empty text shows resource 274. Otherwise the whole text
		// must contain both resource 344 and resource 339, and then each entry from splitList must
		// pass isValidEntry; any failure shows resource 186.
		if (!urlField.getText().equals(null)
				&& !urlField.getText().equals("")) {

			if (urlField.getText().indexOf(UiResources.getString(344)) == -1
					|| urlField.getText().indexOf(UiResources.getString(339)) == -1) {
				showMessage(UiResources.getString(94), UiResources.getString(186));
				return true;
			} else {
				urlField.getText();

				String[] exCredits = splitList(urlField.getText());
				for (int i = 0; i < exCredits.length; i++) {
					if (!isValidEntry(exCredits[i])) {
						showMessage(UiResources.getString(94), UiResources.getString(186));
						return true;
					}
				}
				return false;
			}
		} else {
			showMessage(UiResources.getString(94), UiResources.getString(274));
			return true;
		}

	}

	/**
	 * Split list.
	 * 
	 * @param list
	 *            the list
	 * 
	 * @return the string[]
	 */
	private static String[] splitList(final String list) {
		// internal vector to get separated list
		Vector subList = new Vector();
		// internal copy of parameter list
		String tempList = list;
		String[] result = null; // the resulting array to be returned
		// run through the list and append elements to subList
		while (tempList.indexOf(UiResources.getString(345)) != -1) {
			// Each pass takes the text before the first separator and skips one character after
			// it, so the separator is taken as a single character. For a separator S, "aSb" gives
			// {a, b}, "aSSb" gives {a, "", b}, "aS" gives {a}, and an empty text gives an empty
			// array.
			subList.addElement(tempList.substring(0, tempList.indexOf(UiResources.getString(345))));
			tempList = tempList.substring(tempList.indexOf(UiResources.getString(345)) + 1, tempList
					.length());
		}
		if (tempList.length() > 0)
			subList.addElement(tempList);
		// append the subList to the result array
		result = new String[subList.size()];
		for (int i = 0; i < subList.size(); i++) {
			result[i] = (String) subList.elementAt(i);
		}

		return result;
	}

	/**
	 * Checks if an entry is valid.
	 * 
	 * @param email
	 *            the entry
	 * 
	 * @return true, if is valid_entry
	 */
	private static boolean isValidEntry(final String email) {
		// An entry needs resource 344, and the text after its first occurrence must contain
		// resource 339 at some position other than the first; otherwise the entry is rejected.
		if (email.indexOf(UiResources.getString(344)) == -1)
			return false;
		if (email.indexOf(UiResources.getString(344)) != -1) {
			String domain = email.substring(email.indexOf(UiResources.getString(344)) + 1,
					email.length());
			if (domain.indexOf(UiResources.getString(339)) == -1) {
				return false;
			} else if (domain.indexOf(UiResources.getString(339)) == 0) {
				return false;
			} else if (domain.indexOf(UiResources.getString(339)) == domain.length()) {
				return false;
			} else {
				return true;
			}
		}

		// invalid entry
		return false;
	}

	/**
	 * Checks that the address input is not empty.
	 * 
	 * @return true, if the input is empty
	 */
	private boolean checkNotEmpty() {
		// Returns true and sets the resource 211 message when the address is empty; text of any
		// other length passes.
		if (!addressField.getText().equals(null)
				&& !addressField.getText().equals("")) 
			return false;
		else {
			showMessage(UiResources.getString(94), UiResources.getString(211));
			return true;
		}
	}
	
	/**
	 * Gets the top bar.
	 * 
	 * @param owner the owner
	 * 
	 * @return the top bar
	 */
	public static CaptionedImage getTopBar(final ContentScreen owner) {
		return owner.topBar;
		
	}
	
	/**
	 * Gets the bottom bar.
	 * 
	 * @param owner the owner
	 * 
	 * @return the bottom bar
	 */
	public static  CaptionedImage getBottomBar(final ContentScreen owner) {
		return owner.bottomBar;
		
	}
	
	/**
	 * Gets the item list.
	 * 
	 * @param owner the owner
	 * 
	 * @return the item list
	 */
	public static  ItemList getItemList(final ContentScreen owner) {
		return owner.itemList;
		
	}

	/**
	 * Stores the schedule settings from the input fields.
	 */
	private void calculateNextTime() {
		long startOfDays=0;
		long startOfRun=0;
		// The text is parsed as hour before the first colon, minute between the two colons, and
		// second up to the first space. Example: "13:30:05 (HH:MM:SS)" gives 13*3600000 + 30*60000
		// + 5000 = 48,605,000 ms.
		String date_str = timeField.getText();
		long stamp_hour = Integer.parseInt(date_str.substring(0,date_str.indexOf(":")));
		long stamp_min = Integer.parseInt(date_str.substring(date_str.indexOf(":")+1, date_str.indexOf(":",date_str.indexOf(":")+1)));
		long stamp_sec = Integer.parseInt(date_str.substring(date_str.indexOf(":",date_str.indexOf(":")+1)+1, date_str.indexOf(" ")));
		long stamp = (stamp_hour*3600000)+(stamp_min*60000)+(stamp_sec*1000);
		
		Date dateObj;
		Calendar calendarObj = Calendar.getInstance();
		dateObj = new Date();
		
		calendarObj.setTime(dateObj);

		// The current time of day in milliseconds. The difference to the entered time becomes the
		// new offset; example: 13:30:05 entered at 12:00:00 gives 5,405,000 ms.
		long current_time = (calendarObj.get(Calendar.HOUR_OF_DAY)*60*60*1000)+(calendarObj.get(Calendar.MINUTE)*60*1000)+(calendarObj.get(Calendar.SECOND)*1000);
		long timeOffset = stamp - current_time;
		
		long now = dateObj.getTime();
		// move to the time given by the stored offset
		dateObj.setTime(now + AppState.timeOffset);
		
		calendarObj.setTime(dateObj);
		
		// The period text sets both the start hour in milliseconds and the calendar's time of day
		// on the shifted date. A text matching none of the three leaves startOfDays at 0 and the
		// calendar unchanged.
		if(periodChoice.selectedText.equals(UiResources.getString(412))){
			startOfDays = 22*60*60*1000;
			calendarObj.set(Calendar.HOUR_OF_DAY, 22);
			calendarObj.set(Calendar.MINUTE, 0);
			calendarObj.set(Calendar.SECOND, 0);
		}
		else if(periodChoice.selectedText.equals(UiResources.getString(411))){
			startOfDays = 10*60*60*1000;
			calendarObj.set(Calendar.HOUR_OF_DAY, 10);
			calendarObj.set(Calendar.MINUTE, 0);
			calendarObj.set(Calendar.SECOND, 0);
		}else if(periodChoice.selectedText.equals(UiResources.getString(410))){
			startOfDays = 3*60*60*1000;
			calendarObj.set(Calendar.HOUR_OF_DAY, 3);
			calendarObj.set(Calendar.MINUTE, 0);
			calendarObj.set(Calendar.SECOND, 0);
		}
		// weekly mode adds one week
		if(recurrenceChoice.getItem(recurrenceChoice.markedIndex).equals(UiResources.getString(409))){
			startOfDays += 7*24*60*60*1000;
		}
		
		// The entered time is subtracted, and a result of zero or less is moved forward one day.
		// Example: period 10:00 (36,000,000) with 13:30:05 entered gives -12,605,000, so
		// 86,400,000 - 12,605,000 = 73,795,000 ms.
		startOfDays = startOfDays-stamp;
		
		if(startOfDays<=0){
			 startOfRun = (24*60*60*1000+startOfDays);
		}
		else{
			startOfRun = startOfDays;
		}
		
		// A nextAlarm of 0 is replaced by defaultAlarm; only an alarm that is already set takes
		// the computed startOfRun.
		if(AppState.nextAlarm == 0){
			AppState.nextAlarm = AppState.defaultAlarm;
		}else{
			AppState.nextAlarm = startOfRun;
		}
		
		AppState.timeOffset = timeOffset;

		AppState.intervalValue = recurrenceChoice.getItem(recurrenceChoice.markedIndex);
		// The chosen texts are stored so onCommand can restore the choices when the form is opened
		// again.
		AppState.periodValue = periodChoice.getItem(periodChoice.getSelectedIndex());
		
		if(recurrenceChoice.getItem(recurrenceChoice.markedIndex).equals(UiResources.getString(409))){
			// periodMillis is the calendar's start time, one week later for the weekly choice,
			// minus the new offset.
			AppState.periodMillis = (calendarObj.getTime().getTime()+ 7*24*60*60*1000)-AppState.timeOffset;
		}else{
			AppState.periodMillis = calendarObj.getTime().getTime()-AppState.timeOffset;
		}
		
		new Date(AppState.periodMillis);
		// The interval text sets frequency to 100, 50, 25 or 10; an unmatched text returns early
		// and leaves frequency unchanged.
		if(intervalChoice.getItem(intervalChoice.getSelectedIndex()).equals(UiResources.getString(415))){
			AppState.frequency = 100;
		}else if(intervalChoice.getItem(intervalChoice.getSelectedIndex()).equals(UiResources.getString(416))){
			AppState.frequency = 50;
		}else if(intervalChoice.getItem(intervalChoice.getSelectedIndex()).equals(UiResources.getString(417))){
			AppState.frequency = 25;
		}else if(intervalChoice.getItem(intervalChoice.getSelectedIndex()).equals(UiResources.getString(418))){
			AppState.frequency = 10;
		}else{
			return;
		}
	}
}
