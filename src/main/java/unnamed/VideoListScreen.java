/*
 * Screen 58 fetches a list with request 101 and shows the returned titles as a ChoiceList inside
 * an ItemListView. The reply's records are kept in arrays that run parallel to the list rows. Key
 * -5 or the menu label at string 38 stores the selected record's id and title in AppState, sets
 * the history flags and pushes screen 7. Errors and fault records for request 101 show a message
 * and set mode 0. The reply is kept, so a later command 58 rebuilds the list without sending
 * another request.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class VideoListScreen extends BaseScreen {
    /**
     * Null until buildList runs; handleKey checks it before reading the selection.
     */
    private ChoiceList menu;
    private XmlRpcClient request;
    /**
     * Records and titles run parallel to the list rows, so menu.selectedIndex indexes both arrays.
     */
    private Hashtable[] records;
    private String[] titles;
    /**
     * Raw reply to request 101; a non-null value means the data is already loaded.
     */
    private Vector responses;

    @Override
    public final void onCommand(int command) {
        // Kept so that handleKey and onMenuItem can branch on the current command.
        this.screenId = command;

        try {
            if (this.textStyle == null) {
                this.textStyle = Theme.getInstance();
            }
        } catch (Exception ignored) {
        }

        switch (command) {
            case 58:
                // The remote call is made only the first time; after that the cached reply is
                // reused.
                if (this.responses == null) {
                    // Menus are created once and reused on later visits.
                    if (this.mainMenu == null) {
                        this.mainMenu = new MessageBox(this);

                        try {
                            this.mainMenu.addMenuItem(UiResources.getString(38), 0);
                            this.mainMenu.addMenuItem(UiResources.getString(39), 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    this.showBackground = false;
                    if (this.cancelMenu == null) {
                        this.cancelMenu = new MessageBox(this);

                        try {
                            this.cancelMenu.addMenuItem("Cancel", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Same mode change and scroll start as FeedPager uses before a call.
                    this.setMode(1);
                    this.startScroll();
                    this.statusText = UiResources.getString(434);
                    Object[] params = new Object[3];
                    params[0] = "PELVATIA";
                    params[1] = new Integer(0);
                    params[2] = new Integer(-1);
                    // The reply comes back through onResult, onError or onRecord with request id
                    // 101.
                    this.request = new XmlRpcClient(this);
                    this.request.callMethodWithParam(101, params);
                } else {
                    this.buildList();
                }
            default:
        }
    }

    @Override
    public final void onLeave() {
        // Focus goes back to the selected row when the screen is left.
        super.onLeave();
        if (this.contentView != null) {
            this.contentView.selectCurrent();
        }

    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onError(int requestId, String message) {
        switch (requestId) {
            case 101:
                // The title is string 94; the body is string 97, a space, then the error text.
                this.showMessage(UiResources.getString(94), String.valueOf(UiResources.getString(97)) + " " + message);
                if (this.okMenu == null) {
                    try {
                        this.okMenu = new MessageBox(this);
                        this.okMenu.addMenuItem("Ok", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                this.setMode(0);
            default:
        }
    }

    @Override
    public final void onRecord(int requestId, Hashtable record) {
        // Either key starts this branch; a record without a code counts as any other code, but one
        // without the text throws NullPointerException.
        if (record.containsKey(UiResources.getString(265)) || record.containsKey(UiResources.getString(266))) {
            // A code that is not numeric makes parseInt throw NumberFormatException.
            int code = record.containsKey(UiResources.getString(266)) ? Integer.parseInt(record.get(UiResources.getString(266)).toString()) : 0;
            String text = record.get(UiResources.getString(265)).toString();
            switch (requestId) {
                case 101:
                    switch (code) {
                        // Code 8 shows the fixed string 101; any other code shows the server's
                        // text.
                        case 8:
                            this.showMessage(UiResources.getString(94), UiResources.getString(101));
                            break;
                        default:
                            this.showMessage(UiResources.getString(94), text);
                    }

                    if (this.okMenu == null) {
                        try {
                            this.okMenu = new MessageBox(this);
                            this.okMenu.addMenuItem("Ok", 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    this.setMode(0);
                default:
            }
        }
    }

    @Override
    public final void paintContent(Graphics g) {
    }

    @Override
    public final void paintOverlay(Graphics g) {
    }

    @Override
    public final boolean handleKey(int keyCode, int arg) {
        // The list view's result is ignored, and this method returns false in every case.
        if (this.contentView != null) {
            this.contentView.handleKey(keyCode, arg);
        }

        switch (this.screenId) {
            case 58:
                // Key -5 opens the selected video once the list is built.
                if (keyCode == -5 && this.menu != null) {
                    AppState.historyKey = this.records[this.menu.selectedIndex].get("id").toString();
                    AppState.videoTitle = this.records[this.menu.selectedIndex].get("title").toString();
                    AppState.isHistory = true;
                    AppState.isSearch = false;
                    AppState.isFavorites = false;
                    AppController.getInstance().pushScreen(7);
                }
            default:
                return false;
        }
    }

    @Override
    public final void onMenuItem(String label) {
        BaseScreen screen;
        switch (this.screenId) {
            case 58:
                // Branches on the screen's state field. In state -1 the labels for strings 38 and
                // 39 are handled, and string 9 is checked after them.
                switch (this.state) {
                    case -1:
                        if (label.equals(UiResources.getString(38))) {
                            AppState.historyKey = this.records[this.menu.selectedIndex].get("id").toString();
                            AppState.videoTitle = this.records[this.menu.selectedIndex].get("title").toString();
                            AppState.isHistory = true;
                            AppState.isSearch = false;
                            AppState.isFavorites = false;
                            AppController.getInstance().pushScreen(7);
                        } else if (label.equals(UiResources.getString(39))) {
                            // Pops screens until one with screenId 2; the loop ends only when
                            // such a screen exists on the stack.
                            while ((screen = AppController.getInstance().popScreen()).screenId != 2) {
                            }

                            AppController.getInstance().setScreen(screen);
                        }

                        if (label.equals(UiResources.getString(9))) {
                            AppController.getInstance().switchScreen();
                        }
                        break;
                    case 0:
                        if (label.equals(UiResources.getString(9))) {
                            AppController.getInstance().switchScreen();
                        }
                        break;
                    case 1:
                        // In state 1 only the label at string 41 acts: it cancels the pending
                        // request and leaves the screen.
                        if (label.equals(UiResources.getString(41))) {
                            this.request.cancel();
                            AppController.getInstance().switchScreen();
                            break;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            default:
        }

    }

    @Override
    public final void onResult(int requestId, Object result) {
        switch (requestId) {
            case 101:
                this.refresh();
                this.setMode(-1);
                // The reply must be a Vector of Hashtables, each with a "title" entry, or the cast
                // or toString throws.
                this.responses = (Vector) result;
                this.records = new Hashtable[this.responses.size()];
                this.titles = new String[this.responses.size()];

                for (int index = 0; index < this.responses.size(); ++index) {
                    this.records[index] = (Hashtable) this.responses.elementAt(index);
                    this.titles[index] = this.records[index].get("title").toString();
                }

                this.buildList();
            default:
        }
    }

    /**
     * The list view and the menu get the same rectangle: x 6, width screen - 12, height page -
     * soft-key bar - top area - half of image 17's height. A 320 page with a 30 bar, 40 top area
     * and 20 image gives 320 - 30 - 40 - 10 = 240. The menu is the view's only widget, so addItem
     * moves it down to top + 4.
     */
    private void buildList() {
        this.showBackground = true;
        this.backgroundColor = 5312003;
        this.hasIcon = true;
        this.setLabels(UiResources.getString(433), (String) null);
        this.contentView = new ItemListView(new Bounds(6, super.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - super.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
        this.menu = new ChoiceList();
        this.menu.setBounds(new Bounds(6, super.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - super.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
        this.menu.setSpacing(2);
        this.menu.normalFont = 31;
        this.menu.selectedFont = 31;
        this.menu.style = 103;
        this.menu.fonts = this.textStyle;
        this.menu.setItems(this.titles);
        this.menu.showBackground = true;
        this.menu.backgroundColor = 13569594;
        this.menu.selectedColor = 16777215;
        this.menu.color = 11080;
        this.contentView.addItem(this.menu);
        // Mode -1 is set once the list is ready.
        this.setMode(-1);
    }
}
