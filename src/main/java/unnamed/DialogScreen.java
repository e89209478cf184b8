/*
 * Builds a one-item message dialog. onCommand stores screenId and fills textStyle and mainMenu if
 * they are unset. It then creates an ItemListView holding one non-highlighted ScrollingTextBox and
 * a single menu item. handleKey passes every key to that view and turns -5 into an onMenuItem
 * call. onMenuItem acts only when the label matches the current id's string: 1 pushes screen 3,
 * and 25 calls switchScreen. onEnter drops both text box references.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Dialog shown for screen ids 1 and 25. screenId selects the layout and what the OK key does.
 */
public final class DialogScreen extends BaseScreen {
	
	private ScrollingTextBox firstField;
	private ScrollingTextBox secondField;
	
	public DialogScreen() {}
	
	public final void onCommand(int index) {
		// Stored before the switch because handleKey and onMenuItem read screenId later to choose
		// and match labels.
		this.screenId = index;
		
		// Any exception from this lazy setup is ignored, and the layout below still runs.
		try {
			if (this.textStyle == null) {
				this.textStyle = Theme.getInstance();
			}
			
			if (mainMenu == null) {
				mainMenu = new MessageBox(this);
			}
		} catch (Exception ex) {
		}
		
		switch (screenId) {
			case 1:
				
				try {
					hasIcon = true;
					setLabels(UiResources.getString(6), null);
					int pageHeight = AppController.getInstance().page.getHeight();
					// The view's height is the page height less the soft key bar, the top area and
					// half of image 17. For example, with a page of 320, a bar of 20, a top area
					// of 40 and an image of 30, the height is 320-20-40-15=245.
					contentView = new ItemListView(new Bounds(6, super.topAreaHeight, Layout.screenWidth - 12, pageHeight - Layout.softKeyBarHeight - super.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
											
					String first = UiResources.getString(7);
					String second = UiResources.getString(8);
			
					// This box height is not reduced by image 17, so it can be taller than the
					// view that holds it.
					firstField = new ScrollingTextBox(first, second, textStyle, 0, (byte)1, 120, pageHeight - Layout.softKeyBarHeight - super.topAreaHeight);
					firstField.highlighted = false;
					contentView.addItem(firstField);

					// Menu index 0 carries string 9, the same label onMenuItem matches for screen
					// 1.
					addMenuItem(UiResources.getString(9), 0);
			
					setMode(-1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			break;
				
			case 25:
				
				try {
					hasIcon = true;
					setLabels(UiResources.getString(86), null);

					int pageHeight = AppController.getInstance().page.getHeight();
					contentView = new ItemListView(new Bounds(6, super.topAreaHeight, Layout.screenWidth - 12, pageHeight - Layout.softKeyBarHeight - super.topAreaHeight - UiResources.getImage(17).getHeight() / 2));
					String text = UiResources.getString(87);
					// Unlike the box for screen 1, this height subtracts half of image 17 and then
					// adds 5. With the numbers above, that is 245+5=250.
					secondField = new ScrollingTextBox("", text, textStyle, 0, (byte)1, 120, pageHeight - Layout.softKeyBarHeight - super.topAreaHeight - UiResources.getImage(17).getHeight() / 2 + 5);
					secondField.highlighted = false;
					contentView.addItem(secondField);
					addMenuItem(UiResources.getString(39), 1);
			
					setMode(-1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			break;
	   }

	}
	
	public final void paintContent(Graphics gr) {}
	
	/**
	 * Only the -5 key acts: it sends the dialog's own menu label to onMenuItem, string 39 on screen 25
	 * and string 9 otherwise. The method always returns false.
	 */
	public final boolean handleKey(int keyCode, int action) {
		if (contentView != null) {
			contentView.handleKey(keyCode, action);
		}
		
		switch (keyCode) {
			case -5:
				String ok = UiResources.getString(screenId == 25 ? 39 : 9);
			
				onMenuItem(ok);
			
				break;
		 }
		
		return false;
	  }
	
	public final void onMenuItem(String label) {

		switch (screenId) {
			case 1:
				String okLabel = UiResources.getString(9);
				// Compared by equals on the label, so any other label leaves the dialog as it is.
				if (label.equals(okLabel)) {
					AppController.getInstance().pushScreen(3);
				}
			break;
				
			case 25:
				String closeLabel = UiResources.getString(39);
				if (label.equals(closeLabel)) {
					AppController.getInstance().switchScreen();
				}
			break;
		}
	}
	
	public final void onEnter() {
		firstField   = null;
		secondField  = null;
	}
}
