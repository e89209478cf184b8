/*
 * Builds and drives four forms inside one screen, picked by screenId: a new video post, an edit of
 * saved details, a text-message sender and a file upload. onCommand lays out the widgets for the
 * chosen id. onTextEntered derives a default description and tags from the typed title. onMenuItem
 * validates input and starts XmlRpcClient requests 30, 32 and 65, passing this screen to each
 * client. Replies come back through onResult, onError and onRecord, which update the shared
 * AppState session fields, set requestSucceeded and move state, so the next OK in onMenuItem
 * either leaves or returns to the form. The selected file name and thumbnail live in AppState and
 * are read and cleared across all of these handlers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Form screen for posting a video and editing its details, plus a text-message form and a
 * file-upload step. The active form is chosen by screenId: 22 is a new post, 26 edits saved
 * details, 43 is the text-message form and 27 uploads the chosen file. Every handler switches on
 * the same value.
 */
public final class VideoPostScreen
extends BaseScreen {
    /**
     * Title input for forms 22 and 26. onTextEntered splits its typed text on spaces to build the
     * default tags and wraps it to build the default description.
     */
    private InputField titleField;
    /**
     * Address typed only on form 22, where it is sent as the alias of method 30 and appended as
     * the last default tag. It stays null on form 26, which uses the selected channel's alias
     * instead.
     */
    private InputField addressField;
    /**
     * Description input. onMenuItem sends the typed getText() value and falls back to the .text
     * field, which onTextEntered fills, when nothing is typed.
     */
    private InputField descriptionField;
    /**
     * Tags input, read like the description: typed text first, then the .text default. Either way
     * it is cut into pieces at separator resource 345 before sending.
     */
    private InputField tagsField;
    /**
     * Phone number for form 43. The sender thread reads it through getNumberField when it runs.
     */
    private InputField numberField;
    /**
     * Message body for form 43. Its text is copied into a final local before the sender thread
     * starts.
     */
    private InputField messageField;
    /**
     * Two privacy options, resources 260 and 261. At submit its selected item decides
     * viewPermission.
     */
    private ChoiceList privacyChoice;
    /**
     * Category list shown on form 22 with the single item from resource 70.
     */
    private ChoiceList categoryChoice;
    /**
     * Built only when fileRoot is non-null. It shows either AppState.thumbnail as its one item or
     * the default pieces of resource 79.
     */
    private ChoiceList thumbnailChoice;
    /**
     * Pieces of resource 79 split at separator resource 345, set as the first items of
     * thumbnailChoice.
     */
    private String[] thumbnailChoices;
    /**
     * Focusable label. Pressing key code -5 while it has focus pushes screen 24.
     */
    private ScrollingLabel thumbnailPicker;
    /**
     * Client for the request in progress, replaced on every new request. A cancel command in state
     * 1 calls cancel on it, so it must be set by then.
     */
    private XmlRpcClient uploadTask;
    /**
     * Saved sections read on form 26, copied from AppState.feed when the form is built.
     */
    private Keys feed = null;
    /**
     * Value of the system property named by resource 364, read in onCommand for forms 22 and 26.
     * null means no thumbnail widgets exist, and onEnter resets it to null.
     */
    private String fileRoot = "";
    /**
     * Set when a selected file is over 100 KB. The next submit then clears AppState.fileName, and
     * an OK on the failure message resets it when no thumbnail is chosen.
     */
    private boolean fileError = false;
    /**
     * true after onResult, false after onError or an unknown record code. In state 0, onMenuItem
     * reads it to decide what OK does on forms 22 and 26.
     */
    private boolean requestSucceeded;
    /**
     * Scrolling text shown under the message field on form 43, drawn without highlight.
     */
    private ScrollingTextBox bodyBox;
    /**
     * Static, so one value is shared by every instance. It is set from the privacy choice at each
     * form-22 submit and cleared by onEnter.
     */
    private static String viewPermission = null;

    /**
     * Builds the form for screen id screenId. The id is stored in screenId first because every later
     * handler dispatches on it. Ids other than 22, 26, 43 and 27 only set the style and menus.
     */
    public final void onCommand(int screenId) {
        this.screenId = screenId;
        try {
            // The theme is fetched once and kept. Every InputField and ChoiceList below takes
            // textStyle, so it has to be set before the switch builds them.
            if (this.textStyle == null) {
                this.textStyle = Theme.getInstance();
            }
            this.initMenus();
        }
        catch (Exception exception) {}
        switch (this.screenId) {
            case 22: {
                // Mode -1 is the editing state, the only state in which onMenuItem accepts submit
                // and cancel for this form.
                this.setMode(-1);
                this.hasIcon = true;
                this.setLabels(UiResources.getString(22), null);
                // The list starts below the top area and is the screen width minus 12, leaving a
                // 6-pixel margin on each side. Its height is the page height minus the soft-key
                // bar, the top area and half of image 17. With a page 320 high, a 30-pixel bar, a
                // 40-pixel top area and an image 20 high, the height is 320 - 30 - 40 - 10 = 240.
                this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
                // Title input of at most 64 characters. Its label is resource 52 followed by
                // resource 373.
                this.titleField = new InputField(String.valueOf(UiResources.getString(52)) + UiResources.getString(373), "", UiResources.getString(258), new Bounds(10, 10, 10, 10), 64, TextField.ANY, this.textStyle);
                this.contentView.addItem(this.titleField);
                // Address input of at most 50 characters, labelled with the literal text and
                // prompted with resource 259.
                this.addressField = new InputField("Mail Address* video+", "", UiResources.getString(259), new Bounds(30, 40, 30, 43), 50, TextField.ANY, this.textStyle);
                // AppState.thumbnail is cleared here, so the null check below always takes the
                // branch that fills the list from resource 79.
                AppState.thumbnail = null;
                this.contentView.addItem(this.addressField);
                // The category list's drop height is capped at the list view's height minus 2, so
                // it stays inside the form. Its colours and fonts are then overridden just below.
                this.categoryChoice = new ChoiceList("", new String[]{UiResources.getString(70)}, 103, new Bounds(6, 20, Layout.screenWidth - 12, 50), this.textStyle, 5, 5, 0, false, 13569594, 16580605, 11080, this.contentView.bounds.height - 2);
                this.categoryChoice.selectedFont = 5;
                this.categoryChoice.color = 5312031;
                this.categoryChoice.selectedColor = 5312031;
                this.contentView.addItem(this.categoryChoice);
                // Two privacy options. onMenuItem compares the selected item's text with resources
                // 260 and 261 to pick the view permission.
                this.privacyChoice = new ChoiceList(UiResources.getString(57), new String[]{UiResources.getString(260), UiResources.getString(261)}, 101, new Bounds(8, 20, Layout.screenWidth - 18, 50), this.textStyle, 5, 8, 2, true, 13569594, 16777215, 11080, this.contentView.bounds.height - 2);
                this.privacyChoice.titleFont = 5;
                this.contentView.addItem(this.privacyChoice);
                // Description input of up to 1024 characters. The tags input below allows up to
                // 128.
                this.descriptionField = new InputField(UiResources.getString(71), "", UiResources.getString(77), new Bounds(10, 10, 10, 10), 1024, TextField.ANY, this.textStyle);
                this.contentView.addItem(this.descriptionField);
                this.tagsField = new InputField(UiResources.getString(72), "", UiResources.getString(78), new Bounds(10, 10, 10, 10), 128, TextField.ANY, this.textStyle);
                this.contentView.addItem(this.tagsField);
                // The thumbnail rows are added only when this system property is set. Later code
                // treats a null fileRoot as "no thumbnail UI": onLeave, handleKey and onMenuItem
                // check it before touching thumbnailChoice.
                this.fileRoot = System.getProperty(UiResources.getString(364));
                if (this.fileRoot != null) {
                    // The list first holds all of resource 79 as a single item. setItems then
                    // replaces that with the pieces split at separator resource 345.
                    this.thumbnailChoice = new ChoiceList(UiResources.getString(73), new String[]{UiResources.getString(79)}, 103, new Bounds(6, 20, Layout.screenWidth - 12, 50), this.textStyle, 5, 8, 0, true, 13569594, 16777215, 11080, this.contentView.bounds.height - 2);
                    if (AppState.thumbnail == null) {
                        this.thumbnailChoices = VideoPostScreen.splitTags(UiResources.getString(79));
                        this.thumbnailChoice.setItems(this.thumbnailChoices);
                    }
                    this.contentView.addItem(this.thumbnailChoice);
                    // This label is what handleKey checks for focus before opening the thumbnail
                    // screen.
                    this.thumbnailPicker = new ScrollingLabel(UiResources.getString(74), 10, this.textStyle);
                    this.contentView.addItem(this.thumbnailPicker);
                }
                try {
                    // Menu slot 0 is the submit command that onMenuItem compares against resource
                    // 366. Slot 1 is the cancel command, resource 39.
                    this.addMenuItem(UiResources.getString(366), 0);
                    this.addMenuItem(UiResources.getString(39), 1);
                    return;
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
            case 26: {
                Vector tagList;
                this.setMode(-1);
                this.hasIcon = true;
                this.setLabels(UiResources.getString(44), null);
                // Edit mode pre-fills the form from the saved section for AppState.selectedIndex. That
                // section must hold TITLE and DESCRIPTION entries, because toString() is called on
                // both.
                this.feed = AppState.feed;
                Keys keys = this.feed;
                keys.getItem(AppState.selectedIndex).get(Keys.keyDescription).toString().trim();
                // Same list geometry as the new-post form.
                this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
                // Title and description come from the TITLE and DESCRIPTION entries of the section
                // at AppState.selectedIndex, trimmed, and become the initial text of the fields.
                String title = null;
                String description = null;
                keys = this.feed;
                if (keys.getItem(AppState.selectedIndex).get(Keys.keyTitle).toString().trim() == null) {
                    title = "";
                } else {
                    keys = this.feed;
                    title = keys.getItem(AppState.selectedIndex).get(Keys.keyTitle).toString().trim();
                }
                // Same 64-character limit as the new-post title, but the prompt is resource 367.
                this.titleField = new InputField(String.valueOf(UiResources.getString(52)) + UiResources.getString(373), title, UiResources.getString(367), new Bounds(10, 10, 10, 10), 64, TextField.ANY, this.textStyle);
                this.contentView.addItem(this.titleField);
                keys = this.feed;
                if (keys.getItem(AppState.selectedIndex).get(Keys.keyDescription).toString().trim() == null) {
                    description = "";
                } else {
                    keys = this.feed;
                    description = keys.getItem(AppState.selectedIndex).get(Keys.keyDescription).toString().trim();
                }
                this.descriptionField = new InputField(UiResources.getString(71), description, UiResources.getString(77), new Bounds(10, 10, 10, 10), 1024, TextField.ANY, this.textStyle);
                this.contentView.addItem(this.descriptionField);
                // Tags are rebuilt from the TAGS vector, joined with separator resource 345 and
                // with no separator after the last one. With elements a, b and c and separator S
                // this gives aSbSc. A missing TAGS entry leaves the field empty. Elements go
                // through StringBuffer.append(Object), so each is added by its toString().
                String tags = "";
                keys = this.feed;
                if (keys.getItem(AppState.selectedIndex).get(Keys.keyTags) == null) {
                    tags = "";
                } else {
                    tagList = (Vector)this.feed.getItem(AppState.selectedIndex).get(Keys.keyTags);
                    for (int i = 0; i < tagList.size(); ++i) {
                        tags = i < tagList.size() - 1 ? new StringBuffer(String.valueOf(tags)).append(tagList.elementAt(i)).append(UiResources.getString(345)).toString() : new StringBuffer(String.valueOf(tags)).append(tagList.elementAt(i)).toString();
                    }
                }
                this.tagsField = new InputField(UiResources.getString(72), tags, UiResources.getString(368), new Bounds(10, 10, 10, 10), 128, TextField.ANY, this.textStyle);
                this.contentView.addItem(this.tagsField);
                // Same thumbnail setup as form 22, except that AppState.thumbnail is cleared only
                // inside the branch, that is only when the property exists.
                this.fileRoot = System.getProperty(UiResources.getString(364));
                if (this.fileRoot != null) {
                    AppState.thumbnail = null;
                    this.thumbnailChoice = new ChoiceList(UiResources.getString(73), new String[]{UiResources.getString(79)}, 103, new Bounds(6, 20, Layout.screenWidth - 12, 50), this.textStyle, 5, 8, 0, true, 13569594, 16777215, 11080, this.contentView.bounds.height - 2);
                    if (AppState.thumbnail == null) {
                        this.thumbnailChoices = VideoPostScreen.splitTags(UiResources.getString(79));
                        this.thumbnailChoice.setItems(this.thumbnailChoices);
                    }
                    this.contentView.addItem(this.thumbnailChoice);
                    this.thumbnailPicker = new ScrollingLabel(UiResources.getString(74), 10, this.textStyle);
                    this.contentView.addItem(this.thumbnailPicker);
                }
                try {
                    // The submit item here is resource 80, which onMenuItem case 26 matches
                    // instead of resource 366.
                    this.addMenuItem(UiResources.getString(80), 0);
                    this.addMenuItem(UiResources.getString(39), 1);
                    return;
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
            case 43: {
                // Menus are set up again for this form, after the call made before the switch.
                this.initMenus();
                this.backgroundColor = 5312003;
                this.showBackground = true;
                this.hasIcon = true;
                this.setLabels(UiResources.getString(169), null);
                this.contentView = new ItemListView(new Bounds(6, this.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
                // The number field accepts at most 13 characters with the PHONENUMBER constraint.
                // validateNumber also requires at least 10 characters, so only 10 to 13 are
                // accepted.
                this.numberField = new InputField(UiResources.getString(170), "", UiResources.getString(365), new Bounds(10, 10, 10, 10), 13, TextField.PHONENUMBER, this.textStyle);
                this.contentView.addItem(this.numberField);
                // The message field starts with resource 172 as its text and allows up to 500
                // characters.
                this.messageField = new InputField(UiResources.getString(171), UiResources.getString(172), "", new Bounds(10, 10, 10, 10), 500, TextField.ANY, this.textStyle);
                this.contentView.addItem(this.messageField);
                // The text box's height is the page height minus the soft-key bar and the top
                // area. It is added below the two inputs.
                this.bodyBox = new ScrollingTextBox(UiResources.getString(373), UiResources.getString(174), this.textStyle, 0, (byte)1, 120, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - this.topAreaHeight);
                this.bodyBox.highlighted = false;
                this.contentView.addItem(this.bodyBox);
                try {
                    this.addMenuItem(UiResources.getString(175), 0);
                    this.addMenuItem(UiResources.getString(39), 1);
                    return;
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
            case 27: {
                // Form 27 shows no inputs and starts the upload at once. Mode 1 makes onMenuItem
                // case 27 treat commands as happening during a running request.
                this.initMenus();
                this.backgroundColor = 5312003;
                this.showBackground = false;
                this.hasIcon = false;
                this.setMode(1);
                this.uploadTask = new XmlRpcClient(this);
                // Authentication mode 2: signature headers and the WSSE token.
                this.uploadTask.setAuthMode(2);
                this.startScroll();
                this.statusText = UiResources.getString(135);
                // Parameters for method 65, in order: the session alias, the file bytes, and the
                // encoded path.
                Object[] params = new Object[3];
                params[0] = AppState.sessionData.get(Keys.keyAlias);
                try {
                    // The path is the resource 369 prefix followed by AppState.fileName, the same
                    // path that validateUpload sized.
                    FileConnection fileConnection = (FileConnection)Connector.open(new StringBuffer(String.valueOf(UiResources.getString(369))).append(AppState.fileName).toString());
                    InputStream inputStream = fileConnection.openInputStream();
                    // The buffer is sized from fileSize() cast to int and read until it is full.
                    byte[] fileBytes = new byte[(int)fileConnection.fileSize()];
                    new DataInputStream(inputStream).readFully(fileBytes);
                    params[1] = fileBytes;
                    // The third parameter is the same full path passed through Encoder.encode.
                    params[2] = Encoder.encode(new StringBuffer(String.valueOf(UiResources.getString(369))).append(AppState.fileName).toString());
                    // The reply arrives as request 65. onResult handles it in case 65 under
                    // screenId 27 and replaces the session data.
                    this.uploadTask.callMethodWithParam(65, params);
                    return;
                }
                catch (Exception exception) {
                    // Any failure in opening, sizing or reading the file shows resource 136 under
                    // title resource 100 and ends the screen with finish, without sending
                    // anything.
                    this.showMessage(UiResources.getString(100), UiResources.getString(136));
                    this.setMode(0);
                    this.finish();
                    this.refresh();
                    return;
                }
            }
        }
    }

    /**
     * Drops every form reference and the shared static viewPermission, so no widget or pending client
     * is kept from the previous form.
     */
    public final void onEnter() {
        // screenId, requestSucceeded and fileError are not reset here, so they keep their values
        // until onCommand or a handler sets them.
        this.categoryChoice = null;
        this.privacyChoice = null;
        this.titleField = null;
        this.descriptionField = null;
        this.tagsField = null;
        this.addressField = null;
        this.numberField = null;
        this.messageField = null;
        this.thumbnailPicker = null;
        this.thumbnailChoice = null;
        this.thumbnailChoices = null;
        this.uploadTask = null;
        this.feed = null;
        this.fileRoot = null;
        this.bodyBox = null;
        viewPermission = null;
    }

    /**
     * Empty body: this screen draws nothing beyond what its base class and contentView items draw.
     */
    public final void paintContent(Graphics graphics) {
    }

    /**
     * Fills the default description and tags for forms 22 and 26 by writing the .text fields of
     * descriptionField and tagsField. Other forms do nothing. The tags are the title's words
     * joined with separator resource 345, followed by the address on form 22 or the channel alias
     * on form 26. For the title "my cat" with address x and separator S, the tags become mySScatSx
     * without the extra S, that is mySc... concretely my, S, cat, S, x.
     */
    public final void onTextEntered() {
        String description = null;
        String tags = "";
        switch (this.screenId) {
            case 22: {
                // The title is trimmed and split on single spaces. Two spaces in a row give an
                // empty word, which puts two separators side by side in the tags.
                String[] words = VideoPostScreen.split(this.titleField.getText().trim(), " ");
                for (int i = 0; i < words.length; ++i) {
                    String word = words[i];
                    tags = i == words.length - 1 ? new StringBuffer(String.valueOf(tags)).append(word).toString() : new StringBuffer(String.valueOf(tags)).append(word).append(UiResources.getString(345)).toString();
                }
                // The check uses the untrimmed length, so a title of only spaces still passes and
                // yields a description with nothing between resources 375 and 376.
                if (this.titleField.getText().length() == 0) return;
                // The default description is resource 375, then the trimmed title, then resource
                // 376.
                description = new StringBuffer(String.valueOf(UiResources.getString(375))).append(this.titleField.getText().trim()).append(UiResources.getString(376)).toString();
                tags = new StringBuffer(String.valueOf(tags)).append(UiResources.getString(345)).append(this.addressField.getText().trim()).toString();
                break;
            }
            case 26: {
                // In edit mode the session alias, not a typed address, is appended as the last
                // tag. This requires the listed channel (selectedItem) to hold ALIAS.
                AppState.alias = AppState.selectedItem.get(Keys.keyAlias).toString();
                // Same word join as form 22. Only the last tag differs.
                String[] words = VideoPostScreen.split(this.titleField.getText().trim(), " ");
                for (int i = 0; i < words.length; ++i) {
                    String word = words[i];
                    tags = i == words.length - 1 ? new StringBuffer(String.valueOf(tags)).append(word).toString() : new StringBuffer(String.valueOf(tags)).append(word).append(UiResources.getString(345)).toString();
                }
                if (this.titleField.getText().length() == 0) return;
                description = new StringBuffer(String.valueOf(UiResources.getString(375))).append(this.titleField.getText().trim()).append(UiResources.getString(376)).toString();
                tags = new StringBuffer(String.valueOf(tags)).append(UiResources.getString(345)).append(AppState.alias).toString();
                break;
            }
            default: {
                return;
            }
        }
        // Written straight into the .text fields. validateEdit and the submit fallbacks in
        // onMenuItem read them from there.
        this.descriptionField.text = description;
        this.tagsField.text = tags;
    }

    /**
     * After the base handling, resets the thumbnail list for forms 22 and 26. It shows
     * AppState.thumbnail as the only item when one is chosen, otherwise resource 79 unsplit as a
     * single item, unlike onCommand, which splits it. Nothing happens when fileRoot is null,
     * because thumbnailChoice was never built.
     */
    public final void onLeave() {
        super.onLeave();
        switch (this.screenId) {
            case 22: {
                if (this.fileRoot == null) break;
                if (AppState.thumbnail != null) {
                    String[] items = new String[1];
                    items[0] = AppState.thumbnail;
                    this.thumbnailChoice.setItems(items);
                    break;
                }
                String[] items = new String[]{UiResources.getString(79)};
                this.thumbnailChoice.setItems(items);
                break;
            }
            case 26: {
                if (this.fileRoot == null) break;
                // Form 26 performs the same two steps as form 22 but with two separate checks
                // instead of an early break. The resulting items are the same.
                if (AppState.thumbnail != null) {
                    String[] items = new String[1];
                    items[0] = AppState.thumbnail;
                    this.thumbnailChoice.setItems(items);
                }
                if (AppState.thumbnail != null) break;
                String[] items = new String[]{UiResources.getString(79)};
                this.thumbnailChoice.setItems(items);
            }
        }
    }

    /**
     * Forwards every key to the list view on forms 22, 26 and 43 and ignores keys on form 27. It
     * returns false in every case.
     */
    public final boolean handleKey(int key, int type) {
        switch (this.screenId) {
            case 22: {
                if (this.contentView != null) {
                    this.contentView.handleKey(key, type);
                }
                switch (key) {
                    case -5: {
                        // Key code -5 matters only when the thumbnail widgets exist and the picker
                        // label holds focus. Any other key is left to the list view alone.
                        if (this.fileRoot == null || !this.thumbnailPicker.isFocused()) break;
                        // After pushing screen 24, if AppState.thumbnail is still null when the
                        // call returns, the list is reset to the single resource 79 item.
                        AppController.getInstance().pushScreen(24);
                        if (AppState.thumbnail != null) break;
                        this.thumbnailChoice.setItems(new String[]{UiResources.getString(79)});
                        AppState.thumbnail = null;
                        break;
                    }
                }
                return false;
            }
            case 26: {
                if (this.contentView != null) {
                    this.contentView.handleKey(key, type);
                }
                switch (key) {
                    case -5: {
                        if (this.fileRoot == null || !this.thumbnailPicker.isFocused()) break;
                        AppController.getInstance().pushScreen(24);
                        if (AppState.thumbnail != null) break;
                        this.thumbnailChoice.setItems(new String[]{UiResources.getString(79)});
                        AppState.thumbnail = null;
                        break;
                    }
                }
                return false;
            }
            case 43: {
                if (this.contentView != null) {
                    this.contentView.handleKey(key, type);
                }
            }
        }
        return false;
    }

    /**
     * Handles a soft-key command string for the current form. The state values are used this way:
     * -1 means editing the form, 0 means a message box is up, 1 means a request is running, 3
     * means finished. For forms 22 and 26, requestSucceeded tells apart a message after success
     * (leave the screen) from one after a validation or server error (go back to the form).
     */
    public final void onMenuItem(String command) {
        switch (this.screenId) {
            case 22: {
                block17 : {
                    // In the editing state only two commands act: submit (resource 366) and cancel
                    // (resource 39).
                    if (this.state == -1) {
                        if (command.equals(UiResources.getString(366))) {
                            // validateUpload returns true on rejection and has already shown the
                            // reason. Mode 0 then waits for OK, which goes back to editing because
                            // requestSucceeded is not true.
                            if (this.validateUpload()) {
                                this.setMode(0);
                                break block17;
                            }
                            // When fileError is set, the selected file is dropped before sending,
                            // so onResult case 30 takes the branch without a file.
                            if (this.fileError) {
                                AppState.fileName = null;
                            }
                            try {
                                Hashtable params;
                                this.initMenus();
                                this.backgroundColor = 5312003;
                                this.showBackground = true;
                                this.hasIcon = true;
                                // Mode 1 marks a running request. In that state the command
                                // resource 41 cancels it through uploadTask.
                                this.setMode(1);
                                this.startScroll();
                                this.statusText = UiResources.getString(137);
                                // The table is keyed by Keys constants: alias, title, description,
                                // tags, post permissions, view permissions and premium.
                                params = new Hashtable();
                                // The privacy choice picks the view permission. An item equal to
                                // resource 261 maps to resource 331, an item equal to resource 260
                                // maps to resource 353, and anything else maps to 331. The value
                                // is kept in the static field and sent under VIEW_PERMISSIONS.
                                viewPermission = UiResources.getString(this.privacyChoice.getItem(this.privacyChoice.selectedIndex).equals(UiResources.getString(261)) ? 331 : (this.privacyChoice.getItem(this.privacyChoice.selectedIndex).equals(UiResources.getString(260)) ? 353 : 331));
                                // The typed address is sent as the alias.
                                params.put(Keys.keyAlias, this.addressField.getText().trim());
                                params.put(Keys.keyTitle, this.titleField.getText().trim());
                                // An empty typed description falls back to the default that
                                // onTextEntered placed in .text.
                                if (this.descriptionField.getText().equals(null) || this.descriptionField.getText().equals("")) {
                                    params.put(Keys.keyDescription, this.descriptionField.text.trim());
                                } else {
                                    params.put(Keys.keyDescription, this.descriptionField.getText().trim());
                                }
                                // Tags come from the typed text, or from the .text default when
                                // nothing is typed, cut at separator resource 345 with one Vector
                                // element per piece. The put call sits inside the loop, so with no
                                // pieces at all the table gets no tags entry. For aSb the vector
                                // is [a, b].
                                if (this.tagsField.getText().equals("")) {
                                    Vector tagList = new Vector();
                                    String[] tagWords = VideoPostScreen.splitTags(this.tagsField.text);
                                    for (int i = 0; i < tagWords.length; ++i) {
                                        tagList.addElement(tagWords[i]);
                                        params.put(Keys.keyTags, tagList);
                                    }
                                } else {
                                    Vector tagList = new Vector();
                                    String[] tagWords = VideoPostScreen.splitTags(this.tagsField.getText());
                                    for (int i = 0; i < tagWords.length; ++i) {
                                        tagList.addElement(tagWords[i]);
                                        params.put(Keys.keyTags, tagList);
                                    }
                                }
                                // The post permission is always resource 332 and premium is always
                                // false on this form.
                                params.put(Keys.keyPostPermissions, UiResources.getString(332));
                                params.put(Keys.keyViewPermissions, viewPermission);
                                params.put(Keys.keyPremium, new Boolean(false));
                                this.uploadTask = new XmlRpcClient(this);
                                this.uploadTask.setAuthMode(2);
                                // Method 30. When AppState.fileName is set, onResult case 30 moves
                                // on to screen 27 to send the file. Otherwise it shows the
                                // finished message.
                                this.uploadTask.callMethodWithParam(30, params);
                                break block17;
                            }
                            catch (Exception exception) {
                                exception.printStackTrace();
                                break block17;
                            }
                        }
                        // Cancel drops the selected file and thumbnail before switching screens,
                        // so the next form starts without them.
                        if (command.equals(UiResources.getString(39))) {
                            AppState.fileName = null;
                            AppState.thumbnail = null;
                            AppController.getInstance().switchScreen();
                            break;
                        }
                        break block17;
                    }
                    // After a success message, OK leaves through switchScreen.
                    if (this.state == 0 && this.requestSucceeded) {
                        if (command.equals(UiResources.getString(9))) {
                            AppController.getInstance().switchScreen();
                            break;
                        }
                        break block17;
                    }
                    // After a failure or a rejection, OK returns to editing. If no thumbnail is
                    // chosen, it also clears the file state, resets the list to resource 79 and
                    // clears fileError.
                    if (this.state == 0 && !this.requestSucceeded) {
                        if (command.equals(UiResources.getString(9))) {
                            if (AppState.thumbnail == null) {
                                AppState.fileName = "";
                                if (this.fileRoot != null) this.thumbnailChoice.setItems(new String[]{UiResources.getString(79)});
                                AppState.fileName = null;
                                AppState.thumbnail = null;
                                this.fileError = false;
                            }
                            this.setMode(-1);
                            break;
                        }
                        break block17;
                    }
                    // During a running request, resource 41 cancels it, returns to editing and
                    // repaints.
                    if (this.state == 1) {
                        if (command.equals(UiResources.getString(41))) {
                            this.uploadTask.cancel();
                            this.setMode(-1);
                            this.refresh();
                            break;
                        }
                        break block17;
                    }
                    if (this.state == 1) {
                        if (command.equals(UiResources.getString(9))) {
                            AppController.getInstance().replaceScreen();
                            this.setMode(-1);
                            break;
                        }
                        break block17;
                    }
                    if (this.state != 0 || !command.equals(UiResources.getString(9))) break;
                    this.setMode(-1);
                    break;
                }
                break;
            }
            case 26: {
                block15 : {
                    if (this.state == -1) {
                        if (command.equals(UiResources.getString(80))) {
                            // validateEdit returns true on rejection. Mode 3 is used only for this
                            // case, and its OK branch below resets the file state and returns to
                            // editing.
                            if (this.validateEdit()) {
                                this.setMode(3);
                                break block15;
                            }
                            // As on form 22, a flagged oversized file is dropped before the
                            // request is sent.
                            if (this.fileError) {
                                AppState.fileName = null;
                            }
                            try {
                                Hashtable params;
                                this.backgroundColor = 5312003;
                                this.showBackground = true;
                                this.hasIcon = true;
                                this.setMode(1);
                                this.startScroll();
                                this.statusText = UiResources.getString(138);
                                params = new Hashtable();
                                // This form uses literal lowercase keys rather than the Keys
                                // constants of form 22. The alias comes from the selected channel,
                                // so AppState.selectedItem must hold an ALIAS entry.
                                params.put("title", this.titleField.getText().trim());
                                params.put("alias", AppState.selectedItem.get(Keys.keyAlias));
                                // Here the fallback to the .text default happens only when the
                                // typed description is exactly empty.
                                if (this.descriptionField.getText().equals("")) {
                                    params.put("description", this.descriptionField.text.trim());
                                } else {
                                    params.put("description", this.descriptionField.getText().trim());
                                }
                                if (this.tagsField.getText().equals("")) {
                                    Vector tagList = new Vector();
                                    String[] tagWords = VideoPostScreen.splitTags(this.tagsField.text);
                                    for (int i = 0; i < tagWords.length; ++i) {
                                        tagList.addElement(tagWords[i]);
                                        params.put("tags", tagList);
                                    }
                                } else {
                                    Vector tagList = new Vector();
                                    String[] tagWords = VideoPostScreen.splitTags(this.tagsField.getText());
                                    for (int i = 0; i < tagWords.length; ++i) {
                                        tagList.addElement(tagWords[i]);
                                        params.put("tags", tagList);
                                    }
                                }
                                this.uploadTask = new XmlRpcClient(this);
                                this.uploadTask.setAuthMode(2);
                                // Method 32. When a file is selected, onResult case 32 chains a
                                // second request, method 65, to send it.
                                this.uploadTask.callMethodWithParam(32, params);
                                break block15;
                            }
                            catch (Exception exception) {
                                exception.printStackTrace();
                                break block15;
                            }
                        }
                        // Cancel on this form clears only the thumbnail. AppState.fileName is left
                        // as it is.
                        if (command.equals(UiResources.getString(39))) {
                            AppState.thumbnail = null;
                            AppController.getInstance().switchScreen();
                            break;
                        }
                        break block15;
                    }
                    // After a successful edit, OK pushes screen 7 instead of switching screens.
                    if (this.state == 0 && this.requestSucceeded) {
                        if (command.equals(UiResources.getString(9))) {
                            AppController.getInstance().pushScreen(7);
                            break;
                        }
                        break block15;
                    }
                    if (this.state == 0 && !this.requestSucceeded) {
                        if (command.equals(UiResources.getString(9))) {
                            this.setMode(-1);
                            break;
                        }
                        break block15;
                    }
                    // Reached only after validateEdit rejected the form.
                    if (this.state == 3) {
                        if (command.equals(UiResources.getString(9))) {
                            if (AppState.thumbnail == null) {
                                AppState.fileName = "";
                                if (this.fileRoot != null) this.thumbnailChoice.setItems(new String[]{UiResources.getString(79)});
                                AppState.fileName = null;
                                AppState.thumbnail = null;
                                this.fileError = false;
                            }
                            this.setMode(-1);
                            break;
                        }
                        break block15;
                    }
                    // A running edit request can be cancelled with resource 41. Unlike form 22, no
                    // refresh follows.
                    if (this.state == 1) {
                        if (command.equals(UiResources.getString(41))) {
                            this.uploadTask.cancel();
                            this.setMode(-1);
                            break;
                        }
                        break block15;
                    }
                    if (this.state == 1) {
                        if (command.equals(UiResources.getString(9))) {
                            AppController.getInstance().replaceScreen();
                            this.setMode(-1);
                            break;
                        }
                        break block15;
                    }
                    if (this.state != 0 || !command.equals(UiResources.getString(9))) break;
                    this.setMode(-1);
                    break;
                }
                break;
            }
            case 27: {
                // While the upload runs, refresh and finish happen for any command. Only resource
                // 41 also cancels the request and switches screens.
                if (this.state == 1) {
                    this.refresh();
                    this.finish();
                    if (!command.equals(UiResources.getString(41))) break;
                    this.uploadTask.cancel();
                    AppController.getInstance().switchScreen();
                    break;
                }
                if (this.state == 0) {
                    // In state 0, OK clears requestSucceeded and replaces the screen whether the
                    // upload succeeded or failed.
                    if (!command.equals(UiResources.getString(9))) break;
                    this.requestSucceeded = false;
                    AppController.getInstance().replaceScreen();
                    this.setMode(-1);
                    break;
                }
                // State 3 with OK also replaces the screen and returns to editing.
                if (this.state != 3 || !command.equals(UiResources.getString(9))) break;
                AppController.getInstance().replaceScreen();
                this.setMode(-1);
                this.refresh();
                break;
            }
            case 43: {
                if (this.state == -1) {
                    // Send is resource 175 and cancel is resource 39. Other commands do nothing
                    // while editing.
                    if (command.equals(UiResources.getString(175))) {
                        // validateNumber returns true when the number is empty or shorter than
                        // 10 characters.
                        if (this.validateNumber()) {
                            this.setMode(0);
                            break;
                        }
                        // The body text is captured on this thread, so the sender sends what was
                        // typed when the command arrived.
                        final String messageText = this.messageField.getText();
                        // Sending runs on its own thread, so this handler returns before the
                        // connection is opened and the message is sent.
                        new Thread(){

                            public final void run() {
                                try {
                                    // The address is the resource 377 prefix followed by the
                                    // trimmed number. The connection is used for a single text
                                    // message and closed after sending.
                                    MessageConnection messageConnection = (MessageConnection)Connector.open(new StringBuffer(String.valueOf(UiResources.getString(377))).append(VideoPostScreen.getNumberField(VideoPostScreen.this).getText().trim()).toString());
                                    TextMessage textMessage = (TextMessage)messageConnection.newMessage("text");
                                    textMessage.setPayloadText(messageText);
                                    messageConnection.send(textMessage);
                                    messageConnection.close();
                                    // On success the message is resource 378 and the state is 3,
                                    // in which OK switches screens.
                                    VideoPostScreen.this.showMessage(UiResources.getString(94), UiResources.getString(378));
                                    VideoPostScreen.this.setMode(3);
                                }
                                catch (SecurityException securityException) {
                                    VideoPostScreen.this.showMessage(UiResources.getString(94), UiResources.getString(379));
                                    VideoPostScreen.this.setMode(0);
                                }
                                catch (IOException iOException) {
                                    VideoPostScreen.this.showMessage(UiResources.getString(94), UiResources.getString(283));
                                    VideoPostScreen.this.setMode(0);
                                }
                            }
                        }.start();
                        break;
                    }
                    if (!command.equals(UiResources.getString(39))) break;
                    AppController.getInstance().switchScreen();
                    break;
                }
                // After an error message, OK returns to editing.
                if (this.state == 0) {
                    if (!command.equals(UiResources.getString(9))) break;
                    this.setMode(-1);
                    break;
                }
                // After a sent message, OK leaves through switchScreen.
                if (this.state != 3 || !command.equals(UiResources.getString(9))) break;
                AppController.getInstance().switchScreen();
                break;
            }
        }
    }

    /**
     * Cuts text at each occurrence of separator resource 345. Empty pieces before or between
     * separators are kept, and a trailing empty piece is dropped. The remainder starts one
     * character after each match, which fits a one-character separator. With separator X, the text
     * aXbXXcX gives a, b, an empty piece and c. Empty text gives an empty array.
     */
    private static String[] splitTags(String text) {
        Vector parts = new Vector();
        while (text.indexOf(UiResources.getString(345)) != -1) {
            parts.addElement(text.substring(0, text.indexOf(UiResources.getString(345))));
            text = text.substring(text.indexOf(UiResources.getString(345)) + 1, text.length());
        }
        if (text.length() > 0) {
            parts.addElement(text);
        }
        String[] pieces = new String[parts.size()];
        for (int i = 0; i < parts.size(); ++i) {
            pieces[i] = (String)parts.elementAt(i);
        }
        return pieces;
    }

    /**
     * Same cutting as splitTags, but with the separator passed in. onTextEntered uses a single
     * space to split the title into words.
     */
    private static String[] split(String text, String separator) {
        Vector parts = new Vector();
        while (text.indexOf(separator) != -1) {
            parts.addElement(text.substring(0, text.indexOf(separator)));
            text = text.substring(text.indexOf(separator) + 1, text.length());
        }
        if (text.length() > 0) {
            parts.addElement(text);
        }
        String[] pieces = new String[parts.size()];
        for (int i = 0; i < parts.size(); ++i) {
            pieces[i] = (String)parts.elementAt(i);
        }
        return pieces;
    }

    /**
     * Returns true when the new-post form is rejected, after showing the reason under title
     * resource 94, and false when it may be sent. The checks run in order: empty title (resource
     * 139), empty address (resource 140), then the selected file's size. A selected file within
     * the limit returns false at once, so the address character check runs only when no file is
     * selected.
     */
    private boolean validateUpload() {
        if (this.titleField.getText().equals(null) || this.titleField.getText().equals("")) {
            this.showMessage(UiResources.getString(94), UiResources.getString(139));
            return true;
        }
        if (this.addressField.getText().equals(null) || this.addressField.getText().equals("")) {
            this.showMessage(UiResources.getString(94), UiResources.getString(140));
            return true;
        }
        if (AppState.fileName != null) {
            try {
                FileConnection fileConnection = (FileConnection)Connector.open(new StringBuffer(String.valueOf(UiResources.getString(369))).append(AppState.fileName).toString());
                // Size in whole kilobytes by integer division. 102400 bytes gives 100 and 103423
                // bytes also gives 100, so both pass. 103424 bytes gives 101 and is rejected.
                long sizeKb = fileConnection.fileSize() / 1024;
                if (sizeKb <= 100) {
                    return false;
                }
                // A rejected file also clears the thumbnail, so the OK that follows in state 0
                // takes the branch that resets the file state.
                this.fileError = true;
                AppState.thumbnail = null;
                this.showMessage(UiResources.getString(94), "The thumbnail image size exceeds the maximum limit of 100KB.");
                return true;
            }
            catch (Exception exception) {
                // A failure opening or sizing the file lets the form through, as if no limit
                // applied.
                return false;
            }
        }
        // only letters, digits and underscores are accepted in the address
        for (int i = 0; i < this.addressField.getText().length(); ++i) {
            char c = this.addressField.getText().charAt(i);
            if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c >= '0' && c <= '9') continue;
            // The first character outside those ranges stops the loop with resource 141. For
            // example, my.name is rejected at the dot.
            this.showMessage(UiResources.getString(94), UiResources.getString(141));
            return true;
        }
        return false;
    }

    /**
     * Returns true when the edit form is rejected. Title is checked as typed, but description and
     * tags are checked on .text, the defaults set by onTextEntered. The file size limit is the same as
     * in validateUpload.
     */
    private boolean validateEdit() {
        if (this.titleField.getText().equals(null) || this.titleField.getText().equals("")) {
            this.showMessage(UiResources.getString(94), UiResources.getString(139));
            return true;
        }
        // The description and tags checks read .text, the onTextEntered defaults, so an empty
        // typed field still passes once a default exists.
        if (this.descriptionField.text.equals(null) || this.descriptionField.text.equals("")) {
            this.showMessage(UiResources.getString(94), UiResources.getString(142));
            return true;
        }
        if (this.tagsField.text.equals(null) || this.tagsField.text.equals("")) {
            this.showMessage(UiResources.getString(94), UiResources.getString(143));
            return true;
        }
        if (AppState.fileName != null) {
            try {
                FileConnection fileConnection = (FileConnection)Connector.open(new StringBuffer(String.valueOf(UiResources.getString(369))).append(AppState.fileName).toString());
                // Same whole-kilobyte rounding as validateUpload. Files up to 103423 bytes pass.
                long sizeKb = fileConnection.fileSize() / 1024;
                if (sizeKb <= 100) {
                    return false;
                }
                this.fileError = true;
                AppState.thumbnail = null;
                // Here the oversize message comes from resource 380 rather than a literal text.
                this.showMessage(UiResources.getString(94), UiResources.getString(380));
                return true;
            }
            catch (Exception exception) {
                return false;
            }
        }
        return false;
    }

    private boolean validateNumber() {
        if (this.numberField.getText().equals(null) || this.numberField.getText().equals("")) {
            this.showMessage(UiResources.getString(94), UiResources.getString(262));
            return true;
        }
        // The length counts every character typed, so any non-digit symbols the phone-number field
        // accepts count toward the 10.
        if (this.numberField.getText().length() < 10) {
            this.showMessage(UiResources.getString(94), UiResources.getString(381));
            return true;
        }
        return false;
    }

    /**
     * Success callback for request id requestId. Each success replaces the session data with the returned
     * table, which must contain ALIAS and TITLE; TITLE is stored as the email. It also clears the
     * selected file and sets requestSucceeded so that OK leaves the screen.
     */
    public final void onResult(int requestId, Object result) {
        switch (requestId) {
            // Request 65 is the file upload. Its message is resource 212 plus 382 on form 27 and
            // resource 212 plus 383 on form 26. Other screen ids ignore the reply.
            case 65: {
                Hashtable reply = (Hashtable)result;
                switch (this.screenId) {
                    case 27: {
                        // The reply must be a Hashtable. It replaces the whole session table, so
                        // fields from the previous session are gone.
                        AppState.sessionData = reply;
                        AppState.alias = AppState.sessionData.get(Keys.keyAlias).toString();
                        AppState.email = AppState.sessionData.get(Keys.keyTitle).toString();
                        this.showMessage(UiResources.getString(94), new StringBuffer(String.valueOf(UiResources.getString(212))).append(UiResources.getString(382)).toString());
                        // A new MessageBox for this screen gets a single OK item, resource 9,
                        // which onMenuItem matches in state 0.
                        this.okMenu = new MessageBox(this);
                        AppState.fileName = null;
                        AppState.thumbnail = null;
                        this.refresh();
                        // The screen is repainted at once, so the success message shows before the
                        // OK item is added.
                        AppController.getInstance().repaintNow();
                        try {
                            this.okMenu.addMenuItem(UiResources.getString(9), 0);
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        this.requestSucceeded = true;
                        this.setMode(0);
                        return;
                    }
                    case 26: {
                        AppState.sessionData = reply;
                        AppState.alias = AppState.sessionData.get(Keys.keyAlias).toString();
                        AppState.email = AppState.sessionData.get(Keys.keyTitle).toString();
                        this.showMessage(UiResources.getString(94), new StringBuffer(String.valueOf(UiResources.getString(212))).append(UiResources.getString(383)).toString());
                        this.okMenu = new MessageBox(this);
                        AppState.fileName = null;
                        AppState.thumbnail = null;
                        this.refresh();
                        AppController.getInstance().repaintNow();
                        try {
                            this.okMenu.addMenuItem(UiResources.getString(9), 0);
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        this.requestSucceeded = true;
                        this.setMode(0);
                        return;
                    }
                }
                return;
            }
            case 32: {
                // When a file is selected, the method 32 reply is neither stored nor shown. A
                // second request, method 65, sends the file under the selected channel's alias,
                // and its result gives the final message.
                if (AppState.fileName != null) {
                    this.uploadTask = new XmlRpcClient(this);
                    this.uploadTask.setAuthMode(2);
                    this.setMode(1);
                    this.statusText = UiResources.getString(135);
                    Object[] params = new Object[3];
                    params[0] = AppState.selectedItem.get(Keys.keyAlias);
                    try {
                        FileConnection fileConnection = (FileConnection)Connector.open(new StringBuffer(String.valueOf(UiResources.getString(369))).append(AppState.fileName).toString());
                        InputStream inputStream = fileConnection.openInputStream();
                        byte[] fileBytes = new byte[(int)fileConnection.fileSize()];
                        new DataInputStream(inputStream).readFully(fileBytes);
                        params[1] = fileBytes;
                        params[2] = Encoder.encode(new StringBuffer(String.valueOf(UiResources.getString(369))).append(AppState.fileName).toString());
                        this.uploadTask.callMethodWithParam(65, params);
                        return;
                    }
                    catch (Exception exception) {
                        // If the file cannot be opened or read, the form returns to editing
                        // without any message.
                        this.refresh();
                        this.setMode(-1);
                        return;
                    }
                }
                // Without a file, the method 32 reply becomes the session and message resource 370
                // is shown. Only the file name is cleared here, not the thumbnail.
                Hashtable reply = (Hashtable)result;
                AppState.sessionData = reply;
                AppState.alias = AppState.sessionData.get(Keys.keyAlias).toString();
                AppState.email = AppState.sessionData.get(Keys.keyTitle).toString();
                this.showMessage(UiResources.getString(94), UiResources.getString(370));
                this.okMenu = new MessageBox(this);
                AppState.fileName = null;
                try {
                    this.okMenu.addMenuItem(UiResources.getString(9), 0);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                this.requestSucceeded = true;
                this.refresh();
                this.setMode(0);
                return;
            }
            case 30: {
                // With a file, the reply is stored and screen id 27 is pushed, the id that
                // onCommand handles by uploading AppState.fileName. This screen goes back to
                // editing.
                if (AppState.fileName != null) {
                    Hashtable reply = (Hashtable)result;
                    AppState.sessionData = reply;
                    AppState.alias = AppState.sessionData.get(Keys.keyAlias).toString();
                    AppState.email = AppState.sessionData.get(Keys.keyTitle).toString();
                    AppController.getInstance().pushScreen(27);
                    this.refresh();
                    this.setMode(-1);
                    return;
                }
                Hashtable reply = (Hashtable)result;
                AppState.sessionData = reply;
                AppState.alias = AppState.sessionData.get(Keys.keyAlias).toString();
                AppState.email = AppState.sessionData.get(Keys.keyTitle).toString();
                // Without a file, posting is complete and the message is resource 212 followed by
                // resource 264.
                this.showMessage(UiResources.getString(94), new StringBuffer(String.valueOf(UiResources.getString(212))).append(UiResources.getString(264)).toString());
                this.okMenu = new MessageBox(this);
                AppState.fileName = null;
                try {
                    this.okMenu.addMenuItem(UiResources.getString(9), 0);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                this.requestSucceeded = true;
                this.refresh();
                this.setMode(0);
                return;
            }
        }
    }

    /**
     * Transport or server failure for request requestId. requestSucceeded is cleared so that OK returns
     * to the form instead of leaving. A method 30 failure also drops the selected file.
     */
    public final void onError(int requestId, String message) {
        switch (requestId) {
            case 32: {
                // The text is resource 97, a space, then the message passed in. For the message
                // timeout this gives resource 97 followed by " timeout".
                this.showMessage(UiResources.getString(94), new StringBuffer(String.valueOf(UiResources.getString(97))).append(" ").append(message).toString());
                this.requestSucceeded = false;
                this.setMode(0);
                return;
            }
            case 65: {
                this.showMessage(UiResources.getString(94), new StringBuffer(String.valueOf(UiResources.getString(97))).append(" ").append(message).toString());
                this.requestSucceeded = false;
                this.setMode(0);
                return;
            }
            case 30: {
                // Method 30 errors use title resource 100 instead of 94 and also add the OK item
                // to a fresh MessageBox, which the other two cases do not.
                this.showMessage(UiResources.getString(100), new StringBuffer(String.valueOf(UiResources.getString(97))).append(" ").append(message).toString());
                AppState.fileName = null;
                this.okMenu = new MessageBox(this);
                try {
                    this.okMenu.addMenuItem(UiResources.getString(9), 0);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                this.requestSucceeded = false;
                this.setMode(0);
                return;
            }
        }
    }

    /**
     * Handles a status record for request requestId. Resource 266 holds the numeric code and resource 265
     * the text. Known codes get fixed messages, and other codes show the server text. Nothing
     * happens when the record has neither key.
     */
    public final void onRecord(int requestId, Hashtable record) {
        if (!(record.containsKey(UiResources.getString(265)) || record.containsKey(UiResources.getString(266)))) {
            return;
        }
        // Both values are read once either key is present. The code is parsed as a decimal
        // integer, so "21" becomes 21.
        int code = Integer.parseInt(record.get(UiResources.getString(266)).toString());
        String serverText = record.get(UiResources.getString(265)).toString();
        switch (requestId) {
            // Method 30 first shows its own text: code 8 gives resource 101, code 21 gives
            // resource 145, and any other code gives the server text. Through the fall-through,
            // code 21 then shows resource 145 again and ends in mode 0. Code 8 reaches the default
            // below, so it ends with the server text and requestSucceeded false.
            case 30: {
                switch (code) {
                    case 8: {
                        this.showMessage(UiResources.getString(100), UiResources.getString(101));
                        break;
                    }
                    case 21: {
                        this.showMessage(UiResources.getString(100), UiResources.getString(145));
                        break;
                    }
                    default: {
                        this.showMessage(UiResources.getString(100), serverText);
                    }
                }
                this.setMode(1);
                this.refresh();
                // no break: the code is then also handled as in case 65
            }
            case 65: {
                switch (code) {
                    // Codes 1 and 29 share resource 144, code 30 gives resource 371 and code 31
                    // gives resource 372.
                    case 1: {
                        this.showMessage(UiResources.getString(100), UiResources.getString(144));
                        break;
                    }
                    case 21: {
                        this.showMessage(UiResources.getString(100), UiResources.getString(145));
                        break;
                    }
                    case 29: {
                        this.showMessage(UiResources.getString(100), UiResources.getString(144));
                        break;
                    }
                    case 30: {
                        this.showMessage(UiResources.getString(100), UiResources.getString(371));
                        break;
                    }
                    case 31: {
                        this.showMessage(UiResources.getString(100), UiResources.getString(372));
                        break;
                    }
                    // Only unknown codes clear requestSucceeded here. For known codes the flag
                    // keeps its value.
                    default: {
                        this.showMessage(UiResources.getString(100), serverText);
                        this.requestSucceeded = false;
                    }
                }
                // Every path through this case ends in mode 0, so the next OK is handled as a
                // message acknowledgement.
                this.setMode(0);
                this.refresh();
                return;
            }
            // For method 32, code 8 shows resource 101 and returns in mode 1, leaving the screen
            // in the running state. Code 21 and the server-text default both end in mode 0.
            case 32: {
                switch (code) {
                    case 8: {
                        this.showMessage(UiResources.getString(100), UiResources.getString(101));
                        this.setMode(1);
                        this.refresh();
                        return;
                    }
                    case 21: {
                        this.showMessage(UiResources.getString(100), UiResources.getString(145));
                        break;
                    }
                    default: {
                        this.showMessage(UiResources.getString(100), serverText);
                        this.requestSucceeded = false;
                    }
                }
                this.setMode(0);
                this.refresh();
                return;
            }
        }
    }

    /**
     * Static accessor that lets the sender thread in onMenuItem read the number field.
     */
    public static InputField getNumberField(VideoPostScreen screen) {
        // Reads the field at the moment of the call, so the sender thread sees whatever
        // numberField holds when it runs.
        return screen.numberField;
    }
}
