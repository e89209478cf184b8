/*
 * Drives one screen class that takes several roles chosen by a state number: forms that collect
 * e-mail addresses and details and submit them for the selected item (states 6 and 18), a paged
 * list of comment records (44 and 47), a read-only view of one record (45), and a one-field form
 * whose text is posted (42 and 48). onCommand builds the views for a state and stores the number
 * in screenId, and handleKey, paintContent and onMenuItem then branch on it and on the inherited
 * mode in state. Sends go through an XmlRpcClient and list loads through a CommentList. Their
 * replies come back through onResult, onRecord or onError, which show a message and set mode 3
 * after a successful send or mode 0 after a failure. AppState and AppController carry the
 * selection, the shared comment list, the record index and the commentPrompted flag between these
 * states.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One instance serves every state handled in onCommand, so the fields below are shared across
 * states. A field filled in one state keeps its value until onCommand assigns a new object or
 * onEnter clears it.
 */
public final class FeedbackScreen extends BaseScreen {

   /**
    * Address field of states 6 and 18. validateEmail checks its text, and before a send splitCsv
    * turns that text into the recipients Vector.
    */
   private InputField emailField = null;
   private InputField subjectField = null;
   /**
    * Free-text field of states 6 and 18; its text becomes the third parameter of call 8 or call
    * 53.
    */
   private InputField detailsField = null;
   /**
    * Only field of the forms in states 42 and 48. isBodyEmpty blocks a send while it is empty, and
    * its text is the second parameter of call 36 or 92.
    */
   private InputField bodyField = null;
   /**
    * Client for the current send; each send creates a new one, and onEnter clears it.
    */
   private XmlRpcClient requester = null;
   /**
    * Comment list of states 44, 45 and 47, taken from AppState.commentList. onResult reads its
    * records when it builds the rows of a page, and paintOverlay asks it whether other pages
    * exist.
    */
   private CommentList feed = null;
   /**
    * Entries passed to setMenuItems in the list states; each time the list is loaded or a page is
    * built, this is rebuilt with the single string 216 entry.
    */
   public Vector menuItems = null;
   /**
    * List widget of the comment page on screen. It stays null until onResult handles command 35 or
    * 91, which is why the select key checks it before use.
    */
   public ItemList itemList = null;
   /**
    * Read-only boxes of state 45, filled from the comment record at AppController.session.record.
    */
   public ScrollingTextBox authorField = null;
   public ScrollingTextBox dateField = null;
   public ScrollingTextBox messageField = null;
   /**
    * Becomes true once a page key has requested another page. The cancel and OK branches of states
    * 44 and 47 then go back to mode -1 and keep the screen, where otherwise they would leave it.
    */
   private boolean sendPending = false;
   /**
    * Feed pager taken from AppState.feedPager. Call 53 and its success message read the guid and
    * title of its record at AppState.currentRecord.
    */
   private FeedPager itemData = null;
   
   /**
    * Builds the screen for the given state number: each case sets menus, labels and content, and
    * for 44 and 47 it starts loading comments. The number is kept in screenId, which painting,
    * key handling and onMenuItem switch on.
    */
   public final void onCommand (int newState) {
      // The state is stored before anything else, so every handler that runs afterwards branches
      // on the state being built.
      screenId = newState;
      try {
         // The style is fetched once and reused. If Theme.getInstance throws, textStyle stays null
         // and the fields below are built with null.
         if (this.textStyle == null) {
            this.textStyle = Theme.getInstance();
         }
      } catch (Exception e) {
      }
      switch (newState) {
         
         case 6: {
            // initMenus and setMode(-1) put the form into editing mode, where onMenuItem reacts to
            // the send command (string 93) and the back command (string 39).
            this.initMenus();
            this.setMode(-1);
            this.hasIcon = true;
            this.setLabels(UiResources.getString(30), null);
            // Content area that starts 6 pixels in from each side, begins below the top area and
            // stops above the soft-key bar, less half the height of image 17. With a page height
            // of 320, a bar of 30, a top area of 40 and an image height of 20, it is 320 - 30 - 40
            // - 10 = 240 pixels tall.
            this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - ((UiResources.getImage(17).getHeight()) / 2)));
            
            // Fields are added in display order: addresses, then subjectField with AppState.login
            // as its third argument, then details.
            emailField = new InputField(UiResources.getString(88), "", UiResources.getString(89), new Bounds(10, 10, 10, 10), 200, 0, this.textStyle);
            this.contentView.addItem(emailField);
            subjectField = new InputField(UiResources.getString(90), "", AppState.login, new Bounds(10, 10, 10, 10), 50, 0, this.textStyle);
            this.contentView.addItem(subjectField);
            detailsField = new InputField(UiResources.getString(91), "", UiResources.getString(92), new Bounds(10, 10, 10, 10), 1024, 0, this.textStyle);
            this.contentView.addItem(detailsField);
            
            try {
               // onMenuItem recognises commands by their text, so the string ids used here and the
               // ones compared there must stay the same.
               this.addMenuItem(UiResources.getString(93), 0);
               this.addMenuItem(UiResources.getString(39), 1);
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;

         }
         
         case 18: {
            this.initMenus();          
            this.setMode(-1);
            this.hasIcon = true;
            this.setLabels(UiResources.getString(33), null);
            this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - ((UiResources.getImage(17).getHeight()) / 2)));
             
            // Same form as state 6, except that the address field's sixth argument is 1 and the
            // details field uses string 333. The send goes out as call 53 instead of call 8.
            emailField = new InputField(UiResources.getString(88), "", UiResources.getString(89), new Bounds(10, 10, 10, 10), 200, 1, this.textStyle);
            this.contentView.addItem(emailField);
            subjectField = new InputField(UiResources.getString(90), "", AppState.login, new Bounds(10, 10, 10, 10), 50, 0, this.textStyle);
            this.contentView.addItem(subjectField);
            detailsField = new InputField(UiResources.getString(91), "", UiResources.getString(333), new Bounds(10, 10, 10, 10), 1024, 0, this.textStyle);
            this.contentView.addItem(detailsField);
            
            try {
               this.addMenuItem(UiResources.getString(93), 0);
               this.addMenuItem(UiResources.getString(39), 1);
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;

         }
         
         case 45: {
            this.initMenus();
            // Back (string 39) is the only command of the detail view; onMenuItem handles it in
            // case 45.
            try {
               this.addMenuItem(UiResources.getString(39), 1);
            } catch (Exception e) {
               e.printStackTrace();
            }
            this.hasIcon = true;
            // The record index is the one set by the list's select key. Each value is read in its
            // own try, so a failing lookup replaces only that value with its fallback string (243,
            // 335 or 336), while a missing key leaves the value empty.
            this.feed = AppState.commentList;
            String author = "";
            String date = "";
            String details = "";
            try {
               if (this.feed.getItem(AppController.session.record).containsKey(CommentList.authorKey)) {
                  author = (this.feed.getItem(AppController.session.record).get(CommentList.authorKey).toString());
               }
            } catch (Exception e) {
               author = UiResources.getString(243);
            }
            try {
               if (this.feed.getItem(AppController.session.record).containsKey(CommentList.publishDateKey)) {
                  // The stored value must be a java.util.Date; any other type fails the cast and
                  // shows string 335 instead.
                  date = FeedbackScreen.formatDate((Date) this.feed.getItem(AppController.session.record).get(CommentList.publishDateKey));
               }
            } catch (Exception e) {
               date = UiResources.getString(335);
            }
            try {
               if (this.feed.getItem(AppController.session.record).containsKey(CommentList.messageKey)) {
                  details = (this.feed.getItem(AppController.session.record).get(CommentList.messageKey).toString());
               }
            } catch (Exception e) {
               details = UiResources.getString(336);
            }
            
            this.setLabels(UiResources.getString(206), null);
            this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - ((UiResources.getImage(17).getHeight()) / 2)));
            // The height argument of each box is the page height minus the soft-key bar and the
            // top area, without the half of image 17 that the content view leaves out.
            this.authorField = new ScrollingTextBox(UiResources.getString(334), author, this.textStyle, 0, (byte) 1, 10, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight);
            this.authorField.highlighted = false;
            // The three boxes are added unhighlighted, in the order author, date, message.
            this.contentView.addItem(authorField);
            this.dateField = new ScrollingTextBox(UiResources.getString(219), date, this.textStyle, 0, (byte) 1, 10, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight);
            this.dateField.highlighted = false;
            this.contentView.addItem(dateField);
            this.messageField = new ScrollingTextBox(UiResources.getString(218), details, this.textStyle, 0, (byte) 1, 10, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight);
            this.messageField.highlighted = false;
            this.contentView.addItem(messageField);
            
            break;

         }
         
         case 44: {
            // The main menu is created on the first load and kept across later reloads.
            if (this.mainMenu == null) {
               this.mainMenu = new MessageBox(this);
            }
            // The menu offers one entry, string 216. In mode -1 it pushes the comment form: state
            // 42 from here, or state 48 from state 47.
            this.menuItems = null;
            this.menuItems = new Vector();
            this.menuItems.addElement(UiResources.getString(216));
            this.setMenuItems(this.menuItems);
            
            try {
               this.addMenuItem(UiResources.getString(39), 1);
            } catch (Exception e) {
               e.printStackTrace();
            }
            
            // A new list is created each time this state is built and is published through
            // AppState, so the detail view (45) and the page keys work on the same object.
            // onResult's case 35 later turns its records into rows.
            AppState.commentList = new CommentList(this);
            feed = AppState.commentList;
            this.showBackground = false;
            this.hasIcon = true;
            this.statusText = UiResources.getString(220);
            this.cancelMenu = new MessageBox(this);
            try {
               // Cancel is string 41, the command the mode-1 branch of onMenuItem compares
               // against.
               this.cancelMenu.addMenuItem(UiResources.getString(41), 1);
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Mode 1 is the loading state, and its cancel menu is handled in onMenuItem. sendPending
            // is cleared because this is the first load, so cancelling leaves the screen instead
            // of going back to the list.
            this.setMode(1);
            this.sendPending = false;
            try {
               // Both commands receive the selected id; the second parameter array adds two
               // Integer zeros. An exception here is only printed, which leaves the screen in mode
               // 1 with cancel as the way out.
               this.feed.startLoad(34, 35, new Object[] {AppState.selectedId}, new Object[] {AppState.selectedId, new Integer(0), new Integer(0)}, 1, 2);
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;

         }
         // Mirrors state 44, but the load is keyed on AppState.selectedGuid through commands 90
         // and 91. It also keeps the feed pager in itemData and leaves hasIcon unchanged.
         case 47: {
            if (this.mainMenu == null) {
               this.mainMenu = new MessageBox(this);
            }
            this.menuItems = null;
            this.menuItems = new Vector();
            this.menuItems.addElement(UiResources.getString(216));
            this.setMenuItems(this.menuItems);
            
            try {
               this.addMenuItem(UiResources.getString(39), 1);
            } catch (Exception e) {
               e.printStackTrace();
            }
            
            AppState.commentList = new CommentList(this);
            feed = AppState.commentList;
            this.itemData = AppState.feedPager;
            this.showBackground = false;
            this.statusText = UiResources.getString(220);
            this.cancelMenu = new MessageBox(this);
            try {
               this.cancelMenu.addMenuItem(UiResources.getString(41), 1);
            } catch (Exception e) {
               e.printStackTrace();
            }
            this.setMode(1);
            this.sendPending = false;
            try {
               this.feed.startLoad(90, 91, new Object[] {AppState.selectedGuid}, new Object[] {AppState.selectedGuid, new Integer(0), new Integer(0)}, 1, 2);
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;

         }
         // Comment form for an item identified by guid. It matches state 42 except that the send
         // in onMenuItem is call 92 with AppState.selectedGuid.
         case 48: {
            this.initMenus();
            this.setMode(-1);
            this.hasIcon = true;
            this.setLabels(UiResources.getString(229), null);
            this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - ((UiResources.getImage(17).getHeight()) / 2)));

            // One unlabelled field. Of the commands added below, string 439 sends and string 39
            // goes back.
            this.bodyField = new InputField("", "", UiResources.getString(222), new Bounds(10, 10, 10, 10), 256, 0, this.textStyle);
            this.contentView.addItem(bodyField);
            
            try {
               this.addMenuItem(UiResources.getString(439), 0);
               this.addMenuItem(UiResources.getString(39), 1);
            } catch (Exception e) {
               e.printStackTrace();
            }
            
            break;

         }
         // Comment form for an item identified by id, pushed from the state-44 list. The send is
         // call 36 with AppState.selectedId.
         case 42: {
            this.initMenus();
            this.setMode(-1);
            this.hasIcon = true;
            this.setLabels(UiResources.getString(229), null);
            this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - ((UiResources.getImage(17).getHeight()) / 2)));
            
            bodyField = new InputField("", "", UiResources.getString(222), new Bounds(10, 10, 10, 10), 256, 0, this.textStyle);
            this.contentView.addItem(bodyField);

            try {
               this.addMenuItem(UiResources.getString(439), 0);
               this.addMenuItem(UiResources.getString(39), 1);
            } catch (Exception e) {
               e.printStackTrace();
            }

            break;

         }
         
      }    
   }
   
   /**
    * Drops every reference field this class declares; sendPending, textStyle, screenId and the
    * inherited mode keep their values. Views and data come back only when onCommand builds a state
    * again.
    */
   public final void onEnter () {
      emailField = null;
      subjectField = null;
      detailsField = null;
      bodyField = null;
      requester = null;
      feed = null;
      menuItems = null;
      itemList = null;
      authorField = null;
      dateField = null;
      messageField = null;
      itemData = null;
   }
   
   public final void paintContent (Graphics g) {
      // Only the two list states draw anything besides the content view, and what they draw is the
      // page overlay.
      switch (screenId) {
         case 44:
         case 47:
            this.paintOverlay(g);
            break;
      }
   }
   
   // draws the page arrows between the soft keys
   public final void paintOverlay (Graphics g) {
      switch (screenId) {
         case 44:
         case 47:
            // Nothing is drawn until feed exists. After that the box and the two arrows each
            // depend on hasNextPage and hasPrevPage.
            if (feed != null) {
               if (feed.hasNextPage() || feed.hasPrevPage()) {
                  g.setColor(5312003);
                  // The box starts left of centre by the width of "<" in the current font plus 4
                  // pixels, spans the font-8 width of "<  >", and begins 2 pixels below the top of
                  // the soft-key bar.
                  g.fillRect((Layout.screenWidth / 2) - g.getFont().stringWidth("<") - 4, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight + 2, FontFactory.getFont(8).stringWidth("<  >"), Layout.softKeyBarHeight);
               }
               if (feed.hasNextPage()) {
                  g.setFont(FontFactory.getFont(8));
                  g.setColor(15135999);
                  // With anchor 0 (top-left), y is the top of the text, centred in the bar: a
                  // 30-pixel bar and a 16-pixel font put it 7 pixels below the bar's top. ">"
                  // starts 2 pixels right of centre.
                  g.drawString(">", (Layout.screenWidth / 2) + 2, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight + ((Layout.softKeyBarHeight - g.getFont().getHeight()) / 2), 0);
               }
               if (feed.hasPrevPage()) {
                  g.setFont(FontFactory.getFont(8));
                  g.setColor(15135999);
                  // "<" ends 2 pixels left of centre, so the two arrows sit 4 pixels apart around
                  // the middle.
                  g.drawString("<", (Layout.screenWidth / 2) - g.getFont().stringWidth("<") - 2, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight + ((Layout.softKeyBarHeight - g.getFont().getHeight()) / 2), 0);
               }
            }
            break;
      }
      
   }
   
   public final boolean handleKey (final int keyCode, final int repeatCount) {
      // The content view sees every key first, so scrolling and focus changes inside it happen
      // before the page and select handling below. The method always returns false.
      if (this.contentView != null) {
         this.contentView.handleKey(keyCode, repeatCount);
      }
      
      switch (screenId) {
         case 44: {
            
            switch (keyCode) {
               case -4: {
                  // The list is read again from AppState before each page request, so feed follows
                  // the shared list.
                  feed = AppState.commentList;
                  if (feed.hasNextPage()) {
                     this.showBackground = false;
                     // Records that paging has started, so a cancel or an error message afterwards
                     // returns to the list and keeps the screen.
                     sendPending = true;
                     // Paging uses only the page command 35, with the same parameters as the
                     // second array of the first load.
                     feed.nextPage(35, new Object[] {AppState.selectedId, new Integer(0), new Integer(0)}, 1, 2);
                  }
                  break;
               }
               case -3: {
                  feed = AppState.commentList;
                  if (feed.hasPrevPage()) {
                     this.showBackground = false;
                     sendPending = true;
                     feed.prevPage(35, new Object[] {AppState.selectedId, new Integer(0), new Integer(0)}, 1, 2);
                  }
                  break;
               }
               case -5: {
                  // The select key opens the detail screen (45) for the highlighted record.
                  // itemList is set only after a page has arrived, so until then the key does
                  // nothing.
                  if (itemList == null) break;
                  // onResult adds one row per record in feed order, so the selected index of the
                  // list is also the index of the record that state 45 reads.
                  AppController.session.record = itemList.selectedIndex;
                  AppController.getInstance().pushScreen(45);
                  break;
               }
            }
            break;

         }
         case 47: {
            
            switch (keyCode) {
               case -4: {
                  feed = AppState.commentList;
                  if (feed.hasNextPage()) {
                     this.showBackground = false;
                     sendPending = true;
                     // The pager is read again from AppState each time paging starts.
                     itemData = AppState.feedPager;
                     // Comment paging for an item asks for the same item as the first load.
                     feed.nextPage(91, new Object[] {AppState.selectedGuid, new Integer(0), new Integer(0)}, 1, 2);
                  }
                  break;
               }
               case -3: {
                  feed = AppState.commentList;
                  if (feed.hasPrevPage()) {
                     this.showBackground = false;
                     sendPending = true;
                     itemData = AppState.feedPager;
                     feed.prevPage(91, new Object[] {AppState.selectedGuid, new Integer(0), new Integer(0)}, 1, 2);
                  }
                  break;
               }
               case -5: {
                  if (itemList == null) break;
                  AppController.session.record = itemList.selectedIndex;
                  AppController.getInstance().pushScreen(45);
                  break;
               }
            }
            break;

         }
      }
      
      return false;
   }
   
   /**
    * Dispatches a chosen command by its text, first on screenId and then on the mode in state.
    * Mode -1 is the editing or list view, 1 is set when a send or load starts, 0 follows a
    * validation, error or prompt message, and 3 follows a successful send.
    */
   public final void onMenuItem (final String tag) {
      
      switch (screenId) {
         case 6: {
            if (this.state == -1) {
               if (tag.equals(UiResources.getString(93))) {
                  // validateEmail returns true when it has rejected the input and already shown a
                  // message. Mode 0 then waits for OK (string 9), which goes back to editing.
                  if (validateEmail()) {
                     setMode(0);
                     return;
                  }
                  try {
                     
                     Object[] params = new Object[4];
                     // Parameters of call 8: the selected id, a link string made of a fixed host
                     // prefix with strings 315 and 316 around the id, the details text, and the
                     // Vector of recipients.
                     params[0] = AppState.selectedId;
                     params[1] = "http://www.feedportal.example" + UiResources.getString(315) + AppState.selectedId + UiResources.getString(316);
                     // Falls back to this.detailsField.text when getText() returns an empty string.
                     if (this.detailsField.getText().equals(null) || this.detailsField.getText().equals("")) {
                        params[2] = this.detailsField.text;
                     } else {
                        params[2] = this.detailsField.getText();
                     }

                     Vector recipients = new Vector();
                     // The field may hold several comma-separated addresses, and each one becomes
                     // its own entry in the recipients vector.
                     String[] addresses = splitCsv(this.emailField.getText());
                     for (int i = 0; i < addresses.length; i++) {
                        recipients.addElement(addresses[i]);
                     }
                     params[3] = recipients;

                     try {
                        // A new cancel menu with one entry with a null label replaces the one from
                        // the list states while the send runs.
                        this.cancelMenu = new MessageBox(this);
                        this.cancelMenu.addMenuItem(null, 1);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     this.backgroundColor = 5312003;
                     this.showBackground = true;
                     this.hasIcon = true;
                     // The waiting display is set up before the call is made: mode 1, scrolling
                     // and status string 99.
                     setMode(1);
                     this.startScroll();
                     this.statusText = UiResources.getString(99);
                     this.requester = new XmlRpcClient(this);
                     // The client sends with authentication mode 2: signature headers and the WSSE
                     // token.
                     this.requester.setAuthMode(2);
                     // onResult, onRecord and onError each have a branch for command 8.
                     this.requester.callMethodWithParam(8, params);
                     
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               } else if (tag.equals(UiResources.getString(39))) {
                  AppController.getInstance().switchScreen();
               }
            } else if (this.state == 3) {
               // onResult sets mode 3 only after a successful send, so OK in that mode leaves the
               // screen.
               if (tag.equals(UiResources.getString(9))) {
                  AppController.getInstance().switchScreen();
               }
            } else if (this.state == 0) {
               // Mode 0 follows a validation or reply message, and OK here returns to the form.
               if (tag.equals(UiResources.getString(9))) {
                  setMode(-1);
               }
            }
            
            break;

         }
         case 48: {
            
            if (this.state == -1) {
               if (tag.equals(UiResources.getString(439))) {
                  // isBodyEmpty shows its own message, so only the mode changes here.
                  if (isBodyEmpty()) {
                     this.setMode(0);
                     return;
                  }
                  try {
                     // Call 92 takes the selected guid and the comment text; the feed pager is
                     // also stored in itemData.
                     itemData = AppState.feedPager;
                     Object[] params = new Object[2];
                     params[0] = AppState.selectedGuid;
                     params[1] = this.bodyField.getText();

                     try {
                        this.cancelMenu = new MessageBox(this);
                        this.cancelMenu.addMenuItem(null, 1);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     this.backgroundColor = 5312003;
                     this.showBackground = true;
                     this.hasIcon = true;
                     setMode(1);
                     this.startScroll();
                     // Status string 217 is shown while the post runs; the reply comes back under
                     // command 92.
                     this.statusText = UiResources.getString(217);
                     this.requester = new XmlRpcClient(this);
                     this.requester.setAuthMode(2);
                     this.requester.callMethodWithParam(92, params);

                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               } else if (tag.equals(UiResources.getString(39))) {
                  // commentPrompted is set when this form was opened from the prompt that the list
                  // shows for codes 1001 and 1002. That path leaves through replaceScreen, and
                  // every other back leaves through switchScreen. The flag is cleared first, so it
                  // does not carry over to a later visit.
                  if (AppController.getInstance().commentPrompted) {
                     AppController.getInstance().commentPrompted = false;
                     AppController.getInstance().replaceScreen();
                     return;
                  }
                  AppController.getInstance().switchScreen();
               }
            } else if (this.state == 3) {
               // After a successful post, OK always clears the flag and uses replaceScreen,
               // whichever way the form was opened.
               if (tag.equals(UiResources.getString(9))) {
                  AppController.getInstance().commentPrompted = false;
                  AppController.getInstance().replaceScreen();
               }
            } else if (this.state == 0) {
               if (tag.equals(UiResources.getString(9))) {
                  setMode(-1);
               }
            }
            
            break;

         }
         case 42: {
            
            if (this.state == -1) {
               if (tag.equals(UiResources.getString(439))) {
                  if (isBodyEmpty()) {
                     this.setMode(0);
                     return;
                  }
                  try {

                     Object[] params = new Object[2];
                     // Call 36 takes the selected id and the comment text; onResult, onRecord and
                     // onError each have a branch for it.
                     params[0] = AppState.selectedId;
                     params[1] = this.bodyField.getText();

                     try {
                        this.cancelMenu = new MessageBox(this);
                        this.cancelMenu.addMenuItem(null, 1);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     this.backgroundColor = 5312003;
                     this.showBackground = true;
                     this.hasIcon = true;
                     setMode(1);
                     this.startScroll();
                     this.statusText = UiResources.getString(217);
                     this.requester = new XmlRpcClient(this);
                     this.requester.setAuthMode(2);
                     this.requester.callMethodWithParam(36, params);

                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               } else if (tag.equals(UiResources.getString(39))) {
                  // came here from the prompt on the comment list
                  if (AppController.getInstance().commentPrompted) {
                     AppController.getInstance().commentPrompted = false;
                     AppController.getInstance().replaceScreen();
                     return;
                  }
                  AppController.getInstance().switchScreen();
               }
            } else if (this.state == 3) {
               if (tag.equals(UiResources.getString(9))) {
                  AppController.getInstance().commentPrompted = false;
                  AppController.getInstance().replaceScreen();
               }
            } else if (this.state == 0 && tag.equals(UiResources.getString(9))) {
               this.setMode(-1);
            }
            
            break;

         }
         // Address form for a feed entry. Validation and commands are the same as in state 6, but
         // the parameters come from the feed pager and the call is 53.
         case 18: {
            if (this.state == -1) {
               if (tag.equals(UiResources.getString(93))) {
                  if (validateEmail()) {
                     setMode(0);
                     return;
                  }
                  try {
                     Object[] params = new Object[4];
                     if (AppState.useItemGuid) {
                        itemData = AppState.feedPager;
                        // With useItemGuid set, the guid and channel alias come from the record's
                        // own "itemGuid" and "channelAlias" keys; otherwise the guid comes from
                        // guidKey and the alias from selectedItem.
                        params[0] = itemData.getItem(AppState.currentRecord).get("itemGuid");
                        params[1] = "http://www.feedportal.example" + UiResources.getString(317) + itemData.getItem(AppState.currentRecord).get("channelAlias") + UiResources.getString(318) + itemData.getItem(AppState.currentRecord).get("itemGuid");
                     } else {
                        itemData = AppState.feedPager;
                        itemData.getItem(AppState.currentRecord).get(FeedPager.guidKey);
                        params[0] = itemData.getItem(AppState.currentRecord).get(FeedPager.guidKey);
                        params[1] = "http://www.feedportal.example" + UiResources.getString(317) + AppState.selectedItem.get(Keys.keyAlias) + UiResources.getString(318) + itemData.getItem(AppState.currentRecord).get(FeedPager.guidKey);
                     }
                     if (this.detailsField.getText().equals(null) || this.detailsField.getText().equals("")) {
                        params[2] = this.detailsField.text;
                     } else {
                        params[2] = this.detailsField.getText();
                     }
                     
                     Vector recipients = new Vector();
                     String[] addresses = splitCsv(this.emailField.getText());
                     for (int i = 0; i < addresses.length; i++) {
                        recipients.addElement(addresses[i]);
                     }
                     params[3] = recipients;
                     
                     // Here the cancel menu is built outside the try, so only a failure of
                     // addMenuItem is caught below.
                     this.cancelMenu = new MessageBox(this);
                     try {
                        this.cancelMenu.addMenuItem(null, 1);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     this.backgroundColor = 5312003;
                     this.showBackground = true;
                     this.hasIcon = true;
                     setMode(1);
                     this.startScroll();
                     this.statusText = UiResources.getString(99);
                     this.requester = new XmlRpcClient(this);
                     this.requester.setAuthMode(2);
                     this.requester.callMethodWithParam(53, params);

                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               } else if (tag.equals(UiResources.getString(39))) {
                  AppController.getInstance().switchScreen();
               }
            } else if (this.state == 3) {
               if (tag.equals(UiResources.getString(9))) {
                  AppController.getInstance().switchScreen();
               }
            } else if (this.state == 0) {
               if (tag.equals(UiResources.getString(9))) {
                  this.setMode(-1);
               }
            }
            break;

         }
         case 45: {
            // The detail view reacts only to back, whatever the mode.
            if (tag.equals(UiResources.getString(39))) {
               AppController.getInstance().switchScreen();               
            }
            
            break;

         }
         case 44: {
            // Mode 1 is set when the load starts in onCommand. Cancel (string 41) resets the list
            // and redraws before it decides where to go.
            if (this.state == 1) {
               if (tag.equals(UiResources.getString(41))) {
                  if (feed != null) {
                     feed.reset();
                  }
                  this.refresh();
                  // When paging has started, onResult has already built a list page, so the screen
                  // goes back to mode -1 with its content view. On the first load it leaves.
                  if (sendPending) {
                     this.showBackground = true;
                     this.setMode(-1);
                     return;
                  }
                  AppController.getInstance().switchScreen();
               }
            } else if (this.state == 0) {
               if (tag.equals(UiResources.getString(9))) {
                  if (sendPending) {
                     this.refresh();
                     this.showBackground = true;
                     this.setMode(-1);
                     return;
                  }
                  AppController.getInstance().switchScreen();
               } else if (tag.equals(UiResources.getString(50))) {
                  AppController.getInstance().commentPrompted = true;
                  AppController.getInstance().pushScreen(42);
               } else if (tag.equals(UiResources.getString(51))) {
                  AppController.getInstance().switchScreen();
               }
            } else if (this.state == -1) {
               // In list mode, string 216 opens the comment form without setting commentPrompted,
               // so that form's back uses switchScreen.
               if (tag.equals(UiResources.getString(216))) {
                  AppController.getInstance().pushScreen(42);
               } else if (tag.equals(UiResources.getString(39))) {
                  AppController.getInstance().switchScreen();
               }
            }
            
            break;

         }
         // Same command handling as state 44, except that the comment form pushed here is state
         // 48.
         case 47: {
            if (this.state == 1) {
               if (tag.equals(UiResources.getString(41))) {
                  if (feed != null) {
                     feed.reset();
                  }
                  this.refresh();
                  if (sendPending) {
                     this.showBackground = true;
                     this.setMode(-1);
                     return;
                  }
                  AppController.getInstance().switchScreen();
               }
            } else if (this.state == 0) {
               if (tag.equals(UiResources.getString(9))) {
                  if (sendPending) {
                     this.showBackground = true;
                     this.refresh();
                     this.setMode(-1);
                     return;
                  }
                  AppController.getInstance().switchScreen();
               } else if (tag.equals(UiResources.getString(50))) {
                  AppController.getInstance().commentPrompted = true;
                  AppController.getInstance().pushScreen(48);
               } else if (tag.equals(UiResources.getString(51))) {
                  AppController.getInstance().switchScreen();
               }
            } else if (this.state == -1) {
               if (tag.equals(UiResources.getString(216))) {
                  AppController.getInstance().pushScreen(48);
               } else if (tag.equals(UiResources.getString(39))) {
                  AppController.getInstance().switchScreen();
               }
            }
            
            break;

         }
      }
      
   }
   
   public final void onLeave () {
      super.onLeave();
   }

   // form validation
   
   private boolean validateEmail () {
      // Returns true when the input is rejected, after showing a message titled string 94. Empty
      // text shows string 274; text with no "@" or no "." anywhere shows 186; a piece containing a
      // space shows 440; a piece that fails isValidEmail shows 96. The checks stop at the first
      // failure.
      if (emailField.getText().equals(null) || emailField.getText().equals("")) {
         this.showMessage(UiResources.getString(94), UiResources.getString(274));            
         return true;
      } else {
         if (emailField.getText().indexOf("@") == -1 || emailField.getText().indexOf(".") == -1) {
            this.showMessage(UiResources.getString(94), UiResources.getString(186));                        
            return true;
         }
         // Pieces are not trimmed, so a list with a space after the comma fails on the leading
         // space of the second piece. Text between two adjacent commas gives an empty piece, which
         // has no "@" and fails isValidEmail.
         String[] addresses = splitCsv(emailField.getText());
         for (int i = 0; i < addresses.length; i++) {
            if (addresses[i].indexOf(" ") != -1) {
               this.showMessage(UiResources.getString(94), UiResources.getString(440));                        
               return true;
            } else {
               if (!isValidEmail(addresses[i])) {
                  this.showMessage(UiResources.getString(94), UiResources.getString(96));                        
                  return true;
               }
            }
         }
         return false;
      }
   }
      
   private static boolean isValidEmail (String email) {
      // The text after the first "@" must contain a dot that is neither its first nor its last
      // character. For example, "ab.cd" after the "@" passes, while ".cd" and "ab." fail.
      if (email.indexOf("@") == -1) {
         return false;
      }
      if (email.indexOf("@") == -1) {
         return false;
      } else {
         String right = email.substring(email.indexOf("@") + 1, email.length());
         if (right.indexOf(".") == -1) {
            return false;
         }
         if (right.indexOf(".") == 0) { //i.e ".domian.abc" has dot in front
            return false;
         }
         if (right.endsWith(".")) {
            return false;
         }
         
      }
      return true;
   }
   
   private boolean isBodyEmpty () {
      // Returns true, after showing string 211 under title 94, when the comment field is empty;
      // the caller then switches to mode 0.
      if (bodyField.getText().equals(null) || bodyField.getText().equals("")) {
         this.showMessage(UiResources.getString(94), UiResources.getString(211));
         return true;
      }
      return false;
   }
   
   /**
    * Handles replies by command. Calls 8 and 53 count as sent only when the reply's text is "true"
    * in any letter case, calls 36 and 92 count as posted whenever the reply is non-null, and
    * commands 35 and 91 build the comment page from feed. Sends end in mode 3 on success and mode
    * 0 otherwise.
    */
   public final void onResult (int command, Object result) {
      switch (command) {
         case 8: {
            if (result.toString().toLowerCase().equals("true")) {
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               // The message is string 212, a space, the selected title, then string 98.
               this.showMessage(UiResources.getString(94), UiResources.getString(212) + " " + AppState.selectedTitle + UiResources.getString(98));                        
               setMode(3);
            } else {
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               this.showMessage(UiResources.getString(94), UiResources.getString(97));                        
               setMode(0);
            }

            break;

         }
         // A null reply is treated as a failed post; any other value counts as success, whatever
         // its content.
         case 36: {
            if (result == null) {               
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               this.showMessage(UiResources.getString(94), UiResources.getString(97));                        
               refresh();
               setMode(0);
            } else {
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               this.showMessage(UiResources.getString(94), UiResources.getString(207));                        
               refresh();
               setMode(3);
            }
            break;

         }
         // Same success test as command 8.
         case 53: {
            if (result.toString().toLowerCase().equals("true")) {
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               // The item title comes from currentFeedItem when useItemGuid is set, and otherwise from
               // the current pager record, matching how call 53's parameters were built.
               if (AppState.useItemGuid) {
                  this.showMessage(UiResources.getString(94), UiResources.getString(215) + AppState.currentFeedItem.get(FeedPager.itemTitleKey) + UiResources.getString(98));            
               } else {
                  this.showMessage(UiResources.getString(94), UiResources.getString(215) + itemData.getItem(AppState.currentRecord).get(FeedPager.titleKey) + UiResources.getString(98));            
               }
               setMode(3);
            } else {            
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               this.showMessage(UiResources.getString(94), UiResources.getString(97));                        
               setMode(0);
            }
            
            break;

         }
         case 92: {
            if (result == null) {
               this.showMessage(UiResources.getString(94), UiResources.getString(97));                        
               refresh();
               setMode(0);
            } else {
               this.showMessage(UiResources.getString(94), UiResources.getString(207));                        
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               refresh();
               setMode(3);
            }
            break;

         }
         case 35: {
            // Builds one row per record in feed order. Each row has two strings: the author and
            // the message text.
            Vector rows = new Vector();
            String row[] = null;
            for (int i = 0; i < feed.getItemCount(); i++) {
               Hashtable record = feed.getItem(i);
               if (record.containsKey(CommentList.channelAliasKey)) {
                  record.get(CommentList.channelAliasKey).toString();
               }
               if (record.containsKey(CommentList.commentIdKey)) {
                  record.get(CommentList.commentIdKey).toString();
               }
               String author = "";
               if (record.containsKey(CommentList.authorKey)) {
                  author = record.get(CommentList.authorKey).toString();
               }
               // A missing or empty author is shown as "Anonymous"; the command-91 branch leaves
               // it empty instead.
               if (author == null || author.length() == 0) {
                  author = "Anonymous";
               }
               if (record.containsKey(CommentList.publishDateKey)) {
                  record.get(CommentList.publishDateKey).toString();
               }
               String article = "";
               if (record.containsKey(CommentList.messageKey)) {
                  article = record.get(CommentList.messageKey).toString();
               }
               if (article == null) {
                  article = "";
               }
               if (record.containsKey(CommentList.childCountKey)) {
                  record.get(CommentList.childCountKey).toString();
               }
               row =  new String[] {
                  author,
                  article, 
               };
               rows.addElement(row);
            }
            
            // The content view is built again once the rows exist, so the previous page's list is
            // replaced. The new list gets focus, which the select and page keys rely on.
            this.showBackground = true;
            this.hasIcon = true;
            backgroundColor = 5312003;        
            this.setLabels(UiResources.getString(206), null);
            this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - ((UiResources.getImage(17).getHeight()) / 2)));
            // The list uses the same bounds as its view and 2 as its last argument.
            this.itemList = new ItemList(null, rows, new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - ((UiResources.getImage(17).getHeight()) / 2)), 2);            
            this.contentView.addItem(this.itemList);
            this.itemList.setFocused(true);
            
            // The menu entry is set again, so string 216 is offered on every page.
            this.menuItems = null;
            this.menuItems = new Vector();
            this.menuItems.addElement(UiResources.getString(216));
            this.setMenuItems(this.menuItems);
            
            // After refresh, mode -1 makes the list branches of onMenuItem apply.
            this.refresh();
            this.setMode(-1);
            break;

         }
         case 91: {
             // Same as command 35, except that a missing author stays empty.
             Vector rows = new Vector();
             String row[] = null;
             for (int i = 0; i < feed.getItemCount(); i++) {
                Hashtable record = feed.getItem(i);
                if (record.containsKey(CommentList.itemGuidKey)) {
                   record.get(CommentList.itemGuidKey).toString();
                }
                if (record.containsKey(CommentList.commentIdKey)) {
                   record.get(CommentList.commentIdKey).toString();
                }
                String author = "";
                if (record.containsKey(CommentList.authorKey)) {
                   author = record.get(CommentList.authorKey).toString();
                }
                if (author == null) {
                   author = "";
                }
                if (record.containsKey(CommentList.publishDateKey)) {
                   record.get(CommentList.publishDateKey).toString();
                }
                String article = "";
                if (record.containsKey(CommentList.messageKey)) {
                   article = record.get(CommentList.messageKey).toString();
                }
                if (article == null) {
                   article = "";
                }
                if (record.containsKey(CommentList.childCountKey)) {
                   record.get(CommentList.childCountKey).toString();
                }
                row =  new String[] {
                   author,
                   article, 
                };
                rows.addElement(row);
             }
             
             this.showBackground = true;
             this.hasIcon = true;
             backgroundColor = 5312003;
             this.setLabels(UiResources.getString(206), null);
             this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - ((UiResources.getImage(17).getHeight()) / 2)));
             this.itemList = new ItemList(null, rows, new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - ((UiResources.getImage(17).getHeight()) / 2)), 2);            
             this.contentView.addItem(this.itemList);
             this.itemList.setFocused(true);
             
             this.menuItems = null;
             this.menuItems = new Vector();
             this.menuItems.addElement(UiResources.getString(216));
             this.setMenuItems(this.menuItems);
             
             this.refresh();
             this.setMode(-1);
            break;

         }
      }
      
   }
   
   static private String[] splitCsv (String csv) {
      // Splits at every comma without trimming. Text between two commas gives an empty string, and
      // a trailing comma adds nothing: "a,,b" gives "a", "" and "b"; "a," gives only "a"; empty
      // input gives an empty array.
      Vector elements = new Vector();
      String rest = csv;
      while (rest.indexOf(",") != -1) {
         elements.addElement(rest.substring(0, rest.indexOf(",")));
         rest = rest.substring(rest.indexOf(",") + 1, rest.length());
      }
      if (rest.length() > 0) {
         elements.addElement(rest);
      }
      // The untyped Vector is copied into a String array, casting each element back.
      String[] parts = new String[elements.size()];
      for (int i = 0; i < elements.size(); i++) {
         parts[i] = (String) elements.elementAt(i);
      }
      return parts;
   }
   
   /**
    * Transport errors for any call show the detail text after string 97 and switch to mode 0, so
    * the user's OK command is handled by the mode-0 branches of onMenuItem.
    */
   public final void onError (int command, String detail) {
      switch (command) {
         case 8:
         case 36:
         case 92: {
            this.okMenu = new MessageBox(this);
            try {
               this.okMenu.addMenuItem(UiResources.getString(9), 0);
            } catch (Exception e) {
               e.printStackTrace();
            }
            this.showMessage(UiResources.getString(100), UiResources.getString(97) + " " + detail);                        
            setMode(0);
            break;

         }
         // A failed list load also ends in mode 0. There, OK goes back to the list if paging had
         // started, and otherwise leaves the screen.
         case 34:
         case 35: {
            this.okMenu = new MessageBox(this);
            try {
               this.okMenu.addMenuItem(UiResources.getString(9), 0);
            } catch (Exception e) {
               e.printStackTrace();
            }
            this.showMessage(UiResources.getString(100), UiResources.getString(97) + " " + detail);                        
            this.setMode(0);
            break;

         }
         case 53: {
            this.okMenu = new MessageBox(this);
            try {
               this.okMenu.addMenuItem(UiResources.getString(9), 0);
            } catch (Exception e) {
               e.printStackTrace();
            }
            this.showMessage(UiResources.getString(100), UiResources.getString(97) + " " + detail);                        
            this.setMode(0);
            break;

         }
         // Same handling for the list calls keyed by guid.
         case 90:
         case 91: {
            this.okMenu = new MessageBox(this);
            try {
               this.okMenu.addMenuItem(UiResources.getString(9), 0);
            } catch (Exception e) {
               e.printStackTrace();
            }
            this.showMessage(UiResources.getString(100), UiResources.getString(97) + " " + detail);                        
            this.setMode(0);
            break;

         }
      }
      
   }
   
   private static String formatDate(Date value) {
      // Formats the date as day-month-year with a two-digit day and month and the full year, in
      // the default Calendar. Calendar.MONTH counts from zero, hence the +1: day 7 with month
      // index 2 gives "07-03-" followed by the year.
      Calendar cal = Calendar.getInstance();
      cal.setTime(value);
      String day = null;
      String month = null;
      String year = null;
      String formatted = null;
      day = String.valueOf(cal.get(Calendar.DATE));
      if (day.length() < 2) {
         formatted = new StringBuffer().append("0").append(day).append("-").toString();
      } else {
         formatted = new StringBuffer().append("").append(day).append("-").toString();
      }
      month = String.valueOf(cal.get(Calendar.MONTH) + 1);
      if ((month.length()) < 2) {
         formatted = new StringBuffer().append(formatted).append("0").append(month).append("-").toString();
      } else {
         formatted = new StringBuffer().append(formatted).append(month).append("-").toString();
      }
      year = String.valueOf(cal.get(Calendar.YEAR));
      formatted = new StringBuffer().append(formatted).append(year).toString();
      return formatted;
   }
   
   public final void onRecord (int command, Hashtable record) {
      // A record that has key string 265 or 266 is treated as an error reply. Its 266 value is
      // parsed as an integer code, and its 265 value is the fallback message. Records with neither
      // key are ignored here. A code that is not a decimal integer makes parseInt throw
      // NumberFormatException out of this method.
      if (record.containsKey(UiResources.getString(265)) || record.containsKey(UiResources.getString(266))) {
         
         int error = Integer.parseInt(record.get(UiResources.getString(266)).toString());
         String message = record.get(UiResources.getString(265)).toString();
         
         switch (command) {
            case 8: {
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               // Code 1 shows string 213, code 6 shows string 101, and any other code shows the
               // text from the reply. Each branch ends in mode 0 with the single OK command.
               switch (error) {
                  case 1:
                     this.showMessage(UiResources.getString(100), UiResources.getString(213));                        
                     this.setMode(0);
                     break;
                  case 6:
                     this.showMessage(UiResources.getString(100), UiResources.getString(101));                        
                     this.setMode(0);
                     break;
                  default:
                     this.showMessage(UiResources.getString(100), message);                        
                     this.setMode(0);
                     break;
               }
               break;

            }
            case 34:
            case 35: {
               this.okMenu = new MessageBox(this);
               // Codes 1001 and 1002 replace the single OK command with two commands (strings 50
               // and 51), which onMenuItem in mode 0 handles by pushing the comment form or leaving
               // the screen.
               switch (error) {
                  // Code 6 keeps the plain OK command and shows string 101.
                  case 6:
                     try {
                        this.okMenu.addMenuItem(UiResources.getString(9), 0);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     this.showMessage(UiResources.getString(100), UiResources.getString(101));                        
                     this.setMode(0);
                     break;
                  case 1001:
                  case 1002:
                     try {
                        this.okMenu.addMenuItem(UiResources.getString(50), 0);
                        this.okMenu.addMenuItem(UiResources.getString(51), 1);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     // The prompt is titled string 94 instead of the error title 100, and its text
                     // is string 214.
                     this.showMessage(UiResources.getString(94), UiResources.getString(214));
                     this.setMode(0);
                     break;
                  default:
                     try {
                        this.okMenu.addMenuItem(UiResources.getString(9), 0);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     // Other codes show the text from the reply, with a single OK.
                     this.showMessage(UiResources.getString(100), message);                        
                     this.setMode(0);
                     break;
               }
               break;

            }
            case 36: {
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               switch (error) {
                  case 1:
                     this.showMessage(UiResources.getString(100), UiResources.getString(213));                        
                     this.setMode(0);
                     break;
                  case 6:
                     this.showMessage(UiResources.getString(100), UiResources.getString(101));                        
                     this.setMode(0);
                     break;
                  default:
                     this.showMessage(UiResources.getString(100), message);                        
                     this.setMode(0);
                     break;
               }
               break;

            }
            case 53: {
               // Same messages as for command 8, but here setMode(0) runs once after the switch.
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               switch (error) {
                  case 1:
                     this.showMessage(UiResources.getString(100), UiResources.getString(213));                        
                     break;
                  case 6:
                     this.showMessage(UiResources.getString(100), UiResources.getString(101));                        
                     break;
                  default:
                     this.showMessage(UiResources.getString(100), message);                        
                     break;
               }               
               this.setMode(0);
               break;

            }
            // Mirrors commands 34 and 35, except that the okMenu is created inside each branch.
            case 90:
            case 91: {
               switch (error) {
                  case 6:
                     this.okMenu = new MessageBox(this);
                     try {
                        this.okMenu.addMenuItem(UiResources.getString(9), 0);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     this.showMessage(UiResources.getString(100), UiResources.getString(101));                        
                     this.setMode(0);
                     break;
                  case 1001:
                  case 1002:
                     this.okMenu = new MessageBox(this);
                     try {
                        this.okMenu.addMenuItem(UiResources.getString(50), 0);
                        this.okMenu.addMenuItem(UiResources.getString(51), 1);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     this.showMessage(UiResources.getString(94), UiResources.getString(214));
                     this.setMode(0);
                     break;
                  default:
                     this.okMenu = new MessageBox(this);
                     try {
                        this.okMenu.addMenuItem(UiResources.getString(9), 0);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     this.showMessage(UiResources.getString(100), message);                        
                     this.setMode(0);
                     break;
               }
               break;

            }
            // Posts by guid use the same mapping of codes to messages as call 36.
            case 92: {
               this.okMenu = new MessageBox(this);
               try {
                  this.okMenu.addMenuItem(UiResources.getString(9), 0);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               switch (error) {
                  case 1:
                     this.showMessage(UiResources.getString(100), UiResources.getString(213));                        
                     this.setMode(0);
                     break;
                  case 6:
                     this.showMessage(UiResources.getString(100), UiResources.getString(101));                        
                     this.setMode(0);
                     break;
                  default:
                     this.showMessage(UiResources.getString(100), message);                        
                     this.setMode(0);
                     break;
               }
               break;
            }
         }
      }
   }
   
}
