/*
 * Builds and drives a compose form for screen ids 36 and 37; its input fields, choice lists and
 * button labels all sit in one ItemListView. onCommand must run first: it creates the widgets that
 * onLeave, onTextEntered, handleKey and onMenuItem then read, and onEnter drops them again. The
 * two ids share layout and flow, and differ in title string, the AppState primary or secondary
 * fields they read and write, and the screen pushed from the first button. Typing a title fills
 * default link and tags text. The submit menu item validates, builds a SubmitTask from typed or
 * default text and starts it in mode 1, and the cancel item stops it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class ComposeScreen extends BaseScreen {

/**
 * Title field; its trimmed text drives the default link and tags built in onTextEntered, and it
 * must be non-empty to pass validation.
 */
private InputField titleInput = null;
private InputField tagsInput = null;
private InputField linkInput = null;
/**
 * Choice list prefilled from AppState primaryChoice or secondaryChoice and refreshed in onLeave
 * when a clip title is pending.
 */
private ChoiceList selectedOption = null;
/**
 * Choice list whose single entry is replaced by primaryItem or secondaryItem in onLeave.
 */
private ChoiceList modeChoice = null;
/**
 * Three labels used as buttons; on the OK key, handleKey checks which one has focus to choose the
 * screen to push.
 */
private ScrollingLabel primaryButton = null;
private ScrollingLabel secondaryButton = null;
private ScrollingLabel tertiaryButton = null;
/**
 * Upload started by the submit menu item and kept so the cancel item can stop it; null before the
 * first submit and after cancel or onEnter.
 */
private SubmitTask pendingTask = null;

/**
 * Builds the compose form for the given screen id.
 * 
 * @param id
 *            screen id
 */
public final void onCommand(int id) {
	// Stored first because every later callback switches on screenId; ids other than 36 and 37
	// build nothing.
	screenId = id;
	try {
		// Theme fetched once and reused; if getInstance throws, textStyle stays null and is handed
		// to every widget as null.
		if (textStyle == null) {
			textStyle = Theme.getInstance();
		}

	}

	catch (Exception e) {
	}
	switch (screenId) {

	case 36:
		initMenus();

		hasIcon = true;
		showBackground = true;
		backgroundColor = 0x510E03;

		// Title is string 20 here and 21 for id 37; menu strings 39 and 10 are the ones onMenuItem
		// treats as leave and submit.
		setLabels(UiResources.getString(20), null);
		try {
			addMenuItem(UiResources.getString(39), 1);
			addMenuItem(UiResources.getString(10), 0);
		} catch (Exception e) {
		}
		// Content area sits below the top area with 6-pixel side margins; its height is page
		// height less soft key bar, top area and half of image 17, e.g. 320 - 30 - 40 - 20/2 =
		// 240.
		contentView = new ItemListView(new Bounds(6, topAreaHeight,
				Layout.screenWidth - 12, AppController
						.getInstance().page.getHeight()
						- Layout.softKeyBarHeight - topAreaHeight
						- UiResources.getImage(17).getHeight() / 2));

		// Must be built after contentView because its last argument is the view's height minus 2.
		modeChoice = new ChoiceList(UiResources.getString(116),
				new String[] { UiResources.getString(124) }, 103,
				new Bounds(6, 20, Layout.screenWidth - 12, 50), textStyle,
				5, 5, 0, true, 0xCF0E3A, 0xFFFFFF, 0x2B48,
				contentView.bounds.height - 2);
		contentView.addItem(modeChoice);

		primaryButton = new ScrollingLabel(UiResources.getString(117), 0,
				textStyle);
		contentView.addItem(primaryButton);

		titleInput = new InputField(UiResources.getString(118), "",
				UiResources.getString(386), new Bounds(10, 10, 10, 10), 64,
				TextField.ANY, textStyle);
		contentView.addItem(titleInput);

		// The selection list shows string 120 until AppState.primaryChoice holds non-blank text,
		// which then replaces it.
		String[] items = new String[] { UiResources.getString(120) };
		if (AppState.primaryChoice != null
				&& !AppState.primaryChoice.trim().equals("")) {
			items = new String[] { AppState.primaryChoice };
		}
		selectedOption = new ChoiceList(UiResources.getString(121), items,
				103, new Bounds(6, 20, Layout.screenWidth - 12, 50),
				textStyle, 5, 5, 0, true, 0xCF0E3A, 0xFFFFFF, 0x2B48,
				contentView.bounds.height - 2);
		contentView.addItem(selectedOption);

		secondaryButton = new ScrollingLabel(UiResources.getString(122), 0,
				textStyle);
		contentView.addItem(secondaryButton);

		tertiaryButton = new ScrollingLabel(UiResources.getString(22), 0,
				textStyle);
		contentView.addItem(tertiaryButton);

		tagsInput = new InputField(UiResources.getString(72), "",
				UiResources.getString(123), new Bounds(10, 10, 10, 10), 128,
				TextField.ANY, textStyle);
		contentView.addItem(tagsInput);

		linkInput = new InputField(UiResources.getString(58), "",
				UiResources.getString(77), new Bounds(10, 10, 10, 10), 1024,
				TextField.ANY, textStyle);
		contentView.addItem(linkInput);

		// Items were added in this order: modeChoice, primaryButton, titleInput, selectedOption,
		// secondaryButton, tertiaryButton, tagsInput, linkInput. The positions passed to
		// selectItem here and in onLeave count into this order as ItemListView numbers it.
		contentView.selectItem(1);
		break;

	case 37:
		initMenus();

		hasIcon = true;
		showBackground = true;
		backgroundColor = 0x510E03;

		setLabels(UiResources.getString(21), null);
		try {
			addMenuItem(UiResources.getString(39), 1);
			addMenuItem(UiResources.getString(10), 0);
		} catch (Exception e) {
		}

		// Same layout as id 36; only the title string and the AppState choice used for prefill
		// differ.
		contentView = new ItemListView(new Bounds(6, topAreaHeight,
				Layout.screenWidth - 12, AppController
						.getInstance().page.getHeight()
						- Layout.softKeyBarHeight - topAreaHeight
						- UiResources.getImage(17).getHeight() / 2));

		modeChoice = new ChoiceList(UiResources.getString(116),
				new String[] { UiResources.getString(124) }, 103,
				new Bounds(6, 20, Layout.screenWidth - 12, 50), textStyle,
				5, 5, 0, true, 0xCF0E3A, 0xFFFFFF, 0x2B48,
				contentView.bounds.height - 2);
		contentView.addItem(modeChoice);

		primaryButton = new ScrollingLabel(UiResources.getString(117), 0,
				textStyle);
		contentView.addItem(primaryButton);

		titleInput = new InputField(UiResources.getString(118), "",
				UiResources.getString(386), new Bounds(10, 10, 10, 10), 64,
				TextField.ANY, textStyle);
		contentView.addItem(titleInput);

		// Reuses the items local declared under case 36, since all cases share one switch scope;
		// here it is prefilled from secondaryChoice.
		items = new String[] { UiResources.getString(120) };
		if (AppState.secondaryChoice != null
				&& !AppState.secondaryChoice.trim().equals("")) {
			items = new String[] { AppState.secondaryChoice };
		}
		selectedOption = new ChoiceList(UiResources.getString(121), items,
				103, new Bounds(6, 20, Layout.screenWidth - 12, 50),
				textStyle, 5, 5, 0, true, 0xCF0E3A, 0xFFFFFF, 0x2B48,
				contentView.bounds.height - 2);
		contentView.addItem(selectedOption);

		secondaryButton = new ScrollingLabel(UiResources.getString(122), 0,
				textStyle);
		contentView.addItem(secondaryButton);

		tertiaryButton = new ScrollingLabel(UiResources.getString(22), 0,
				textStyle);
		contentView.addItem(tertiaryButton);

		tagsInput = new InputField(UiResources.getString(72), "",
				UiResources.getString(123), new Bounds(10, 10, 10, 10), 128,
				TextField.ANY, textStyle);
		contentView.addItem(tagsInput);

		linkInput = new InputField(UiResources.getString(58), "",
				UiResources.getString(77), new Bounds(10, 10, 10, 10), 1024,
				TextField.ANY, textStyle);
		contentView.addItem(linkInput);

		contentView.selectItem(1);
		break;
	}
}

public final void onLeave() {
	// BaseScreen's own leave handling runs before the form is updated.
	super.onLeave();
	switch (screenId) {
	case 36:
		// Replaces the mode list's entry with the item picked elsewhere and reselects position 1.
		if (AppState.primaryItem != null) {
			modeChoice.setItems(new String[] { AppState.primaryItem });
			contentView.selectItem(1);
		}
		// take over the pending choice as the primary choice
		if (AppState.clipTitle != null
				&& !AppState.clipTitle.trim().equals("")) {
			// Both branches can run in one call, and the later selectItem(4) then wins. clipTitle
			// is not cleared here, so the copy repeats on each later onLeave while it stays
			// non-blank.
			AppState.primaryChoice = AppState.clipTitle;
			AppState.primaryExtra = AppState.selectedClipId;
			selectedOption.setItems(new String[] { AppState.primaryChoice });
			contentView.selectItem(4);
		}

		break;
	case 37:
		// Mirror of id 36, writing the secondary AppState fields instead.
		if (AppState.secondaryItem != null) {
			modeChoice.setItems(new String[] { AppState.secondaryItem });
			contentView.selectItem(1);
		}
		// take over the pending choice as the secondary choice
		if (AppState.clipTitle != null
				&& !AppState.clipTitle.trim().equals("")) {
			AppState.secondaryChoice = AppState.clipTitle;
			AppState.secondaryExtra = AppState.selectedClipId;
			selectedOption.setItems(new String[] { AppState.secondaryChoice });
			contentView.selectItem(4);
		}
		break;
	}
}

/**
 * Releases the form's widgets.
 */
public final void onEnter() {
	// Only references are dropped. onCommand must run again before handleKey, onLeave,
	// onTextEntered or onMenuItem, since each of them dereferences these fields.
	titleInput = null;
	tagsInput = null;
	linkInput = null;
	selectedOption = null;
	modeChoice = null;
	primaryButton = null;
	secondaryButton = null;
	tertiaryButton = null;
	pendingTask = null;
}

/**
 * Shows the given text as an error message.
 */
public final void onText(String text) {
	switch (screenId) {
	case 36:
		// Both ids show the text under heading string 94 and return to mode 0, the same mode used
		// after a failed validation.
		showMessage(UiResources.getString(94), text);
		setMode(0);
		break;
	case 37:
		showMessage(UiResources.getString(94), text);
		setMode(0);
		break;
	}
}

/**
 * Adds no drawing of its own.
 */
public final void paintContent(Graphics graphic) {
}

public final void onTextEntered() {
	switch (screenId) {
	case 36:
	case 37:

		// With title "a b c" and separator string S, words is {a, b, c} and contentTags becomes
		// aSbScS; a doubled space yields an empty word and so two separators in a row.
		String contentTags = "";

		// splits the string after a space character
		String[] words = split(titleInput.getText().trim(), " ");

		// join the words, with the separator string between them
		for (int i = 0; i < words.length; i++) {
			String word = words[i];

			// The last word gets no trailing separator.
			if (i == words.length - 1) {
				contentTags = contentTags + word;

			} else {
				contentTags = contentTags + word
						+ UiResources.getString(345);
			}
		}

		// Tests the untrimmed length, so a title of only spaces still sets the link to strings 375
		// and 376 with nothing between, and sets the tags to empty.
		if (titleInput.getText().length() != 0) {

			String link = UiResources.getString(375)
					+ titleInput.getText().trim()
					+ UiResources.getString(376);

			// The defaults go to the raw text fields; text the user typed into them is kept and
			// sent instead.
			linkInput.text = link;
			tagsInput.text = contentTags;

		}

		break;
	}
}

/**
 * {@inheritDoc}
 */
public final boolean handleKey(int keyCode, int gameAction) {

	// The key goes to the content view first, so focus can move before the OK check below reads
	// it.
	if (contentView != null) {
		contentView.handleKey(keyCode, gameAction);
	}
	switch (screenId) {
	case 36:
		switch (keyCode) {
		// OK
		case -5:
			// The first focused button in this order picks the screen: 33 here and 34 for id 37,
			// then 35 and 22 for both ids.
			if (primaryButton.isFocused()) {
				AppController.getInstance().pushScreen(33);
			} else if (secondaryButton.isFocused()) {
				AppController.getInstance().pushScreen(35);
			} else if (tertiaryButton.isFocused()) {
				AppController.getInstance().pushScreen(22);
			}
			break;
		}
		break;
	case 37:
		switch (keyCode) {
		// OK
		case -5:
			if (primaryButton.isFocused()) {
				AppController.getInstance().pushScreen(34);
			} else if (secondaryButton.isFocused()) {
				AppController.getInstance().pushScreen(35);
			} else if (tertiaryButton.isFocused()) {
				AppController.getInstance().pushScreen(22);
			}
			break;
		}
		break;
	}
	// Reports the key as not consumed for every id and key.
	return false;
}

/**
 * 
 * {@inheritDoc}
 */
public final void onMenuItem(String item) {
	switch (screenId) {
	case 36:
		// String 39 leaves at once; string 9 leaves only in state 3, which onResume sets, and
		// otherwise goes to mode -1.
		if (item.equals(UiResources.getString(39))) {
			AppController.getInstance().switchScreen();
		} else if (item.equals(UiResources.getString(9))) {
			if (state == 3) {
				AppController.getInstance().switchScreen();
			} else {
				setMode(-1);
			}
		} else if (item.equals(UiResources.getString(41))) {
			// Cancel stops the task, waits two seconds in delay, repaints, then forgets the task;
			// with no task it only switches to mode -1.
			if (pendingTask != null) {
				pendingTask.cancel();
				delay();
				refresh();
				pendingTask = null;
			}
			setMode(-1);
		} else if (item.equals(UiResources.getString(10))) {
			// validateFirst returns true on failure, after it has already shown its own message.
			if (validateFirst()) {
				setMode(0);
			} else {
				// Each field sends what the user typed when that is non-empty, otherwise its raw
				// text default from onTextEntered. The four branches cover every mix; for example,
				// an empty link with typed tags sends linkInput.text with tagsInput.getText().
				if (linkInput.getText().length() != 0
						&& tagsInput.getText().length() != 0) {
					// First argument is string 369 followed by AppState.primarySuffix; the extra
					// value is primaryExtra, which onLeave sets, and this screen is passed to the
					// task.
					pendingTask = new SubmitTask(UiResources
							.getString(369)
							+ AppState.primarySuffix, titleInput.getText(),
							linkInput.getText(), AppState.login,
							AppState.password, AppState.primaryExtra,
							tagsInput.getText(), this, true);

				}

				else if (linkInput.getText().equals("")
						&& tagsInput.getText().length() != 0) {
					pendingTask = new SubmitTask(UiResources
							.getString(369)
							+ AppState.primarySuffix, titleInput.getText(),
							linkInput.text, AppState.login, AppState.password,
							AppState.primaryExtra, tagsInput.getText(),
							this, true);
				} else if (tagsInput.getText().equals("")
						&& linkInput.getText().length() != 0) {
					pendingTask = new SubmitTask(UiResources
							.getString(369)
							+ AppState.primarySuffix, titleInput.getText(),
							linkInput.getText(), AppState.login,
							AppState.password, AppState.primaryExtra,
							tagsInput.text, this, true);
				}

				else {
					pendingTask = new SubmitTask(UiResources
							.getString(369)
							+ AppState.primarySuffix, titleInput.getText(),
							linkInput.text, AppState.login, AppState.password,
							AppState.primaryExtra, tagsInput.text, this,
							true);
				}

				// Status and mode 1 are set before the upload starts. pendingTask is non-null here
				// because one of the four branches always assigns it.
				setStatus(
						UiResources.getString(125),
						UiResources
								.getString(126));
				setMode(1);
				startScroll();
				pendingTask.startUpload();
			}
		}
		break;
	case 37:
		if (item.equals(UiResources.getString(39))) {
			AppController.getInstance().switchScreen();
		} else if (item.equals(UiResources.getString(9))) {
			if (state == 3) {
				AppController.getInstance().switchScreen();
			} else {
				setMode(-1);
			}
		} else if (item.equals(UiResources.getString(41))) {
			if (pendingTask != null) {
				pendingTask.cancel();
				delay();
				refresh();
				pendingTask = null;
			}
			setMode(-1);
		} else if (item.equals(UiResources.getString(10))) {
			// Same flow as id 36, but with validateSecond, secondarySuffix and secondaryExtra.
			if (validateSecond()) {
				setMode(0);
			} else {
				if (linkInput.getText().length() != 0
						&& tagsInput.getText().length() != 0) {
					pendingTask = new SubmitTask(UiResources
							.getString(369)
							+ AppState.secondarySuffix, titleInput.getText(),
							linkInput.getText(), AppState.login,
							AppState.password, AppState.secondaryExtra,
							tagsInput.getText(), this, true);
				}

				else if (linkInput.getText().equals("")
						&& tagsInput.getText().length() != 0) {

					pendingTask = new SubmitTask(UiResources
							.getString(369)
							+ AppState.secondarySuffix, titleInput.getText(),
							linkInput.text, AppState.login, AppState.password,
							AppState.secondaryExtra, tagsInput.getText(),
							this, true);

				} else if (tagsInput.getText().equals("")
						&& linkInput.getText().length() != 0) {
					pendingTask = new SubmitTask(UiResources
							.getString(369)
							+ AppState.secondarySuffix, titleInput.getText(),
							linkInput.getText(), AppState.login,
							AppState.password, AppState.secondaryExtra,
							tagsInput.text, this, true);

				} else {
					pendingTask = new SubmitTask(UiResources
							.getString(369)
							+ AppState.secondarySuffix, titleInput.getText(),
							linkInput.text, AppState.login, AppState.password,
							AppState.secondaryExtra, tagsInput.text, this,
							true);
				}
				setStatus(
						UiResources.getString(125),
						UiResources
								.getString(126));
				setMode(1);
				startScroll();
				pendingTask.startUpload();
			}
		}
		break;
	}

}

/**
 * {@inheritDoc}
 */
public final void onResume() {
	// Both ids show message 127 and enter state 3, which makes the next onMenuItem action with string
	// 9 leave the screen.
	switch (screenId) {
	case 36:
		showMessage(UiResources.getString(94), UiResources
				.getString(127));
		setMode(3);
		refresh();

		break;
	case 37:
		showMessage(UiResources.getString(94), UiResources
				.getString(127));
		setMode(3);
		refresh();

		break;
	}

}

/**
 * Splits the string at each occurrence of the delimiter, moving one
 * character past each match; an empty remainder is not added.
 * 
 * @param text
 * @param delimiter
 * @return the parts
 */

private static String[] split(String text, String delimiter) {
	// Example: "a b" with delimiter " " adds "a", leaves "b", then adds "b", giving {a, b}; a
	// trailing delimiter adds no empty last part, but a leading one adds an empty first part.
	Vector parts = new Vector();
	while (text.indexOf(delimiter) != -1) {
		parts.addElement((text.substring(0, text
				.indexOf(delimiter))));

		text = text.substring(
				text.indexOf(delimiter) + 1, text.length());
	}
	if (text.length() > 0) {
		parts.addElement(text);
	}

	// Copies the Vector into an array; an empty input gives a zero-length array.
	String[] result = new String[parts.size()];
	for (int i = 0; i < parts.size(); i++) {
		result[i] = (String) parts.elementAt(i);

	}

	return result;

}

/**
 * Checks run in a fixed order: item, typed title, choice, tags text, then link, and only the
 * first failure is shown.
 */
private boolean validateFirst() {
	// Returns true when a check fails, after showing heading 94 with the matching message, 128 to
	// 132; returns false only when all pass. Tags and link are checked on their raw text fields,
	// which onTextEntered fills from the title.
	if (!(AppState.primaryItem == null) && !(AppState.primaryItem.equals(""))) {

		if (!(titleInput.getText().equals(null))
				&& !(titleInput.getText().equals(""))) {

			if (AppState.primaryChoice == null) {
				showMessage(
						UiResources.getString(94),
						UiResources
								.getString(130));
				return true;

			} else if (tagsInput.text.equals(null)
					|| tagsInput.text.trim().equals("")) {
				showMessage(UiResources.getString(94),
						UiResources.getString(131));
				return true;
			}

			else if (linkInput.text.equals(null)
					|| linkInput.text.trim().equals("")) {
				showMessage(UiResources.getString(94),
						UiResources.getString(132));
				return true;
			}

			else
				return false;
		} else {
			showMessage(UiResources.getString(94), UiResources
					.getString(129));
			return true;
		}

	} else {
		showMessage(UiResources.getString(94), UiResources
				.getString(128));
		return true;

	}
}

/**
 * Same checks as validateFirst, reading secondaryItem and secondaryChoice instead.
 */
private boolean validateSecond() {
	if (!(AppState.secondaryItem == null)
			&& !(AppState.secondaryItem.equals(""))) {
		if (!(titleInput.getText().equals(null))
				&& !(titleInput.getText().equals(""))) {

			if (AppState.secondaryChoice == null) {
				showMessage(
						UiResources.getString(94),
						UiResources
								.getString(130));
				return true;

			} else if (tagsInput.text.equals(null)
					|| tagsInput.text.trim().equals("")) {
				showMessage(UiResources.getString(94),
						UiResources.getString(131));
				return true;
			}

			else if (linkInput.text.equals(null)
					|| linkInput.text.trim().equals("")) {
				showMessage(UiResources.getString(94),
						UiResources.getString(132));
				return true;
			}

			else
				return false;
		} else {
			showMessage(UiResources.getString(94), UiResources
					.getString(129));
			return true;
		}
	} else {
		showMessage(UiResources.getString(94), UiResources
				.getString(128));
		return true;
	}
}

/**
 * Blocks the calling thread for 2000 ms; an interruption just ends the wait early.
 */
private static void delay() {
	try {
		Thread.sleep(2000);
	} catch (Exception e) {
	}
}
}
