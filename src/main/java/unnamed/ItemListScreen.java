/*
 * Runs one screen object in three modes chosen by screenId: a paged list of feed items (10), a
 * detail view of one item with a rating gauge (14), and a rating submission (53). onCommand builds
 * each mode and starts its network request, either through the shared AppState.feedPager or
 * through an XmlRpcClient. Results come back through onResult, onRecord and onError, keyed by
 * request id 49, 60 or 52. Once a list page is shown, a background thread fetches two banner
 * images and then each row's thumbnail, and it stops when cancelled is set or a newer loader
 * starts. Key presses page through the feed, and menu choices store AppState.currentRecord before
 * pushing the next screen, which reads that index.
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
 * Every callback below first branches on BaseScreen's screenId, so one instance behaves as
 * whichever mode onCommand last built; state, mainMenu, contentView and the menu helpers also come
 * from BaseScreen.
 */
public final class ItemListScreen extends BaseScreen
{

    /**
     * Each field is set to the value Java would give it anyway; the real setup for each mode
     * happens in onCommand and onResult.
     */
    public ItemListScreen()
    {
        store = null;
        menuItems = null;
        refreshPending = false;
        titleText = null;
        cancelled = false;
        currentImage = null;
        loaderThread = null;
        pendingImage = null;
    }

    /**
     * Builds the screen for the given id: 10 is the paged item list, 14 the detail view for
     * AppState.currentRecord, 53 sends a rating. screenId is set first because the other callbacks
     * branch on it.
     */
    public final void onCommand(int screenId)
    {
        super.screenId = screenId;
        int id = super.screenId;
        try
        {
            // A missing theme is tolerated here; later text boxes receive a null style if
            // Theme.getInstance() fails.
            if(super.textStyle == null)
                this.textStyle = Theme.getInstance();
        }
        catch(Exception e)
        {
        }
        switch(id)
        {
        case 10:
            // The detail mode creates mainMenu itself when it is missing, while the list mode
            // relies on initMenus before configureOptions and setMenuItems touch mainMenu.
            this.initMenus();
            this.menuItems = null;
            // Six entries; the last, string 436, becomes the expandable entry through
            // configureOptions(5) and holds the three list-type choices.
            this.menuItems = new Vector();
            this.menuItems.addElement(UiResources.getString(32));
            this.menuItems.addElement(UiResources.getString(33));
            this.menuItems.addElement(UiResources.getString(34));
            this.menuItems.addElement(UiResources.getString(35));
            this.menuItems.addElement(UiResources.getString(206));
            this.menuItems.addElement(UiResources.getString(436));
            this.setMenuItems(this.menuItems);
            this.configureOptions(this.menuItems.size() - 1);
            try
            {
                // String 39 is the label that onMenuItem treats as going back to screen 28 or 7,
                // depending on AppState.isDetail.
                this.addMenuItem(UiResources.getString(39), 1);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            this.showBackground = false;
            this.hasIcon = true;
            this.statusText = UiResources.getString(64);
            // A fresh pager is made for each list build and published in AppState.feedPager, so
            // the detail view (14) and the rating call (53) later read items from this same pager
            // by AppState.currentRecord.
            AppState.feedPager = new FeedPager(this);
            AppState.useItemGuid = false;
            this.store = AppState.feedPager;
            this.refreshPending = false;
            Object countParams[] = new Object[1];
            // In detail mode the channel alias picks the feed, otherwise the item alias; handleKey
            // repeats the same choice when paging, so both places must change together.
            if(AppState.isDetail)
            {
                countParams[0] = AppState.selectedItem.get(Keys.keyChannelAlias);
            } else
            {
                countParams[0] = AppState.selectedItem.get(Keys.keyAlias);
            }
            // Page parameters are two zero integers, the current list type, the alias and string
            // 312; handleKey builds an identical array for the previous and next pages.
            Object pageParams[] = new Object[5];
            pageParams[0] = new Integer(0);
            pageParams[1] = new Integer(0);
            pageParams[2] = AppState.listType;
            pageParams[3] = countParams[0];
            pageParams[4] = UiResources.getString(312);
            // Request ids 60 and 49 are the ones onError and onRecord report as list failures;
            // when request 49 completes, onResult builds the rows from the pager's current page.
            this.store.startLoad(60, 49, countParams, pageParams, 0, 1);
            return;

        case 14:
            // The detail view can be reached without initMenus having run, so the menu box is made
            // here only when BaseScreen holds none.
            if(super.mainMenu == null)
            {
                this.mainMenu = new MessageBox(this);
            }
            this.menuItems = null;
            this.menuItems = new Vector();
            this.menuItems.addElement(UiResources.getString(32));
            this.menuItems.addElement(UiResources.getString(33));
            this.menuItems.addElement(UiResources.getString(206));
            this.menuItems.addElement(UiResources.getString(436));
            this.setMenuItems(this.menuItems);
            this.configureOptions(this.menuItems.size() - 1);
            try
            {
                this.addMenuItem(UiResources.getString(39), 1);
                this.addMenuItem(UiResources.getString(68), 2);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // No new pager is made: this view reads the page the list mode loaded, at the index
            // the list stored in AppState.currentRecord.
            this.store = AppState.feedPager;
            this.hasIcon = true;
            // The title read here has no fallback, while each later field read sits in its own
            // try, so one missing field only swaps that field for its default string.
            Hashtable item = this.store.getItem(AppState.currentRecord);
            String title = item.get(FeedPager.titleKey).toString().trim();
            // The title is cut at a fixed character count, 32 on screens wider than 200 pixels and
            // 22 otherwise, not at the measured width, so a wide title can still overflow; a
            // shorter title is kept whole.
            if(FontFactory.getFont(8).stringWidth(title) > Layout.screenWidth)
                if(Layout.screenWidth > 200)
                    title = title.substring(0, Math.min(32, title.length())) + UiResources.getString(348);
                else
                    title = title.substring(0, Math.min(22, title.length())) + UiResources.getString(348);
            this.setLabels(title, null);
            // The content area starts below the top area, keeps a 6-pixel margin on each side, and
            // ends above the soft key bar less half the height of image 17.
            this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - UiResources.getImage(17).getHeight() / 2));

            String nameText = "";
            try
            {
                Hashtable record = this.store.getItem(AppState.currentRecord);
                nameText = record.get(FeedPager.titleKey).toString().trim();
            }
            catch(Exception e)
            {
                nameText = UiResources.getString(240);
            }

            // Every text box is given the full height below the top area and above the soft key
            // bar as its limit, and its highlighted flag is cleared after it is made.
            this.nameField = new ScrollingTextBox(UiResources.getString(298), nameText, this.textStyle, 0, (byte)1, 10, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight);
            this.nameField.highlighted = false;
            this.contentView.addItem(this.nameField);
            String ratingText = "";
            try
            {
                Hashtable record = this.store.getItem(AppState.currentRecord);
                ratingText = record.get(FeedPager.rating100Key).toString().trim();
            }
            catch(Exception e)
            {
                ratingText = UiResources.getString(340);
            }

            // A rating on the 0 to 100 scale becomes a gauge count by integer division, so 73
            // gives 7 tiles; handleKey multiplies the count by 10 when sending, so an unchanged 73
            // is submitted as 70.
            int myrate = Integer.parseInt(ratingText);
            this.gaugeItem = new TileStrip(UiResources.getString(54), new Bounds(10, 10, 10, 10), 10, myrate / 10, 0, true);
            this.contentView.addItem(this.gaugeItem);

            String viewCountText = "";
            try
            {
                Hashtable record = this.store.getItem(AppState.currentRecord);
                viewCountText = record.get(FeedPager.viewCountKey).toString().trim();
            }
            catch(Exception e)
            {
                viewCountText = UiResources.getString(340);
            }

			int myviewcount = Integer.parseInt(viewCountText);
            
            // Counts under 10 are replaced by string 245 instead of being shown as digits; the
            // list rows in onResult apply the same threshold with string 109.
            if (myviewcount < 10) viewCountText = UiResources.getString(245);
            this.viewCountField = new ScrollingTextBox(UiResources.getString(55), viewCountText, this.textStyle, 0, (byte)1, 10, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight);
            this.viewCountField.highlighted = false;
            this.contentView.addItem(this.viewCountField);
            // Index 1 is the gauge, the second item added after the name, so the rating control
            // starts selected and the -5 key in handleKey can submit a rating at once.
            this.contentView.selectItem(1);

            // A missing or non-numeric length gives 0, which the branch below shows as 0 followed
            // by string 292.
            int size = 0;
            try
            {
                Hashtable record = this.store.getItem(AppState.currentRecord);
                size = Integer.parseInt(record.get(FeedPager.enclosureLengthKey).toString().trim());
            }
            catch(Exception e)
            {
                size = 0;
            }

            String mysize = "";
            // Sizes are shown with two decimal digits in the larger unit: 1536 bytes gives 1 and
            // (512*100)/1024 = 50, shown as 1, then string 339, then 50 and string 293; 3 145 728
            // bytes gives 3072 kB, then 3 with 00, in the unit of string 294.
            if (size < 1024)
            {
                mysize = String.valueOf(size) + UiResources.getString(292);
            }
            else
            {
                int kbyte = size / 1024;
                // The remainder is scaled to hundredths and truncated, so 1023 bytes over a whole
                // kB show as 99, and values under ten hundredths keep their leading zero.
                int rem = (size % 1024) *100/ 1024;
                if (kbyte < 1024)
                {
                    mysize = String.valueOf(kbyte) + UiResources.getString(339) + (rem < 10 ? "0" : "") + rem + UiResources.getString(293);
                }
                else
                {
                    // The megabyte remainder is taken from whole kilobytes, so leftover bytes
                    // under a kilobyte no longer affect the hundredths.
                    int mbyte = kbyte / 1024;
                    rem = (kbyte % 1024) * 100 / 1024;
                    mysize = String.valueOf(mbyte) + UiResources.getString(339) + (rem < 10 ? "0" : "") + rem + UiResources.getString(294);
                }
            }

            this.sizeField = new ScrollingTextBox(UiResources.getString(66), mysize, this.textStyle, 0, (byte)1, 10, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight);
            this.sizeField.highlighted = false;
            this.contentView.addItem(this.sizeField);
            
            String typeText = "";
            try
            {
                Hashtable record = this.store.getItem(AppState.currentRecord);
                // A missing type falls back to string 320, the same way the other fields fall back
                // to their own strings.
                typeText = record.get(FeedPager.typeKey).toString().trim();
            }
            catch(Exception e)
            {
                typeText = UiResources.getString(320);
            }

            this.typeField = new ScrollingTextBox(UiResources.getString(67), typeText, this.textStyle, 0, (byte)1, 10, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight);
            this.typeField.highlighted = false;
            this.contentView.addItem(this.typeField);

            String description = "";
            try
            {
                Hashtable record = this.store.getItem(AppState.currentRecord);
                description = record.get(FeedPager.descriptionKey).toString().trim();
            }
            catch(Exception e)
            {
                description = UiResources.getString(115);
            }

            // description is never null after the trim above, so only the empty-string check has effect.
            if (description.length() == 0 || description == null)
            {
                description = UiResources.getString(115);
            }
            this.detailField = new ScrollingTextBox(UiResources.getString(58), description, this.textStyle, 0, (byte)1, 10, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight);
            this.detailField.highlighted = false;
            this.contentView.addItem(this.detailField);
            break;

        case 53:
            // The rating call shows a waiting state: cancelMenu gets a single entry at position 1,
            // the status line shows string 299, and setMode(1) and startScroll run before the
            // request goes out.
            this.cancelMenu = new MessageBox(this);
            try
            {
                this.cancelMenu.addMenuItem(null, 1);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            this.backgroundColor = 0x510e03;
            this.showBackground = false;
            this.hasIcon = true;
            this.setMode(1);
            this.startScroll();
            this.statusText = UiResources.getString(299);
            // The rating call uses authentication mode 2 and sends the item guid plus the rating chosen
            // in handleKey; the result comes back in onResult, onRecord or onError under id 52.
            this.ratingClient = new XmlRpcClient(this);
            this.ratingClient.setAuthMode(2);
            this.store = AppState.feedPager;
            Object rateParams[] = new Object[2];
            Hashtable ratedItem = this.store.getItem(AppState.currentRecord);
            rateParams[0] = ratedItem.get(FeedPager.guidKey).toString().trim();
            // selectedSize holds the gauge count times 10, set by handleKey just before it pushes
            // this screen, so 6 tiles send 60.
            rateParams[1] = new Integer(AppState.selectedSize);
            this.ratingClient.callMethodWithParam(52, rateParams);
            break;

        default:
            break;
        }
    }

    /**
     * Hands focus back to the content view and list, and in list mode restarts the thumbnail
     * loader; cancelled is cleared before the start, otherwise the new thread would stop at its
     * first check.
     */
    public final void onLeave()
    {
        super.onLeave();
        if(this.contentView != null)
            this.contentView.selectCurrent();
        if(this.itemList != null)
            this.itemList.setFocused(true);
        switch(super.screenId)
        {
        case 10:
            this.cancelled = false;
            if(this.store != null)
                this.startImageLoader(this.store.getPageSize());
            break;

        default:
            break;
        }
    }

    /**
     * Only removes focus from the list; the loader thread is not stopped here.
     */
    public final void onExit()
    {
        super.onExit();
        if(itemList != null)
            itemList.setFocused(false);
    }

    /**
     * Drops every reference built by onCommand and onResult and lets the list release its
     * resources, so a reused screen object starts from empty fields; the shared AppState.feedPager
     * itself is left as it is.
     */
    public final void onEnter()
    {
        this.store = null;
        this.menuItems = null;
        if(this.itemList != null)
            this.itemList.release();
        this.itemList = null;
        this.viewCountField = null;
        this.detailField = null;
        this.nameField = null;
        this.sizeField = null;
        this.typeField = null;
        this.gaugeItem = null;
        this.ratingClient = null;
        this.titleText = null;
    }

    /**
     * Turns a failed request into a message: list requests 49 and 60 use string 94 as the title,
     * the rating request 52 uses string 100, and both show string 97, a space and the error text.
     */
    public final void onError(int requestId, String text)
    {
        switch(requestId)
        {
        case 49:
        case 60:
            this.showMessage(UiResources.getString(94), new StringBuffer().append(UiResources.getString(97)).append(" ").append(text).toString());
            this.setMode(0);
            break;

        case 52:
            // For the rating request the OK menu is built before the message, so that onMenuItem's
            // case 53 in state 0 can leave through switchScreen.
            this.okMenu = new MessageBox(this);
            try
            {
                this.okMenu.addMenuItem(UiResources.getString(9), 0);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            this.showBackground = true;
            this.showMessage(UiResources.getString(100), new StringBuffer().append(UiResources.getString(97)).append(" ").append(text).toString());
            this.setMode(0);
            break;

        default:
            break;
        }
    }

    /**
     * Acts only on a record holding key 265 or 266, and always takes the numeric code from key
     * 266, so that value has to parse as an int for any message to appear.
     */
    public final void onRecord(int requestId, Hashtable record)
    {
        if(record.containsKey(UiResources.getString(265)) || record.containsKey(UiResources.getString(266)))
        {
            String codeText = "";
            int code = Integer.parseInt(record.get(UiResources.getString(266)).toString());
            codeText = record.get(UiResources.getString(266)).toString();
            switch(requestId)
            {
            case 49:
            case 60:
                // Codes 1001 and 1002 share string 104, 8 gives 290 and 6 gives 101; any other
                // code is shown as its own digits, so code 42 shows 42 under title string 100.
                switch(code)
                {
                case 1001:
                case 1002:
                    this.showMessage(UiResources.getString(100), UiResources.getString(104));
                    this.setMode(0);
                    break;

                case 8:
                    this.showMessage(UiResources.getString(100), UiResources.getString(290));
                    this.setMode(0);
                    break;

                case 6:
                    this.showMessage(UiResources.getString(100), UiResources.getString(101));
                    this.setMode(0);
                    break;

                default:
                    this.showMessage(UiResources.getString(100), codeText);
                    this.setMode(0);
                    break;
                }
                break;

            // The rating request maps 32 to string 103 and 6 to string 101, shows any other code
            // as digits, and builds the OK menu first so the user can leave through case 53.
            case 52:
                this.showBackground = true;
                this.okMenu = new MessageBox(this);
                try
                {
                    this.okMenu.addMenuItem(UiResources.getString(9), 0);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                switch(code)
                {
                case 32:
                    this.showMessage(UiResources.getString(100), UiResources.getString(103));
                    this.setMode(0);
                    break;

                case 6:
                    this.showMessage(UiResources.getString(100), UiResources.getString(101));
                    this.setMode(0);
                    break;

                default:
                    this.showMessage(UiResources.getString(100), codeText);
                    this.setMode(0);
                    break;
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Request 49 turns the pager's current page into rows and opens the list; request 52 confirms
     * a rating with string 106; any other id is ignored.
     */
    public final void onResult(int requestId, Object result)
    {
        switch(requestId)
        {
        case 49:
            Vector vector = new Vector();
            // One image slot per row; each starts as the scaled /animation.png placeholder until
            // the loader replaces it, and stays null if that resource cannot be loaded.
            Image images[] = new Image[this.store.getPageSize()];
            for(int j = 0; j < this.store.getPageSize(); j++)
            {
                Hashtable item = this.store.getItem(j);
                String title = "";
                try
                {
                    title = item.get(FeedPager.titleKey).toString().trim();
                }
                catch(Exception e)
                {
                    title = UiResources.getString(240);
                }
                String viewsText = "";
                try
                {
                    // Views under 10 show string 109 and larger counts show string 110 followed by
                    // the number, so 250 gives string 110 then 250; a missing or bad value also
                    // falls back to 109.
                    int view = Integer.parseInt(item.get(FeedPager.viewCountKey).toString().trim());
                    if(view < 10)
                        viewsText = UiResources.getString(109);
                    else
                        viewsText = new StringBuffer().append(UiResources.getString(110)).append(String.valueOf(view)).toString();
                }
                catch(Exception e)
                {
                    viewsText = UiResources.getString(109);
                }
            	
                int size = 0;
                try
                {
                    size = Integer.parseInt(item.get(FeedPager.enclosureLengthKey).toString().trim());
                }
                catch(Exception e)
                {
                    size = 0;
                }

                // Same size rule as the detail view: 2 048 000 bytes is 2000 kB, so it takes the
                // megabyte branch with 1 and (976*100)/1024 = 95, while 1100 bytes give 1 and 7,
                // padded to 07.
                String mysize = "";
                if (size < 1024)
                {
                    mysize = String.valueOf(size) + UiResources.getString(292);
                }
                else
                {
                    int kbyte = size / 1024;
                    int rem = (size % 1024) *100/ 1024;
                    if (kbyte < 1024)
                    {
                        mysize = String.valueOf(kbyte) + UiResources.getString(339) + (rem < 10 ? "0" : "") + rem + UiResources.getString(293);
                    }
                    else
                    {
                        int mbyte = kbyte / 1024;
                        rem = (kbyte % 1024) * 100 / 1024;
                        mysize = String.valueOf(mbyte) + UiResources.getString(339) + (rem < 10 ? "0" : "") + rem + UiResources.getString(294);
                    }
                }

                // An age that cannot be read counts as 24 hours, which formatAge shows as 1
                // followed by string 296.
                int age = 0;
                try
                {
                	age = Integer.parseInt(item.get(FeedPager.ageKey).toString().trim());
                }
                catch (Exception e)
                {
                	age = 24;
                }
                String ageString = formatAge(age);
                String vratio = "";
                try
                {
                	// Here the rating must already be an Integer object; any other type or a
                	// missing value lands in the catch and shows 0, while a rating of 85 shows 8.
                	int myrate = ((Integer)item.get(FeedPager.rating100Key)).intValue();
                    
                	myrate = myrate/10;
                	vratio = String.valueOf(myrate);
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	vratio = String.valueOf(0);
                }
                
                if (vratio == null) vratio = String.valueOf(0);
                
                // The second column follows the list type: string 254 shows the age, 256 the view
                // count, 255 the rating out of 10, and any other type shows only the size with an
                // empty third cell.
                if(AppState.listType.equals(UiResources.getString(254)))
                    vector.addElement(new String[] {title, ageString, mysize});
                else
                {
                    if(AppState.listType.equals(UiResources.getString(256)))
                        vector.addElement(new String[] {title, viewsText, mysize});
                    else
                    {
                        if(AppState.listType.equals(UiResources.getString(255)))
                        	vector.addElement(new String[] {title, vratio, mysize});
                        else
                            vector.addElement(new String[] {title, mysize, ""});
                    }
                }
                try
                {
                    Image placeholder = Image.createImage("/animation.png");
                    images[j] = AppState.scaleImage(placeholder, ItemList.iconWidth, ItemList.iconHeight);
                }
                catch(Exception e)
                {
                }
            }

            this.showBackground = true;
            this.hasIcon = true;
            this.backgroundColor = 0x510e03;
            // In detail mode the header shows the channel title, otherwise the selected item's
            // title, each cut to 25 characters by the rule below.
            if(AppState.isDetail)
            {
                this.titleText = AppState.selectedItem.get(Keys.keyChannelTitle).toString().trim();
                // The title is cut to 25 characters whenever it measures wider than the screen; a
                // title under 25 characters that is still too wide is kept whole.
                if(FontFactory.getFont(8).stringWidth(this.titleText) > Layout.screenWidth)
                {
                    this.titleText = this.titleText.substring(0, Math.min(25, this.titleText.length()));
                    this.titleText = new StringBuffer().append(this.titleText).append(UiResources.getString(348)).toString();
                }
                this.setLabels(this.titleText, null);
            } else
            {
                this.titleText = AppState.selectedItem.get(Keys.keyTitle).toString().trim();
                if(FontFactory.getFont(8).stringWidth(this.titleText) > Layout.screenWidth)
                {
                    this.titleText = this.titleText.substring(0, Math.min(25, this.titleText.length()));
                    this.titleText = new StringBuffer().append(this.titleText).append(UiResources.getString(348)).toString();
                }
                this.setLabels(this.titleText, null);
            }
            // The list gets the same bounds as its container; only the three named list types
            // create an ItemList, and 255 alone passes true as the last argument.
            this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
            if(AppState.listType.equals(UiResources.getString(254)))
                this.itemList = new ItemList(null, vector, images, new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - UiResources.getImage(17).getHeight() / 2), false);
            else
            {
                if(AppState.listType.equals(UiResources.getString(256)))
                    this.itemList = new ItemList(null, vector, images, new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - UiResources.getImage(17).getHeight() / 2), false);
                else
                {
                    if(AppState.listType.equals(UiResources.getString(255)))
                        this.itemList = new ItemList(null, vector, images, new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - UiResources.getImage(17).getHeight() / 2), true);
                }
            }
            this.itemList.setFocused(true);
            // The menu gets the same six entries and expandable last entry as in onCommand's list
            // mode, set again now that the rows exist.
            this.menuItems = null;
            this.menuItems = new Vector();
            this.menuItems.addElement(UiResources.getString(32));
            this.menuItems.addElement(UiResources.getString(33));
            this.menuItems.addElement(UiResources.getString(34));
            this.menuItems.addElement(UiResources.getString(35));
            this.menuItems.addElement(UiResources.getString(206));
            this.menuItems.addElement(UiResources.getString(436));
            this.setMenuItems(this.menuItems);
            this.configureOptions(this.menuItems.size() - 1);
            this.refresh();
            this.setMode(-1);
            // cancelled is cleared before startImageLoader below, so the new loader does not stop
            // at its first check.
            this.cancelled = false;
            // Banners sit above and below the list and start with image 15; the loader swaps in
            // the downloaded images when they arrive.
            this.topBanner = new CaptionedImage(UiResources.getImage(15), true);
            this.contentView.addItem(this.topBanner);
            this.contentView.addItem(this.itemList);
            this.bottomBanner = new CaptionedImage(UiResources.getImage(15), true);
            this.contentView.addItem(this.bottomBanner);
            // Each call, here or from onLeave, raises loaderCount, so any earlier loader stops at
            // its next number check and cannot write into these rows.
            this.startImageLoader(this.store.getPageSize());
            break;

        case 52:
            this.okMenu = new MessageBox(this);
            try
            {
                this.okMenu.addMenuItem(UiResources.getString(9), 0);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            this.showBackground = true;
            this.showMessage(UiResources.getString(94), UiResources.getString(106));
            this.setMode(0);
            break;

        default:
            break;
        }
    }

    /**
     * Only the list mode draws anything beyond the base screen, through the paging overlay.
     */
    public final void paintContent(Graphics g)
    {
        switch(super.screenId)
        {
        case 10:
            this.paintOverlay(g);
            break;

        default:
            break;
        }
    }

    /**
     * Draws paging hints on the soft key bar: a filled box when any other page exists, string 343
     * right of center for a next page and string 341 left of center for a previous page.
     */
    public final void paintOverlay(Graphics g)
    {
        switch(super.screenId)
        {
        case 10:
            if(this.store != null)
            {
                if(this.store.hasNext() || this.store.hasPrevious())
                {
                    g.setColor(0x510e03);
                    // The box starts 4 pixels left of where the previous label begins, measured in
                    // whatever font g holds at this point, and is as wide as string 342 in font 8
                    // and as tall as the soft key bar.
                    g.fillRect(Layout.screenWidth / 2 - g.getFont().stringWidth(UiResources.getString(341)) - 4, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight + 2, FontFactory.getFont(8).stringWidth(UiResources.getString(342)), Layout.softKeyBarHeight);
                }
                if(this.store.hasNext())
                {
                    g.setFont(FontFactory.getFont(8));
                    g.setColor(0xe6f4ff);
                    // Text y is the bar top plus half the spare height, so a 20-pixel bar and a
                    // 14-pixel font give an offset of 3; the next label's x is the center plus its
                    // own width plus 2.
                    g.drawString(UiResources.getString(343), Layout.screenWidth / 2 + g.getFont().stringWidth(UiResources.getString(343)) + 2, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight + (Layout.softKeyBarHeight - g.getFont().getHeight()) / 2, 0);
                }
                if(this.store.hasPrevious())
                {
                    g.setFont(FontFactory.getFont(8));
                    g.setColor(0xe6f4ff);
                    // The previous label ends 2 pixels left of center, because its x is the center
                    // minus its width minus 2.
                    g.drawString(UiResources.getString(341), Layout.screenWidth / 2 - g.getFont().stringWidth(UiResources.getString(341)) - 2, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight + (Layout.softKeyBarHeight - g.getFont().getHeight()) / 2, 0);
                }
            }
            break;

        default:
            break;
        }
    }

    // Turns an age given in hours into a readable text
    private static String formatAge(int age) {
    	String  bdate = "No Found";
    	
		// Every int falls into one branch: under 24 hours shows string 12, 24 to 720 shows whole
		// days, 721 to 8640 months of 30 days, and above that years of 360 days; so 50 gives 2 and
		// string 296, 1500 gives 2 Month ago, and 9000 gives 1 and string 297.
		if (age < 24)
		{
			if (age == 0) bdate = UiResources.getString(12);
			else bdate = UiResources.getString(12);
		}
		else if (age <= 24 * 30 && age >= 24)
		{
			bdate = "";
			bdate += Math.abs(age / 24);
			bdate =  bdate + UiResources.getString(296);
		}
		else if (age <= 24 * 30 * 12 && age >= 24 * 30)
		{
			bdate = "";
			bdate += Math.abs(age / (24 * 30));
			bdate = bdate + " Month ago";
		}
		else if (age > 24 * 30 * 12)
		{
			bdate = "";
			bdate += Math.abs((age / (24 * 30 * 12)));
			bdate = bdate + UiResources.getString(297);
		}
		
		return bdate;
	}
	    
    /**
     * Each key goes to the content view first and then to the mode's own handling; the method
     * returns false in every case.
     */
    public final boolean handleKey(int keyCode, int j)
    {
        if(this.contentView != null)
            this.contentView.handleKey(keyCode, j);
        switch(super.screenId)
        {
        case 10:
            if(this.itemList != null)
                this.itemList.setFocused(true);
            switch(keyCode)
            {
            // Key -5 in the list mode is passed on to the main menu box.
            case -5: 
                this.mainMenu.handleKey(keyCode, j);
                break;

            // Key -3 asks for the previous page and -4 for the next, and each does nothing when
            // the pager has no such page; the reply arrives as request 49 in onResult, which
            // rebuilds the rows and starts a new loader.
            case -3: 
                this.store = AppState.feedPager;
                if(this.store.hasPrevious())
                {
                    this.showBackground = false;
                    // refreshPending marks that a page change is under way, so the OK handler in
                    // onMenuItem redisplays the list instead of leaving the screen, and cancelled
                    // stops the current thumbnail loader.
                    this.refreshPending = true;
                    this.cancelled = true;
                    // loaderThread is only cleared, not interrupted; the running loader ends
                    // through the cancelled flag.
                    this.loaderThread = null;
                    Object previousAliasParams[] = new Object[1];
                    if(AppState.isDetail)
                    {
                        previousAliasParams[0] = AppState.selectedItem.get(Keys.keyChannelAlias);
                    } else
                    {
                        previousAliasParams[0] = AppState.selectedItem.get(Keys.keyAlias);
                    }
                    Object previousPageParams[] = new Object[5];
                    previousPageParams[0] = new Integer(0);
                    previousPageParams[1] = new Integer(0);
                    previousPageParams[2] = AppState.listType;
                    previousPageParams[3] = previousAliasParams[0];
                    previousPageParams[4] = UiResources.getString(312);
                    this.store.goToPreviousPage(49, previousPageParams, 0, 1);
                }
                break;

            case -4:
                this.store = AppState.feedPager;
                if(this.store.hasNext())
                {
                    this.showBackground = false;
                    this.refreshPending = true;
                    this.cancelled = true;
                    this.loaderThread = null;
                    Object nextAliasParams[] = new Object[1];
                    if(AppState.isDetail)
                    {
                        nextAliasParams[0] = AppState.selectedItem.get(Keys.keyChannelAlias);
                    } else
                    {
                        nextAliasParams[0] = AppState.selectedItem.get(Keys.keyAlias);
                    }
                    Object nextPageParams[] = new Object[5];
                    nextPageParams[0] = new Integer(0);
                    nextPageParams[1] = new Integer(0);
                    nextPageParams[2] = AppState.listType;
                    nextPageParams[3] = nextAliasParams[0];
                    nextPageParams[4] = UiResources.getString(312);
                    this.store.goToNextPage(49, nextPageParams, 0, 1);
                }
                break;

            default:
                break;
            }
            break;

        // In the detail view, -5 on the focused gauge stores the count times 10 in selectedSize
        // and pushes screen 53, which sends it; otherwise it shows string 114 with an OK menu.
        case 14:
            switch(keyCode)
            {
            case -5: 
                if(this.gaugeItem.isFocused())
                {
                    this.store.getItem(AppState.currentRecord).get(FeedPager.ratingAllowedKey).toString().trim();
					AppState.selectedSize = this.gaugeItem.count * 10;
                    
                    AppController.getInstance().pushScreen(53);
                } else
                {
                    this.okMenu = new MessageBox(this);
                    try
                    {
                        this.okMenu.addMenuItem(UiResources.getString(9), 0);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    this.showMessage(UiResources.getString(100), UiResources.getString(114));
                    this.setMode(0);
                }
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
     * Reacts to a menu label by mode and BaseScreen state: state 1 handles string 41, state 0 the
     * label string 9 given to okMenu, state 3 any label, and state -1 the full option set.
     */
    public final void onMenuItem(String text)
    {
        switch(super.screenId)
        {
        case 10:
            if(this.state == 1)
            {
                if(text.equals(UiResources.getString(41)))
                {
                    // After the pager is stopped the list stays if a page change was under way;
                    // otherwise the first load was stopped and the screen is left through
                    // switchScreen.
                    this.store.cancel();
                    this.refresh();
                    if(this.refreshPending)
                    {
                        this.showBackground = true;
                        this.setMode(-1);
                    } else
                    {
                        AppController.getInstance().switchScreen();
                    }
                }
            } else
            if(this.state == 0)
            {
                // After a message during a page change the old list is shown again; after a
                // message on the first load the screen pops back to screen 28 or 7.
                if(text.equals(UiResources.getString(9)))
                    if(this.refreshPending)
                    {
                        this.showBackground = true;
                        this.refresh();
                        this.setMode(-1);
                    } else
                    {
                        this.showBackground = true;
                        this.backgroundColor = 0x510e03;
                        this.refresh();
                        this.loaderThread = null;
                        this.cancelled = true;
                        BaseScreen screen;
                        if(AppState.isDetail)
                        {
                            // Screens are popped until one with screenId 28 or 7 appears,
                            // depending on isDetail; if none is on the stack, popScreen
                            // eventually fails.
                            for(; (screen = AppController.getInstance().popScreen()).screenId != 28;);
                            AppController.getInstance().setScreen(screen);
                        } else
                        {
                            for(; (screen = AppController.getInstance().popScreen()).screenId != 7;);
                            AppController.getInstance().setScreen(screen);
                        }
                    }
            } else
            if(this.state == 3)
                this.setMode(-1);
            else
            if(this.state == -1)
                if(text.equals(UiResources.getString(39)))
                {
                    // String 39 stops the loader and pops back to screen 28 when AppState.isDetail
                    // is set, otherwise to screen 7.
                    this.loaderThread = null;
                    this.cancelled = true;
                    BaseScreen screen;
                    if(AppState.isDetail)
                    {
                        for(; (screen = AppController.getInstance().popScreen()).screenId != 28;);
                        AppController.getInstance().setScreen(screen);
                    } else
                    {
                        for(; (screen = AppController.getInstance().popScreen()).screenId != 7;);
                        AppController.getInstance().setScreen(screen);
                    }
                    break;
                } else
                if(text.equals(UiResources.getString(32)))
                {
                    this.cancelled = true;
                    this.loaderThread = null;
                    // Each menu choice stops the loader and records the item under the cursor in
                    // AppState.currentRecord before moving on, since the next screen reads that id.
                    AppState.currentRecord = this.itemList.selectedIndex;
                    try
                    {
                        // platformRequest hands the item's enclosure URL to the platform; a
                        // missing URL or any failure is only printed.
                        Hashtable item = this.store.getItem(AppState.currentRecord);
                        AppController.getInstance().midlet.platformRequest(item.get(FeedPager.enclosureUrlKey).toString());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                } else
                if(text.equals(UiResources.getString(33)))
                {
                    this.cancelled = true;
                    this.loaderThread = null;
                    AppState.currentRecord = this.itemList.selectedIndex;
                    // String 353 in the view permissions shows message 278 in mode 3 instead of
                    // opening screen 18; the check reads AppState.selectedItem, not the chosen
                    // row.
                    if(AppState.selectedItem.get(Keys.keyViewPermissions).equals(UiResources.getString(353)))
                    {
                        this.showMessage(UiResources.getString(94), UiResources.getString(278));
                        this.setMode(3);
                    } else
                    {
                        AppController.getInstance().pushScreen(18);
                    }
                    break;
                } else
                if(text.equals(UiResources.getString(35)))
                {
                    this.cancelled = true;
                    this.loaderThread = null;
                    // Strings 35 and 34 both open the detail view, screen 14, for the chosen row.
                    AppState.currentRecord = this.itemList.selectedIndex;
                    AppController.getInstance().pushScreen(14);
                    break;
                } else
                if(text.equals(UiResources.getString(34)))
                {
                    this.cancelled = true;
                    this.loaderThread = null;
                    AppState.currentRecord = this.itemList.selectedIndex;
                    AppController.getInstance().pushScreen(14);
                    break;
                } else
                if(text.equals(UiResources.getString(206)))
                {
                    this.cancelled = true;
                    this.loaderThread = null;
                    AppState.currentRecord = this.itemList.selectedIndex;
                    // The guid is cast to String, so the pager has to store it as one; screen 47
                    // reads it from AppState.selectedGuid.
                    AppState.selectedGuid = (String)this.store.getItem(AppState.currentRecord).get(FeedPager.guidKey);
                    AppController.getInstance().pushScreen(47);
                    break;
                } else
                if(text.equals(UiResources.getString(36)))
                {
                    this.cancelled = true;
                    this.loaderThread = null;
                    // The three sub-items from configureOptions switch the list type and push a
                    // new list screen: 36 sets 254, 37 sets 256, and 438 sets 255.
                    AppState.listType = UiResources.getString(254);
                    AppController.getInstance().pushScreen(10);
                    break;
                } else
                if(text.equals(UiResources.getString(37)))
                {
                    this.cancelled = true;
                    this.loaderThread = null;
                    AppState.listType = UiResources.getString(256);
                    AppController.getInstance().pushScreen(10);
                    break;
                } else
                if(text.equals(UiResources.getString(438)))
                {
                    this.cancelled = true;
                    this.loaderThread = null;
                    AppState.listType = UiResources.getString(255);
                    AppController.getInstance().pushScreen(10);
                }
            break;

        // In the detail view state 0 with OK returns to the fields, and state -1 offers the list's
        // actions for AppState.currentRecord, which is already set.
        case 14:
            switch(this.state)
            {
            case 0:
                if(text.equals(UiResources.getString(9)))
                {
                    this.showBackground = true;
                    this.backgroundColor = 0x510e03;
                    this.setMode(-1);
                }
                break;

            case -1: 
                if(text.equals(UiResources.getString(39)))
                    AppController.getInstance().switchScreen();
                else
                if(text.equals(UiResources.getString(32)))
                {
                    try
                    {
                        Hashtable item = this.store.getItem(AppState.currentRecord);
                        AppController.getInstance().midlet.platformRequest(item.get(FeedPager.enclosureUrlKey).toString());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                if(text.equals(UiResources.getString(33)))
                {
                    try
                    {
                        // If the permission lookup throws, for example when selectedItem has no
                        // such key, the catch below opens screen 18 anyway.
                        if(AppState.selectedItem.get(Keys.keyViewPermissions).equals(UiResources.getString(353)))
                        {
                            this.showMessage(UiResources.getString(94), UiResources.getString(278));
                            this.okMenu = new MessageBox(this);
                            try
                            {
                                this.okMenu.addMenuItem(UiResources.getString(9), 0);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            this.setMode(0);
                        } else
                        {
                            AppController.getInstance().pushScreen(18);
                        }
                        break;
                    }
                    catch(Exception e)
                    {
                        AppController.getInstance().pushScreen(18);
                    }
                } else
                if(text.equals(UiResources.getString(436)))
                    break;
                // String 436 is the expandable entry itself and only breaks out above; the
                // remaining labels are checked here in turn.
                if(text.equals(UiResources.getString(206)))
                {
                    AppState.selectedGuid = (String)this.store.getItem(AppState.currentRecord).get(FeedPager.guidKey);
                    AppController.getInstance().pushScreen(47);
                    break;
                } else
                if(text.equals(UiResources.getString(36)))
                {
                    AppState.listType = UiResources.getString(254);
                    AppController.getInstance().pushScreen(10);
                    break;
                } else
                if(text.equals(UiResources.getString(37)))
                {
                    AppState.listType = UiResources.getString(256);
                    AppController.getInstance().pushScreen(10);
                    break;
                } else
                if(text.equals(UiResources.getString(438)))
                {
                    this.cancelled = true;
                    this.loaderThread = null;
                    AppState.listType = UiResources.getString(255);
                    AppController.getInstance().pushScreen(10);
                }
                break;

            case 1:
            default:
                break;
            }
            break;

        case 53:
            // After a rating result or error, OK in state 0 leaves the rating screen.
            if(this.state == 0 && text.equals(UiResources.getString(9)))
                AppController.getInstance().switchScreen();
            break;
        }
    }

    /**
     * Marks the menu entry at index i, the last one, as expandable, and gives it three category
     * choices whose strings match those handled in onMenuItem.
     */
    private void configureOptions(int index)
    {
        this.mainMenu.setExpandable(index, true);
        String choices[] = new String[3];
        choices[0] = UiResources.getString(36);
        choices[1] = UiResources.getString(37);
        choices[2] = UiResources.getString(438);
        this.mainMenu.setSubItems(index, choices);
    }
    
    // Loads both banners, then every item's thumbnail, in the background until cancelled
    private void startImageLoader(final int pageSize)
    {
        // Pre-increment gives each loader a number starting at 1; the loader compares it with
        // loaderCount before each row and again before storing a thumbnail.
        final int loaderNumber = ++loaderCount;
        // The loader thread reads cancelled and loaderThread on every step and stops at the next
        // check after either is set; key and menu handlers set cancelled before changing page or
        // screen, and a loader that a newer one has replaced stops too, so that an old loader
        // cannot write thumbnails into a new list.
        loaderThread = new Thread(new Runnable() {

            // An anonymous class has no constructor, so these final fields are set by the instance
            // initializer at the end of the class body, from the outer screen and pageSize.
            private final int count;
            private final ItemListScreen screen;

            // Fetches a banner URL twice, once per banner, then walks rows 0 to count-1; an
            // exception in the banner part skips the remaining banner but not the thumbnails.
            public final void run()
            {
                try
                {
                    // pendingImage is an outer field used as scratch space, and each banner is
                    // replaced only when an image came back.
                    pendingImage = ItemListScreen.loadImageFrom(ItemListScreen.fetchServerValue());
                    if(pendingImage != null)
                    {
                        screen.topBanner.setImage(pendingImage);
                        pendingImage = null;
                    }
                    pendingImage = ItemListScreen.loadImageFrom(ItemListScreen.fetchServerValue());
                    if(pendingImage != null)
                    {
                        screen.bottomBanner.setImage(pendingImage);
                        pendingImage = null;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                for(int i = 0; i < count; i++)
                {
                    // A loader that is no longer the latest leaves the page to the new one.
                    if(loaderNumber != loaderCount)
                        return;
                    currentImage = null;
                    if(cancelled)
                    {
                        loaderThread = null;
                        return;
                    }
                    try
                    {
                        // Rows are read from the pager, not the list, and each scaled thumbnail is
                        // stored both in the pager and in the visible list when one exists.
                        Hashtable item = screen.store.getItem(i);
                        String thumbnailUrl = (String)item.get(FeedPager.thumbnailUrlKey);
                        currentImage = screen.fetchImage(thumbnailUrl);
                        currentImage = AppState.scaleImage(currentImage, ItemList.iconWidth, ItemList.iconHeight);
                        if(loaderNumber != loaderCount)
                            return;
                        screen.store.setThumbnail(currentImage, i);
                        if(screen.itemList != null)
                            screen.itemList.setItemImage(currentImage, i);
                        if(cancelled)
                        {
                            loaderThread = null;
                            return;
                        }
                        screen.setMode(-1);
                    } catch (Exception e) {
                        try
                        {
                            currentImage = UiResources.getImage(5);
                            if(cancelled)
                            {
                                loaderThread = null;
                                return;
                            }
                        } catch(Exception exception) { }
                    }
                }

                // A loader that reaches the last row clears loaderThread before ending.
                loaderThread = null;
            }

            
            {
                screen = ItemListScreen.this;
                count = pageSize;
            }
        });
        loaderThread.start();
    }
    
    // Downloads an image, following up to five redirects
    public final Image fetchImage(String url)
    {
        Image result = null;
        HttpConnection httpconnection = null;
        InputStream inputstream = null;
        Image image = null;
        int i = 0;
        try
        {
            // Each cancel check clears loaderThread and returns image 5 rather than null.
            if(cancelled)
            {
                loaderThread = null;
                return image = UiResources.getImage(5);
            }
            while(i < 5)
            {
                if(cancelled)
                {
                    loaderThread = null;
                    return image = UiResources.getImage(5);
                }
                httpconnection = null;
                httpconnection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
                inputstream = null;
                inputstream = httpconnection.openInputStream();
                int responseCode = 0;
                responseCode = httpconnection.getResponseCode();
                // Statuses 301, 302, 303 and 307 count as redirects: the next URL comes from the
                // header named by string 337, both streams are closed, and after five redirects
                // the loop ends and returns null.
                if(responseCode >= HttpConnection.HTTP_MOVED_PERM && responseCode <= HttpConnection.HTTP_SEE_OTHER || responseCode == HttpConnection.HTTP_TEMP_REDIRECT)
                {
                    url = httpconnection.getHeaderField(UiResources.getString(337));
                    inputstream.close();
                    httpconnection.close();
                    i++;
                    if(i > 5)
                        return image = null;
                    if(cancelled)
                    {
                        loaderThread = null;
                        return image = UiResources.getImage(5);
                    }
                } else
                {
                    // getLength gives -1 when the server sends no length, which passes the
                    // 20000-byte limit; a 200 reply of 20000 bytes or more, or any other status,
                    // gives image 5.
                    if(responseCode == HttpConnection.HTTP_OK && httpconnection.getLength() < 20000L)
                    {
                        result = Image.createImage(inputstream);
                    } else
                    {
                        result = UiResources.getImage(5);
                    }
                    inputstream.close();
                    httpconnection.close();
                    return result;
                }
            }
            return image = null;
        } catch(Exception exception) {
            try
            {
                image = UiResources.getImage(5);
            } catch (Exception e) { }
            return image;
        }
    }
    
    // Asks the server for a banner image URL; the reply is "0" for none, else the URL followed by '|'
    public static String fetchServerValue() throws Exception {
        HttpConnection connection = null;
        InputStream stream = null;
        ByteArrayOutputStream baos = null;
        String imageUrl = null;
        byte buffer[] = new byte[512];

        new Encoder();
        // The login is passed through Encoder.encode before it is placed between strings 429 and
        // 450 and string 451 of the request URL.
        String encodedLogin = Encoder.encode(AppState.login);

        String url = UiResources.getString(429) + UiResources.getString(450) + encodedLogin + UiResources.getString(451);
        try {
            connection = (HttpConnection) Connector.open(url, Connector.READ);
            connection.setRequestMethod("GET");
            // Only a 200 reply is read; any other status leaves imageUrl null.
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                stream = connection.openInputStream();
                baos = new ByteArrayOutputStream();
                // A read error keeps the bytes received so far, and those are still parsed below.
                try
                {
                int cnt;
                while( (cnt = stream.read(buffer)) != -1 )
                    baos.write(buffer, 0, cnt);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                byte entryData[] = baos.toByteArray();

                // The body is decoded with the platform's default character encoding.
                String reply = new String(entryData);
                
                // A body of exactly "0" means no banner; any other body is cut at the first '|',
                // so a reply with no '|' makes indexOf return -1, substring throws, and the catch
                // below leaves imageUrl null.
                if (reply.equals("0")) {
                	imageUrl = null;
                }
                else {
                	int p = reply.indexOf("|");
                	imageUrl = reply.substring(0, p);
                }
            }
        }
        catch ( IllegalArgumentException iae ) {
        	iae.printStackTrace();
        }
        catch ( ConnectionNotFoundException cnfe ) {
        	cnfe.printStackTrace();
        }
        catch ( IOException ioe ) {
        	ioe.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            // The connection is closed before the streams, and errors while closing are ignored.
            try {
                if ( connection != null ) {
                    connection.close();
                }
                if ( baos != null )
                    baos.close();
                if ( stream != null )
                    stream.close();
            }
            catch ( IOException ioe ) { }
            catch(Exception e){ }
        }

        return imageUrl;
    }
    
    /**
     * Opens url read-only and returns the decoded image; any non-200 status, decode error or
     * exception gives image 15 instead, so this never returns null unless image 15 is null.
     */
    public static Image loadImageFrom(String url)
    {
        HttpConnection httpconnection = null;
        InputStream inputstream = null;
        int responseCode = 0;

        Image image = null;
        try
        {
			httpconnection = (HttpConnection)Connector.open(url, Connector.READ);
			responseCode = httpconnection.getResponseCode();
			if(responseCode == HttpConnection.HTTP_OK)
			{
			    inputstream = httpconnection.openInputStream();
			    try
			    {
			        image = Image.createImage(inputstream);
			    }
			    catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
			    {
			        image = UiResources.getImage(15);
		            arrayindexoutofboundsexception.printStackTrace();
			    }
			    catch(Exception e)
			    {
			        image = UiResources.getImage(15);
			        e.printStackTrace();
			    }
            } 
            else
            {
                image = UiResources.getImage(15);
            }

            inputstream.close();
            httpconnection.close();
            inputstream = null;
            httpconnection = null;
        }
        catch(Exception e)
        {
            image = UiResources.getImage(15);
            try
            {
                if(inputstream != null)
                    inputstream.close();
                if(httpconnection != null)
                    httpconnection.close();
            }
            catch(IOException ioexception) { }
        }
        
        return image;
    }

    /**
     * The pager this screen reads from, set to AppState.feedPager whenever a mode is built; the
     * loader thread reads it through screen.store.
     */
    public FeedPager store;
    public Vector menuItems;
    public ItemList itemList;
    public ScrollingTextBox viewCountField;
    public ScrollingTextBox detailField;
    public ScrollingTextBox nameField;
    public ScrollingTextBox sizeField;
    public ScrollingTextBox typeField;
    /**
     * Its count times 10 is the rating that screen 53 sends.
     */
    public TileStrip gaugeItem;
    /**
     * Set true by the page keys and false when the list mode is built, and read by onMenuItem to
     * choose between staying on the list and leaving.
     */
    public boolean refreshPending;
    public XmlRpcClient ratingClient;
    public String titleText;
    public CaptionedImage topBanner;
    public CaptionedImage bottomBanner;
    /**
     * Shared with the loader thread and fetchImage; handlers set it before changing page or
     * screen, and it is cleared just before a loader starts.
     */
    public boolean cancelled;
    // Counts the thumbnail loaders started; a loader that is no longer the latest stops.
    private int loaderCount;
    /**
     * The loader's working thumbnail, held on the screen rather than in a local variable.
     */
    public Image currentImage;
    /**
     * Cleared by handlers and by the loader when it stops; nothing here uses it to stop the
     * thread.
     */
    public Thread loaderThread;
    /**
     * Scratch field for the banner images the loader downloads before handing them to the banners.
     */
    public Image pendingImage;
}
