/*
 * Lets the user browse the device file system to pick an image file (page ids 24 and 33), a media
 * file (34), or a directory and file name to save the selected feed record's enclosure into (57).
 * Each directory listing runs on a new thread: a load method clears fileList, listDirectory fills
 * entries with ".." followed by the raw names, then the matching show method filters entries and
 * builds a ChoiceList over them, so entries and fileList indexes stay aligned. Key code -5 and the
 * menu command from string 38 either enter a directory, go up, or store the chosen path in
 * AppState before switching screens. On page 57 the save command checks whether the target exists,
 * asks before overwriting, then copies an already downloaded file or starts a download.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

// File browser used to pick image or media files, or a directory to save a download into.
public final class FileBrowserScreen extends BaseScreen {
	
       /**
        * The shared AppController, used for switchScreen and repaintNow.
        */
       private AppController host = null;              // Application Manager
       
       /**
        * "/" means the file system roots are shown; otherwise a root-relative path ending in "/",
        * such as "E:/Images/", that entry names are appended to.
        */
       private  String currentDir = "/";
       /**
        * Title shown above the list, set by listDirectory.
        */
       private  String currentName = null;
       /**
        * Current listing; after a listing, index 0 is "..", and each show method rewrites it to
        * the filtered entries that fileList displays.
        */
       public String[] entries={"file 1"};
       /**
        * Null while a listing thread runs, which makes key and selection handling skip their work.
        */
       private ChoiceList fileList;
       /**
        * Created only for page 57; supplies the file name used by saveFile and copyFile.
        */
       private InputField nameBox;
       /**
        * When true, copyFile stops copying, deletes the partial output and resets this flag to
        * false.
        */
       private boolean cancelled=false;
       public String selected=null;
	   /**
	    * Destination URL of the save; the overwrite command deletes this path before saving again.
	    */
	   private String targetPath=null;
       
       
	public FileBrowserScreen () {
		host = AppController.getInstance();
	}
	
	// Sets up the page for the given page id.
	public final void onCommand(int itemID) {
		
		// screenId keeps the page id, and key and menu handling branch on it.
		screenId = itemID;
		
		try {
			// The theme is fetched once and kept; any exception from fetching it is ignored.
			if (textStyle == null) { textStyle = Theme.getInstance(); }
		} catch (Exception e) { }
			
		switch (itemID) {
		
		
		case 24:
			
			initMenus();                         				// Initialize the page menus
			
			backgroundColor = 0x510E03;
			showBackground = true;
			hasIcon = true;
			// Returns at once; the list appears when the listing thread finishes.
			loadImageFiles();
			
			// Create the menu items
			try { addMenuItem(UiResources.getString(38), 0); }
			catch (final Exception e) { e.printStackTrace(); return; }
			try { addMenuItem(UiResources.getString(41), 1); }
			catch (final Exception e) { e.printStackTrace(); return; }
			
			break;		
			
			// Same setup as page 24, but the selection is stored in AppState.primarySuffix and
			// primaryItem.
			case 33:
				
				initMenus();                         				// Initialize the page menus
				
				backgroundColor = 0x510E03;
				showBackground = true;
				hasIcon = true;
				loadImageFilesAlt();
				
				// Create the menu items
				try { addMenuItem(UiResources.getString(38), 0); }
				catch (final Exception e) { e.printStackTrace(); return; }
				try { addMenuItem(UiResources.getString(41), 1); }
				catch (final Exception e) { e.printStackTrace(); return; }
				
				break;
			
			// Like page 24, but files are filtered by MIME type instead of image extension.
			case 34:
				
				initMenus();                         				// Initialize the page menus
				
				backgroundColor = 0x510E03;
				showBackground = true;
				hasIcon = true;
				loadMediaFiles();
				
				// Create the menu items
				try { addMenuItem(UiResources.getString(38), 0); }
				catch (final Exception e) { e.printStackTrace(); return; }
				try { addMenuItem(UiResources.getString(41), 1); }
				catch (final Exception e) { e.printStackTrace(); return; }
				
				break;			
			
		
			// Save page: a file name field above a list that shows directories only.
			case 57:
				
				initMenus();                         				// Initialize the page menus
				
				backgroundColor = 0x510E03;
				showBackground = true;
				hasIcon = true;
				
				// Requires the selected record to hold a title; its text becomes the default file
				// name.
				String name=((Hashtable)AppState.records.elementAt(AppState.selectedIndex)).get(FeedPager.titleKey).toString();
				nameBox=new InputField("Save File As"+UiResources.getString(373)
						,name,UiResources.getString(258)
						,new Bounds(10,10,10,10),64, TextField.ANY, textStyle);
				
				// Listing starts after nameBox exists because showDirectories adds nameBox to the
				// view.
				loadDirectories();

				// Define the menu items of the menu
				try { addMenuItem(UiResources.getString(403), 0); }
				catch (final Exception e) { e.printStackTrace(); return; }
				try { addMenuItem(UiResources.getString(41), 1); }
				catch (final Exception e) { e.printStackTrace(); return; }
				
				break;
		}
		
	}

	public final void onExit() {

		super.onExit();
		
	}
	
	// Releases the references held by this screen.
	public final void onEnter() {

		// Clearing fileList makes handleKey return early from now on.
		this.host = null;		// Application Manager
		this.currentDir = null;
		this.currentName = null;
		this.entries = null;
		this.fileList = null;
		this.selected = null;
		
	}
	
	// Handle painting of content area.
	public final void paintContent(Graphics a_g) {
		
		
		
	}
	
	// Handles the keyboard events
	public final boolean handleKey(int a_key, int a_type) {

		// While a listing runs there is no list yet, and keys wait for it.
		if (fileList == null) return false;
		// If there is a contentView, handle the Key event
		if (this.contentView != null)
			this.contentView.handleKey(a_key, a_type);
		
		// The content view has already processed the key, so fileList.selectedIndex is read after
		// any move it made.
		switch (this.screenId) {
			
			case 24:
				
				switch(a_key) {
					case -5:
						if (entries.length > 0) {
							// selectedIndex indexes entries because the list was built from this
							// same array.
							selected=entries[fileList.selectedIndex];
							if (selected.endsWith("/") || selected.equals("..") ) {
								// ".." at the root leaves the screen instead of changing
								// directory.
								if (!(currentDir.equals("/") && selected.equals(".."))) {
									changeDir(selected);
									loadImageFiles();
								} else {
									host.switchScreen();
								}
							} else {
								// Stores a root-relative path such as "E:/Images/a.png", not a
								// file URL.
								AppState.fileName=currentDir+selected;
								AppState.thumbnail=selected;
								host.switchScreen();	
							}
						}
						break;
				}
				break;
				
				case 33:
				
				switch(a_key) {
					case -5:
						if (entries.length > 0) {
							selected=entries[fileList.selectedIndex];
							if (selected.endsWith("/") || selected.equals("..") ) {
								if (!(currentDir.equals("/") && selected.equals(".."))) {
									changeDir(selected);
									loadImageFilesAlt();
								} else {
									host.switchScreen();
								}
							} else {
								// Page 33 stores its choice in the primary fields.
								AppState.primarySuffix=currentDir+selected;
								AppState.primaryItem=selected;
								host.switchScreen();	
							}
						}
						break;
				}
				break;
			
			case 34:
				
				switch(a_key) {
					case -5:
						if (entries.length > 0) {
							selected=entries[fileList.selectedIndex];
							if (selected.endsWith("/") || selected.equals("..") ) {
								if (!(currentDir.equals("/") && selected.equals(".."))) {
									changeDir(selected);
									loadMediaFiles();
								} else {
									host.switchScreen();
								}
							} else {
								// Page 34 stores its choice in the secondary fields.
								AppState.secondarySuffix=currentDir+selected;
								AppState.secondaryItem=selected;
								host.switchScreen();	
							}
						}
						break;
				}
				break;				
			
			
			case 57:
				
				switch(a_key) {
					
					
					// On keys -1 and -2, adds a position-0 menu item labelled by string 403 when
					// ".." is highlighted, or by string 38 otherwise.
					case -2:
					case -1:
						
					try { 
						
						if (fileList.getItem(fileList.selectedIndex).
								equals("..")){
					 mainMenu.addMenuItem(UiResources.getString(403), 0);
						
							
						} else {
							 mainMenu.addMenuItem(UiResources.getString(38), 0);
				}
						
					}
					catch (final Exception e) { e.printStackTrace(); }

						
						
						
						break;
					
					
					
					
					case -5:
						// Only acts when the list, not the name field, has focus; unlike the other
						// pages, ".." at the root does nothing here.
						if (fileList.isFocused()) {
							if (entries.length > 0) {
							
							selected=entries[fileList.selectedIndex];
							if (selected.endsWith("/") || selected.equals("..")) {
								if (!(currentDir.equals("/") && selected.equals(".."))) {
									 try { mainMenu.addMenuItem(UiResources.getString(403), 0); }
									 catch (final Exception e) { e.printStackTrace(); }
									changeDir(selected);
									loadDirectories();
								}
								
							} 
						}
					}
						break;
				}
				break;
		}
	// The key is reported unhandled on every path.
	return false;
		
	}

	// Lists the entries of the current directory, or the file system roots at "/".
	public final String[] listDirectory() {

		FileConnection fc = null;

		try {
			final Enumeration e;
			final Enumeration e2;

			if ("/".equals(currentDir))
			{
				// An Enumeration cannot be rewound, so one is fetched to count the names and
				// another to copy them.
				e = FileSystemRegistry.listRoots();
				e2 = FileSystemRegistry.listRoots();
				FileSystemRegistry.listRoots();
				currentName = UiResources.getString(81);
			} else {
				fc = (FileConnection) Connector.open("file://localhost/" + currentDir);
				e = fc.list();
				e2 = fc.list();
				// A connection with an empty name uses the path itself as the title.
				if (fc.getName().trim().equals("") || fc.getName()==null) {
					currentName = currentDir;
				} else {
					currentName = fc.getName();
				}
				
			}
			// Starts at 1 to leave slot 0 for "..": three names give an array of four.
			int num = 1;
			while (e2.hasMoreElements()) {
				e2.nextElement();
				num++;
			}
			entries = new String[num];
			entries[0] = "..";
			int i=1;
			while (e.hasMoreElements()) {
				entries[i] = (String)e.nextElement();
				i++;
			}
		} catch (SecurityException e) {
			host.switchScreen();
		}
		catch (final IOException e) {
			e.printStackTrace();
			// The previous directory's entries are dropped, so only ".." is shown.
			entries = null;
		} finally {
			// The connection is closed whether or not listing succeeded.
			try { if (fc!=null) fc.close(); } catch (IOException e) { }
		}
		// If listing fails, the screen still gets a one-entry list holding only "..".
		if(entries==null) {
			entries=new String[] {".."};
		}
		// Returns the field itself; callers read the field directly.
		return entries;
		
	}

	private void changeDir(String newdir) {

		// At the root the chosen name is a root such as "E:/", which becomes the whole path.
		if (currentDir.equals("/"))		// Trying to change to a drive
		{
			if (newdir.equals("..")) return;
			currentDir = newdir;
		} else {				// it's just a normal sub dir
			if (newdir.equals(".."))
			{
				// Searches for the "/" before the trailing one: "E:/Images/" finds index 2 and
				// becomes "E:/"; "E:/" finds none and becomes "/".
				int dirpos = currentDir.lastIndexOf('/', currentDir.length() - 2);
				if (dirpos != -1)
				currentDir = currentDir.substring(0, dirpos + 1);
				else currentDir = "/";
		
		} else currentDir = currentDir + newdir;
	}
	}
	
	private void loadImageFiles(){
		// The old list is dropped before the listing starts, so key handling waits for the new
		// list instead of using one that no longer matches the entries.
		fileList = null;
		// show runs on this new thread right after listing, so entries is only filtered once
		// listDirectory has replaced it.
		new Thread(new Runnable() {
			public final void run() {
				listDirectory();
				showImageFiles();
				}
				}).start();
	}
	
	public final void showImageFiles() {

		// The view is rebuilt from scratch for each listing.
		contentView = null;
		setLabels(((currentName == null) ? UiResources.getString(81) : currentName), null);

		// Create a ListView
		this.contentView = new ItemListView(new Bounds(6, topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight - (UiResources.getImage(17).getHeight() / 2)));

		
		// Roots are shown unfiltered; inside a directory only subdirectories and image files
		// remain.
		if (!"/".equals(currentDir)) {
			
			// The count starts at 1 for ".." in slot 0, and ".." never matches, so count is 1 plus
			// the matches.
			int count = 1;
			for (int i = 0; i < entries.length; i++) {
				// Case-insensitive: ["..", "A.JPG", "b.txt", "Pics/"] gives count 3 and keeps
				// "..", "A.JPG" and "Pics/".
				if (entries[i].endsWith("/") || entries[i].toLowerCase().endsWith(".png") || entries[i].toLowerCase().endsWith(".gif") || entries[i].toLowerCase().endsWith(".jpeg") || entries[i].toLowerCase().endsWith(".jpg")) count++;

			}
			String[] kept = new String[count];
			kept[0] = entries[0];
			int i = 1;
			for (int ii = 1; ii < entries.length; ii++) {
				if (entries[ii].endsWith("/") || entries[ii].toLowerCase().endsWith(".png") || entries[ii].toLowerCase().endsWith(".gif") || entries[ii].toLowerCase().endsWith(".jpeg") || entries[ii].toLowerCase().endsWith(".jpg")) {
					kept[i] = entries[ii];
					i++;
				}
				
			}
			// Replacing entries keeps later index lookups in step with the displayed list.
			entries = kept;
			
		}
		
		fileList = null;
		// The list is built over the filtered entries, so its selectedIndex maps straight into
		// entries.
		fileList = new ChoiceList("", entries, 103, new Bounds(6, 20,
				Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight - (UiResources.getImage(17).getHeight() / 2) + 6),
				textStyle, 8, 8, 0, true, 13569594, 16777215, 11080, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-(UiResources.getImage(17).getHeight()/2) + 6);

		contentView.addItem(fileList);
		// Forces a repaint from the listing thread once the new list is in place.
		host.repaintNow();

	}
	
	/**
	 * Same thread pattern as loadImageFiles, followed by showImageFilesAlt.
	 */
	private void loadImageFilesAlt(){
		fileList = null;
		new Thread(new Runnable() {
			public final void run() {
				listDirectory();
				showImageFilesAlt();
				}
				}).start();
	}
	
	/**
	 * Same filtering and layout as showImageFiles; only the page that calls it differs.
	 */
	public final void showImageFilesAlt() {

		contentView = null;
		setLabels(((currentName == null) ? UiResources.getString(81) : currentName), null);

		// Create a ListView
		this.contentView = new ItemListView(new Bounds(6, topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight - (UiResources.getImage(17).getHeight() / 2)));

		
		if (!"/".equals(currentDir)) {
			
			int count = 1;
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].endsWith("/") || entries[i].toLowerCase().endsWith(".png") || entries[i].toLowerCase().endsWith(".gif") || entries[i].toLowerCase().endsWith(".jpeg") || entries[i].toLowerCase().endsWith(".jpg")) count++;

			}
			String[] kept = new String[count];
			kept[0] = entries[0];
			int i = 1;
			for (int ii = 1; ii < entries.length; ii++) {
				if (entries[ii].endsWith("/") || entries[ii].toLowerCase().endsWith(".png") || entries[ii].toLowerCase().endsWith(".gif") || entries[ii].toLowerCase().endsWith(".jpeg") || entries[ii].toLowerCase().endsWith(".jpg")) {
					kept[i] = entries[ii];
					i++;
				}
				
			}
			entries = kept;
			
		}
		
		fileList = null;
		fileList = new ChoiceList("", entries, 103, new Bounds(6, 20,
				Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight - (UiResources.getImage(17).getHeight() / 2) + 6),
				textStyle, 8, 8, 0, true, 13569594, 16777215, 11080, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-(UiResources.getImage(17).getHeight()/2) + 6);

		contentView.addItem(fileList);
		host.repaintNow();

	}

	
	/**
	 * Same thread pattern, followed by showMediaFiles.
	 */
	private void loadMediaFiles(){
		fileList = null;
		new Thread(new Runnable() {
			public final void run() {
				listDirectory();
				showMediaFiles();
				}
				}).start();
	}
	
	public final void showMediaFiles() {

		contentView = null;
		setLabels(((currentName == null) ? UiResources.getString(81) : currentName), null);

		// Create a ListView
		this.contentView = new ItemListView(new Bounds(6, topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight - (UiResources.getImage(17).getHeight() / 2)));

		
		if (!"/".equals(currentDir)) {
			
			int count = 1;
			for (int i = 0; i < entries.length; i++) {
				// A file is kept when Encoder reports video/3gpp, audio/wav, video/mp4 or
				// audio/mpeg for its file URL; a null type drops it, and subdirectories are kept.
				if (entries[i].endsWith("/") || (Encoder.getMimeType("file:///"+currentDir+entries[i])!=null && (Encoder.getMimeType("file:///"+currentDir+entries[i]).equals("video/3gpp") || Encoder.getMimeType("file:///"+currentDir+entries[i]).equals("audio/wav") ||  Encoder.getMimeType("file:///"+currentDir+entries[i]).equals("video/mp4") || Encoder.getMimeType("file:///"+currentDir+entries[i]).equals("audio/mpeg") ))) count++;

			}
			String[] kept = new String[count];
			kept[0] = entries[0];
			int i = 1;
			for (int ii = 1; ii < entries.length; ii++) {
				if (entries[ii].endsWith("/") || (Encoder.getMimeType("file:///"+currentDir+entries[ii])!=null && (Encoder.getMimeType("file:///"+currentDir+entries[ii]).equals("video/3gpp") || Encoder.getMimeType("file:///"+currentDir+entries[ii]).equals("audio/wav") ||  Encoder.getMimeType("file:///"+currentDir+entries[ii]).equals("video/mp4") || Encoder.getMimeType("file:///"+currentDir+entries[ii]).equals("audio/mpeg") ))) {
					kept[i] = entries[ii];
					i++;
				}
				
			}
			entries = kept;
			
		}
		
		fileList = null;
		fileList = new ChoiceList("", entries, 103, new Bounds(6, 20,
				Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight - (UiResources.getImage(17).getHeight() / 2) + 6),
				textStyle, 8, 8, 0, true, 13569594, 16777215, 11080, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-(UiResources.getImage(17).getHeight()/2) + 6);

		contentView.addItem(fileList);
		host.repaintNow();

	}

	
	/**
	 * Same thread pattern, followed by showDirectories.
	 */
	private void loadDirectories(){
		fileList = null;
		new Thread(new Runnable() {
			public final void run() {
				listDirectory();
				showDirectories();
				}
				}).start();
	}
	
	public final void showDirectories() {

		contentView = null;
		setLabels(((currentName == null) ? UiResources.getString(81) : currentName), null);

		// Create a ListView
		this.contentView = new ItemListView(new Bounds(6, topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight - (UiResources.getImage(17).getHeight() / 2)));

		
		if (!"/".equals(currentDir)) {
			
			int count = 1;
			for (int i = 0; i < entries.length; i++) {
				// Only names ending in "/", which are directories, are kept.
				if (entries[i].endsWith("/") ) count++;

			}
			String[] kept = new String[count];
			kept[0] = entries[0];
			int i = 1;
			for (int ii = 1; ii < entries.length; ii++) {
				if (entries[ii].endsWith("/") ) {
					kept[i] = entries[ii];
					i++;
				}
				
			}
			entries = kept;
			
		}
		
		fileList = null;
		fileList = new ChoiceList("Browse Directory", entries, 103, new Bounds(6, 20,
				Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - topAreaHeight - (UiResources.getImage(17).getHeight() / 2) + 6),
				textStyle, 8, 8, 0, true, 13569594, 16777215, 11080, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-(UiResources.getImage(17).getHeight()/2) + 6);

		
		// The name field is item 0 and the list item 1, so selectItem(1) selects the list.
		contentView.addItem(nameBox);
		contentView.addItem(fileList);
		contentView.selectItem(1);
		host.repaintNow();

	}

	// Handles the menu commands.
	public final void onMenuItem(String cmd) {

		switch (screenId) {
			
			case 24:
				
				// Selection is ignored while a listing runs, but the leave command from string 41
				// still works.
				if (fileList != null && cmd.equals(UiResources.getString(38))) {
					selected=entries[fileList.selectedIndex];
					if (selected.endsWith("/") || selected.equals("..") ) {
						
						// ".." at the root leaves the screen rather than changing directory.
						if (currentDir.equals("/") && selected.equals("..") ) {
							
							host.switchScreen();
							
						} else {
							
							changeDir(selected);
							loadImageFiles();
						}
						
					} else {
						// Same result as confirming with key -5 on page 24.
						AppState.fileName=currentDir+selected;
						AppState.thumbnail=selected;
						host.switchScreen();	
					}
				}
				else if(cmd.equals(UiResources.getString(41))) {
					
					host.switchScreen();
				}
				break;
				
				case 33:
					
					if (fileList != null && cmd.equals(UiResources.getString(38))) {
						selected=entries[fileList.selectedIndex];
						if (selected.endsWith("/") || selected.equals("..") ) {
							
							if (currentDir.equals("/") && selected.equals("..") ) {
								
								host.switchScreen();
								
							} else {
								
								changeDir(selected);
								loadImageFilesAlt();
							}
							
						} else {
							// Page 33 stores the choice in the primary fields.
							AppState.primarySuffix=currentDir+selected;
							AppState.primaryItem=selected;
							host.switchScreen();	
						}
					}
					else if(cmd.equals(UiResources.getString(41))) {
						
						host.switchScreen();
					}
					break;
			
			case 34:
				
				if (fileList != null && cmd.equals(UiResources.getString(38))) {
					selected=entries[fileList.selectedIndex];
					if (selected.endsWith("/") || selected.equals("..") ) {
						
						if (currentDir.equals("/") && selected.equals("..") ) {
							
							host.switchScreen();
							
						} else {
							
							changeDir(selected);
							loadMediaFiles();
						}
						
					} else {
						// Page 34 stores the choice in the secondary fields.
						AppState.secondarySuffix=currentDir+selected;
						AppState.secondaryItem=selected;
						host.switchScreen();	
					}
				}
				else if(cmd.equals(UiResources.getString(41))) {
					
					host.switchScreen();
				}
				break;			
			
			
			case 57:
				
				// Here the command from string 38 only navigates; ".." at the root and plain files
				// do nothing.
				if (fileList != null && cmd.equals(UiResources.getString(38))) {
					selected=entries[fileList.selectedIndex];
					if (selected.endsWith("/") || selected.equals("..") ) {
						if (!(currentDir.equals("/") && selected.equals("..")) ) {
							changeDir(selected);
							loadDirectories();
						}
						
						
					}
				}
				else if(cmd.equals(UiResources.getString(403))) {
					// Saving goes to currentDir, so it need not wait for a running listing.
					if (fileList != null) selected=entries[fileList.selectedIndex];
					// Saves into currentDir using the name field's text.
					saveFile(); 

				}
				else if(cmd.equals(UiResources.getString(41))) {
					host.switchScreen();
			    }
				else if (cmd.equals(UiResources.getString(9))) {
					// Command from string 9, the item added to the message box, sets mode -1.
					setMode(-1);
					
				}
				else if(cmd.equals(UiResources.getString(50))) {
					// Overwrite was confirmed: the existing target is deleted and saveFile runs
					// again, which then finds no file and goes on to copy or download.
					try { okMenu = new MessageBox(this);
                     okMenu.addMenuItem(UiResources.getString(9), 0);

					}
					catch (final Exception e) { e.printStackTrace(); }
					setMode(-1);
					new AssetReader();
					AssetReader.deleteFile(targetPath);
					
					saveFile();

				    }
				
				else if(cmd.equals(UiResources.getString(51))) {
					// Overwrite was declined; mode -1 is set and nothing is saved.
					setMode(-1);
				}
			
				break;
		}
		
	}
	
	private void saveFile() {
		
		// The download URL of the selected record's enclosure.
		String downloadUrl=((Hashtable)AppState.records.elementAt(AppState.selectedIndex)).get(FeedPager.enclosureUrlKey).toString();
		targetPath="file:///"+currentDir+nameBox.getText()+"."+Encoder.getExtension(downloadUrl);
		AssetReader reader = new AssetReader();
		// A non-null stream means the target exists, so the user is asked first; the stream is
		// only closed.
		InputStream existing = reader.readStream(targetPath);
        if (existing!=null) {
        	try{
        		okMenu = new MessageBox(this);
        		okMenu.addMenuItem(UiResources.getString(50), 0);
				okMenu.addMenuItem(UiResources.getString(51), 1);
				existing.close();
			}
			catch (final Exception e) { e.printStackTrace(); }
        	showMessage(UiResources.getString(94),nameBox.getText()+"."+Encoder.getExtension(downloadUrl)+" file already exist. Do you want to overwrite? ");
			// Mode 3 waits for the answer, which arrives as the command from string 50 or 51 in
			// onMenuItem.
			setMode(3);
        	
        	
        } else {
        
		// Local copy path: downloadRoot plus downloadFolder plus the URL's last segment, so
		// ".../pod/ep1.mp3" maps to "<root><folder>/ep1.mp3".
		targetPath=AppState.downloadRoot+AppState.downloadFolder+"/"+downloadUrl.substring(downloadUrl.lastIndexOf('/')+1, downloadUrl.length());
		
		// Copies an already downloaded file; otherwise the file is downloaded to the target.
		boolean status=copyFile(targetPath);
		// False means no local copy exists or copying failed, so the file is downloaded instead.
		if(!status){
		// targetPath held the source path, so the destination is rebuilt before the download.
		targetPath="file:///"+currentDir+nameBox.getText()+"."+Encoder.getExtension(downloadUrl);

		showProgress(downloadUrl,targetPath);	
		}

        }
		 
	}
	
	private boolean copyFile(String sourceFile) {
		
		AssetReader reader=new AssetReader();
		boolean status=false;
		FileConnection fcin = null;
		FileConnection fcout = null;
		InputStream in = null;
		OutputStream out= null;
        
        try{
        	// The output keeps the source file's extension.
        	String downloadType="."+Encoder.getExtension(sourceFile);
        	 
			fcin = (FileConnection) Connector.open(sourceFile);
			// A missing source leaves status false, which makes saveFile start a download.
			if (fcin.exists()) {
			
			statusText="Saving File";
			setMode(1);
			startScroll();
			
			fcout=reader.createFileConnection("file:///"+currentDir+nameBox.getText()+downloadType);

			in = fcin.openInputStream();
			out = fcout.openOutputStream();

			// Copies in 512-byte chunks; a read of zero or -1 ends the loop.
			byte[] buf = new byte[512];
			while (true) {
			int sz = in.read(buf);
			if (sz <= 0 ) break;
			// A cancelled copy deletes the partial output and returns true so saveFile does not
			// start a download.
			if(cancelled){
				
				try {
				fcout.delete();
				if(fcout!=null)fcout.close();
				if(out!=null)out.close();
				if(in!=null)in.close();
				cancelled=false;
				
				} catch (IOException e) {}
				return true;
				
			} else
			out.write(buf, 0, sz);
			}
			
			// Success path: refresh, set mode -1, then onInit shows the saved message.
			refresh();

			setMode(-1);
			
			onInit();
			
			status=true;
			} 
		} catch (Exception e) {
			status=false;
		}
		finally {
			// Closes both connections and streams whatever happened and clears the cancel flag.
			try {
				if(fcin!=null)fcin.close();
				if(out!=null)out.close();
				if(in!=null)in.close();
				if(fcout!=null)fcout.close();
				cancelled=false;
			} catch (Exception e) {}
		}
		
		return status;
		
	}
	
	public final void onInit() {
		
		// Shows the success message and sets mode 0.
		showMessage(UiResources.getString(94),"File Saved Successfully");
		setMode(0);

	}
	     
	public final void onHide() {

		// Shows a message asking the user to choose another directory to save into, then sets mode
		// 0.
		showMessage(UiResources.getString(94),"Select different directory to save file.");
		setMode(0);
	}
	
}
