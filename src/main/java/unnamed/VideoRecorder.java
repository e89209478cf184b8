/*
 * Drives three camera screens chosen by the page number given to onCommand. Page 16 shows the live
 * camera and grabs a still snapshot. Page 17 records a clip into memory and plays it back. Page 35
 * lists the user's clips, fetched page by page through a Keys store. On each page, onCommand
 * builds the view, handleKey and onMenuItem react to keys and menu labels, and the result
 * callbacks for calls 25 and 27 rebuild or report. Captured bytes and the chosen clip's title,
 * index and alias are shared through AppState, and uploads go through a SubmitTask.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public final class VideoRecorder extends BaseScreen {
	/**
	 * Camera or playback player currently driving the video. It is replaced whenever capture or
	 * playback starts, and set to null after being stopped and closed.
	 */
	public Player player=null;
	/**
	 * Still decoded from the page 16 snapshot bytes and scaled to half the video area for the
	 * preview item.
	 */
	private Image snapshot;
	public ScrollingLabel galleryButton;
	public ScrollingLabel shareButton;
	public InputField titleField,tagsField,descriptionField;
	public ChoiceList clipTitleChoice;
	public ChoiceList clipChoice;
	/**
	 * Paged clip list for page 35. onCommand takes it from AppState.clipStore, and the paging keys
	 * re-read it from there before asking for another page.
	 */
	public Keys clipStore = null;
	private VideoControl videoControl=null;
	private RecordControl recordControl=null;
	/**
	 * Set when the user pages the clip list. A cancel during loading then returns to the list
	 * instead of leaving the screen.
	 */
	public boolean dirty=false;
	/**
	 * In-memory target of the RecordControl. finishRecording copies its bytes into
	 * AppState.snapshotBytes and plays them back.
	 */
	public ByteArrayOutputStream recordBuffer = null;
	/**
	 * Upload started from either camera form. Cancel labels call cancel on it while the mode is 1.
	 */
	public SubmitTask uploader = null;
	/**
	 * Canvas size captured at construction; half of it sizes the blank image used when a snapshot
	 * cannot be decoded.
	 */
	public int canvasWidth, canvasHeight; 
	/**
	 * Live video area set in onCommand. Page 16 scales the snapshot to half of it, and page 17
	 * reuses it when restarting capture after a discard.
	 */
	public int videoWidth,videoHeight;
	/**
	 * Seconds counted by the timer task while recording. Both the progress bar width and the
	 * automatic stop read it.
	 */
	public int recordSeconds = 0;
	/**
	 * True between startRecording and finishRecording or a discard. paintContent draws the
	 * progress bar only while it is set.
	 */
	public boolean recording = false;
	/**
	 * Set once a page 16 snapshot is taken, so key -5 then follows the form buttons instead of
	 * capturing again.
	 */
	public boolean captured = false;
	/**
	 * Top edge of the progress bar, which lies directly above the soft-key bar.
	 */
	public int progressY = 0;
	/**
	 * Timer and its repeating task exist only while recording. Both are cancelled and nulled when
	 * recording stops or is discarded.
	 */
	public Timer timer;
	public TimerTask progressTask;
	
	/**
	 * Sizes are read once here. For example, a 320 pixel high page with a 40 pixel soft-key bar
	 * and a 10 pixel progress bar gives progressY 270.
	 */
	public VideoRecorder(){
		progressY = AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-Layout.progressBarHeight;
		canvasWidth = AppController.getInstance().page.getWidth();
		canvasHeight = AppController.getInstance().page.getHeight();
	}

	//Sets up the screen for the given page
	public final void onCommand(int page){
		this.screenId = page;
		try{
			// The theme is loaded lazily and any failure is ignored, so page setup still
			// continues.
			if(textStyle == null){
				textStyle = Theme.getInstance();
			}
		}catch(Exception ignore){
		}
		switch(page){
			// Snapshot page: the video fills everything between the top area and the soft-key bar.
			case 16:
				initMenus();
				hasIcon = true;
				setLabels(UiResources.getString(18), null);
				try{
					addMenuItem(UiResources.getString(39), 1);
					addMenuItem(UiResources.getString(42), 0);
					backgroundColor = 0;
					videoWidth = Layout.screenWidth;
					videoHeight = AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight;
					// startCapture only prints its own errors. A camera that fails to start
					// therefore surfaces as an exception from showVideo and lands in the catch
					// below.
					startCapture();
					showVideo(0, topAreaHeight, Layout.screenWidth, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight);
				}catch(Exception e){
					// On failure a message is shown, mode 3 is set (onMenuItem answers it by
					// leaving the screen), and the player is released with release errors ignored.
					showMessage(UiResources.getString(94), UiResources.getString(384));
					setMode(3);
					try{
						videoControl = null;
						player.stop();
						player.close();
						player = null;
					}catch(Exception ignore){
					}
				}
				break;
			// Recording page: the video is shortened by the progress bar height, so the bar
			// painted at progressY does not overlap it.
			case 17:
				initMenus();
				hasIcon = true;
				setLabels(UiResources.getString(19), null);
				try{
					addMenuItem(UiResources.getString(39), 1);
					addMenuItem(UiResources.getString(82), 0);
					backgroundColor = 0;
					videoWidth = Layout.screenWidth;
					videoHeight = AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-Layout.progressBarHeight;
					startCapture();
					showVideo(0, topAreaHeight, videoWidth, videoHeight);
					//Make sure the player is able to record at all
					recordControl = (RecordControl)player.getControl("RecordControl");
					if(recordControl == null){
						showMessage(UiResources.getString(94), UiResources.getString(385));
						setMode(3);
						try{
							videoControl = null;
							player.stop();
							player.close();
							player = null;
						}catch(Exception ignore){
						}
					}
					// The control is only probed here. Clearing it means the Record item fetches
					// it again from the player when recording really starts.
					recordControl = null;
				}catch(Exception e){
					showMessage(UiResources.getString(94), UiResources.getString(385));
					setMode(3);
					try{
						videoControl = null;
						player.stop();
						player.close();
						player = null;
					}catch(Exception ignore){
					}
				}
				break;
			// Clip list page: an empty list view is built, and the store is asked for its first
			// page using call ids 25 and 27, the same ids the result and error callbacks handle.
			case 35:
				contentView = new ItemListView(new Bounds(6,topAreaHeight,Layout.screenWidth-12,(AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2)));
				initMenus();
				backgroundColor = 5312003;
				showBackground = false;
				hasIcon = true;
				try{
					addMenuItem(UiResources.getString(38), 0);
					addMenuItem(UiResources.getString(41), 1);
				}catch(Exception e){
					e.printStackTrace();
				}
				setMode(1);
				hasIcon = true;
				statusText = UiResources.getString(47);
				// dirty starts false, so cancelling this first load leaves the screen instead of
				// showing an empty list.
				this.dirty = false;
				// The store is published through AppState so that handleKey and onMenuItem can
				// page it and look up aliases by index.
				AppState.clipStore = new Keys(this);
				clipStore = AppState.clipStore;
				clipStore.setRequest(25, 27, new Object[] { "owner" },
						new Object[] { "owner", new Integer(0), new Integer(0) }, 1, 2);
				break;
		}
	}

	//Drop everything this screen holds on to
	public void onEnter(){
		// Only references are cleared here; nothing is stopped or closed at this point.
		player = null;
		snapshot = null;
		galleryButton = null;
		shareButton = null;
		titleField = null;
		tagsField = null;
		descriptionField = null;
		clipTitleChoice = null;
		clipChoice = null;
		clipStore = null;
		videoControl = null;
		recordBuffer = null;
		uploader = null; 

	}

	/**
	 * Returning to either camera page shows a message and sets mode 3. onMenuItem handles that
	 * mode by switching screen and releasing the player.
	 */
	public void onResume(){
		switch(screenId){
			case 16:
			case 17:
				refresh();
				showMessage(UiResources.getString(94), UiResources.getString(127));
				setMode(3);
				break;
		}
	}
	
	public void onLeave(){
		// After the base class runs, the title choice is reset to the single title held in
		// AppState.clipTitle.
		super.onLeave();
		switch(screenId){
			case 16:
				// With no title, or before the form has built clipTitleChoice, the list is left untouched.
				if (AppState.clipTitle == null || AppState.clipTitle.equals("") || clipTitleChoice == null){
					return;
				}else{
					clipTitleChoice.setItems(new String[]{AppState.clipTitle});
				}
				break;
			// Same rule as page 16.
			case 17:
				if (AppState.clipTitle == null || AppState.clipTitle.equals("") || clipTitleChoice == null){
					return;
				}else{
					clipTitleChoice.setItems(new String[]{AppState.clipTitle});
				}
				break;
		}
	}

	/**
	 * Any text callback on a camera page shows a message and sets mode 0. In that mode the
	 * matching label in onMenuItem returns to mode -1.
	 */
	public void onText(String text){
		switch(screenId){
			case 16:
			case 17:
				showMessage(UiResources.getString(100), UiResources.getString(134));
				setMode(0);
				break;
		}
	}

	/**
	 * Failures of calls 25 and 27 show the error text after a fixed message; other call ids are
	 * ignored.
	 */
	public void onError(int callId, String error){
		switch(callId){
			case 25:
			case 27:
				showMessage(UiResources.getString(94), UiResources.getString(97) + " " + error);
				setMode(0);
				break;
		}
	}

	//This is for errors
	public void onRecord(int callId, Hashtable result){
		int errorCode, stringId;
		// A result carrying neither faultString nor faultCode is ignored here.
		if (result.containsKey("faultString")
				|| result.containsKey("faultCode")) {
			// faultCode is parsed as an integer. Code 8 maps to string 101, code 1002 to string
			// 105, and any other code, or none, to string 102.
			errorCode = result.containsKey("faultCode") ? Integer.parseInt(result.get("faultCode")
					.toString()) : 0;

			// The message is shown only for call ids 25 and 27. The OK box, mode 0 and the repaint
			// below apply to any fault.
			switch (callId) {
			case 25:
			case 27:
				switch (errorCode) {
				case 8:
					stringId = 101;
					break;
				case 1002:
					stringId = 105;
					break;
				default:
					stringId = 102;
					break;
				}
				showMessage(UiResources.getString(100), UiResources.getString(stringId));
				break;
			}
			// A fresh one-item message box replaces okMenu. A failure to add its item is only
			// printed.
			okMenu = new MessageBox(this);
			try{
				okMenu.addMenuItem("Ok", 0);
			}catch(Exception e){
				e.printStackTrace();
			}
			setMode(0);
			refresh();
		}
	}

	/**
	 * Only call 27 is handled. The titles of the current store page fill a new choice list that
	 * replaces the content view, and mode -1 lets handleKey pass keys to it.
	 */
	public void onResult(int callId, Object result){
		switch(callId){
			case 27:
				// Titles are read by index from the store, so choice item i matches store item i.
				// handleKey and onMenuItem rely on this when they map selectedIndex back to an
				// alias.
				String titles[] = new String[clipStore.getItemCount()];
				for(int i=0; i<clipStore.getItemCount(); i++){
					titles[i] = clipStore.getItem(i).get(Keys.keyTitle).toString();
				}
				showBackground = true;
				hasIcon = true;
				setLabels(UiResources.getString(15), null);
				contentView = new ItemListView(new Bounds(6,topAreaHeight,Layout.screenWidth-12,(AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2)));
				initMenus();				
				clipChoice = new ChoiceList();
				clipChoice.setBounds(new Bounds(6 , topAreaHeight , Layout.screenWidth - 12, (AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2) ));
				clipChoice.setSpacing(7);
				clipChoice.normalFont = 8;
				clipChoice.selectedFont = 8;
				clipChoice.normalFont = 8;
				clipChoice.selectedFont = 8;
				clipChoice.style = 103;
				clipChoice.fonts = textStyle;
				clipChoice.setItems(titles);
				clipChoice.showBackground = true;
				clipChoice.backgroundColor = 13569594;  
				clipChoice.selectedColor = 0xFFFFFF;  
				clipChoice.color = 11080;
				// The list is fitted to the same height as its bounds: the space above the
				// soft-key bar less half the height of image 17.
				clipChoice.fitToHeight(AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2);
				contentView.addItem(clipChoice);
				refresh();
				setMode(-1);
				break;
			}
	}

	/**
	 * Returns true when a field is missing, after showing a message for the first empty one in the
	 * order title, tags, description. Callers treat true as a failed check. The title is tested
	 * untrimmed and the other two after trimming, so a title of spaces passes.
	 */
	private boolean validateFields(){
		if(titleField.getText().equals(null) || titleField.getText().equals("")){
			showMessage(UiResources.getString(94), UiResources.getString(129));
			return true;
		}else if(tagsField.text.equals(null) || tagsField.text.trim().equals("") ){
			showMessage(UiResources.getString(94), UiResources.getString(131));
			return true;
		}else if(descriptionField.text.equals(null) || descriptionField.text.trim().equals("")){
			showMessage(UiResources.getString(94), UiResources.getString(132));
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Splits on each occurrence of separator. Empty pieces between adjacent separators are kept,
	 * and a trailing empty piece is dropped. Examples: split("a  b", " ") gives "a", "", "b";
	 * split("a b ", " ") gives "a", "b"; an empty string gives an empty array.
	 */
	private static String[] split(String original,String separator) {
		Vector nodes = new Vector();
		int index = original.indexOf(separator);
		while (index != -1) {
			nodes.addElement( original.substring(0,index) );
			original = original.substring(index+1,original.length());
			index = original.indexOf(separator);
		}
		if(original.length() > 0){
			nodes.addElement(original);
		}
		String[] result = new String[ nodes.size() ];
		for(int loop = 0; loop < nodes.size(); loop++){
			result[loop] = (String)nodes.elementAt(loop);
		}
		return result;
	}
	public void onTextEntered(){
		switch (screenId) {
		case 16:
			/**
			 * Split the title into words and form a comma separated string for tags. 
			 * And provide a watch string for description
			 * 
			 */
			try{
				String tags = "";
				// Example: the title "My Cat Video" gives the tags "My,Cat,Video". Two spaces
				// between words make an empty tag, so "a  b" gives "a,,b". A title that trims to
				// nothing gives no tags.
				String words[]=split(titleField.getText().trim()," ");
				for(int i=0;i<words.length;i++) {
					String word=words[i];
					if(i==words.length-1)  
						tags+=word;  
					else  
						tags+=word+",";  
				}
				// Only a non-empty raw title overwrites the fields, so clearing the title keeps
				// the earlier tags and description. Any exception, for example when the fields are
				// not built yet, is swallowed.
				if (titleField.getText().length() !=0){
					String watch = "Watch "+titleField.getText().trim()+" - Clipwave now on move"; 
					descriptionField.text = watch ;  
					tagsField.text = tags ;
				}
			}catch (Exception e) {
			}
			break;
		// Same derivation as page 16.
		case 17:
			/**
			 * Split the title into words and form a comma separated string for tags. 
			 * And provide a watch string for description
			 * 
			 */
			try{
				String tags = "";
				String words[]=split(titleField.getText().trim()," ");
				for(int i=0;i<words.length;i++) {
					String word=words[i];
					if(i==words.length-1)  
						tags+=word;  
					else  
						tags+=word+",";  
				}
				if (titleField.getText().length() !=0){
					String watch = "Watch "+titleField.getText().trim()+" - Clipwave now on move"; 
					descriptionField.text = watch ;  
					tagsField.text = tags ;
				}
			}catch (Exception e) {
			}
		}
	}
	
	/**
	 * Stops the progress timer and finalises the recording into recordBuffer. It then closes the
	 * camera player, starts playback of the recorded bytes and offers Done and Discard. It runs
	 * both from the Stop item and from the timer task once recordSeconds passes 21.
	 */
	public void finishRecording() {
		recording = false;
		if (progressTask != null) {
			progressTask.cancel();
		}
		progressTask = null;
		if (timer != null)
			timer.cancel();
		timer = null;
		try {
			// stopRecord and commit come before the player is closed, so the recording is complete
			// in the buffer when it is copied. Any failure in this block is dropped silently and
			// the menus stay unchanged.
			recordControl.stopRecord();
			recordControl.commit();
			videoControl = null;
			player.stop();
			player.close();
			player = null;
			// The clip bytes share AppState.snapshotBytes with the page 16 still.
			AppState.snapshotBytes = recordBuffer.toByteArray();
			playRecording(recordBuffer);
			showVideo(0, topAreaHeight, Layout.screenWidth,(AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight ));
			// These labels are literal strings, matched literally by the Done and Discard branches
			// of onMenuItem.
			mainMenu.rightLabel = "Discard";
			Vector leftItems = new Vector();
			leftItems.addElement("Done");
			setMenuItems(leftItems);
			AppController.getInstance().repaintNow();
		} catch (Exception e) {
		}
	}
	private void startCapture(){
		//Start playing the video from the camera
		try{
			player = Manager.createPlayer("capture://video");
			player.realize();
			player.prefetch();
			player.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * The timer and task are created only when absent, so repeated calls do not stack tasks.
	 * recordSeconds restarts at 0 only together with a new task.
	 */
	private void startRecording() {
		recording = true;
		if (timer == null) {
			timer = new Timer();
		}

		if (progressTask == null) {
			recordSeconds = 0;
			progressTask = new TimerTask() {
				public void run() {
					try {
						// Each tick repaints only the progress and soft-key strip. On the 22nd
						// tick recordSeconds becomes 22, which exceeds 21, and the recording is
						// stopped from the timer thread.
						++recordSeconds;
						AppController.getInstance().repaintRegion(0,
								progressY, Layout.screenWidth,
								Layout.progressBarHeight + Layout.softKeyBarHeight);
						if (recordSeconds > 21) {
							finishRecording();
						}
					} catch (Exception e) {
						// Do nothing...
					}
				}
			};
			// The first tick comes one second after scheduling, then one every second.
			timer
					.schedule(progressTask, new Date(System
							.currentTimeMillis()
							+ 1000), 1000);
		}
	}

	/**
	 * Plays a copy of the buffer's bytes as video/3gpp. The new player replaces the field, and
	 * errors are only printed.
	 */
	private void playRecording(ByteArrayOutputStream buffer){
		//Play back the recorded clip
		try{
			player = Manager.createPlayer(new ByteArrayInputStream(buffer.toByteArray()), "video/3gpp");
			player.realize();
			player.prefetch();
			player.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * Attaches the current player's VideoControl to the page canvas in direct video mode at the
	 * given rectangle. It throws when the player has no VideoControl, which onCommand turns into
	 * an error message. A rejected display size is ignored. The canvas is repainted before the
	 * video is made visible.
	 */
	private void showVideo(int x, int y, int width, int height) throws Exception {
		//Grab a control and start playing
		videoControl = (VideoControl)(player.getControl("VideoControl"));
		if(videoControl==null){
			throw new Exception("No Video Control for capturing!");
		}
		videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,AppController.getInstance().page);
		videoControl.setDisplayLocation(x, y);
		try {
			videoControl.setDisplaySize(width, height);
		} catch (Exception ignore) {}

		AppController.getInstance().repaintNow();
		videoControl.setVisible(true);
	}

	//Widget is done painting, lets paint some extra blobs over it
	public final void paintOverlay(Graphics g){
		switch(screenId){
			case 35:
				// On the clip list page, a strip behind the paging arrows is filled in the
				// soft-key bar whenever another page exists in either direction. Its width is the
				// rendered width of "<  >" in font 8.
				if (clipStore.hasNext() || clipStore.hasPrevious()) {
					//Background
					g.setColor(5312003);
					g.fillRect(Layout.screenWidth / 2 - g.getFont().stringWidth("<") - 4, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight+2, FontFactory.getFont(8).stringWidth("<  >"), Layout.softKeyBarHeight);
				}
				if (clipStore != null) {
					//Next
					if (clipStore.hasNext()) {
						g.setFont(FontFactory.getFont(8));
						g.setColor(15135999);
						g.drawString(">", Layout.screenWidth / 2  + 2 , AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight+(Layout.softKeyBarHeight-g.getFont().getHeight())/2, 0);
					}
					//Previous
					if (clipStore.hasPrevious()) {
						g.setFont(FontFactory.getFont(8));
						g.setColor(15135999);
						g.drawString("<", Layout.screenWidth / 2- g.getFont().stringWidth("<") - 2, AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight+(Layout.softKeyBarHeight-g.getFont().getHeight())/2, 0);
					}
				}
				break;
		}
	}

	//Draw that something else on top of the widget as well
	public final void paintContent(Graphics g){
		switch(screenId){
			// The progress bar is drawn only while a recording is running on page 17.
			case 17:
				if(recording){
					paintBottomBar(g);	
				}
				break;
			case 35:
				paintOverlay(g);
				break;
		}

	}

	/**
	 * The clip limits painting to recordSeconds twentieths of the screen width, so the tabs are
	 * revealed step by step. On a 240 pixel wide screen each second adds 12 pixels, and after 10
	 * seconds 120 pixels show. The division is done first, so a width not divisible by 20 loses
	 * the remainder on every step.
	 */
	private void paintBottomBar(Graphics g) {
		// Draw the box that grows while recording
		g.setColor(0);
		g.drawRect(0, progressY, Layout.screenWidth - 1, Layout.progressBarHeight - 1);
		g.setColor(0);
		g.fillRect(0, progressY, Layout.screenWidth, Layout.progressBarHeight);
		// Box almost shrink-wrapped to where our recording is, note the
		// clipping on the Painting below
		g.setClip(0, progressY, (recordSeconds * (Layout.screenWidth / 20)),
				Layout.progressBarHeight);

		// paintTabs runs for even i from 0 to 14 at three x offsets spaced gutterWidth*16 apart.
		for (int i = 0; i < 16; i = i + 2) {
			// Left hand side
			paintTabs(g, 0, progressY, i);
			// Middle
			paintTabs(g, Layout.gutterWidth * 16, progressY, i);
			// Right hand side
			paintTabs(g, Layout.gutterWidth * 16 * 2, progressY, i);
		}
		g.setColor(0);
		g.drawRect(0, progressY, Layout.screenWidth - 1, Layout.progressBarHeight - 1);
		// The clip is restored to the whole page so later painting is not cut off.
		g.setClip(0, 0, Layout.screenWidth,AppController.getInstance().page.getHeight());
	}
	
	/**
	 * Marks the key as consumed first. The camera pages clear that flag only when there is no
	 * content view to take the key. Returns true only when key -5 takes the snapshot on page 16;
	 * otherwise returns false.
	 */
	public final boolean handleKey(int key, int change) {
		AppController.getInstance().session.keyConsumed = true;
		switch(screenId){
			case 16:
				if(contentView!=null){
					contentView.handleKey(key,change);
				}else{
					AppController.getInstance().session.keyConsumed = false;
				}
				// Soft buttons for widget
				switch (key) {
				// Before a snapshot, key -5 acts like the capture menu item. Afterwards it opens
				// screen 35 or 22, depending on which button has focus.
				case -5:
					if(!captured){
						onMenuItem(UiResources.getString(42));
						return true;
					}
					else{
						if (galleryButton != null && galleryButton.isFocused()) {
							AppController.getInstance().pushScreen(35);
						} else if (shareButton != null && shareButton.isFocused()) {
							AppController.getInstance().pushScreen(22);
						}
					}
					break;
				}
			break;
			case 17:
				if (contentView != null) {
					contentView.handleKey(key, change);
				} else {
					AppController.getInstance().session.keyConsumed = false;
				}
				switch (key) {
				// On page 17, key -5 only follows the form buttons; recording is driven by the
				// menu items.
				case -5:
					if (galleryButton != null && galleryButton.isFocused()) {
						AppController.getInstance().pushScreen(35);
					} else if (shareButton != null && shareButton.isFocused()) {
						AppController.getInstance().pushScreen(22);
					}
					break;
				}
			break;
			case 35:
				//handle the key events for the main page
				if (state == -1 && contentView != null) {
					contentView.handleKey(key, change);
				}
				switch (key) {
				case -5:
					if (clipChoice != null && clipChoice.isFocused()) {
						AppState.selectedIndex = clipChoice.selectedIndex;
						AppState.clipTitle = clipChoice
								.getItem(clipChoice.selectedIndex);
						// The alias comes from the store at the same index as the choice, relying
						// on onResult having built the titles in store order.
						AppState.selectedClipId = (String) AppState.clipStore
								.getItem(AppState.selectedIndex)
								.get(Keys.keyAlias);
						AppController.getInstance().switchScreen();
					}
					break;
				case -4:
					clipStore = AppState.clipStore;
					if (clipStore.hasNext()) {
						showBackground = false;
						dirty = true;
						clipStore.nextPage(27, new Object[] {
								"owner", new Integer(0), new Integer(0) }, 1, 2);
					}
					break;
				case -3:
					clipStore = AppState.clipStore;
					if (clipStore.hasPrevious()) {
						showBackground = false;
						dirty = true;
						clipStore.previousPage(27, new Object[] {
								"owner", new Integer(0), new Integer(0) }, 1, 2);
					}
					break;
				}
			break;
		}
		return false;
	}
	
	/**
	 * Acts on menu labels by page and by mode. In mode -1 the labels drive capture, recording,
	 * discard and upload. Mode 3 leaves the screen and releases the player, mode 0 returns to mode
	 * -1, and in mode 1 label 41 cancels the running upload.
	 */
	public void onMenuItem(String label){
		switch(screenId){
			case 16:
				if(state == -1){
					if (label.equals(UiResources.getString(42))) {
						// captured is set before the snapshot thread runs, so key -5 switches to
						// the form buttons at once.
						captured = true;
						AppController.getInstance().session.keyConsumed = false;
						backgroundColor = 5312003;
						try {
							(new Thread(new Runnable() {
								public final void run() {
									try {
										// If we know the encodings
										if (System.getProperty("video.snapshot.encodings") != null) {
											// First preference are JPEG images
											if (System.getProperty("video.snapshot.encodings").indexOf(
											"encoding=jpeg") != -1) {
												// The preferred encoding is requested at 400 by 300.
												// A null request takes the device default encoding.
												AppState.snapshotBytes = videoControl
												.getSnapshot("encoding=jpeg&width=400&height=300");
												// Else if PNG's available
											} else if (System.getProperty(
													"video.snapshot.encodings").indexOf("encoding=png") != -1) {
												AppState.snapshotBytes = videoControl
												.getSnapshot("encoding=png&width=400&height=300");
											} else {
												AppState.snapshotBytes = videoControl
												.getSnapshot(null);
											}
										} else {
											// Encodings unknown, take the default one
											AppState.snapshotBytes = videoControl
											.getSnapshot(null);
										}
									}

									catch (MediaException e) {
										// Try again to be on the safe side
										try {
											AppState.snapshotBytes = videoControl
											.getSnapshot(null);
										} catch (Exception ignore) {
										}
									}

									catch (IllegalStateException e) {
										try {
											AppState.snapshotBytes = videoControl
											.getSnapshot(null);
										} catch (Exception ignore) {

										}
									}

									catch (SecurityException e) {
										// No permission
										Alert alert = new Alert("Error", e
												.toString(), null, AlertType.ERROR);
										AppController.getInstance().midlet.getDisplay().setCurrent(
												alert);
									}

									catch (OutOfMemoryError e) {
										Alert alert = new Alert("Error", e.toString(), null,
												AlertType.ERROR);
										AppController.getInstance().midlet.getDisplay().setCurrent(
												alert);
									}

									catch (Exception e) {
										Alert alert = new Alert("Error", e
												.toString(), null, AlertType.ERROR);
										AppController.getInstance().midlet.getDisplay().setCurrent(
												alert);
									}

									// Now lets load the image we have
									try {
										// If decoding fails for any reason other than memory, a
										// blank image of half the canvas size is created instead.
										// After an out-of-memory error, snapshot keeps its
										// previous value.
										snapshot = Image.createImage(AppState.snapshotBytes, 0,
												AppState.snapshotBytes.length);
										snapshot = AppState.scaleImage(snapshot, videoWidth / 2,
												videoHeight / 2);
									} catch (OutOfMemoryError e) {
										Alert alert = new Alert("Error", e.toString(), null,
												AlertType.ERROR);
										AppController.getInstance().midlet.getDisplay().setCurrent(
												alert);
									} catch (Exception e) {
										snapshot = Image.createImage(canvasWidth / 2,
												canvasHeight / 2);
									}
									// The live video is hidden before the form items are laid out
									// over the same area.
									videoControl.setVisible(false);
									setLabels(UiResources.getString(18), null);
									contentView = new ItemListView(new Bounds(6,
											topAreaHeight, Layout.screenWidth - 12,
											(AppController.getInstance().page
													.getHeight()
													- Layout.softKeyBarHeight - topAreaHeight - UiResources
													.getImage(17).getHeight() / 2)));
									CaptionedImage preview = new CaptionedImage(UiResources
											.getString(133), snapshot);
									contentView.addItem(preview);
									titleField = new InputField(UiResources
											.getString(118), "",
											"Give name to your clip.", new Bounds(10, 10, 10, 10),
											64, TextField.ANY, textStyle);
									contentView.addItem(titleField);
	
									//Use the selected clip's title, if there is one
									String defaultTitle = UiResources.getString(120);
									if(AppState.clipTitle!=null && !AppState.clipTitle.trim().equals("")){
										defaultTitle=AppState.clipTitle;
									}
									// The choice holds just the default title; onLeave later
									// replaces it with AppState.clipTitle.
									clipTitleChoice = new ChoiceList(UiResources
											.getString(121), new String[] { defaultTitle }, 103,
													new Bounds(6, 20,
															Layout.screenWidth - 12, 50),
															textStyle, 5, 5,
															0, true, 13569594, 0xFFFFFF, 11080,
															contentView.bounds.height-2);
									contentView.addItem(clipTitleChoice);
									galleryButton = new ScrollingLabel(UiResources
											.getString(122), 10, textStyle);
									shareButton = new ScrollingLabel(UiResources
											.getString(22), 10, textStyle);
									contentView.addItem(galleryButton);
									contentView.addItem(shareButton);
									tagsField = new InputField(UiResources
											.getString(72), "", UiResources
											.getString(123), new Bounds(10, 10, 10, 10),
											128, TextField.ANY, textStyle);
									contentView.addItem(tagsField);
	
									descriptionField = new InputField(UiResources
											.getString(58), "", UiResources
											.getString(77), new Bounds(10, 10,
													10, 10), 1024, TextField.ANY,
													 textStyle);
									contentView.addItem(descriptionField);
									// Label 41 on the right and label 10 on the left lead back
									// into this method's discard and upload branches.
									mainMenu.rightLabel = UiResources.getString(41);
									Vector leftItems = new Vector();
									leftItems.addElement(UiResources.getString(10));
									setMenuItems(leftItems);
									AppController.getInstance().repaintNow();
								}
							})).start();
						} catch (Exception e) {
							Alert alert = new Alert("Error", e.toString(), null,
									AlertType.ERROR);
							AppController.getInstance().midlet.getDisplay().setCurrent(alert);
						}
					} else if (label.equals(UiResources.getString(39))) {
						// Releases the camera before switching away. An error shows an alert, but
						// the screen switch still happens.
						try {
							videoControl.setVisible(false);
							videoControl = null;
							player.stop();
							player.close();
							player = null;
						} catch (Exception e) {
							Alert alert = new Alert("Error", e.toString(), null,
									AlertType.ERROR);
							AppController.getInstance().midlet.getDisplay().setCurrent(alert);
							e.toString();
						}
						AppController.getInstance().session.keyConsumed = true;
						AppController.getInstance().switchScreen();
					} else if (label.equals(UiResources.getString(41))) {
						// In mode 1, label 41 cancels the running upload and leaves. Otherwise it
						// drops the snapshot form and shows the live video again with the capture
						// item.
						if (state == 1) {
							uploader.cancel();
							refresh();
							AppController.getInstance().switchScreen();
							return;
						}
						captured = false;
						contentView.clear();
						contentView = null;
						mainMenu.rightLabel = UiResources.getString(39);
						Vector leftItems = new Vector();
						leftItems.addElement(UiResources.getString(42));
						setMenuItems(leftItems);
						AppController.getInstance().repaintNow(); // Paint some stuff
						videoControl.setVisible(true);
						backgroundColor = 0;
					} else if (label.equals(UiResources.getString(10))) {
						// An incomplete form sets mode 0 after validateFields has shown its
						// message.
						if (validateFields()) {
							setMode(0);
						} else {
							SubmitTask sender;
							// The four branches differ only in whether description and tags are
							// read through getText() or the text field. Each uploads under the
							// name file.jpeg with the login, password and selected clip alias from
							// AppState.
							if (descriptionField.getText().length() != 0
								&& tagsField.getText().length() != 0) {
								sender = new SubmitTask("file.jpeg",(titleField.getText()) + "" ,(descriptionField.getText()) + "" ,AppState.login,AppState.password,
								AppState.selectedClipId, (tagsField.getText()) + "",this, false);
							} else if (descriptionField.getText().equals("")
								&& tagsField.getText().length() != 0) {
								sender = new SubmitTask("file.jpeg",(titleField.getText()) + "" , (descriptionField.text) + "",AppState.login,AppState.password,
								AppState.selectedClipId,
								(tagsField.getText()) + "", this, false);
							} else if (tagsField.getText().equals("")
								&& descriptionField.getText().length() != 0) {
								sender = new SubmitTask("file.jpeg",(titleField.getText()) + "" ,(descriptionField.getText()) + "" ,AppState.login,AppState.password,
								AppState.selectedClipId,(tagsField.text) + "", this, false);
							} else {
								sender = new SubmitTask("file.jpeg",(titleField.getText()) + "" ,(descriptionField.text) + "" ,AppState.login,AppState.password,
								AppState.selectedClipId,(tagsField.text) + "", this, false);
							}
							uploader = sender;
							
							// Status and mode 1 are set before startUpload, so a cancel label
							// arriving during the upload finds uploader already set.
							setStatus(UiResources.getString(125), UiResources.getString(126));
							setMode(1);
							startScroll();
							uploader.startUpload();
						}
					}
				}else if (state == 3 && label.equals(UiResources.getString(9))) {
					// Reset on error
					AppController.getInstance().switchScreen();
					try {
						videoControl = null;
						player.stop();
						player.close();
						player = null;
					} catch (Exception ignore) {
					}
				}

				if (state == 0 && label.equals(UiResources.getString(9))) {
					// back on result
					setMode(-1);
				}
				// Cancelling an upload in mode 1 returns to mode -1 on this screen.
				if (state == 1 && label.equals(UiResources.getString(41))) {
					uploader.cancel();
					refresh();
					setMode(-1);
					return;
				}
			break;
			case 17:
				if(state == -1){
					// Record and Stop are matched as literal strings, the same labels that this
					// method and finishRecording put on the menu.
					if(label.equals("Record")){
						// start Recording button, create a stream, and pipe it in
						try {
							// The recording control is fetched fresh from the current capture
							// player. Recording writes into a new in-memory buffer before the
							// timer starts.
							recordControl = (RecordControl) player
							.getControl("RecordControl");
							if (recordControl == null)
								throw new Exception("No RecordControl found!");
							recordBuffer = new ByteArrayOutputStream();
							recordControl.setRecordStream(recordBuffer);
							recordControl.startRecord();
							startRecording();
							mainMenu.rightLabel = UiResources.getString(41);
							Vector leftItems = new Vector();
							leftItems.addElement("Stop");
							setMenuItems(leftItems);
							AppController.getInstance().repaintNow();
						}catch (Exception e) {
							Alert alert = new Alert("Error", e.toString(), null, AlertType.ERROR);
							AppController.getInstance().midlet.getDisplay().setCurrent(alert);
						}	
					}else if(label.equals("Stop")){
						try {
							finishRecording();
						} catch (Exception caught) {
							caught.printStackTrace();
						}
					}else if (label.equals(UiResources.getString(39))) {
						try {
							videoControl.setVisible(false);
							videoControl = null;
							player.stop();
							player.close();
							player = null;
						} catch (Exception e) {
							Alert alert = new Alert("Error", e.toString(), null,
									AlertType.ERROR);
							AppController.getInstance().midlet.getDisplay().setCurrent(alert);
						}
						AppController.getInstance().session.keyConsumed = true;
						AppController.getInstance().switchScreen();
					} else if (label.equals(UiResources.getString(41))) {
						//Discard gets back to a empty focused Page. 
						if (recording) {
							if (progressTask != null) {
								progressTask.cancel();
							}
							progressTask = null;
							if (timer != null)
								timer.cancel();
							timer = null;
							try {
								recordControl.stopRecord();
								recordControl.commit();
								videoControl = null;
								player.stop();
								player.close();
								player = null;
							} catch (Exception ignore) {
							}
							recording = false;
						}
						// Whatever the previous state, the screen returns to live capture with a
						// zero progress count and the Record item.
						backgroundColor = 0;
						recordSeconds = 0;
						if (contentView != null) {
							contentView.clear();
						}
						contentView = null;
						mainMenu.rightLabel = UiResources.getString(39);
						Vector leftItems = new Vector();
						leftItems.addElement("Record");
						setMenuItems(leftItems);
						try {
							// The current player, if any, is closed before startCapture replaces
							// the field.
							if (player != null) player.close();
							startCapture();
							showVideo(0, topAreaHeight, videoWidth,
									videoHeight);
							AppController.getInstance().repaintNow();
							videoControl.setVisible(true);
						} catch (Exception e) {
							Alert alert = new Alert("Error", e.toString(), null,
									AlertType.ERROR);
							AppController.getInstance().midlet.getDisplay().setCurrent(alert);
						}
					} else if (label.equals(UiResources.getString(10))) {
						if(validateFields()){
							setMode(0);
						}else {
							SubmitTask sender;
							if (descriptionField.getText().length() != 0 && tagsField.getText().length() != 0) {
								sender = new SubmitTask("file.3gp",
										(titleField.getText()) + "", (descriptionField
												.getText())
												+ "",AppState.login,AppState.password,
												AppState.selectedClipId, (tagsField
												.getText())
												+ "", this, false);
							} else if (descriptionField.getText().equals("")
									&& tagsField.getText().length() != 0) {
								sender = new SubmitTask("file.3gp",
										(titleField.getText()) + "",
										(descriptionField.text) + "",AppState.login,AppState.password,
										AppState.selectedClipId,
										(tagsField.getText()) + "",
										this, false);
							} else if (tagsField.getText().equals("")
									&& descriptionField.getText().length() != 0) {
								sender = new SubmitTask("file.3gp",
										(titleField.getText()) + "",
										(descriptionField.getText()) + "",AppState.login,AppState.password,
										AppState.selectedClipId, (tagsField.text)
												+ "", this, false);
							} else {
								sender = new SubmitTask("file.3gp",
										(titleField.getText()) + "",
										(descriptionField.text) + "",AppState.login,AppState.password,
										AppState.selectedClipId, (tagsField.text)
												+ "", this, false);
							}
							uploader = sender;
							setStatus(UiResources.getString(125), UiResources.getString(126));
							setMode(1);
							startScroll();
							uploader.startUpload();
						}
					}else if(label.equals("Done")){
						// Playback stops, and the upload form is built over the hidden video. It
						// has the same layout as page 16 but no preview image.
						AppController.getInstance().session.keyConsumed = true;
						backgroundColor = 5312003;
						try{
							if(player!=null){
								player.stop();
							}
						}catch (Exception ignore){
						}
						videoControl.setVisible(false);
						setLabels(UiResources.getString(19), null);
						contentView = new ItemListView(new Bounds(6, topAreaHeight , Layout.screenWidth - 12, (AppController.getInstance().page.getHeight()-Layout.softKeyBarHeight-topAreaHeight-UiResources.getImage(17).getHeight()/2)) );		
						titleField = new InputField(UiResources.getString(118), "", "Give name to your clip.", new Bounds(10, 10, 10,
								10), 64, TextField.ANY, textStyle);
						contentView.addItem(titleField);
						String defaultTitle = UiResources.getString(120);
						if(AppState.clipTitle!=null && !AppState.clipTitle.trim().equals("")){
							defaultTitle=AppState.clipTitle;
						}
						clipTitleChoice = new ChoiceList (UiResources.getString(121) , new String[] { defaultTitle }, 103,new Bounds( 6 , 20 , Layout.screenWidth-12 , 50 ) , textStyle, 5 ,  5 , 0 , true ,13569594, 0xFFFFFF, 11080,contentView.bounds.height-2);
						contentView.addItem(clipTitleChoice);
						galleryButton = new ScrollingLabel(UiResources.getString(122), 10, textStyle);
						shareButton = new ScrollingLabel(UiResources.getString(22), 10, textStyle);
						contentView.addItem(galleryButton);
						contentView.addItem(shareButton);
						tagsField = new InputField(UiResources.getString(72), "",UiResources.getString(123), new Bounds(10, 10, 10,
								10), 128, TextField.ANY, textStyle);
						contentView.addItem(tagsField);
						descriptionField = new InputField(UiResources.getString(58), "", UiResources.getString(77),
								new Bounds(10, 10, 10, 10), 1024, TextField.ANY, textStyle);
						contentView.addItem(descriptionField);
						mainMenu.rightLabel = UiResources.getString(41);
						Vector leftItems = new Vector();
						leftItems.addElement(UiResources.getString(10));
						setMenuItems(leftItems);
					}else if(label.equals("Discard")){
						//Discard the recording to free its bytes
						AppState.snapshotBytes=null;
						try {
							// The playback player is closed before the capture player replaces it.
							if (player != null) player.close();
							// The camera is restarted at the stored video size, and the Record
							// item and mode -1 are set even if the restart fails.
							startCapture();
							showVideo(0, topAreaHeight, videoWidth,
									videoHeight);
							AppController.getInstance().repaintNow();
							videoControl.setVisible(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mainMenu.rightLabel = UiResources.getString(39);
						Vector leftItems = new Vector();
						leftItems.addElement("Record");
						setMenuItems(leftItems);
						setMode(-1);
					}
				}else if (state == 3 && label.equals(UiResources.getString(9))) {
					// Reset on error
					AppController.getInstance().switchScreen();
					try {
						videoControl = null;
						player.stop();
						player.close();
						player = null;
					} catch (Exception ignore) {
					}
				}

				if (state == 0 && label.equals(UiResources.getString(9))) {
					// back on result
					setMode(-1);
				}
				if (state == 1 && label.equals(UiResources.getString(41))) {
					uploader.cancel();
					refresh();
					setMode(-1);
					return;
				}
				break;
			// Label 41 leaves the list in mode -1, and label 38 does what key -5 does.
			case 35:
				if (state == -1 && label.equals(UiResources.getString(41))) {
					AppController.getInstance().switchScreen();
			}
			if(label.equals(UiResources.getString(38)) && clipChoice != null){
				//Take the chosen clip back to the previous screen
				AppState.selectedIndex = clipChoice.selectedIndex;
				AppState.clipTitle = clipChoice.getItem(clipChoice.selectedIndex);
				AppState.selectedClipId = (String)AppState.clipStore.getItem(AppState.selectedIndex).get(Keys.keyAlias);
				AppController.getInstance().switchScreen();
			}
			// In mode 1, label 41 cancels the store request. If a page change was under way
			// (dirty), the list stays open with its background; otherwise the screen is left.
			if (state == 1 && label.equals(UiResources.getString(41))
					&& clipStore != null) {
				clipStore.cancel();
				if (dirty) {
					showBackground = true;
					setMode(-1);
				} else {
					AppController.getInstance().switchScreen();
				}
				refresh();
			}
			// In mode 0, label 9 leaves the list screen.
			if (state == 0 && label.equals(UiResources.getString(9))) {
				AppController.getInstance().switchScreen();
			}
			break;
		}
	}
	
	
}
