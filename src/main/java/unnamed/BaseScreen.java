/*
 * Abstract base for screens that layers one frame in paint: a background, an optional overlay, the
 * item list view, header labels, and then, chosen by the state field, the subclass's own content
 * with the main menu, a message dialog with an Ok menu, or a progress band with a Cancel menu.
 * dispatchKey and dispatchKeyHold route key input by the same state value, so setMode,
 * showMessage, showProgress and initMenus prepare what the next paint and key press will use.
 * startScroll runs a timer that moves three scroll positions every 200 ms and repaints. refresh
 * stops that timer, and paint calls refresh whenever state is neither 1 nor 2. Subclasses supply
 * paintContent, handleKey and onCommand, and may override the empty listener and lifecycle
 * callbacks.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements PagerListener {

    public BaseScreen() {
    }

    /**
     * Called from paint after refresh when state is -1, 3 or any value other than 0, 1 and 2; the
     * main menu and paintOverlay (state -1) or the dialog (state 3) are then drawn on top of it.
     */
    public abstract void paintContent(Graphics graphics);

    /**
     * Reached from dispatchKey only in state -1, when mainMenu is absent or unfocused and the key
     * is not -6 or -7; the returned value is ignored.
     */
    public abstract boolean handleKey(int keyCode, int gameAction);

    /**
     * The built-in menus use id 1 for Cancel and id 0 for Ok, as set in initMenus.
     */
    public abstract void onCommand(int id);

    public void onBytes(byte data[]) {
    }

    public void onMenuItem(String text) {
    }

    public void onTextEntered() {
    }

    /**
     * The message box starts one title line (font 8 height plus 5) below the screen's middle. Its
     * height is the lower half minus softKeyBarHeight and the title strip, so it fits inside the panel
     * drawn by paintDialog.
     */
    public final void showMessage(String newTitle, String newMessage) {
        title = newTitle;
        message = newMessage;
        // Falls back to the shared Theme only when no style was set, so a subclass can assign
        // textStyle beforehand.
        if (textStyle == null)
            textStyle = Theme.getInstance();
        // With page height 320, font 8 height 16 and softKeyBarHeight 30, the box starts at 160 +
        // 1 + 16 + 5 = 182 and is 160 - 30 - 22 = 108 high, so it ends at 290, the top of the
        // soft-key bar.
        messageBox = new ScrollingTextBox(null, message, textStyle, 0, (byte) 1, AppController.getInstance().page.getHeight() / 2 + 1 + FontFactory.getFont(8).getHeight() + 5, AppController.getInstance().page.getHeight() / 2 - Layout.softKeyBarHeight - (FontFactory.getFont(8).getHeight() + 6));
    }

    /**
     * Each layer covers the ones painted before it. An OutOfMemoryError abandons the rest of the
     * frame silently; any other exception is printed and also ends the frame.
     */
    public final void paint(Graphics graphics) {
        try {
            // With both flags set, the overlay's full-page fill covers the background image. The
            // foreground image goes 40% down the page: a page 320 high puts it at y 128.
            if (showBackground) {
                graphics.setColor(backgroundColor);
                graphics.fillRect(0, 0, AppController.getInstance().page.getWidth(), AppController.getInstance().page.getHeight());
                graphics.drawImage(UiResources.backgroundImage, 4, 19, 0);
            }
            if (showOverlay) {
                graphics.setColor(backgroundColor);
                graphics.fillRect(0, 0, AppController.getInstance().page.getWidth(), AppController.getInstance().page.getHeight());
                graphics.setColor(0, 0, 0);
                graphics.drawImage(UiResources.foregroundImage, 4, (AppController.getInstance().page.getHeight() * 40) / 100, 0);
            }
            // The list view is painted before the next block, so anything it draws into the header
            // or soft-key strips gets covered again.
            if (contentView != null)
                contentView.paint(graphics);
            // Redraws the background image clipped first to the header (topAreaHeight high), then
            // to the soft-key bar plus half of image 17's height above it, and finally restores
            // the full-page clip. With page height 320, softKeyBarHeight 30 and an image 20 high,
            // the second clip starts at 280 and is 40 high.
            if (showBackground) {
                graphics.setClip(0, 0, AppController.getInstance().page.getWidth(), topAreaHeight);
                graphics.drawImage(UiResources.backgroundImage, 4, 19, 0);
                graphics.setClip(0, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - UiResources.getImage(17).getHeight() / 2, AppController.getInstance().page.getWidth(), Layout.softKeyBarHeight + UiResources.getImage(17).getHeight() / 2);
                graphics.drawImage(UiResources.backgroundImage, 4, 19, 0);
                graphics.setClip(0, 0, AppController.getInstance().page.getWidth(), AppController.getInstance().page.getHeight());
            }
            if (hasIcon)
                graphics.drawImage(AppState.topIcon, 0, 0, 0);
            paintLabels(graphics);
            // States 1 and 2 show the progress band. State 0 only stops the scroll timer, and
            // every other state stops it and lets the subclass paint. Because refresh runs on each
            // such paint and resets progress to -1, a scroll begun by startScroll survives only
            // while state stays 1 or 2.
            if (state == 1 || state == 2)
                paintBottomBar(graphics);
            else if (state == 0) {
                refresh();
            } else {
                refresh();
                paintContent(graphics);
            }
            // Both copies of captionText are drawn only when no textStyle is set, inside the clip
            // narrowed to captionArea.
            if (caption != null) {
                graphics.clipRect(captionArea.x, captionArea.y, captionArea.width, captionArea.height);
                if (textStyle == null) {
                    graphics.setColor(0xffffff);
                    graphics.drawString(captionText, captionLeft, captionArea.y, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(captionText, captionRight, captionArea.y, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Menus and the dialog come last so they sit on top: state -1 draws mainMenu and then
            // paintOverlay, state 1 the Cancel menu, and states 0 and 3 the dialog with its Ok
            // menu. State 2 draws no menu.
            if (state == -1) {
                if (mainMenu != null)
                    mainMenu.paint(graphics);
                paintOverlay(graphics);
            } else if (state == 1) {
                if (cancelMenu != null)
                    cancelMenu.paint(graphics);
            } else if (state == 0 || state == 3) {
                paintDialog(graphics);
                if (okMenu != null)
                    okMenu.paint(graphics);
            }
            return;
        } catch (OutOfMemoryError error) {
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Drawn after mainMenu, and only in state -1; empty by default.
     */
    public void paintOverlay(Graphics graphics) {
    }

    /**
     * Each menu is built only when absent, so repeated calls keep the existing ones. setMenuItems,
     * setMenuHint and addMenuItem dereference mainMenu without a check, so this must run before
     * them.
     */
    public final void initMenus() {
        if (mainMenu == null)
            mainMenu = new MessageBox(this);
        if (cancelMenu == null) {
            cancelMenu = new MessageBox(this);
            try {
                cancelMenu.addMenuItem("Cancel", 1);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (okMenu == null) {
            try {
                okMenu = new MessageBox(this);
                okMenu.addMenuItem("Ok", 0);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * headerHeight is recomputed on every call. A bottom label overrides the height set for a top
     * label, and with both null topAreaHeight keeps its old value. With no icon, labelRowHeight 20
     * and tipRowHeight 14, a top label alone gives 0 + 2 + 20 + 2 = 24, and a bottom label gives 0
     * + 20 + 14 = 34.
     */
    public final void setLabels(String top, String bottom) {
        headerHeight = 0;
        if (hasIcon)
            headerHeight = AppState.topIcon.getHeight();
        if (top != null)
            topAreaHeight = (headerHeight + 2 + Layout.labelRowHeight) + 2;
        if (bottom != null)
            topAreaHeight = headerHeight + Layout.labelRowHeight + Layout.tipRowHeight;
        topLabel = top;
        bottomLabel = bottom;
    }

    /**
     * Fills the lower half of the page down to the soft-key bar, then a title strip one font-8
     * line plus 2 pixels high with a white rule beneath it. showMessage sizes messageBox to sit
     * just under that rule. An exception from the message box is printed, so the caller's
     * remaining layers still paint.
     */
    public final void paintDialog(Graphics graphics) {
        graphics.setColor(14809429);
        graphics.fillRect(0, AppController.getInstance().page.getHeight() / 2, Layout.screenWidth, (AppController.getInstance().page.getHeight() / 2 - Layout.softKeyBarHeight) + 0);
        graphics.setColor(0x510e03);
        graphics.fillRect(0, AppController.getInstance().page.getHeight() / 2, Layout.screenWidth, FontFactory.getFont(8).getHeight() + 2);
        graphics.setColor(0xffffff);
        graphics.drawLine(0, (AppController.getInstance().page.getHeight() / 2 + FontFactory.getFont(8).getHeight()) + 2, Layout.screenWidth, (AppController.getInstance().page.getHeight() / 2 + FontFactory.getFont(8).getHeight()) + 2);
        graphics.setColor(0xffffff);
        graphics.setFont(FontFactory.getFont(8));
        int titleY = AppController.getInstance().page.getHeight() / 2 + 1 + 0;
        // Centered by half the title's pixel width; a title wider than the screen starts at a
        // negative x.
        graphics.drawString(title, Layout.screenWidth / 2 - FontFactory.getFont(8).stringWidth(title) / 2, titleY, 0);
        try {
            if (messageBox != null)
                messageBox.paint(graphics);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The top label's text sits at x 12, centered in labelRowHeight. With labelRowHeight 20 and
     * labelFontHeight 14, it starts 3 pixels into the row, which itself begins 2 pixels below the
     * header.
     */
    public final void paintLabels(Graphics graphics) {
        if (topLabel != null) {
            graphics.setColor(14809429);
            graphics.drawImage(UiResources.bufferImage, 6, headerHeight + 2, 0);
            graphics.setFont(FontFactory.getFont(8));
            graphics.setColor(0x510e1f);
            graphics.drawString(topLabel, 12, headerHeight + 2 + (Layout.labelRowHeight - Layout.labelFontHeight) / 2, 0);
        }
        // The tip strip starts right after labelRowHeight, without the 2-pixel margins that
        // setLabels allows for a top label alone.
        if (bottomLabel != null) {
            graphics.setColor(13914);
            graphics.fillRect(0, headerHeight + Layout.labelRowHeight, Layout.screenWidth, Layout.tipRowHeight);
            graphics.setFont(FontFactory.getFont(5));
            graphics.setColor(0xfcff);
            graphics.drawString(bottomLabel, 2, headerHeight + Layout.labelRowHeight + (Layout.tipRowHeight - Layout.tipFontHeight) / 2, 0);
        }
    }

    /**
     * progressPercent truncates, so 1 of 3 gives 33. A total of 0 throws ArithmeticException, and
     * a current above Integer.MAX_VALUE / 100 overflows before the division. Once progress is not
     * -1, paintBottomBar shows progressText and the percentage instead of statusText.
     */
    public final void onProgress(int current, int total) {
        progress = current;
        progressPercent = (current * 100) / total;
    }

    /**
     * Draws the current animation frame centered in the area above the band. It then draws a band
     * dialogHeight high that rests on the soft-key bar, with an inner bar inset 7% of the screen
     * width on each side and centered vertically in the band.
     */
    private void paintBottomBar(Graphics graphics) {
        try {
            // elementAt throws when frameIndex is out of range; the empty catch then skips only
            // the frame image.
            if (AppState.frames.elementAt(AppState.frameIndex) != null) {
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, Layout.screenWidth, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight);
                graphics.drawImage((Image) AppState.frames.elementAt(AppState.frameIndex), Layout.screenWidth / 2, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - Layout.dialogHeight) / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        } catch (Exception ignored) {
        }
        graphics.setClip(0, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight, Layout.screenWidth, Layout.dialogHeight);
        graphics.setColor(0xf7ffc9);
        graphics.fillRect(0, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight, Layout.screenWidth, Layout.dialogHeight);
        graphics.setColor(0);
        graphics.drawRect(0, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight, Layout.screenWidth - 1, Layout.dialogHeight - 1);
        graphics.setFont(FontFactory.getFont(8));
        graphics.setColor(0);
        // For screenWidth 240 the inset is 240 * 7 / 100 = 16 and the bar is 240 - 32 = 208 wide;
        // this clip keeps the icon inside the bar.
        graphics.setClip((Layout.screenWidth * 7) / 100, ((AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight) + (Layout.dialogHeight - Layout.progressBarHeight) / 2, Layout.screenWidth - (((Layout.screenWidth * 7) / 100) * 2), Layout.progressBarHeight);
        graphics.setColor(0xffffff);
        graphics.fillRect((Layout.screenWidth * 7) / 100, ((AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight) + (Layout.dialogHeight - Layout.progressBarHeight) / 2, (Layout.screenWidth - (((Layout.screenWidth * 7) / 100) * 2)) - 1, Layout.progressBarHeight - 1);
        // toggled flips on every paint of the band, so offIcon and onIcon alternate at the repaint
        // rate, which is every 200 ms while the scroll task runs.
        if (!toggled) {
            graphics.drawImage(AppState.offIcon, (Layout.screenWidth * 7) / 100, ((AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight) + (Layout.dialogHeight - Layout.progressBarHeight) / 2, 0);
            toggled = true;
        } else {
            graphics.drawImage(AppState.onIcon, (Layout.screenWidth * 7) / 100, ((AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight) + (Layout.dialogHeight - Layout.progressBarHeight) / 2, 0);
            toggled = false;
        }
        graphics.setColor(0);
        graphics.drawRect((Layout.screenWidth * 7) / 100, ((AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight) + (Layout.dialogHeight - Layout.progressBarHeight) / 2, (Layout.screenWidth - (((Layout.screenWidth * 7) / 100) * 2)) - 1, Layout.progressBarHeight - 1);
        graphics.setClip(0, 0, Layout.screenWidth, AppController.getInstance().page.getHeight());
        // This picks either the label with its percentage or the plain statusText, according to
        // progress. The percentage line goes at band top + dialogHeight / 2 + progressBarHeight +
        // 2. If neither condition holds, no text is drawn.
        if (progressText != null && progress != -1) {
            graphics.drawString(progressText, (Layout.screenWidth - graphics.getFont().stringWidth(progressText)) / 2, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight - Layout.dialogHeight) + 2, 0);
            graphics.drawString((new StringBuffer()).append(progressPercent).append(" %").toString(), (Layout.screenWidth - graphics.getFont().stringWidth((new StringBuffer()).append(progressPercent).append(" %").toString())) / 2, ((AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight) + (Layout.dialogHeight / 2 + Layout.progressBarHeight) + 2, 0);
        } else
        if (statusText != null && progress == -1) {
            graphics.drawString(statusText, (Layout.screenWidth - graphics.getFont().stringWidth(statusText)) / 2, (AppController.getInstance().page.getHeight() - Layout.softKeyBarHeight) - Layout.dialogHeight + 2, 0);
            return;
        }
    }

    /**
     * Fills two adjacent cells, each gutterWidth wide and progressBarHeight high, at positions
     * index and index + 1 counted from x. For example, x 10, gutterWidth 4 and index 3 place them
     * at 22 and 26.
     */
    public static void paintTabs(Graphics graphics, int x, int y, int index) {
        graphics.setColor(0x72938e);
        graphics.fillRect(x + index * Layout.gutterWidth, y, Layout.gutterWidth, Layout.progressBarHeight);
        graphics.setColor(0xeffca5);
        graphics.fillRect(x + (index + 1) * Layout.gutterWidth, y, Layout.gutterWidth, Layout.progressBarHeight);
    }

    /**
     * The Timer and the task are each created only when absent, so a second call while one is
     * running schedules nothing new. The task first runs after 200 ms and then every 200 ms until
     * refresh cancels it.
     */
    public final void startScroll() {
        if (scrollTimer == null)
            scrollTimer = new Timer();
        if (scrollTask == null) {
            scrollTask = new TimerTask() {

                // Advances all three positions and moves the one that ran past the item area behind the others.
                public final void run() {
                    try {
                        nextFirstScrollX(screen);
                        nextSecondScrollX(screen);
                        nextThirdScrollX(screen);
                        // The limit is the middle of the area right of leftPaneWidth: with
                        // screenWidth 240 and leftPaneWidth 40 it is 40 + 100 = 140. At most one
                        // position is moved per tick, checked third, second, then first. Third
                        // goes 16 gutters behind first, second behind third, and first behind
                        // second.
                        if (getThirdScrollX(screen) > (Layout.screenWidth - Layout.leftPaneWidth) / 2 + Layout.leftPaneWidth)
                            setThirdScrollX(screen, getFirstScrollX(screen) - 16 * Layout.gutterWidth);
                        else
                        if (getSecondScrollX(screen) > (Layout.screenWidth - Layout.leftPaneWidth) / 2 + Layout.leftPaneWidth)
                            setSecondScrollX(screen, getThirdScrollX(screen) - 16 * Layout.gutterWidth);
                        else
                        if (getFirstScrollX(screen) > (Layout.screenWidth - Layout.leftPaneWidth) / 2 + Layout.leftPaneWidth)
                            setFirstScrollX(screen, getSecondScrollX(screen) - 16 * Layout.gutterWidth);
                        // Exceptions are swallowed here because one escaping run would end the
                        // Timer's thread and stop all later ticks.
                        AppController.getInstance().repaintNow();
                    } catch (Exception ignored) {
                    }
                }

                // The outer screen; the static accessors below let this task read and change its
                // private scroll fields.
                private final BaseScreen screen;

            
            {
                screen = BaseScreen.this;
            }
            };
            scrollTimer.schedule(scrollTask, 200L, 200L);
        }
    }

    /**
     * Cancels the scroll task, drops popup and rpcClient, sets progress back to -1 so the band
     * shows statusText, and stops the Timer through finish. Runs on every paint outside states 1
     * and 2.
     */
    public final void refresh() {
        if (scrollTask != null)
            scrollTask.cancel();
        scrollTask = null;
        popup = null;
        rpcClient = null;
        progress = -1;
        finish();
    }

    /**
     * Timer.cancel discards its scheduled tasks, and a cancelled Timer cannot schedule again.
     * Nulling the field makes startScroll create a fresh one.
     */
    public final void finish() {
        if (scrollTimer != null)
            scrollTimer.cancel();
        scrollTimer = null;
    }

    public void onText(String text) {
    }

    public void onRecord(int requestId, Hashtable record) {
    }

    public void onError(int requestId, String text) {
    }

    public void onHide() {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void hideNotify() {
    }

    /**
     * Requires initMenus first, since mainMenu is not null-checked.
     */
    public final void setMenuItems(Vector vector) {
        mainMenu.setMenuItems(vector);
    }

    public final void setMenuHint(String hint) {
        mainMenu.menuHint = hint;
    }

    /**
     * Routes a key by state. An unfocused menu takes only -6 and -7 (plus -5 for the Ok menu),
     * while a focused menu takes every key. In states 0 and 3, other keys scroll messageBox
     * through handlePointer; in state -1 they reach the subclass's handleKey. In state 2 or any
     * unlisted value the key is dropped. The result is always true.
     */
    public final boolean dispatchKey(int keyCode, int gameAction) {
        label0:
        {
            if (state == 1) {
                if (cancelMenu != null)
                    if (!cancelMenu.isFocused()) {
                        switch (keyCode) {
                            case -6:
                            case -7:
                                cancelMenu.handleKey(keyCode, gameAction);
                                break;
                        }
                        break label0;
                    } else {
                        cancelMenu.handleKey(keyCode, gameAction);
                        break label0;
                    }
            } else if (state == 0 || state == 3) {
                if (okMenu != null) {
                    if (!okMenu.isFocused()) {
                        switch (keyCode) {
                            case -6:
                            case -7:
                            case -5:
                                okMenu.handleKey(keyCode, gameAction);
                                break;

                            default:
                                if (messageBox != null)
                                    messageBox.handlePointer(keyCode, gameAction);
                                break;

                        }
                        break label0;
                    } else {
                        okMenu.handleKey(keyCode, gameAction);
                        break label0;
                    }
                }
            } else
            if (state == -1)
                if (mainMenu != null) {
                    if (!mainMenu.isFocused()) {
                        switch (keyCode) {
                            case -6:
                            case -7:
                                mainMenu.handleKey(keyCode, gameAction);
                                break;

                            default:
                                handleKey(keyCode, gameAction);
                                break;
                        }
                        break label0;
                    } else {
                        mainMenu.handleKey(keyCode, gameAction);
                        break label0;
                    }
                } else {
                    handleKey(keyCode, gameAction);
                    break label0;
                }
        }
        return true;
    }

    /**
     * Hold events go to the menu for the current state whether it is focused or not; handleKey and
     * messageBox never receive them. Always returns true.
     */
    public final boolean dispatchKeyHold(int keyCode, int gameAction) {
        if (state == 1) {
            if (cancelMenu != null) {
                if (!cancelMenu.isFocused()) {
                    cancelMenu.handleKeyHold(keyCode, gameAction);
                } else {
                    cancelMenu.handleKeyHold(keyCode, gameAction);
                }
            }
        } else if (state == 0 || state == 3) {
            if (okMenu != null) {
                if (!okMenu.isFocused()) {
                    okMenu.handleKeyHold(keyCode, gameAction);
                } else {
                    okMenu.handleKeyHold(keyCode, gameAction);
                }
            }
        } else if (state == -1 && mainMenu != null) {
            mainMenu.isFocused();
            mainMenu.handleKeyHold(keyCode, gameAction);
        }
        return true;
    }

    /**
     * Mode 1 steps AppState.frameIndex to the next frame when a session exists, wrapping to 0:
     * with 3 frames, index 2 becomes 0. Mode -1 calls session.setRange with frameIndex and
     * frameIndex + 2, but only while the index is at or past the end of frames. The new state
     * shows on an immediate repaint.
     */
    public final void setMode(int mode) {
        if (mode == 1) {
            if (AppController.session != null) {
                AppState.frameIndex++;
                if (AppState.frameIndex >= AppState.frames.size())
                    AppState.frameIndex = 0;
            }
        } else if (mode == -1 && AppController.session != null && AppState.frameIndex >= AppState.frames.size())
            AppController.session.setRange(AppState.frameIndex, AppState.frameIndex + 2);
        state = mode;
        AppController.getInstance().repaintNow();
    }

    /**
     * statusText is drawn while progress is -1; progressLabel is drawn once onProgress has set a
     * value.
     */
    public final void setStatus(String status, String progressLabel) {
        statusText = status;
        progressText = progressLabel;
    }

    /**
     * Each call replaces the previous popup; refresh clears it.
     */
    public final void showPopup(String label, String text) {
        popup = new Popup(label, text, this);
    }

    public final void addMenuItem(String label, int id)
            throws Exception {
        mainMenu.addMenuItem(label, id);
    }

    public void onResult(int requestId, Object result) {
    }

    public void onInit() {
    }

    public void onResume() {
    }

    /**
     * Setting state 1 first makes the next paint show the band with the Cancel menu. startScroll
     * then drives the repaints that blink the bar icon.
     */
    public final void showProgress(String label, String text) {
        setMode(1);
        if (progressView != null)
            progressView = null;
        progressView = new ProgressView(label, this, text);
        startScroll();
    }

    /**
     * Clears the list selection and the shared image cache.
     */
    public void onExit() {
        if (contentView != null)
            contentView.deselectAll();
        UiResources.clearImageCache();
    }

    /**
     * Marks the list's current item as selected.
     */
    public void onLeave() {
        if (contentView != null)
            contentView.selectCurrent();
    }

    /**
     * Deselects and disposes the list view, then clears the shared image cache.
     */
    public void onEnter() {
        if (contentView != null) {
            contentView.deselectAll();
            contentView.dispose();
        }
        UiResources.clearImageCache();
    }

    /**
     * Post-increment: returns the old position, then adds 1.
     */
    public static int nextFirstScrollX(BaseScreen screen) {
        return screen.firstScrollX++;
    }

    public static int nextSecondScrollX(BaseScreen screen) {
        return screen.secondScrollX++;
    }

    public static int nextThirdScrollX(BaseScreen screen) {
        return screen.thirdScrollX++;
    }

    public static int getThirdScrollX(BaseScreen screen) {
        return screen.thirdScrollX;
    }

    /**
     * Returns the value just assigned, like the other setters here.
     */
    public static int setThirdScrollX(BaseScreen screen, int value) {
        return screen.thirdScrollX = value;
    }

    public static int getFirstScrollX(BaseScreen screen) {
        return screen.firstScrollX;
    }

    public static int getSecondScrollX(BaseScreen screen) {
        return screen.secondScrollX;
    }

    public static int setSecondScrollX(BaseScreen screen, int value) {
        return screen.secondScrollX = value;
    }

    public static int setFirstScrollX(BaseScreen screen, int value) {
        return screen.firstScrollX = value;
    }

    private String topLabel;
    private String bottomLabel;
    /**
     * Height of the header strip that paint re-covers with the background; set by setLabels.
     */
    public int topAreaHeight;
    public int headerHeight;
    public boolean hasIcon;
    /**
     * Created by initMenus; state decides which of the three is painted and receives keys.
     */
    public MessageBox mainMenu;
    public MessageBox cancelMenu;
    public MessageBox okMenu;
    public int backgroundColor;
    public boolean showBackground;
    public boolean showOverlay;
    private String title;
    private String message;
    /**
     * Built by showMessage and painted inside paintDialog; non-focus keys in states 0 and 3 scroll
     * it.
     */
    private ScrollingTextBox messageBox;
    public int screenId;
    public String progressText;
    private Popup popup;
    private ProgressView progressView;
    private XmlRpcClient rpcClient;
    public Theme textStyle;
    public ItemListView contentView;
    private Timer scrollTimer;
    private int firstScrollX;
    private int secondScrollX;
    private int thirdScrollX;
    private TimerTask scrollTask;
    public String statusText;
    /**
     * Alternates the bar icon on each paint of the band.
     */
    public boolean toggled;
    /**
     * -1 means no progress value; onProgress sets it and refresh resets it.
     */
    private int progress;
    public int progressPercent;
    /**
     * -1 shows subclass content with the main menu, 0 the message dialog alone, 1 the progress
     * band with Cancel, 2 the band without a menu, and 3 the dialog over subclass content.
     */
    public int state;
    private String caption;
    private Bounds captionArea;
    private String captionText;
    private int captionLeft;
    private int captionRight;

    {
        topAreaHeight = 0;
        headerHeight = 0;
        hasIcon = false;
        mainMenu = null;
        cancelMenu = null;
        okMenu = null;
        backgroundColor = 0x510e03;
        showBackground = true;
        showOverlay = false;
        // Default title used by paintDialog; without showMessage, messageBox stays null and only
        // this title appears.
        title = "Message";
        message = "Error occur.";
        screenId = -1;
        popup = null;
        progressView = null;
        rpcClient = null;
        scrollTimer = null;
        // The three positions start 16 gutters apart (first at 10 rather than 0), matching the
        // spacing startScroll restores when a position wraps; gutterWidth 4 gives 10, 64 and 128.
        // Layout.gutterWidth is read at construction, so it must be set before any screen is
        // created.
        firstScrollX = 10;
        secondScrollX = Layout.gutterWidth * 16;
        thirdScrollX = Layout.gutterWidth * 16 * 2;
        scrollTask = null;
        toggled = false;
        progress = -1;
        progressPercent = 0;
        state = -1;
        captionText = null;
        captionLeft = 0;
        captionRight = 0;
    }
}
