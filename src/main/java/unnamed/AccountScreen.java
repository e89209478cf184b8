/*
 * Runs the account screens of a Java ME app: the login form (mode 3), registration (4), login in
 * progress (5), change password (8) and fetching the account e-mail before registration (39).
 * onCommand stores the mode in screenId and builds that mode's fields and menus. handleKey and
 * onMenuItem then act on screenId together with the state set through setMode, where -1 is the
 * form, 0 a message, 1 a running request and 3 a success message. Server work goes through
 * XmlRpcClient, whose callbacks onResult, onError and onRecord are keyed by method number and
 * often start the next call: login runs 15 then 87, and registration runs 88, 89 and then 30.
 * Results are shared through the static AppState fields, AppController.session.avatar and a record
 * store.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Which fields are set depends on the mode onCommand last built, so any handler that reads a field
 * relies on that mode having created it.
 */
public final class AccountScreen extends BaseScreen {
    private InputField loginField;
    private InputField passwordField;
    private InputField emailField;
    private InputField oldPasswordField;
    private InputField newPasswordField;
    /**
     * Used by two modes: in registration it holds the repeated password, and in change-password it
     * holds the confirmed new password, whose text is the value actually sent.
     */
    private InputField confirmField;
    /**
     * Registration requires this field to be non-blank, and its input is capped at 6 characters.
     */
    private InputField referralField;
    private ScrollingLabel loginButton;
    private ScrollingLabel cancelButton;
    /**
     * The request in flight, replaced by a new client for each call; the cancel menu items call
     * cancel on whichever client is stored here.
     */
    private XmlRpcClient requestTask;
    /**
     * Filled only by the method 87 result, through XmlRpcClient.toHashtables.
     */
    private Hashtable[] responseRecords;

    /**
     * Set true when the user backs out of mode 39; onResult for method 88 reads it to choose
     * between staying here and moving on to registration screen 4.
     */
    public boolean remember = false;
    /**
     * Set when registration opens without an avatar, so the next menu choice leaves the screen
     * instead of returning to a form that was never built.
     */
    public boolean firstRun = false;
    /**
     * Kept in fields rather than locals so the catch block in loadImage can close whatever was
     * already opened.
     */
    private InputStream imageStream;
    private HttpConnection httpConnection = null;

    /** Build the screen for a given mode. Initializes menus, background,
     *  layout, and text labels per the mode. */
    public final void onCommand(int mode) {
        // Every later key, menu and callback handler branches on this value.
        screenId = mode;
        try {
            // The style is fetched lazily; a failure is swallowed, which leaves textStyle null for
            // the fields built below.
            if (textStyle == null) textStyle = Theme.getInstance();
        } catch (Exception ex) {
        }
        // A mode not listed here only updates screenId.
        switch (mode) {
            case  3: // login form
                initMenus();
                // Puts the screen in the form state (-1), which is the only state where onMenuItem
                // acts on the exit item.
                setMode(-1);
                hasIcon = true;
                setLabels(UiResources.getString(146), null);
                // The list is inset 6 pixels on each side, so a 240-pixel screen gives a list 228
                // pixels wide; its height is the page height minus the soft-key bar, the top area
                // and half the height of image 17.
                contentView = new ItemListView(new Bounds(6, super.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - super.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
                // The login accepts any characters, up to 50.
                loginField = new InputField(UiResources.getString(147), "", "", new Bounds(10, 10, 10, 10), 50, TextField.ANY, textStyle);
                contentView.addItem(loginField);
                passwordField = new InputField(UiResources.getString(149), "", "", new Bounds(10, 10, 10, 10), 30, TextField.PASSWORD, textStyle);
                contentView.addItem(passwordField);
                // These labels act as buttons: handleKey checks which one has focus when the
                // select key is pressed.
                loginButton = new ScrollingLabel(UiResources.getString(146), 10, textStyle);
                contentView.addItem(loginButton);
                cancelButton = new ScrollingLabel(UiResources.getString(151), 10, textStyle);
                contentView.addItem(cancelButton);

                try {
                    // onMenuItem recognises menu items by their text, so string 40 here must match
                    // the comparison made in the login branch there.
                    addMenuItem(UiResources.getString(40), 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case  4: // registration form
                initMenus();
                // Registration needs the avatar that loadImage fetched during mode 39; without it
                // the screen shows only an error message and sets firstRun.
                if (AppController.session.avatar == null) {
                    firstRun = true;
                    setMode(0);
                    showMessage(UiResources.getString(94), UiResources.getString(162));
                } else {
                    hasIcon = true;
                    setLabels(UiResources.getString(151), null);
                    contentView = new ItemListView(new Bounds(6, super.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - super.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
                    // The label of each required field is built by appending string 373 to its
                    // caption.
                    loginField = new InputField(new StringBuffer().append(UiResources.getString(147)).append(UiResources.getString(373)).toString(), "", UiResources.getString(192), new Bounds(10, 10, 10, 10), 50, TextField.ANY, textStyle);
                    contentView.addItem(loginField);
                    passwordField = new InputField(new StringBuffer().append(UiResources.getString(149)).append(UiResources.getString(373)).toString(), "", UiResources.getString(327), new Bounds(10, 10, 10, 10), 30, TextField.PASSWORD, textStyle);
                    contentView.addItem(passwordField);
                    confirmField = new InputField(UiResources.getString(156), "", UiResources.getString(178), new Bounds(10, 10, 10, 10), 30, TextField.PASSWORD, textStyle);
                    contentView.addItem(confirmField);
                    emailField = new InputField(UiResources.getString(180), "", UiResources.getString(193), new Bounds(10, 10, 10, 10), 100, TextField.EMAILADDR, textStyle);
                    contentView.addItem(emailField);
                    // The avatar is shown for display only, and focus highlighting is turned off
                    // for it.
                    CaptionedImage avatarItem = new CaptionedImage(UiResources.getString(181), AppController.session.avatar);
                    contentView.addItem(avatarItem);
                    avatarItem.showFocus = false;
                    // The referral field has no caption and is limited to 6 characters.
                    referralField = new InputField(null, "", UiResources.getString(182), new Bounds(10, 10, 10, 10), 6, TextField.ANY, textStyle);
                    contentView.addItem(referralField);

                    try {
                        addMenuItem(UiResources.getString(151), 0);
                        addMenuItem(UiResources.getString(39), 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The form state is entered only after the list and menu exist, because the
                    // state -1 menu handling reads these fields.
                    setMode(-1);
                }
                break;
            // Login runs as a chain: method 15 is called with auth mode 2, and its success in
            // onResult calls method 87, which completes the login.
            case  5: // logging in
                initMenus();
                showBackground = false;
                hasIcon = true;
                setMode(1);
                startScroll();
                statusText = UiResources.getString(177);
                requestTask = new XmlRpcClient(this);
                requestTask.setAuthMode(2);
                requestTask.callMethod(15);
                break;
            // This mode does not call initMenus; it builds its own mainMenu, whose submit (159)
            // and back (39) items are matched by text in onMenuItem.
            case  8: // change password form
                setMode(-1);
                // The same color value is set again before the registration and change-password
                // requests.
                backgroundColor = 5312003;
                showBackground = true;
                hasIcon = true;
                setLabels(UiResources.getString(24), null);
                contentView = new ItemListView(new Bounds(6, super.topAreaHeight, Layout.screenWidth - 12, AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - super.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
                oldPasswordField = new InputField(UiResources.getString(152), "", UiResources.getString(326), new Bounds(10, 10, 10, 10), 30, TextField.PASSWORD, textStyle);
                contentView.addItem(oldPasswordField);
                newPasswordField = new InputField(UiResources.getString(154), "", UiResources.getString(327), new Bounds(10, 10, 10, 10), 30, TextField.PASSWORD, textStyle);
                contentView.addItem(newPasswordField);
                confirmField = new InputField(UiResources.getString(156), "", UiResources.getString(158), new Bounds(10, 10, 10, 10), 30, TextField.PASSWORD, textStyle);
                contentView.addItem(confirmField);
                mainMenu = new MessageBox(this);

                try {
                    mainMenu.addMenuItem(UiResources.getString(159), 0);
                    mainMenu.addMenuItem(UiResources.getString(39), 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // remember is cleared so that a completed e-mail fetch (method 88) continues to
            // registration screen 4 unless the user cancels first.
            case 39: // fetching the account e-mail before registration
                initMenus();
                showBackground = false;
                hasIcon = true;
                setMode(1);
                startScroll();
                statusText = UiResources.getString(303);
                remember = false;
                requestTask = new XmlRpcClient(this);
                requestTask.setAuthMode(0);
                requestTask.callMethod(88);
        }

    }

    /**
     * Drops every field and the request reference; handlers that read the fields will fail until
     * onCommand builds the mode again.
     */
    public final void onEnter() {
        this.loginField = null;
        this.passwordField = null;
        this.emailField = null;
        this.oldPasswordField = null;
        this.newPasswordField = null;
        this.confirmField = null;
        this.referralField = null;
        this.loginButton = null;
        this.cancelButton = null;
        this.requestTask = null;
        this.responseRecords = null;
    }

    /**
     * Draws nothing itself; the content is drawn elsewhere.
     */
    public final void paintContent(Graphics graphics) {
    }

    /**
     * Passes the key to the list first, so focus has already moved when the focus checks below
     * run. Every path returns false.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        if (contentView != null) {
            contentView.handleKey(keyCode, gameAction);
        }

        switch (screenId) {
            case 3:
                switch (keyCode) {
                    case -5:
                        if (cancelButton.isFocused()) {
                            // Cancel on the login form opens screen 39, which fetches the e-mail
                            // and then leads to registration.
                            AppController.getInstance().pushScreen(39);
                        } else if (loginButton.isFocused()) {
                            // isLoginEmpty has already set the message text; mode 0 displays it.
                            if (this.isLoginEmpty()) {
                                setMode(0);
                            } else {
                                try {
                                    // The trimmed credentials are stored globally before screen 5
                                    // is pushed, because the login chain there reads
                                    // AppState.login.
                                    AppState.login = this.loginField.getText().trim();
                                    AppState.password = this.passwordField.getText().trim();
                                    AppController.getInstance().pushScreen(5);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        return false;
                }
            // Any other key on the login screen falls through to this default.
            default:
                return false;
        }
    }

    /**
     * Menu items are recognised by comparing their localized text, not by id, and each screen
     * reacts differently depending on its current state.
     */
    public final void onMenuItem(String text) {
        switch (screenId) {
            case 3: // login form
                // Outside the form state, the login screen reacts only to string 9 in message
                // state 0, which returns to the form.
                if (state != -1) {
                    if (state == 0 && text.equals(UiResources.getString(9))) setMode(-1);
                    return;
                }

                if (text.equals(UiResources.getString(40))) {
                    try {
                        // Exit ends the MIDlet unconditionally through destroyApp(true).
                        AppController.getInstance().midlet.destroyApp(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            case 4: // registration form
                switch (state) {
                    case -1:
                        if (text.equals(UiResources.getString(39))) {
                            try {
                                AppController.getInstance().switchScreen();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (text.equals(UiResources.getString(151))) {
                            // validateRegistration returns true on failure and has already set the
                            // message, so state 0 simply shows it.
                            if (validateRegistration()) {
                                setMode(0);
                                return;
                            }

                            backgroundColor = 5312003;
                            showBackground = true;
                            hasIcon = true;
                            setMode(1);
                            startScroll();
                            statusText = UiResources.getString(183);
                            requestTask = new XmlRpcClient(this);
                            // The password is passed through XmlRpcClient.encrypt, with the value
                            // from getDefaultValue, before it is sent; the other fields go as
                            // trimmed plain text.
                            String defaultValue = XmlRpcClient.getDefaultValue();
                            String encodedPassword = XmlRpcClient.encrypt(this.passwordField.getText().trim(), defaultValue);
                            requestTask.setAuthMode(0);
                            Object[] params;
                            (params = new Object[5])[0] = this.loginField.getText().trim();
                            params[1] = encodedPassword;
                            params[2] = this.emailField.getText().trim();
                            params[3] = AppState.email;
                            params[4] = this.referralField.getText().trim();
                            requestTask.callMethodWithParam(89, params);
                        }
                        break;
                    case 0:
                        // The first choice after the missing-avatar message clears firstRun;
                        // string 9 leaves the screen.
                        if (this.firstRun) {
                            this.firstRun = false;
                            if (text.equals(UiResources.getString(9))) {
                                AppController.getInstance().switchScreen();
                                return;
                            }

                            return;
                        }

                        // Otherwise string 9 dismisses a validation message and returns to the
                        // form with its typed values.
                        if (text.equals(UiResources.getString(9))) {
                            refresh();
                            setMode(-1);
                        }
                        break;
                    case 1:
                        if (text.equals(UiResources.getString(41))) {
                            requestTask.cancel();
                            refresh();
                            setMode(-1);
                        }
                    // State 3 is the success message after the profile call (method 30); string 9
                    // moves to login form 3.
                    case 3:
                        if (text.equals(UiResources.getString(9))) {
                            AppController.getInstance().switchTo(3);
                        }
                        break;
                }

                return;
            case 5: // logging in
                // Every menu choice on this screen clears the global credentials first, whatever
                // the state or the chosen text.
                AppState.login = "";
                AppState.password = "";
                AppState.displayName = "";
                AppState.token = "";
                AppState.loggedIn = false;
                if (state == 1) {
                    if (text.equals(UiResources.getString(41))) {
                        // Cancel stops the login request, then leaves the screen and resets it to
                        // the form state.
                        requestTask.cancel();
                        AppController.getInstance().switchScreen();
                        refresh();
                        setMode(-1);
                    }
                } else if (state == 0 && text.equals(UiResources.getString(9))) {
                    AppController.getInstance().switchScreen();
                    refresh();
                    setMode(-1);
                }
                break;
            case 8: // change password form
                // In state 0 string 9 returns to the form; in success state 3 it leaves the
                // screen.
                if (state != -1) {
                    if (state == 0) {
                        if (text.equals(UiResources.getString(9))) {
                            setMode(-1);
                        }
                    } else if (state == 3 && text.equals(UiResources.getString(9))) {
                        AppController.getInstance().switchScreen();
                    }
                    return;
                }

                if (text.equals(UiResources.getString(159))) {
                    // On a validation failure, okMenu gets a single string 9 item and state 0
                    // shows the message already set.
                    if (validateChangePassword()) {
                        okMenu = new MessageBox(this);

                        try {
                            okMenu.addMenuItem(UiResources.getString(9), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        setMode(0);
                        return;
                    }

                    setMode(1);
                    cancelMenu = new MessageBox(this);

                    try {
                        cancelMenu.addMenuItem(null, 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    startScroll();
                    statusText = UiResources.getString(161);
                    requestTask = new XmlRpcClient(this);
                    // Both passwords pass through encrypt with a fresh getDefaultValue result. The
                    // new password is read from confirmField, which validation has required to
                    // match the new-password field.
                    String newDefault = XmlRpcClient.getDefaultValue();
                    String oldDefault = XmlRpcClient.getDefaultValue();
                    String encodedNew = XmlRpcClient.encrypt(this.confirmField.getText().trim(), newDefault);
                    String encodedOld = XmlRpcClient.encrypt(this.oldPasswordField.getText().trim(), oldDefault);
                    // Method 16 receives the new encrypted password first and the old one second,
                    // with auth mode 2.
                    Object[] params = new Object[]{encodedNew, encodedOld};
                    requestTask.setAuthMode(2);
                    requestTask.callMethodWithParam(16, params);
                } else if (text.equals(UiResources.getString(39))) {
                    AppController.getInstance().switchScreen();
                }
                break;
            case 39: // fetching the account e-mail before registration
                // Backing out sets remember before leaving; onResult for method 88 reads the flag
                // to decide whether to move on to registration.
                if (state == -1) {
                    if (text.equals(UiResources.getString(41))) {
                        this.remember = true;
                        AppController.getInstance().switchScreen();
                    }
                } else if (state == 0) {
                    if (text.equals(UiResources.getString(9))) {
                        AppController.getInstance().switchScreen();
                    }
                } else if (state == 1) {
                    if (text.equals(UiResources.getString(41))) {
                        this.remember = true;
                        requestTask.cancel();
                        AppController.getInstance().switchScreen();
                    }
                }
                break;
            // Screen 40 leaves through replaceScreen rather than switchScreen, for both dismiss
            // (9) and cancel (41).
            case 40:
                if (state == 0) {
                    if (text.equals(UiResources.getString(9))) {
                        AppController.getInstance().replaceScreen();
                    }
                } else if (state == 1 && text.equals(UiResources.getString(41))) {
                    requestTask.cancel();
                    AppController.getInstance().replaceScreen();
                }
        }

    }

    /**
     * Returns true, after setting message 268, when the login or password is empty. For a non-null
     * String, equals(null) is always false, so only the comparison with "" decides; text is not
     * trimmed, so a field holding only spaces counts as filled.
     */
    private boolean isLoginEmpty() {
        if (!this.loginField.getText().equals(null) && !this.loginField.getText().equals("")) {
            if (this.passwordField.getText().equals(null) | this.passwordField.getText().equals("")) {
                this.showMessage(UiResources.getString(94), UiResources.getString(268));
                return true;
            }

            return false;
        } else {
            this.showMessage(UiResources.getString(94), UiResources.getString(268));
            return true;
        }
    }

    /** Returns true if any registration field is blank or fails a
     *  format check. */
    private boolean validateRegistration() {
        // Checks in a fixed order: blanks first (login 184, password 185, e-mail 273, referral
        // 187), then the format rules; only the first failure is reported. The confirm field has
        // no blank check of its own, but a mismatch with the password catches it.
        if (!this.loginField.getText().equals(null) && !this.loginField.getText().equals("")) {
            if (!this.passwordField.getText().equals(null) && !this.passwordField.getText().equals("")) {
                if (!this.emailField.getText().equals(null) && !this.emailField.getText().equals("")) {
                    if (!this.referralField.getText().equals(null) && !this.referralField.getText().equals("")) {
                        // A login needs at least 4 characters and a password at least 6; for
                        // example "abc" fails here.
                        if (this.loginField.getText().length() < 4) {
                            this.showMessage(UiResources.getString(94), UiResources.getString(189));
                            return true;
                        } else if (this.passwordField.getText().length() < 6) {
                            this.showMessage(UiResources.getString(94), UiResources.getString(190));
                            return true;
                        } else if (this.passwordField.getText().indexOf(" ") == 0) {
                            this.showMessage(UiResources.getString(94), UiResources.getString(281));
                            return true;
                        } else if (this.emailField.getText().indexOf("@") == -1 || this.emailField.getText().indexOf(".") == -1) {
                            this.showMessage(UiResources.getString(94), UiResources.getString(186));
                            return true;
                        } else if (!this.passwordField.getText().equals(this.confirmField.getText())) {
                            this.showMessage(UiResources.getString(94), UiResources.getString(188));
                            return true;
                        } else {
                            String login = this.loginField.getText();

                            // The login may contain only ASCII letters, digits and underscore:
                            // "ab_1" passes, while "ab-1" stops at '-' with message 194.
                            for(int i = 0; i < login.length(); ++i) {
                                char ch;
                                if (((ch = login.charAt(i)) < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z') && ch != '_' && (ch < '0' || ch > '9')) {
                                    this.showMessage(UiResources.getString(94), UiResources.getString(194));
                                    return true;
                                }
                            }

                            return false;
                        }
                    } else {
                        this.showMessage(UiResources.getString(94), UiResources.getString(187));
                        return true;
                    }
                } else {
                    this.showMessage(UiResources.getString(94), UiResources.getString(273));
                    return true;
                }
            } else {
                this.showMessage(UiResources.getString(94), UiResources.getString(185));
                return true;
            }
        } else {
            this.showMessage(UiResources.getString(94), UiResources.getString(184));
            return true;
        }
    }

    /**
     * Returns true on the first failure, after setting its message: blanks in the order old (195),
     * new (196), confirm (197), then length, leading space, mismatch, and a wrong old password.
     */
    private boolean validateChangePassword() {
        if (!this.oldPasswordField.getText().equals("") && !this.oldPasswordField.getText().equals(null)) {
            if (!this.newPasswordField.getText().equals("") && !this.newPasswordField.getText().equals(null)) {
                if (!this.confirmField.getText().equals("") && !this.confirmField.getText().equals(null)) {
                    if (this.newPasswordField.getText().length() < 6) {
                        this.showMessage(UiResources.getString(94), UiResources.getString(190));
                        return true;
                    } else if (this.newPasswordField.getText().indexOf(" ") == 0) {
                        this.showMessage(UiResources.getString(94), UiResources.getString(281));
                        return true;
                    } else if (!this.newPasswordField.getText().equals(this.confirmField.getText())) {
                        this.showMessage(UiResources.getString(94), UiResources.getString(188));
                        return true;
                    } else if (!this.oldPasswordField.getText().equals(AppState.password)) {
                        this.showMessage(UiResources.getString(94), UiResources.getString(198));
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    this.showMessage(UiResources.getString(94), UiResources.getString(197));
                    return true;
                }
            } else {
                this.showMessage(UiResources.getString(94), UiResources.getString(196));
                return true;
            }
        } else {
            this.showMessage(UiResources.getString(94), UiResources.getString(195));
            return true;
        }
    }

    /**
     * Runs when a call succeeds; action is the method number, and several branches start the next
     * call in a chain.
     */
    public final void onResult(int action, Object result) {
        switch (action) {
            case 15:
                // Login step one: the result of method 15 is not read, and method 87 is called
                // with the login, string 328, 0 and -1, using auth mode 0.
                requestTask = new XmlRpcClient(this);
                requestTask.setAuthMode(0);
                Object[] params;
                (params = new Object[4])[0] = AppState.login;
                params[1] = UiResources.getString(328);
                params[2] = new Integer(0);
                params[3] = new Integer(-1);
                requestTask.callMethodWithParam(87, params);
                break;
            case 16:
                // The result counts as success only if its text equals "true", ignoring case;
                // anything else shows the failure message in state 0.
                if (result.toString().toLowerCase().equals("true")) {
                    this.showMessage(UiResources.getString(200), UiResources.getString(201));
                    this.okMenu = new MessageBox(this);

                    try {
                        this.okMenu.addMenuItem(UiResources.getString(9), 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    this.setMode(3);
                    // The stored password becomes the new one, and record 2 is rewritten only when
                    // the store already exists, that is, after an earlier saveCredentials.
                    AppState.password = this.confirmField.getText().trim();
                    if (RecordStoreHelper.exists(UiResources.getString(3))) {
                        RecordStoreHelper.writeRecord(AppState.password.getBytes(), UiResources.getString(3), 2);
                    }
                    break;
                }

                this.showMessage(UiResources.getString(94), UiResources.getString(97));
                this.okMenu = new MessageBox(this);

                try {
                    this.okMenu.addMenuItem(UiResources.getString(9), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                this.setMode(0);
                break;
            case 30:
                // Profile creation finished; the screen shows message 202 in success state 3,
                // whose string 9 item leads to the login form.
                this.refresh();
                this.showMessage(UiResources.getString(94), UiResources.getString(202));
                this.setMode(3);
                break;
            case 87:
                this.responseRecords = new Hashtable[1];
                // The result must be a Vector, or the cast throws.
                this.responseRecords = XmlRpcClient.toHashtables((Vector) result);
                String name = "";
                String token = "";

                // Each pass reads element 0, so both values come from the first record; with an
                // empty array they stay "", and a value that is not a String becomes null.
                for(int i = 0; i < this.responseRecords.length; ++i) {
                    try {
                        name = (String)this.responseRecords[0].get(Keys.keyTitle);
                    } catch (Exception ex) {
                        name = null;
                    }

                    try {
                        token = (String)this.responseRecords[0].get(Keys.keyAlias);
                    } catch (Exception ex) {
                        token = null;
                    }
                }

                // Login is complete: the values are stored globally and persisted, and screen 2 is
                // pushed.
                AppState.displayName = name;
                AppState.token = token;
                AppState.loggedIn = true;
                saveCredentials();
                this.refresh();
                this.setMode(-1);
                AppController.getInstance().pushScreen(2);
                break;
            case 88:
                // The fetched e-mail is kept for the registration call, and the avatar is
                // downloaded synchronously from string 43 followed by that e-mail.
                AppState.email = result.toString().trim();
                this.loadImage(UiResources.getString(43) + AppState.email);
                if (this.remember) {
                    this.refresh();
                    this.setMode(-1);
                } else {
                    AppController.getInstance().switchTo(4);
                }

                // refresh and the form state are applied again after either branch.
                this.refresh();
                this.setMode(-1);
                break;
            case 89:
                this.refresh();
                Hashtable response = new Hashtable();
                // Anything other than a Hashtable is replaced by an empty table, so the login
                // below becomes null.
                if (result instanceof Hashtable) {
                    response = (Hashtable)result;
                }

                String login;
                try {
                    login = (String)response.get("login");
                } catch (Exception ex) {
                    login = null;
                }

                AppState.login = login;
                // The password is taken from the form, because the response is read only for the
                // login.
                AppState.password = this.passwordField.getText().trim();
                AppState.loggedIn = true;
                backgroundColor = 5312003;
                showBackground = true;
                hasIcon = true;
                setMode(1);
                startScroll();
                statusText = UiResources.getString(183);
                requestTask = new XmlRpcClient(this);
                requestTask.setAuthMode(2);
                // Registration is followed by method 30 with a profile table. For login "bob": the
                // alias is "bob", the title is string 329 + "bob", the description is string 330 +
                // "bob.", and the tags are [string 328, "bob"].
                Hashtable profile = new Hashtable();
                Vector tags;
                (tags = new Vector()).addElement(UiResources.getString(328));
                tags.addElement(AppState.login);
                String title = UiResources.getString(329);
                String description = UiResources.getString(330);
                title = title + AppState.login;
                description = description + AppState.login + ".";
                String viewPermissions = UiResources.getString(331);
                String postPermissions = UiResources.getString(332);
                profile.put(Keys.keyAlias, AppState.login);
                profile.put(Keys.keyTitle, title);
                profile.put(Keys.keyDescription, description);
                profile.put(Keys.keyTags, tags);
                profile.put(Keys.keyViewPermissions, viewPermissions);
                profile.put(Keys.keyPostPermissions, postPermissions);
                requestTask.callMethodWithParam(30, profile);
        }

    }

    /**
     * Loads the avatar synchronously. The stream is opened before the status is checked, and only
     * HTTP_OK leads to Image.createImage; a decode failure or any other status sets the avatar to
     * null and reports onError(88), which makes mode 4 take its missing-avatar path.
     */
    private void loadImage(String url) {
        try {
            this.httpConnection = (HttpConnection)Connector.open(url, Connector.READ);
            this.imageStream = this.httpConnection.openInputStream();
            if (this.httpConnection.getResponseCode() == HttpConnection.HTTP_OK) {
                try {
                    AppController.session.avatar = Image.createImage(this.imageStream);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    AppController.session.avatar = null;
                    this.onError(88, "Error Found");
                } catch (Exception ex) {
                    AppController.session.avatar = null;
                    this.onError(88, "Error Found");
                }
            } else {
                AppController.session.avatar = null;
                this.onError(88, "Error Found");
            }

            // On the normal path the stream is closed before the connection, and both fields are
            // cleared.
            this.imageStream.close();
            this.httpConnection.close();
            this.imageStream = null;
            this.httpConnection = null;
        } catch (Exception ex) {
            // Any failure while opening, reading or closing ends here: whatever was opened is
            // closed, and IOExceptions from closing are ignored before the error is reported.
            AppController.session.avatar = null;

            try {
                if (this.imageStream != null) {
                    this.imageStream.close();
                }

                if (this.httpConnection != null) {
                    this.httpConnection.close();
                }

                this.imageStream = null;
                this.httpConnection = null;
            } catch (IOException closeEx) {
            }

            this.onError(88, "Error Found");
        }

    }

    /**
     * Handles transport failures by method number, joining string 97 with the message; methods 15
     * and 87 use title 100, and the others use 94.
     */
    public final void onError(int action, String message) {
        switch (action) {
            case 15:
                this.showMessage(UiResources.getString(100), UiResources.getString(97) + " " + message);
                this.setMode(0);
                break;
            case 16:
                this.showMessage(UiResources.getString(94), UiResources.getString(97) + " " + message);
                this.okMenu = new MessageBox(this);

                try {
                    this.okMenu.addMenuItem(UiResources.getString(9), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                this.setMode(0);
                break;
            case 30:
                // A failure of the profile call (method 30) shows the same message and success
                // state 3 as its onResult branch, because the registration itself has already
                // succeeded.
                this.showMessage(UiResources.getString(94), UiResources.getString(202));
                this.refresh();
                this.setMode(3);
                break;
            case 87:
                this.showMessage(UiResources.getString(100), UiResources.getString(97) + " " + message);
                this.setMode(0);
                break;
            case 88:
                this.showMessage(UiResources.getString(94), UiResources.getString(97) + " " + message);
                this.setMode(0);
                break;
            case 89:
                this.showMessage(UiResources.getString(94), UiResources.getString(97) + " " + message);
                this.setMode(0);
        }

    }

    /** XML-RPC fault handler. Inspects fault code/message and shows
     *  the appropriate localized error. */
    public final void onRecord(int action, Hashtable fault) {
        // Handles a fault only if the table has either fault key; the code in key 266 and the text
        // in key 265 are then both read, and the code must parse as an int.
        if (fault.containsKey(UiResources.getString(265)) || fault.containsKey(UiResources.getString(266))) {
            int faultCode = Integer.parseInt(fault.get(UiResources.getString(266)).toString());
            String faultMessage = fault.get(UiResources.getString(265)).toString();
            switch (action) {
                case 15:
                    // Known fault codes map to localized messages; any other code shows the
                    // server's own text.
                    switch (faultCode) {
                        case 6:
                            this.showMessage(UiResources.getString(94), UiResources.getString(101));
                            break;
                        case 8:
                            this.showMessage(UiResources.getString(94), UiResources.getString(267));
                            break;
                        case 29:
                            this.showMessage(UiResources.getString(94), UiResources.getString(203));
                            break;
                        default:
                            this.showMessage(UiResources.getString(94), faultMessage);
                    }

                    this.setMode(0);
                    break;
                case 16:
                    switch (faultCode) {
                        case 6:
                            this.showMessage(UiResources.getString(94), UiResources.getString(101));
                            break;
                        default:
                            this.showMessage(UiResources.getString(94), faultMessage);
                    }

                    this.okMenu = new MessageBox(this);

                    try {
                        this.okMenu.addMenuItem(UiResources.getString(9), 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    this.setMode(0);
                    break;
                case 30:
                    // Code 6 returns to state 0; any other fault on the profile call is treated as
                    // finished, with message 202 and state 3, as in onResult.
                    switch (faultCode) {
                        case 6:
                            this.showMessage(UiResources.getString(94), UiResources.getString(101));
                            this.refresh();
                            this.setMode(0);
                            break;
                        default:
                            this.showMessage(UiResources.getString(94), UiResources.getString(202));
                            this.refresh();
                            this.setMode(3);
                    }
                    break;
                case 87:
                    switch (faultCode) {
                        case 6:
                            this.showMessage(UiResources.getString(94), UiResources.getString(101));
                            break;
                        default:
                            this.showMessage(UiResources.getString(94), faultMessage);
                    }

                    this.setMode(0);
                    break;
                case 88:
                    switch (faultCode) {
                        case 6:
                            this.showMessage(UiResources.getString(94), UiResources.getString(101));
                            this.setMode(0);
                            break;
                        default:
                            this.showMessage(UiResources.getString(94), faultMessage);
                            this.setMode(0);
                    }
                    break;
                case 89:
                    // For registration, codes 20 and 25 show the server text, the same as the
                    // default case.
                    this.refresh();
                    switch (faultCode) {
                        case 6:
                            this.showMessage(UiResources.getString(94), UiResources.getString(101));
                            break;
                        case 20:
                        case 25:
                            this.showMessage(UiResources.getString(94), faultMessage);
                            break;
                        default:
                            this.showMessage(UiResources.getString(94), faultMessage);
                    }

                    this.setMode(0);
            }

        }
    }

    /** Persist user credentials (login, password, display name, token) to
     *  the RMS store so they survive across sessions. */
    private static void saveCredentials() {
        // On first use, a store named by string 3 is created with 4 records; slots 1 to 4 hold
        // login, password, display name and token.
        if (!RecordStoreHelper.exists(UiResources.getString(3))) {
            RecordStoreHelper.createRecords(UiResources.getString(3), 4);
        }

        RecordStoreHelper.writeRecord(AppState.login.getBytes(), UiResources.getString(3), 1);
        RecordStoreHelper.writeRecord(AppState.password.getBytes(), UiResources.getString(3), 2);
        // A null display name or token is skipped, so any value already in that slot stays.
        if (AppState.displayName != null) {
            RecordStoreHelper.writeRecord(AppState.displayName.getBytes(), UiResources.getString(3), 3);
        }

        if (AppState.token != null) {
            RecordStoreHelper.writeRecord(AppState.token.getBytes(), UiResources.getString(3), 4);
        }

    }
}
