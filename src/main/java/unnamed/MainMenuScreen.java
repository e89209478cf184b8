/*
 * Runs the main-menu screen for screen id 2. It builds a four-row choice list under a logo band
 * and installs a context menu that depends on the selected row. It turns each chosen menu text
 * into writes to shared AppState fields followed by a pushScreen call. It loads the item list in
 * one of two ways: two chained remote calls answered in onResult, or parsing a local asset on a
 * worker thread. onCommand(2) has to run first, because it creates menuList and contentView and
 * starts loadItems. handleKey and onLeave then read menuList and the AppState.itemList that
 * loading fills in later.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Each callback switches on screenId and acts only for the value 2, except onResult, which
 * switches on the remote method id. Other values reach empty default branches or no branch at all,
 * and onHide, onText, onError and onRecord do nothing.
 */
public final class MainMenuScreen extends BaseScreen {

    /**
     * Stays null in local mode and is reset to null by onEnter. onResult reuses it for the second
     * remote call, so call 99 is only ever sent through the client that made call 97.
     */
    public XmlRpcClient loader;           // remote client, created in loadItems()
    /**
     * Null until onCommand(2) builds it, and onEnter sets it back to null. handleKey and onLeave
     * dereference it without a check, so onCommand(2) must have run before either is called.
     */
    public ChoiceList menuList;
    /**
     * Set to 40 percent of the page height; for example, a 320-pixel page gives 128. paintContent
     * fills this band, and contentView starts two pixels below it, at y 130 in that example.
     */
    public int logoBandHeight;
    /**
     * Holds the System property whose name is resource string 364. The string 20 and 21 commands
     * push their screens only when it is non-null. The constructor sets it to the empty string and
     * onEnter sets it to null.
     */
    public String pendingUrl;

    public MainMenuScreen() {
        super();
        this.loader = null;
        this.menuList = null;
        this.pendingUrl = "";
    }

    public final void onCommand(int id) {
        // screenId is stored before any other step, because paintContent, handleKey, onMenuItem
        // and onLeave all dispatch on it.
        this.screenId = id;

        try {
            // Theme and mainMenu are created lazily and any exception is swallowed. Either field
            // can stay null, and later calls such as mainMenu.handleKey then depend on this having
            // succeeded.
            if (this.textStyle == null) this.textStyle = Theme.getInstance();
            if (this.mainMenu == null) this.mainMenu = new MessageBox(this);
        } catch (Exception e) {
        }

        switch (id) {
            case 2:
                // When offline, the screen shows message 223 with a single string-9 item and
                // returns before any layout is built. Choosing that item reaches the string-9
                // branch of onMenuItem, which, while offline, opens the download address. menuList
                // stays null on this path.
                if (AppState.offline) {
                    showMessage(UiResources.getString(94), UiResources.getString(223));
                    this.okMenu = new MessageBox(this);
                    try {
                        this.okMenu.addMenuItem(UiResources.getString(9), 0);
                    } catch (Exception ex) { ex.printStackTrace(); }
                    setMode(0);
                    return;
                }

                this.logoBandHeight = AppController.getInstance().page.getHeight() * 40 / 100;
                // A 6-pixel margin on each side comes from x 6 and width screenWidth minus 12. The
                // height is the page height minus the soft-key bar, topAreaHeight and half the
                // height of image 17.
                this.contentView = new ItemListView(new Bounds(6, this.logoBandHeight + 2,
                    Layout.screenWidth - 12,
                    AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
                this.showBackground = false;
                this.showOverlay = true;
                this.menuList = new ChoiceList();
                this.menuList.setBounds(new Bounds(6, 20, Layout.screenWidth - 12, 70));
                this.menuList.setSpacing(2);
                this.menuList.normalFont = 6;
                this.menuList.selectedFont = 6;
                this.menuList.style = 103;
                this.menuList.fonts = this.textStyle;
                // The row order fixes the indexes that handleKey tests: rows 0, 1 and 3 get their
                // own context menus, and row 2 offers only the string-38 action. Row 2 is the only
                // row left unmarked.
                this.menuList.setItems(new String[]{UiResources.getString(5), UiResources.getString(10), UiResources.getString(224), UiResources.getString(11)});
                this.menuList.setMarked(0, true);
                this.menuList.setMarked(1, true);
                this.menuList.setMarked(3, true);
                this.menuList.showBackground = true;
                this.menuList.backgroundColor = 13569594;
                this.menuList.selectedColor = 16777215;
                this.menuList.color = 11080;
                this.menuList.showMarkers = true;
                // On pages shorter than 205 pixels, the list is sized to three rows. For example,
                // a rowHeight of 16 gives (16 + 2) * 3 + 2 = 56. Taller pages let it fill
                // contentView's height.
                if (AppController.getInstance().page.getHeight() < 205) {
                    this.menuList.fitToHeight((this.menuList.rowHeight + 2) * 3 + 2);
                } else {
                    this.menuList.fitToHeight(this.contentView.bounds.height);
                }
                this.contentView.addItem(this.menuList);
                try {
                    // String 40 sits at position 1 and ends the application through the first
                    // branch of onMenuItem.
                    this.addMenuItem(UiResources.getString(40), 1);
                    this.addMenuItem(UiResources.getString(225), 0);
                } catch (Exception ex) { ex.printStackTrace(); }
                this.setMenuHint(UiResources.getString(38));
                {
                    Vector<String> items = new Vector<>();
                    items.addElement(UiResources.getString(12));
                    items.addElement(UiResources.getString(13));
                    items.addElement(UiResources.getString(14));
                    items.addElement(UiResources.getString(226));
                    items.addElement(UiResources.getString(433));
                    items.addElement(UiResources.getString(15));
                    items.addElement(UiResources.getString(16));
                    items.addElement(UiResources.getString(17));
                    this.setMenuItems(items);
                }
                // The screen is painted at once, and the synthetic key press is sent to the page,
                // before loadItems starts any request or thread.
                AppController.getInstance().repaintNow();
                AppController.getInstance().page.keyPressed(Canvas.KEY_NUM0);
                // Item loading starts last, after the UI is fully built. This is because the
                // results are only read later, from handleKey, onLeave and onMenuItem.
                this.loadItems();
                return;

            default:
        }
    }

    /**
     * Clears all three fields. Only onCommand(2) creates menuList again, so it must follow before
     * key or leave events arrive.
     */
    public final void onEnter() {
        this.loader = null;
        this.menuList = null;
        this.pendingUrl = null;
    }

    /**
     * Fills the band across the full width and centers image 0 inside it, with anchor 0 taken as
     * top-left by MIDP. For example, a 240-pixel screen, a 100-pixel-wide image, a 128-pixel band
     * and a 40-pixel-tall image put the image at x 70, y 44.
     */
    public final void paintContent(Graphics g) {
        switch (this.screenId) {
            case 2:
                g.setColor(5312003);
                g.fillRect(0, 0, Layout.screenWidth, this.logoBandHeight);
                g.drawImage(UiResources.getImage(0), (Layout.screenWidth - UiResources.getImage(0).getWidth()) / 2, (this.logoBandHeight - UiResources.getImage(0).getHeight()) / 2, 0);
                break;
        }
    }

    /**
     * Refreshes the row labels from AppState.itemList on every key, so the row-2 label follows a
     * background load as it completes, and then handles the key. The returned value is false on
     * every path.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        boolean handled = false;
        switch (this.screenId) {
            case 2:
                // A null list restores the plain labels. A non-empty list appends " +" to row 2.
                // An empty but non-null list leaves the labels as they were.
                if (AppState.itemList == null) {
                    this.menuList.setItems(new String[]{UiResources.getString(5), UiResources.getString(10), UiResources.getString(224), UiResources.getString(11)});
                    this.menuList.setMarked(0, true);
                    this.menuList.setMarked(1, true);
                    this.menuList.setMarked(3, true);
                } else if (AppState.itemList.size() > 0) {
                    this.menuList.setItems(new String[]{UiResources.getString(5), UiResources.getString(10), new StringBuffer().append(UiResources.getString(224)).append(" +").toString(), UiResources.getString(11)});
                    this.menuList.setMarked(0, true);
                    this.menuList.setMarked(1, true);
                    this.menuList.setMarked(3, true);
                }
                switch (keyCode) {
                    // Keys -5 and -4 both reach mainMenu as -5. Key -3 is passed on as -7, and
                    // only while mainMenu has focus.
                    case -5:
                    case -4:
                        this.mainMenu.handleKey(-5, gameAction);
                        break;
                    case -3:
                        if (this.mainMenu.isFocused())
                            this.mainMenu.handleKey(-7, gameAction);
                        break;
                    case -2:
                        // On the last row, index 3, this key wraps the selection to row 0. On any
                        // other row it goes to contentView, which holds the list.
                        if (this.menuList.selectedIndex == this.menuList.items.length - 1) {
                            this.menuList.setSelected(0);
                        } else if (this.contentView != null) {
                            this.contentView.handleKey(keyCode, gameAction);
                        }
                        // The context menu is chosen from the selection after the move. Entry 2
                        // clears the mainMenu and offers only the single string-38 action.
                        if (this.menuList.selectedIndex == 0) {
                            try {
                                this.setMenuHint(UiResources.getString(38));
                                Vector<String> items = new Vector<>();
                                items.addElement(UiResources.getString(12));
                                items.addElement(UiResources.getString(13));
                                items.addElement(UiResources.getString(14));
                                items.addElement(UiResources.getString(226));
                                items.addElement(UiResources.getString(433));
                                items.addElement(UiResources.getString(15));
                                items.addElement(UiResources.getString(16));
                                items.addElement(UiResources.getString(17));
                                this.setMenuItems(items);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (this.menuList.selectedIndex == 1) {
                            // Row 1 offers strings 18 to 21. onMenuItem handles 18 and 19
                            // directly, while 20 and 21 also need the string-364 system property.
                            try {
                                this.setMenuHint(UiResources.getString(38));
                                Vector<String> items = new Vector<>();
                                items.addElement(UiResources.getString(18));
                                items.addElement(UiResources.getString(19));
                                items.addElement(UiResources.getString(20));
                                items.addElement(UiResources.getString(21));
                                this.setMenuItems(items);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (this.menuList.selectedIndex == 3) {
                            // Row 3 offers strings 22, 169, 24, 23 and 25. String 23 is the logout
                            // branch of onMenuItem.
                            try {
                                this.setMenuHint(UiResources.getString(38));
                                Vector<String> items = new Vector<>();
                                items.addElement(UiResources.getString(22));
                                items.addElement(UiResources.getString(169));
                                items.addElement(UiResources.getString(24));
                                items.addElement(UiResources.getString(23));
                                items.addElement(UiResources.getString(25));
                                this.setMenuItems(items);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (this.menuList.selectedIndex == 2) {
                            try {
                                this.mainMenu.clearItems();
                                this.addMenuItem(UiResources.getString(38), 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    case -1:
                        // This mirrors the -2 case: on row 0 the selection wraps to the last row,
                        // otherwise contentView moves it. The context menu is then rebuilt exactly
                        // as in the -2 case.
                        if (this.menuList.selectedIndex == 0) {
                            this.menuList.setSelected(this.menuList.items.length - 1);
                        } else if (this.contentView != null) {
                            this.contentView.handleKey(keyCode, gameAction);
                        }
                        if (this.menuList.selectedIndex == 0) {
                            try {
                                this.setMenuHint(UiResources.getString(38));
                                Vector<String> items = new Vector<>();
                                items.addElement(UiResources.getString(12));
                                items.addElement(UiResources.getString(13));
                                items.addElement(UiResources.getString(14));
                                items.addElement(UiResources.getString(226));
                                items.addElement(UiResources.getString(433));
                                items.addElement(UiResources.getString(15));
                                items.addElement(UiResources.getString(16));
                                items.addElement(UiResources.getString(17));
                                this.setMenuItems(items);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (this.menuList.selectedIndex == 1) {
                            try {
                                this.setMenuHint(UiResources.getString(38));
                                Vector<String> items = new Vector<>();
                                items.addElement(UiResources.getString(18));
                                items.addElement(UiResources.getString(19));
                                items.addElement(UiResources.getString(20));
                                items.addElement(UiResources.getString(21));
                                this.setMenuItems(items);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (this.menuList.selectedIndex == 3) {
                            try {
                                this.setMenuHint(UiResources.getString(38));
                                Vector<String> items = new Vector<>();
                                items.addElement(UiResources.getString(22));
                                items.addElement(UiResources.getString(169));
                                items.addElement(UiResources.getString(24));
                                items.addElement(UiResources.getString(23));
                                items.addElement(UiResources.getString(25));
                                this.setMenuItems(items);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (this.menuList.selectedIndex == 2) {
                            try {
                                this.mainMenu.clearItems();
                                this.addMenuItem(UiResources.getString(38), 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                }
                break;
        }
        return handled;
    }

    public final void onHide() {
    }

    /**
     * Commands are told apart only by comparing text with resource strings, in the order of this
     * chain. If two resources had equal text, the first matching branch would win.
     */
    public final void onMenuItem(String text) {
        switch (this.screenId) {
            case 2:
                if (text.equals(UiResources.getString(40))) {
                    try {
                        // destroyApp receives true, so the application is ended without being
                        // asked whether it may stay.
                        AppController.getInstance().midlet.destroyApp(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (text.equals(UiResources.getString(9))) {
                    // When online, string 9 only closes the message through setMode(-1). Only the
                    // offline case goes on to open a download address.
                    if (!AppState.offline) {
                        this.setMode(-1);
                        return;
                    }
                    // Build download URL from the jar URL: replace its last character with "d"
                    try {
                        String jarUrl = AppController.getInstance().midlet.getAppProperty("MIDlet-Jar-URL");
                        // For example, a jar URL ending in app.jar becomes one ending in app.jad.
                        // A missing property makes substring throw, and the catch block below
                        // repaints and stays in the application.
                        String dlUrl = jarUrl.substring(0, jarUrl.length() - 1) + "d";
                        // Open in browser via platformRequest
                        AppController.getInstance().midlet.platformRequest(dlUrl);
                        // The application reports itself destroyed right after handing the address
                        // to the platform.
                        AppController.getInstance().midlet.notifyDestroyed();
                        AppController.getInstance().midlet.destroyApp(true);
                        return;
                    } catch (Exception ex) {
                        // request failed: repaint and stay in the app
                        AppController.getInstance().repaintNow();
                        return;
                    }
                } else if (text.equals(UiResources.getString(23))) {
                    try {
                        // Both record stores are removed before the in-memory credentials, My
                        // items and query are cleared. Screen 1 is then pushed with a logged-out state.
                        if (RecordStoreHelper.exists(UiResources.getString(3))) RecordStoreHelper.deleteStore(UiResources.getString(3));
                        if (RecordStoreHelper.exists(UiResources.getString(419))) RecordStoreHelper.deleteStore(UiResources.getString(419));
                        AppState.loggedIn = false;
                        AppState.login = "";
                        AppState.password = "";
                        AppState.displayName = "";
                        AppState.token = "";
                        AppState.itemList = null;
                        AppState.noItems = false;
                        AppController.getInstance().pushScreen(1);
                    } catch (Exception ex) { ex.printStackTrace(); }
                } else if (text.equals(UiResources.getString(169))) {
                    AppController.getInstance().pushScreen(43);
                } else if (text.equals(UiResources.getString(12))) {
                    // Every browse command clears feed and sets the sort order and price
                    // filter before pushing screen 7. Only the last two commands set one of the
                    // filter flags; the others clear all three.
                    AppState.feed = null;
                    AppState.sortMode = "recent";
                    AppState.category = "free";
                    AppState.isSearch = false;
                    AppState.isFavorites = false;
                    AppState.isHistory = false;
                    AppController.getInstance().pushScreen(7);
                } else if (text.equals(UiResources.getString(13))) {
                    // The string-12, string-13 and string-14 entries differ only in sortMode:
                    // recent, top_rated and most_viewed, each with the free category.
                    AppState.feed = null;
                    AppState.sortMode = "top_rated";
                    AppState.category = "free";
                    AppState.isSearch = false;
                    AppState.isFavorites = false;
                    AppState.isHistory = false;
                    AppController.getInstance().pushScreen(7);
                } else if (text.equals(UiResources.getString(14))) {
                    AppState.feed = null;
                    AppState.sortMode = "most_viewed";
                    AppState.category = "free";
                    AppState.isSearch = false;
                    AppState.isFavorites = false;
                    AppState.isHistory = false;
                    AppController.getInstance().pushScreen(7);
                } else if (text.equals(UiResources.getString(226))) {
                    // Only this entry picks the featured category; its sort order is recent, as
                    // for string 12.
                    AppState.feed = null;
                    AppState.sortMode = "recent";
                    AppState.category = "featured";
                    AppState.isSearch = false;
                    AppState.isFavorites = false;
                    AppState.isHistory = false;
                    AppController.getInstance().pushScreen(7);
                } else if (text.equals(UiResources.getString(15))) {
                    // Unlike the sort-based entries, this branch leaves sortMode at its previous
                    // value.
                    AppState.feed = null;
                    AppState.category = "all";
                    AppState.isSearch = true;
                    AppState.isFavorites = false;
                    AppState.isHistory = false;
                    AppController.getInstance().pushScreen(7);
                } else if (text.equals(UiResources.getString(16))) {
                    // The favorites entry, like the search entry, sets category all and leaves
                    // sortMode at its previous value.
                    AppState.feed = null;
                    AppState.category = "all";
                    AppState.isFavorites = true;
                    AppState.isSearch = false;
                    AppState.isHistory = false;
                    AppController.getInstance().pushScreen(7);
                } else if (text.equals(UiResources.getString(433))) {
                    // String 433 clears only feed, keeping the sort, category and filter flags
                    // from the previous browse, and opens screen 58.
                    AppState.feed = null;
                    AppController.getInstance().pushScreen(58);
                } else if (text.equals(UiResources.getString(24))) {
                    AppController.getInstance().pushScreen(8);
                } else if (text.equals(UiResources.getString(18))) {
                    // Strings 18 and 19 copy displayName into clipTitle and token into
                    // selectedClipId, and clear selectedItem. They differ only in target screen,
                    // 16 or 17.
                    AppState.clipTitle = AppState.displayName;
                    AppState.selectedClipId = AppState.token;
                    AppState.selectedItem = null;
                    AppController.getInstance().pushScreen(16);
                } else if (text.equals(UiResources.getString(19))) {
                    AppState.clipTitle = AppState.displayName;
                    AppState.selectedClipId = AppState.token;
                    AppState.selectedItem = null;
                    AppController.getInstance().pushScreen(17);
                } else if (text.equals(UiResources.getString(20))) {
                    // When the property exists, the clip fields are cleared, and the primary slots
                    // get token and displayName before screen 36 opens. Otherwise message 288
                    // appears with a single string-9 item.
                    this.pendingUrl = System.getProperty(UiResources.getString(364));
                    if (this.pendingUrl != null) {
                        AppState.clipTitle = null;
                        AppState.selectedClipId = null;
                        AppState.primaryItem = null;
                        AppState.primarySuffix = null;
                        AppState.primaryExtra = AppState.token;
                        AppState.primaryChoice = AppState.displayName;
                        AppController.getInstance().pushScreen(36);
                    } else {
                        this.okMenu = new MessageBox(this);
                        try {
                            this.okMenu.addMenuItem(UiResources.getString(9), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        this.showMessage(UiResources.getString(94), UiResources.getString(288));
                        this.setMode(0);
                    }
                } else if (text.equals(UiResources.getString(21))) {
                    // Same pattern as string 20, but for the secondary slots, screen 37 and
                    // message 289.
                    this.pendingUrl = System.getProperty(UiResources.getString(364));
                    if (this.pendingUrl != null) {
                        AppState.clipTitle = null;
                        AppState.selectedClipId = null;
                        AppState.secondaryItem = null;
                        AppState.secondarySuffix = null;
                        AppState.secondaryExtra = AppState.token;
                        AppState.secondaryChoice = AppState.displayName;
                        AppController.getInstance().pushScreen(37);
                    } else {
                        this.okMenu = new MessageBox(this);
                        try {
                            this.okMenu.addMenuItem(UiResources.getString(9), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        this.showMessage(UiResources.getString(94), UiResources.getString(289));
                        this.setMode(0);
                    }
                } else if (text.equals(UiResources.getString(22))) {
                    AppController.getInstance().pushScreen(22);
                } else if (text.equals(UiResources.getString(17))) {
                    // Unlike the browse entries, string 17 also clears pendingSearch and sets
                    // fromSearch before opening screen 19.
                    AppState.feed = null;
                    AppState.pendingSearch = null;
                    AppState.fromSearch = true;
                    AppController.getInstance().pushScreen(19);
                } else if (text.equals(UiResources.getString(25))) {
                    AppController.getInstance().pushScreen(25);
                } else if (text.equals(UiResources.getString(38))) {
                    // There are three outcomes, checked in this order. noItems shows message 423
                    // with items 39 and 399. A null itemList shows message 421 with a single
                    // string-9 item. Otherwise screen 46 opens.
                    if (AppState.noItems) {
                        this.okMenu = new MessageBox(this);
                        try {
                            this.okMenu.addMenuItem(UiResources.getString(39), 1);
                            // The left key of this message is the schedule (399, handled below: screen 54).
                            this.okMenu.addMenuItem(UiResources.getString(399), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        this.showMessage(UiResources.getString(94), UiResources.getString(423));
                        this.setMode(0);
                    } else if (AppState.itemList == null) {
                        this.okMenu = new MessageBox(this);
                        try {
                            this.okMenu.addMenuItem(UiResources.getString(9), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        this.showMessage(UiResources.getString(94), UiResources.getString(421));
                        this.setMode(0);
                    } else {
                        // records is re-pointed at the full list before screen 46 is opened.
                        AppState.records = AppState.itemList;
                        AppController.getInstance().pushScreen(46);
                    }
                } else if (text.equals(UiResources.getString(39))) {
                    // String 39 only closes the message, with no navigation.
                    this.setMode(-1);
                    return;
                } else {
                    // Any text not matched above, other than 399, returns with no effect. String
                    // 399 closes the message and opens screen 54.
                    if (!text.equals(UiResources.getString(399))) {
                        return;
                    }
                    this.setMode(-1);
                    AppController.getInstance().pushScreen(54);
                    return;
                }
                return;
            default:
        }
    }

    public final void onText(String text) {
    }

    public final void onLeave() {
        // The superclass runs first, then the same label refresh as handleKey. Here an offline
        // state instead shows message 223 with a single string-9 item.
        super.onLeave();
        switch (this.screenId) {
            case 2:
                if (AppState.offline) {
                    this.showMessage(UiResources.getString(94), UiResources.getString(223));
                    this.okMenu = new MessageBox(this);
                    try {
                        this.okMenu.addMenuItem(UiResources.getString(9), 0);
                    } catch (Exception ex) { ex.printStackTrace(); }
                    this.setMode(0);
                } else {
                    if (AppState.itemList == null) {
                        this.menuList.setItems(new String[]{UiResources.getString(5), UiResources.getString(10), UiResources.getString(224), UiResources.getString(11)});
                        this.menuList.setMarked(0, true);
                        this.menuList.setMarked(1, true);
                        this.menuList.setMarked(3, true);
                    } else {
                        if (AppState.itemList.size() > 0) {
                            this.menuList.setItems(new String[]{UiResources.getString(5), UiResources.getString(10), new StringBuffer().append(UiResources.getString(224)).append(" +").toString(), UiResources.getString(11)});
                            this.menuList.setMarked(0, true);
                            this.menuList.setMarked(1, true);
                            this.menuList.setMarked(3, true);
                        }
                    }
                }
                break;
            default:
        }
    }

    /**
     * Called with the reply to each remote call. Call 97 always comes first, and only a non-empty
     * reply to it sends call 99.
     */
    public final void onResult(int methodId, Object data) {
        Vector<Object> aliases;
        int j;
        switch (methodId) {
            // The first call returns records whose keyAlias values are collected in order. An empty
            // result sets noItems and makes no second call.
            case 97:
                aliases = new Vector<>();
                Vector<Hashtable> rawItems = (Vector<Hashtable>) data;
                for (j = 0; j < rawItems.size(); ++j) {
                    Hashtable rec = (Hashtable) rawItems.elementAt(j);
                    // For example, three records yield three keyAlias values, in reply order.
                    // Records without a keyAlias still add a null slot to the vector.
                    aliases.addElement(rec.get(Keys.keyAlias));
                }
                if (aliases.size() == 0) {
                    AppState.noItems = true;
                } else {
                    // The parameters are the alias vector, hitInterval divided by 1000 (for
                    // example, 30000 becomes 30), resource string 312, the current orderBy, offset
                    // 0 and count 20.
                    this.loader.callMethodWithParam(99, new Object[]{aliases, new Integer((int) AppState.hitInterval / 1000), UiResources.getString(312), AppState.orderBy, new Integer(0), new Integer(20)});
                }
                break;
            case 99:
                Vector<Hashtable> results = (Vector<Hashtable>) data;
                // A fresh vector replaces itemList on each result, and records aliases that
                // same vector.
                AppState.itemList = new Vector<>();
                AppState.records = AppState.itemList;
                for (j = 0; j < results.size(); ++j) {
                    Hashtable rec = (Hashtable) results.elementAt(j);
                    String name = (String) rec.get(Keys.keyName);
                    // Only each record's inner item table is kept. The outer name is written into
                    // it in place. For example, a record with name A and item {x} is stored as {x,
                    // name A}. Hashtable.put throws NullPointerException if a record has no name.
                    Hashtable innerRec = (Hashtable) rec.get("item");
                    innerRec.put(Keys.keyName, name);
                    AppState.records.addElement(innerRec);
                }
                break;
        }
    }

    /**
     * Remote faults are dropped. A failed call leaves itemList and noItems unchanged, so the
     * string-38 command then shows message 421 while itemList is still null.
     */
    public final void onError(int methodId, String faultMessage) {
    }

    public final void onRecord(int storeIndex, Hashtable data) {
    }

    /**
     * Remote mode uses authentication mode 2 and requests 20 entries from offset 0. Local mode parses
     * an asset file on a background thread instead.
     */
    private void loadItems() {
        // In remote mode the reply arrives later in onResult. In local mode the worker thread
        // fills AppState directly, and loader stays null.
        if (!AppState.localOnly) {
            this.loader = new XmlRpcClient(this);
            this.loader.setAuthMode(2);
            new StringBuffer().append("At time of Hit Interval is").append(String.valueOf(AppState.hitInterval / 1000L)).toString();
            // The reply comes back through onResult under id 97, and that handler chains call 99
            // through this same client.
            this.loader.callMethodWithParam(97, new Object[]{new Integer((int) (AppState.hitInterval / 1000L)), new Integer(0), new Integer(20)});
        } else {
            // The worker thread assigns AppState.itemList once parsing has filled it. Key handlers
            // on the UI side may see null until then.
            new Thread() {
                // Builds the same flattened list as onResult case 99, from dataDir plus item.xml.
                // Unlike case 99, records and itemList are assigned only after the loop ends, so
                // the UI never sees a partly filled vector.
                public final void run() {
                    InputStream stream = null;
                    try {
                        AssetReader reader = new AssetReader();
                        stream = reader.readStream(AppState.dataDir + "item.xml");
                        // A missing asset sets noItems and an empty list. Because onMenuItem
                        // checks noItems first, the string-38 command then shows message 423.
                        if (stream != null) {
                            JsonParser parser = new JsonParser(new CharReader(new InputStreamReader(stream)));
                            Vector<Object> items = (Vector<Object>) parser.parse();
                            Vector<Object> parsed = new Vector<>();
                            for (int i = 0; i < items.size(); ++i) {
                                Hashtable record = (Hashtable) items.elementAt(i);
                                String name = (String) record.get(Keys.keyName);
                                Hashtable innerRec = (Hashtable) record.get("item");
                                innerRec.put(Keys.keyName, name);
                                parsed.addElement(innerRec);
                            }
                            AppState.records = parsed;
                            AppState.itemList = parsed;
                            stream.close();
                            stream = null;
                        } else {
                            AppState.noItems = true;
                            AppState.itemList = new Vector<>();
                            AppState.records = AppState.itemList;
                        }
                    } catch (Exception e) {
                        // A parse or cast failure leaves itemList and noItems as they were before
                        // the thread started.
                        e.printStackTrace();
                    } finally {
                        try {
                            // This closes the stream only if an exception hit before the normal
                            // close. After the normal close the field is null, so the stream is
                            // not closed twice.
                            if (stream != null) stream.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }.start();
        }
    }
}
