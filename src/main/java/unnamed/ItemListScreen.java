package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ItemListScreen extends BaseScreen
{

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
    public final void onCommand(int i)
    {
        ItemListScreen itemlistscreen = this;
        super.screenId = i;
        int j = super.screenId;
        try
        {
            // A missing theme is tolerated here; later text boxes receive a null style if
            // Theme.getInstance() fails.
            if(super.textStyle == null)
                itemlistscreen.textStyle = Theme.getInstance();
        }
        catch(Exception exception)
        {
        }
        switch(j)
        {
        case 10:
            itemlistscreen.initMenus();
            itemlistscreen.menuItems = null;
            itemlistscreen.menuItems = new Vector();
            itemlistscreen.menuItems.addElement(UiResources.getString(32));
            itemlistscreen.menuItems.addElement(UiResources.getString(33));
            itemlistscreen.menuItems.addElement(UiResources.getString(34));
            itemlistscreen.menuItems.addElement(UiResources.getString(35));
            itemlistscreen.menuItems.addElement(UiResources.getString(206));
            itemlistscreen.menuItems.addElement(UiResources.getString(436));
            itemlistscreen.setMenuItems(itemlistscreen.menuItems);
            itemlistscreen.configureOptions(itemlistscreen.menuItems.size() - 1);
            try
            {
                itemlistscreen.addMenuItem(UiResources.getString(39), 1);
            }
            catch(Exception exception1)
            {
                exception1.printStackTrace();
            }
            itemlistscreen.showBackground = false;
            itemlistscreen.hasIcon = true;
            itemlistscreen.statusText = UiResources.getString(64);
            AppController.getInstance();
            // A new FeedPager is created on each entry to the list and stored in AppState so that
            // the detail and rating screens reuse the same page data through AppState.feedPager.
            AppState.feedPager = new FeedPager(itemlistscreen);
            AppState.useItemGuid = false;
            itemlistscreen.store = AppState.feedPager;
            itemlistscreen.refreshPending = false;
            Object aobj[] = new Object[1];
            AppController.getInstance();
            if(AppState.isDetail)
            {
                AppController.getInstance();
                aobj[0] = AppState.selectedItem.get(Keys.keyChannelAlias);
            } else
            {
                AppController.getInstance();
                aobj[0] = AppState.selectedItem.get(Keys.keyAlias);
            }
            // The five request parameters are two zeros, the category, the chosen key and string
            // 312; the paging calls in handleKey rebuild this same array, so the two must be
            // changed together.
            Object aobj1[] = new Object[5];
            aobj1[0] = new Integer(0);
            aobj1[1] = new Integer(0);
            AppController.getInstance();
            aobj1[2] = AppState.listType;
            aobj1[3] = aobj[0];
            aobj1[4] = UiResources.getString(312);
            // Only the request is set up here; the page arrives later in onResult under call id
            // 49, which is where the list and menu are built.
            itemlistscreen.store.setRequestParams(60, 49, aobj, aobj1, 0, 1);
            return;

        case 14:
            if(super.mainMenu == null)
            {
                itemlistscreen.mainMenu = new MessageBox(itemlistscreen);
            }
            itemlistscreen.menuItems = null;
            itemlistscreen.menuItems = new Vector();
            itemlistscreen.menuItems.addElement(UiResources.getString(32));
            itemlistscreen.menuItems.addElement(UiResources.getString(33));
            itemlistscreen.menuItems.addElement(UiResources.getString(206));
            itemlistscreen.menuItems.addElement(UiResources.getString(436));
            itemlistscreen.setMenuItems(itemlistscreen.menuItems);
            itemlistscreen.configureOptions(itemlistscreen.menuItems.size() - 1);
            try
            {
                itemlistscreen.addMenuItem(UiResources.getString(39), 1);
                itemlistscreen.addMenuItem(UiResources.getString(68), 2);
            }
            catch(Exception exception2)
            {
                exception2.printStackTrace();
            }
            itemlistscreen.store = AppState.feedPager;
            itemlistscreen.hasIcon = true;
            Hashtable hashtable1 = itemlistscreen.store.getItem(AppState.currentRecord);
            String s1 = hashtable1.get(FeedPager.titleKey).toString().trim();
            // The title is cut at a fixed character count, 32 on screens wider than 200 pixels and
            // 22 otherwise, not at the measured width, so a wide title can still overflow; a
            // shorter title is kept whole.
            if(FontFactory.getFont(8).stringWidth(s1) > Layout.screenWidth)
                if(Layout.screenWidth > 200)
                    s1 = s1.substring(0, Math.min(32, s1.length())) + UiResources.getString(348);
                else
                    s1 = s1.substring(0, Math.min(22, s1.length())) + UiResources.getString(348);
            itemlistscreen.setLabels(s1, null);
            itemlistscreen.contentView = new ItemListView(new Bounds(6, itemlistscreen.topAreaHeight, Layout.screenWidth - 12, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight - itemlistscreen.topAreaHeight - UiResources.getImage(17).getHeight() / 2));

            String s3 = "";
            try
            {
                Hashtable hashtable6 = itemlistscreen.store.getItem(AppState.currentRecord);
                s3 = hashtable6.get(FeedPager.titleKey).toString().trim();
            }
            catch(Exception exception6)
            {
                s3 = UiResources.getString(240);
            }

            itemlistscreen.nameField = new ScrollingTextBox(UiResources.getString(298), s3, itemlistscreen.textStyle, 0, (byte)1, 10, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight - itemlistscreen.topAreaHeight);
            itemlistscreen.nameField.highlighted = false;
            itemlistscreen.contentView.addItem(itemlistscreen.nameField);
            String s4 = "";
            try
            {
                Hashtable hashtable7 = itemlistscreen.store.getItem(AppState.currentRecord);
                s4 = hashtable7.get(FeedPager.rating100Key).toString().trim();
            }
            catch(Exception exception7)
            {
                s4 = UiResources.getString(340);
            }

            // parseInt fails on a missing rating unless string 340 is numeric, and the resulting
            // exception leaves onCommand.
            int myrate = Integer.parseInt(s4);
            // The strip has ten tiles, and the 0..100 rating is divided by 10 to pick the lit
            // count, so 73 shows 7 tiles; handleKey multiplies the count by 10 on the way back.
            itemlistscreen.gaugeItem = new TileStrip(UiResources.getString(54), new Bounds(10, 10, 10, 10), 10, myrate / 10, 0, true);
            itemlistscreen.contentView.addItem(itemlistscreen.gaugeItem);

            String s5 = "";
            try
            {
                Hashtable hashtable8 = itemlistscreen.store.getItem(AppState.currentRecord);
                s5 = hashtable8.get(FeedPager.viewCountKey).toString().trim();
            }
            catch(Exception exception8)
            {
                s5 = UiResources.getString(340);
            }

			int myviewcount = Integer.parseInt(s5);
            
            // View counts under 10 are replaced by the text of string 245 instead of the number.
            if (myviewcount < 10) s5 = UiResources.getString(245);
            itemlistscreen.versionField = new ScrollingTextBox(UiResources.getString(55), s5, itemlistscreen.textStyle, 0, (byte)1, 10, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight - itemlistscreen.topAreaHeight);
            itemlistscreen.versionField.highlighted = false;
            itemlistscreen.contentView.addItem(itemlistscreen.versionField);
            itemlistscreen.contentView.selectItem(1);

            int size = 0;
            try
            {
                Hashtable hashtable9 = itemlistscreen.store.getItem(AppState.currentRecord);
                size = Integer.parseInt(hashtable9.get(FeedPager.enclosureLengthKey).toString().trim());
            }
            catch(Exception exception9)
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
                int kbyte = (int)size / 1024;
                // The remainder is scaled to hundredths and truncated, so 1023 bytes over a whole
                // kB show as 99, and values under ten hundredths keep their leading zero.
                int rem = ((int)size % 1024) *100/ 1024;
                if (kbyte < 1024)
                {
                    mysize = String.valueOf(kbyte) + UiResources.getString(339) + (rem < 10 ? "0" : "") + rem + UiResources.getString(293);
                }
                else
                {
                    int mbyte = (int)kbyte / 1024;
                    rem = ((int)kbyte % 1024) * 100 / 1024;
                    mysize = String.valueOf(mbyte) + UiResources.getString(339) + (rem < 10 ? "0" : "") + rem + UiResources.getString(294);
                }
            }

            itemlistscreen.sizeField = new ScrollingTextBox(UiResources.getString(66), mysize, itemlistscreen.textStyle, 0, (byte)1, 10, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight - itemlistscreen.topAreaHeight);
            itemlistscreen.sizeField.highlighted = false;
            itemlistscreen.contentView.addItem(itemlistscreen.sizeField);
            
            String s6 = "";
            try
            {
                Hashtable hashtable10 = itemlistscreen.store.getItem(AppState.currentRecord);
                s6 = hashtable10.get(FeedPager.typeKey).toString().trim();
            }
            catch(Exception exception10)
            {
                s6 = UiResources.getString(320);
            }

            itemlistscreen.updatedField = new ScrollingTextBox(UiResources.getString(67), s6, itemlistscreen.textStyle, 0, (byte)1, 10, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight - itemlistscreen.topAreaHeight);
            itemlistscreen.updatedField.highlighted = false;
            itemlistscreen.contentView.addItem(itemlistscreen.updatedField);

            String s7 = "";
            try
            {
                Hashtable hashtable11 = itemlistscreen.store.getItem(AppState.currentRecord);
                s7 = hashtable11.get(FeedPager.descriptionKey).toString().trim();
            }
            catch(Exception exception11)
            {
                s7 = UiResources.getString(115);
            }

            // s7 is never null after the trim above, so only the empty-string check has effect.
            if (s7.length() == 0 || s7 == null)
            {
                s7 = UiResources.getString(115);
            }
            itemlistscreen.detailField = new ScrollingTextBox(UiResources.getString(58), s7, itemlistscreen.textStyle, 0, (byte)1, 10, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight - itemlistscreen.topAreaHeight);
            itemlistscreen.detailField.highlighted = false;
            itemlistscreen.contentView.addItem(itemlistscreen.detailField);
            break;

        case 53:
            itemlistscreen.cancelMenu = new MessageBox(itemlistscreen);
            try
            {
                itemlistscreen.cancelMenu.addMenuItem(null, 1);
            }
            catch(Exception exception3)
            {
                exception3.printStackTrace();
            }
            itemlistscreen.backgroundColor = 0x510e03;
            itemlistscreen.showBackground = false;
            itemlistscreen.hasIcon = true;
            itemlistscreen.setMode(1);
            itemlistscreen.startScroll();
            itemlistscreen.statusText = UiResources.getString(299);
            // The rating call has a 2-unit timeout and sends the item guid plus the rating chosen
            // in handleKey; the result comes back in onResult, onRecord or onError under id 52.
            itemlistscreen.progressView2 = new XmlRpcClient(itemlistscreen);
            itemlistscreen.progressView2.setTimeout(2);
            itemlistscreen.store = AppState.feedPager;
            Object aobj2[] = new Object[2];
            Hashtable hashtable3 = itemlistscreen.store.getItem(AppState.currentRecord);
            aobj2[0] = hashtable3.get(FeedPager.guidKey).toString().trim();
            aobj2[1] = new Integer(AppState.selectedSize);
            itemlistscreen.progressView2.callMethodWithParam(52, aobj2);
            break;

        default:
            break;
        }
    }

    /**
     * When the list screen regains focus, cancelled is cleared and the thumbnail loader restarted
     * for the current page, since leaving cancelled the previous loader.
     */
    public final void onLeave()
    {
        ItemListScreen itemlistscreen = this;
        super.onLeave();
        if(itemlistscreen.contentView != null)
            itemlistscreen.contentView.selectCurrent();
        if(itemlistscreen.itemList != null)
            itemlistscreen.itemList.setFocused(true);
        switch(super.screenId)
        {
        case 10:
            itemlistscreen.cancelled = false;
            if(itemlistscreen.store != null)
                itemlistscreen.startImageLoader(itemlistscreen.store.getPageSize());
            break;

        default:
            break;
        }
    }

    public final void onExit()
    {
        super.onExit();
        if(itemList != null)
            itemList.setFocused(false);
    }

    /**
     * Drops all views, the store and the list before the next build; itemList.release() is called
     * before the field is cleared so its resources are freed.
     */
    public final void onEnter()
    {
        ItemListScreen itemlistscreen = this;
        itemlistscreen.store = null;
        itemlistscreen.menuItems = null;
        if(itemlistscreen.itemList != null)
            itemlistscreen.itemList.release();
        itemlistscreen.itemList = null;
        itemlistscreen.versionField = null;
        itemlistscreen.detailField = null;
        itemlistscreen.nameField = null;
        itemlistscreen.sizeField = null;
        itemlistscreen.updatedField = null;
        itemlistscreen.gaugeItem = null;
        itemlistscreen.progressView2 = null;
        itemlistscreen.titleText = null;
    }

    /**
     * Ids 49 and 60 are the page requests and 52 the rating call; the error text is shown after
     * string 97.
     */
    public final void onError(int i, String s)
    {
        ItemListScreen itemlistscreen = this;
        switch(i)
        {
        case 49:
        case 60:
            itemlistscreen.showMessage(UiResources.getString(94), new StringBuffer().append(UiResources.getString(97)).append(" ").append(s).toString());
            itemlistscreen.setMode(0);
            break;

        case 52:
            itemlistscreen.okMenu = new MessageBox(itemlistscreen);
            try
            {
                itemlistscreen.okMenu.addMenuItem(UiResources.getString(9), 0);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            itemlistscreen.showBackground = true;
            itemlistscreen.showMessage(UiResources.getString(100), new StringBuffer().append(UiResources.getString(97)).append(" ").append(s).toString());
            itemlistscreen.setMode(0);
            break;

        default:
            break;
        }
    }

    /**
     * Fault records are recognized by either key 265 or key 266, but the code is always read from
     * key 266, so a record with only key 265 throws when parsed.
     */
    public final void onRecord(int i, Hashtable hashtable)
    {
        ItemListScreen itemlistscreen = this;
        Hashtable hashtable1 = new Hashtable();
        hashtable1 = hashtable;
        if(hashtable.containsKey(UiResources.getString(265)) || hashtable1.containsKey(UiResources.getString(266)))
        {
            String s = "";
            // Code 1001 or 1002, 8, and 6 map to fixed messages for page requests; 32 and 6 for
            // rating; any other code is shown as the raw value.
            int j = Integer.parseInt(hashtable1.get(UiResources.getString(266)).toString());
            s = hashtable1.get(UiResources.getString(266)).toString();
            switch(i)
            {
            case 49:
            case 60:
                switch(j)
                {
                case 1001:
                case 1002:
                    itemlistscreen.showMessage(UiResources.getString(100), UiResources.getString(104));
                    itemlistscreen.setMode(0);
                    break;

                case 8:
                    itemlistscreen.showMessage(UiResources.getString(100), UiResources.getString(290));
                    itemlistscreen.setMode(0);
                    break;

                case 6:
                    itemlistscreen.showMessage(UiResources.getString(100), UiResources.getString(101));
                    itemlistscreen.setMode(0);
                    break;

                default:
                    itemlistscreen.showMessage(UiResources.getString(100), s);
                    itemlistscreen.setMode(0);
                    break;
                }
                break;

            case 52:
                itemlistscreen.showBackground = true;
                itemlistscreen.okMenu = new MessageBox(itemlistscreen);
                try
                {
                    itemlistscreen.okMenu.addMenuItem(UiResources.getString(9), 0);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                switch(j)
                {
                case 32:
                    itemlistscreen.showMessage(UiResources.getString(100), UiResources.getString(103));
                    itemlistscreen.setMode(0);
                    break;

                case 6:
                    itemlistscreen.showMessage(UiResources.getString(100), UiResources.getString(101));
                    itemlistscreen.setMode(0);
                    break;

                default:
                    itemlistscreen.showMessage(UiResources.getString(100), s);
                    itemlistscreen.setMode(0);
                    break;
                }
                break;

            default:
                break;
            }
        }
    }

    public final void onResult(int i, Object obj)
    {
        ItemListScreen itemlistscreen = this;
        switch(i)
        {
        case 49:
            Vector vector = new Vector();
            // The images array is sized to the page so the loader can fill slot i for item i;
            // every slot first gets the scaled animation frame as a placeholder.
            Image images[] = new Image[itemlistscreen.store.getPageSize()];
            for(int j = 0; j < itemlistscreen.store.getPageSize(); j++)
            {
                Hashtable hashtable = itemlistscreen.store.getItem(j);
                String s = "";
                try
                {
                    s = hashtable.get(FeedPager.titleKey).toString().trim();
                }
                catch(Exception exception)
                {
                    s = UiResources.getString(240);
                }
                String s1 = "";
                try
                {
                    // A view count under 10, or one that cannot be read, is shown as string 109
                    // instead of the number.
                    int view = Integer.parseInt(hashtable.get(FeedPager.viewCountKey).toString().trim());
                    if(view < 10)
                        s1 = UiResources.getString(109);
                    else
                        s1 = new StringBuffer().append(UiResources.getString(110)).append(String.valueOf(view)).toString();
                }
                catch(Exception exception3)
                {
                    s1 = UiResources.getString(109);
                }
            	
                int size = 0;
                try
                {
                    size = Integer.parseInt(hashtable.get(FeedPager.enclosureLengthKey).toString().trim());
                }
                catch(Exception exception4)
                {
                    size = 0;
                }

                String mysize = "";
                if (size < 1024)
                {
                    mysize = String.valueOf(size) + UiResources.getString(292);
                }
                else
                {
                    int kbyte = (int)size / 1024;
                    int rem = ((int)size % 1024) *100/ 1024;
                    if (kbyte < 1024)
                    {
                        mysize = String.valueOf(kbyte) + UiResources.getString(339) + (rem < 10 ? "0" : "") + rem + UiResources.getString(293);
                    }
                    else
                    {
                        int mbyte = (int)kbyte / 1024;
                        rem = ((int)kbyte % 1024) * 100 / 1024;
                        mysize = String.valueOf(mbyte) + UiResources.getString(339) + (rem < 10 ? "0" : "") + rem + UiResources.getString(294);
                    }
                }

                int Age = 0;
                try
                {
                	Age = Integer.parseInt(hashtable.get(FeedPager.ageKey).toString().trim());
                }
                catch (Exception e)
                {
                	// A missing or unreadable age counts as 24 hours, which formatAge turns into
                	// one day.
                	Age = 24;
                }
                String ageString = formatAge(Age);
                String vratio = "";
                try
                {
                	// The rating is read as an Integer object here, while the detail view parses
                	// its string form; a rating stored as a String makes this cast fail and show
                	// 0.
                	int myrate = ((Integer)hashtable.get(FeedPager.rating100Key)).intValue();
                    
                	myrate = myrate/10;
                	vratio = String.valueOf(myrate);
                }
                catch(Exception exception4)
                {
                	exception4.printStackTrace();
                	vratio = String.valueOf(0);
                }
                
                if (vratio == null) vratio = String.valueOf(0);
                
                AppController.getInstance();
                // The second and third column depend on category: 254 shows age, 256 views, 255
                // the rating out of ten, and any other category size with an empty third column.
                if(AppState.listType.equals(UiResources.getString(254)))
                    vector.addElement(new String[] {s, ageString, mysize});
                else
                {
                    AppController.getInstance();
                    if(AppState.listType.equals(UiResources.getString(256)))
                        vector.addElement(new String[] {s, s1, mysize});
                    else
                    {
                        AppController.getInstance();
                        if(AppState.listType.equals(UiResources.getString(255)))
                        	vector.addElement(new String[] {s, vratio, mysize});
                        else
                            vector.addElement(new String[] {s, mysize, ""});
                    }
                }
                try
                {
                    Image image1 = Image.createImage("/animation.png");
                    images[j] = AppState.scaleImage(image1, ItemList.iconWidth, ItemList.iconHeight);
                }
                catch(Exception exception7)
                {
                }
            }

            itemlistscreen.showBackground = true;
            itemlistscreen.hasIcon = true;
            itemlistscreen.backgroundColor = 0x510e03;
            AppController.getInstance();
            if(AppState.isDetail)
            {
                AppController.getInstance();
                itemlistscreen.titleText = AppState.selectedItem.get(Keys.keyChannelTitle).toString().trim();
                // The title is cut to 25 characters whenever it measures wider than the screen; a
                // title under 25 characters that is still too wide is kept whole.
                if(FontFactory.getFont(8).stringWidth(itemlistscreen.titleText) > Layout.screenWidth)
                {
                    itemlistscreen.titleText = itemlistscreen.titleText.substring(0, Math.min(25, itemlistscreen.titleText.length()));
                    itemlistscreen.titleText = new StringBuffer().append(itemlistscreen.titleText).append(UiResources.getString(348)).toString();
                }
                itemlistscreen.setLabels(itemlistscreen.titleText, null);
            } else
            {
                AppController.getInstance();
                itemlistscreen.titleText = AppState.selectedItem.get(Keys.keyTitle).toString().trim();
                if(FontFactory.getFont(8).stringWidth(itemlistscreen.titleText) > Layout.screenWidth)
                {
                    itemlistscreen.titleText = itemlistscreen.titleText.substring(0, Math.min(25, itemlistscreen.titleText.length()));
                    itemlistscreen.titleText = new StringBuffer().append(itemlistscreen.titleText).append(UiResources.getString(348)).toString();
                }
                itemlistscreen.setLabels(itemlistscreen.titleText, null);
            }
            itemlistscreen.contentView = new ItemListView(new Bounds(6, itemlistscreen.topAreaHeight, Layout.screenWidth - 12, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight - itemlistscreen.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
            AppController.getInstance();
            // Only categories 254, 256 and 255 build a list; any other leaves itemList null and
            // setActive below throws.
            if(AppState.listType.equals(UiResources.getString(254)))
                itemlistscreen.itemList = new ItemList(null, vector, images, new Bounds(6, itemlistscreen.topAreaHeight, Layout.screenWidth - 12, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight - itemlistscreen.topAreaHeight - UiResources.getImage(17).getHeight() / 2), false);
            else
            {
                AppController.getInstance();
                if(AppState.listType.equals(UiResources.getString(256)))
                    itemlistscreen.itemList = new ItemList(null, vector, images, new Bounds(6, itemlistscreen.topAreaHeight, Layout.screenWidth - 12, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight - itemlistscreen.topAreaHeight - UiResources.getImage(17).getHeight() / 2), false);
                else
                {
                    AppController.getInstance();
                    if(AppState.listType.equals(UiResources.getString(255)))
                        itemlistscreen.itemList = new ItemList(null, vector, images, new Bounds(6, itemlistscreen.topAreaHeight, Layout.screenWidth - 12, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight - itemlistscreen.topAreaHeight - UiResources.getImage(17).getHeight() / 2), true);
                }
            }
            itemlistscreen.itemList.setFocused(true);
            itemlistscreen.menuItems = null;
            itemlistscreen.menuItems = new Vector();
            itemlistscreen.menuItems.addElement(UiResources.getString(32));
            itemlistscreen.menuItems.addElement(UiResources.getString(33));
            itemlistscreen.menuItems.addElement(UiResources.getString(34));
            itemlistscreen.menuItems.addElement(UiResources.getString(35));
            itemlistscreen.menuItems.addElement(UiResources.getString(206));
            itemlistscreen.menuItems.addElement(UiResources.getString(436));
            itemlistscreen.setMenuItems(itemlistscreen.menuItems);
            itemlistscreen.configureOptions(itemlistscreen.menuItems.size() - 1);
            itemlistscreen.refresh();
            // The items are added to contentView in the order top banner, list, bottom banner; the
            // loader assumes both banners exist before it starts.
            itemlistscreen.setMode(-1);
            itemlistscreen.cancelled = false;
            itemlistscreen.topBanner = new CaptionedImage(UiResources.getImage(15), true);
            itemlistscreen.contentView.addItem(itemlistscreen.topBanner);
            itemlistscreen.contentView.addItem(itemlistscreen.itemList);
            itemlistscreen.bottomBanner = new CaptionedImage(UiResources.getImage(15), true);
            itemlistscreen.contentView.addItem(itemlistscreen.bottomBanner);
            itemlistscreen.startImageLoader(itemlistscreen.store.getPageSize());
            break;

        case 52:
            itemlistscreen.okMenu = new MessageBox(itemlistscreen);
            try
            {
                itemlistscreen.okMenu.addMenuItem(UiResources.getString(9), 0);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            itemlistscreen.showBackground = true;
            itemlistscreen.showMessage(UiResources.getString(94), UiResources.getString(106));
            itemlistscreen.setMode(0);
            break;

        default:
            break;
        }
    }

    public final void paintContent(Graphics g)
    {
        ItemListScreen itemlistscreen = this;
        switch(super.screenId)
        {
        case 10:
            itemlistscreen.paintOverlay(g);
            break;

        default:
            break;
        }
    }

    public final void paintOverlay(Graphics g)
    {
        ItemListScreen itemlistscreen = this;
        switch(super.screenId)
        {
        case 10:
            if(itemlistscreen.store != null)
            {
                if(itemlistscreen.store.hasNext() || itemlistscreen.store.hasPrevious())
                {
                    g.setColor(0x510e03);
                    // The footer strip behind the paging arrows is drawn only when at least one
                    // direction exists, then each arrow is drawn only when that direction is
                    // available.
                    g.fillRect(Layout.screenWidth / 2 - g.getFont().stringWidth(UiResources.getString(341)) - 4, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight + 2, FontFactory.getFont(8).stringWidth(UiResources.getString(342)), Layout.softKeyBarHeight);
                }
                if(itemlistscreen.store.hasNext())
                {
                    g.setFont(FontFactory.getFont(8));
                    g.setColor(0xe6f4ff);
                    g.drawString(UiResources.getString(343), Layout.screenWidth / 2 + g.getFont().stringWidth(UiResources.getString(343)) + 2, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight + (Layout.softKeyBarHeight - g.getFont().getHeight()) / 2, 0);
                }
                if(itemlistscreen.store.hasPrevious())
                {
                    g.setFont(FontFactory.getFont(8));
                    g.setColor(0xe6f4ff);
                    g.drawString(UiResources.getString(341), Layout.screenWidth / 2 - g.getFont().stringWidth(UiResources.getString(341)) - 2, ((Displayable)AppController.getInstance().page).getHeight() - Layout.softKeyBarHeight + (Layout.softKeyBarHeight - g.getFont().getHeight()) / 2, 0);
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
	    
    public final boolean handleKey(int i, int j)
    {
        ItemListScreen itemlistscreen = this;
        if(itemlistscreen.contentView != null)
            itemlistscreen.contentView.handleKey(i, j);
        switch(super.screenId)
        {
        case 10:
            if(itemlistscreen.itemList != null)
                itemlistscreen.itemList.setFocused(true);
            switch(i)
            {
            // -5 is the select key; -3 and -4 turn to the previous and next page only if the pager
            // has one.
            case -5: 
                itemlistscreen.mainMenu.handleKey(i, j);
                break;

            case -3: 
                itemlistscreen.store = AppState.feedPager;
                if(itemlistscreen.store.hasPrevious())
                {
                    itemlistscreen.showBackground = false;
                    // refreshPending marks that a page change is under way, so the OK handler in
                    // onMenuItem redisplays the list instead of leaving the screen, and cancelled
                    // stops the current thumbnail loader.
                    itemlistscreen.refreshPending = true;
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    Object aobj3[] = new Object[1];
                    AppController.getInstance();
                    if(AppState.isDetail)
                    {
                        AppController.getInstance();
                        aobj3[0] = AppState.selectedItem.get(Keys.keyChannelAlias);
                    } else
                    {
                        AppController.getInstance();
                        aobj3[0] = AppState.selectedItem.get(Keys.keyAlias);
                    }
                    Object aobj4[] = new Object[5];
                    aobj4[0] = new Integer(0);
                    aobj4[1] = new Integer(0);
                    AppController.getInstance();
                    aobj4[2] = AppState.listType;
                    aobj4[3] = aobj3[0];
                    aobj4[4] = UiResources.getString(312);
                    itemlistscreen.store.goToPreviousPage(49, aobj4, 0, 1);
                }
                break;

            case -4:
                itemlistscreen.store = AppState.feedPager;
                if(itemlistscreen.store.hasNext())
                {
                    itemlistscreen.showBackground = false;
                    itemlistscreen.refreshPending = true;
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    Object aobj[] = new Object[1];
                    AppController.getInstance();
                    if(AppState.isDetail)
                    {
                        AppController.getInstance();
                        aobj[0] = AppState.selectedItem.get(Keys.keyChannelAlias);
                    } else
                    {
                        AppController.getInstance();
                        aobj[0] = AppState.selectedItem.get(Keys.keyAlias);
                    }
                    Object aobj1[] = new Object[5];
                    aobj1[0] = new Integer(0);
                    aobj1[1] = new Integer(0);
                    AppController.getInstance();
                    aobj1[2] = AppState.listType;
                    aobj1[3] = aobj[0];
                    aobj1[4] = UiResources.getString(312);
                    itemlistscreen.store.goToNextPage(49, aobj1, 0, 1);
                }
                break;

            default:
                break;
            }
            break;

        case 14:
            switch(i)
            {
            case -5: 
                // Rating needs a selection on the gauge; the chosen tile count times 10 becomes
                // the rating sent by screen 53.
                if(itemlistscreen.gaugeItem.isFocused())
                {
                    // The ratingAllowed value is read and discarded; its only effect is to throw
                    // if the item or key is missing.
                    itemlistscreen.store.getItem(AppState.currentRecord).get(FeedPager.ratingAllowedKey).toString().trim();
					AppState.selectedSize = itemlistscreen.gaugeItem.count * 10;
                    
                    AppController.getInstance().pushScreen(53);
                } else
                {
                    itemlistscreen.okMenu = new MessageBox(itemlistscreen);
                    try
                    {
                        itemlistscreen.okMenu.addMenuItem(UiResources.getString(9), 0);
                    }
                    catch(Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                    itemlistscreen.showMessage(UiResources.getString(100), UiResources.getString(114));
                    itemlistscreen.setMode(0);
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

    public final void onMenuItem(String s)
    {
        ItemListScreen itemlistscreen = this;
        switch(super.screenId)
        {
        case 10:
            if(itemlistscreen.state == 1)
            {
                if(s.equals(UiResources.getString(41)))
                {
                    itemlistscreen.store.retry();
                    itemlistscreen.refresh();
                    if(itemlistscreen.refreshPending)
                    {
                        itemlistscreen.showBackground = true;
                        itemlistscreen.setMode(-1);
                    } else
                    {
                        AppController.getInstance().switchScreen();
                    }
                }
            } else
            if(itemlistscreen.state == 0)
            {
                if(s.equals(UiResources.getString(9)))
                    if(itemlistscreen.refreshPending)
                    {
                        itemlistscreen.showBackground = true;
                        itemlistscreen.refresh();
                        itemlistscreen.setMode(-1);
                    } else
                    {
                        itemlistscreen.showBackground = true;
                        itemlistscreen.backgroundColor = 0x510e03;
                        itemlistscreen.refresh();
                        itemlistscreen.loaderThread = null;
                        itemlistscreen.cancelled = true;
                        BaseScreen screen;
                        AppController.getInstance();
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
            if(itemlistscreen.state == 3)
                itemlistscreen.setMode(-1);
            else
            if(itemlistscreen.state == -1)
                if(s.equals(UiResources.getString(39)))
                {
                    itemlistscreen.loaderThread = null;
                    itemlistscreen.cancelled = true;
                    BaseScreen screen1;
                    AppController.getInstance();
                    if(AppState.isDetail)
                    {
                        for(; (screen1 = AppController.getInstance().popScreen()).screenId != 28;);
                        AppController.getInstance().setScreen(screen1);
                    } else
                    {
                        for(; (screen1 = AppController.getInstance().popScreen()).screenId != 7;);
                        AppController.getInstance().setScreen(screen1);
                    }
                    break;
                } else
                if(s.equals(UiResources.getString(32)))
                {
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    AppController.getInstance();
                    // Each menu choice stops the loader and records the item under the cursor in
                    // AppState.currentRecord before moving on, since the next screen reads that id.
                    AppState.currentRecord = itemlistscreen.itemList.selectedIndex;
                    try
                    {
                        Hashtable hashtable = itemlistscreen.store.getItem(AppState.currentRecord);
                        ((MIDlet)AppController.getInstance().midlet).platformRequest(hashtable.get(FeedPager.enclosureUrlKey).toString());
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    break;
                } else
                if(s.equals(UiResources.getString(33)))
                {
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    AppController.getInstance();
                    AppState.currentRecord = itemlistscreen.itemList.selectedIndex;
                    AppController.getInstance();
                    // A status equal to string 353 blocks the action with a message instead of
                    // opening screen 18.
                    if(AppState.selectedItem.get(Keys.keyViewPermissions).equals(UiResources.getString(353)))
                    {
                        itemlistscreen.showMessage(UiResources.getString(94), UiResources.getString(278));
                        itemlistscreen.setMode(3);
                    } else
                    {
                        AppController.getInstance().pushScreen(18);
                    }
                    break;
                } else
                if(s.equals(UiResources.getString(35)))
                {
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    AppController.getInstance();
                    AppState.currentRecord = itemlistscreen.itemList.selectedIndex;
                    AppController.getInstance().pushScreen(14);
                    break;
                } else
                if(s.equals(UiResources.getString(34)))
                {
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    AppController.getInstance();
                    AppState.currentRecord = itemlistscreen.itemList.selectedIndex;
                    AppController.getInstance().pushScreen(14);
                    break;
                } else
                if(s.equals(UiResources.getString(206)))
                {
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    AppController.getInstance();
                    AppState.currentRecord = itemlistscreen.itemList.selectedIndex;
                    AppController.getInstance();
                    AppState.selectedGuid = (String)itemlistscreen.store.getItem(AppState.currentRecord).get(FeedPager.guidKey);
                    AppController.getInstance().pushScreen(47);
                    break;
                } else
                if(s.equals(UiResources.getString(36)))
                {
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    AppController.getInstance();
                    AppState.listType = UiResources.getString(254);
                    AppController.getInstance().pushScreen(10);
                    break;
                } else
                if(s.equals(UiResources.getString(37)))
                {
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    AppController.getInstance();
                    AppState.listType = UiResources.getString(256);
                    AppController.getInstance().pushScreen(10);
                    break;
                } else
                if(s.equals(UiResources.getString(438)))
                {
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    AppController.getInstance();
                    AppState.listType = UiResources.getString(255);
                    AppController.getInstance().pushScreen(10);
                }
            break;

        case 14:
            switch(itemlistscreen.state)
            {
            case 0:
                if(s.equals(UiResources.getString(9)))
                {
                    itemlistscreen.showBackground = true;
                    itemlistscreen.backgroundColor = 0x510e03;
                    itemlistscreen.setMode(-1);
                }
                break;

            case -1: 
                if(s.equals(UiResources.getString(39)))
                    AppController.getInstance().switchScreen();
                else
                if(s.equals(UiResources.getString(32)))
                {
                    try
                    {
                        Hashtable hashtable2 = itemlistscreen.store.getItem(AppState.currentRecord);
                        ((MIDlet)AppController.getInstance().midlet).platformRequest(hashtable2.get(FeedPager.enclosureUrlKey).toString());
                    }
                    catch(Exception exception2)
                    {
                        exception2.printStackTrace();
                    }
                } else
                if(s.equals(UiResources.getString(33)))
                {
                    try
                    {
                        AppController.getInstance();
                        if(AppState.selectedItem.get(Keys.keyViewPermissions).equals(UiResources.getString(353)))
                        {
                            itemlistscreen.showMessage(UiResources.getString(94), UiResources.getString(278));
                            itemlistscreen.okMenu = new MessageBox(itemlistscreen);
                            try
                            {
                                itemlistscreen.okMenu.addMenuItem(UiResources.getString(9), 0);
                            }
                            catch(Exception exception4)
                            {
                                exception4.printStackTrace();
                            }
                            itemlistscreen.setMode(0);
                        } else
                        {
                            AppController.getInstance().pushScreen(18);
                        }
                        break;
                    }
                    catch(Exception exception3)
                    {
                        AppController.getInstance().pushScreen(18);
                    }
                } else
                if(s.equals(UiResources.getString(436)))
                    break;
                // Because the earlier branches fall through here when they do not break, this
                // chain is checked after the 39, 32 and 33 choices too; they cannot match again,
                // so only the remaining strings act.
                if(s.equals(UiResources.getString(206)))
                {
                    AppController.getInstance();
                    AppState.selectedGuid = (String)itemlistscreen.store.getItem(AppState.currentRecord).get(FeedPager.guidKey);
                    AppController.getInstance().pushScreen(47);
                    break;
                } else
                if(s.equals(UiResources.getString(36)))
                {
                    AppController.getInstance();
                    AppState.listType = UiResources.getString(254);
                    AppController.getInstance().pushScreen(10);
                    break;
                } else
                if(s.equals(UiResources.getString(37)))
                {
                    AppController.getInstance();
                    AppState.listType = UiResources.getString(256);
                    AppController.getInstance().pushScreen(10);
                    break;
                } else
                if(s.equals(UiResources.getString(438)))
                {
                    itemlistscreen.cancelled = true;
                    itemlistscreen.loaderThread = null;
                    AppController.getInstance();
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
            if(itemlistscreen.state == 0 && s.equals(UiResources.getString(9)))
                AppController.getInstance().switchScreen();
            break;
        }
    }

    /**
     * Marks the menu entry at index i, the last one, as expandable, and gives it three category
     * choices whose strings match those handled in onMenuItem.
     */
    private void configureOptions(int i)
    {
        ItemListScreen itemlistscreen = this;
        itemlistscreen.mainMenu.setExpandable(i, true);
        String as[] = new String[3];
        as[0] = UiResources.getString(36);
        as[1] = UiResources.getString(37);
        as[2] = UiResources.getString(438);
        itemlistscreen.mainMenu.setSubItems(i, as);
    }
    
    // Loads both banners, then every item's thumbnail, in the background until cancelled
    private void startImageLoader(final int pageSize)
    {
        final int loaderNumber = ++loaderCount;
        // The loader thread reads cancelled and loaderThread on every step and stops at the next
        // check after either is set; key and menu handlers set cancelled before changing page or
        // screen, and a loader that a newer one has replaced stops too, so that an old loader
        // cannot write thumbnails into a new list.
        loaderThread = new Thread(new Runnable() {

            private final int count;
            private final ItemListScreen screen;

            public final void run()
            {
                try
                {
                    // Each banner gets its own server round trip, so the top and bottom banners
                    // can show different images; a null URL or failed load leaves the banner image
                    // as it was.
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
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
                // count is fixed when the thread starts, so a page that shrinks afterwards is
                // still walked to the old count; getItem failures on such indices fall into the
                // catch and only set a placeholder.
                for(int i = 0; i < count; i++)
                {
                    // A loader that is no longer the latest leaves the page to the new one.
                    if(loaderNumber != loaderCount)
                        return;
                    currentImage = null;
                    // Cancellation is checked before each fetch, and again after each fetch, so at
                    // most one download finishes after cancelled is set.
                    if(cancelled)
                    {
                        loaderThread = null;
                        return;
                    }
                    try
                    {
                        Hashtable hashtable = screen.store.getItem(i);
                        String s1 = (String)hashtable.get(FeedPager.thumbnailUrlKey);
                        currentImage = screen.fetchImage(s1);
                        currentImage = AppState.scaleImage(currentImage, ItemList.iconWidth, ItemList.iconHeight);
                        if(loaderNumber != loaderCount)
                            return;
                        // The thumbnail is stored in the pager before it is shown in the list, so
                        // a list rebuilt from the pager later still has it even if itemList was
                        // replaced meanwhile.
                        screen.store.setThumbnail(currentImage, i);
                        if(screen.itemList != null)
                            screen.itemList.setItemImage(currentImage, i);
                        if(cancelled)
                        {
                            loaderThread = null;
                            return;
                        }
                        // setMode(-1) after each thumbnail makes the screen repaint with the new
                        // image as it arrives, not only once the whole page is done.
                        screen.setMode(-1);
                    } catch (Exception e) {
                        try
                        {
                            // A failed item keeps the placeholder only in currentImage; nothing is
                            // written to the pager or the list for it, so the animation image set
                            // in onResult stays in that slot.
                            currentImage = UiResources.getImage(5);
                            if(cancelled)
                            {
                                loaderThread = null;
                                return;
                            }
                        } catch(Exception exception) { }
                    }
                }

                // Clearing loaderThread at the normal end marks that no loader is running.
                loaderThread = null;
            }

            
            {
                // The instance initializer runs when the anonymous Runnable is built, capturing
                // the screen and the page size that were current at startImageLoader time.
                screen = ItemListScreen.this;
                count = pageSize;
            }
        });
        loaderThread.start();
    }
    
    // Downloads an image, following up to five redirects
    public final Image fetchImage(String s)
    {
        Image image1 = null;
        HttpConnection httpconnection = null;
        InputStream inputstream = null;
        Image image = null;
        int i = 0;
        try
        {
            if(cancelled)
            {
                loaderThread = null;
                return image = UiResources.getImage(5);
            }
            // The loop allows five connections in all: each redirect increments i, and the sixth
            // pass never starts, so a chain of more than four redirects returns null.
            while(i < 5)
            {
                if(cancelled)
                {
                    loaderThread = null;
                    return image = UiResources.getImage(5);
                }
                httpconnection = null;
                httpconnection = (HttpConnection)Connector.open(s, 3);
                inputstream = null;
                inputstream = httpconnection.openInputStream();
                int j = 0;
                j = httpconnection.getResponseCode();
                // 301, 302, 303 and 307 are followed by reading the header from string 337 and
                // reconnecting there; any other code ends the loop.
                if(j >= 301 && j <= 303 || j == 307)
                {
                    String s1 = "";
                    s1 = httpconnection.getHeaderField(UiResources.getString(337));
                    s = s1;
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
                    // Only a 200 reply with a declared length under 20000 bytes is decoded; a
                    // larger or unknown length gives getLength() of -1, which passes, while other
                    // codes or large bodies get the placeholder image 5.
                    if(j == 200 && httpconnection.getLength() < 20000L)
                    {
                        Image image2 = null;
                        image2 = Image.createImage(inputstream);
                        image1 = image2;
                    } else
                    {
                        image1 = UiResources.getImage(5);
                    }
                    inputstream.close();
                    httpconnection.close();
                    return image1;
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
        String imgurl = null;
        String result = null;
        byte buffer[] = new byte[512];

        new Encoder();
        String serverURL = Encoder.encode(AppState.login);

        String url = UiResources.getString(429) + UiResources.getString(450) + serverURL + UiResources.getString(451);
        try {
            connection = (HttpConnection) Connector.open(url, Connector.READ);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                stream = ((InputConnection) connection).openInputStream();
                baos = new ByteArrayOutputStream();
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

                String svrval = new String(entryData);
                
                // A body of exactly "0" means no banner; any other body is cut at the first '|',
                // so a reply with no '|' makes indexOf return -1, substring throws, and the catch
                // below leaves imgurl null.
                if (svrval.equals("0")) {
                	imgurl = null;
                }
                else {
                	int p = svrval.indexOf("|");
                	imgurl = svrval.substring(0, p);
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
            // The connection, buffer and stream are all closed in finally, whether the read ended
            // normally or through one of the catches.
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

        // Every failure path, including a non-200 response, returns null, which loadImageFrom
        // turns into a failed open and the default image 15.
        result = imgurl;

        return result;
    }
    
    /**
     * Opens s read-only and returns the decoded image; any non-200 status, decode error or
     * exception gives image 15 instead, so this never returns null unless image 15 is null.
     */
    public static Image loadImageFrom(String s)
    {
        HttpConnection httpconnection = null;
        InputStream inputstream = null;
        int i = 0;

        Image image = null;
        try
        {
			httpconnection = (HttpConnection)Connector.open(s, 1);
			i = httpconnection.getResponseCode();
			if(i == 200)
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

            // On a non-200 reply inputstream is still null here, so close() throws and control
            // passes to the catch below, which sets image 15 again and closes the connection.
            inputstream.close();
            httpconnection.close();
            inputstream = null;
            httpconnection = null;
        }
        catch(Exception exception6)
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

    public FeedPager store;
    public Vector menuItems;
    public ItemList itemList;
    public ScrollingTextBox versionField;
    public ScrollingTextBox detailField;
    public ScrollingTextBox nameField;
    public ScrollingTextBox sizeField;
    public ScrollingTextBox updatedField;
    public TileStrip gaugeItem;
    public boolean refreshPending;
    public XmlRpcClient progressView2;
    public String titleText;
    public CaptionedImage topBanner;
    public CaptionedImage bottomBanner;
    public boolean cancelled;
    // Counts the thumbnail loaders started; a loader that is no longer the latest stops.
    private int loaderCount;
    public Image currentImage;
    public Thread loaderThread;
    public Image pendingImage;
}
