package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A labelled one-line text entry in an ItemListView. Fire opens the phone's own TextBox; its OK
 * keeps the typed value (getText), returns to the canvas and lets the current screen's onTextEntered
 * derive what depends on it. text is the raw value that screens fill in as a default; the field
 * shows the typed value, else text, else the hint. Up and down are left to the list.
 */
public final class InputField extends Widget implements CommandListener {
	public String text;
	private String typed;
	private String label;
	private String hint;
	private int maxSize;
	private int constraints;
	/**
	 * Only written: the time a time entry (constraints -2) shows.
	 */
	public Date pickedDate;

	/**
	 * The bounds are a placeholder; setBounds sizes the field when the list places it. Constraints
	 * are TextField constraints, or -2 for a time entry edited as plain text.
	 */
	public InputField(String label, String text, String hint, Bounds placeholder, int maxSize, int constraints, Theme style) {
		this.label = label;
		this.text = text;
		// typed starts as the default, so the editor opens with it and a cancel keeps it.
		this.typed = text;
		this.hint = hint;
		this.maxSize = maxSize;
		this.constraints = constraints;
		setBounds(placeholder);
	}

	public final String getText() {
		// Callers never see null: with nothing typed, they get an empty string.
		return typed == null ? "" : typed;
	}

	public final void setText(String value) {
		typed = value;
	}

	private boolean hasLabel() {
		return label != null && label.length() > 0;
	}

	/**
	 * Copies into the held Bounds, like DropdownField: one font-8 label row (when there is a
	 * label) above a small-font box, the full content width.
	 */
	public final void setBounds(Bounds placeholder) {
		// The first call keeps the placeholder object itself. Later calls take only its y, and x,
		// width and height are always recomputed.
		if (this.bounds == null)
			this.bounds = placeholder;
		else {
			this.bounds.y = placeholder.y;
		}
		this.bounds.x = 6;
		this.bounds.width = Layout.contentWidth;
		// With a label, the height is mediumFontHeight + 2 for the label row plus smallRowHeight
		// for the box. Without one, it is the box alone.
		this.bounds.height = (hasLabel() ? Layout.mediumFontHeight + 2 : 0) + Layout.smallRowHeight;
	}

	public final void paint(Graphics g) {
		// The caller's clip is saved, because the label and the text each narrow it and must
		// restore it.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		int boxY = bounds.y;
		if (hasLabel()) {
			g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
			g.setColor(0x510E03);
			g.setFont(FontFactory.getFont(8));
			g.drawString(label, bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
			boxY += Layout.mediumFontHeight + 2;
			g.setClip(clipX, clipY, clipW, clipH);
		}
		g.setColor(isFocused() ? 0xCF0E3A : 0xFFFFFF);
		g.fillRect(bounds.x, boxY, bounds.width, Layout.smallRowHeight);
		g.setColor(0x000000);
		g.drawRect(bounds.x, boxY, bounds.width - 1, Layout.smallRowHeight - 1);
		// Shows the typed value if it is non-empty, else the default text. When text is null, this
		// gives an empty string, so the hint shows.
		String shown = getText().length() > 0 || text == null ? getText() : text;
		int color = isFocused() ? 0xFCFFFD : 0x002B48;
		if (shown.length() == 0) {
			shown = hint == null ? "" : hint;
			color = isFocused() ? 0xFCFFFD : 0x808080;
		} else if ((constraints & TextField.PASSWORD) != 0 && constraints != -2) {
			StringBuffer masked = new StringBuffer();
			for (int i = 0; i < shown.length(); i++)
				masked.append('*');
			shown = masked.toString();
		}
		g.clipRect(bounds.x + 2, boxY, bounds.width - 4, Layout.smallRowHeight);
		g.setColor(color);
		g.setFont(FontFactory.getFont(4));
		// Centres the text vertically in the box row.
		g.drawString(shown, bounds.x + 3, boxY + (Layout.smallRowHeight - Layout.smallFontHeight) / 2, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Fire opens the editor; every other key is left to the list.
	 */
	public final boolean handlePointer(int keyCode, int gameAction) {
		if (keyCode != -5)
			return false;
		// -2 is no TextField constraint, so the editor gets ANY. The current value must not be
		// longer than maxSize, or TextBox throws IllegalArgumentException.
		TextBox editor = new TextBox(label, getText(), maxSize, constraints == -2 ? TextField.ANY : constraints);
		editor.addCommand(new Command(UiResources.getString(9), Command.OK, 1));
		editor.addCommand(new Command(UiResources.getString(41), Command.CANCEL, 2));
		editor.setCommandListener(this);
		Display.getDisplay(AppController.getInstance().midlet).setCurrent(editor);
		return true;
	}

	public final void commandAction(Command command, Displayable displayable) {
		boolean ok = command.getCommandType() == Command.OK;
		// Cancel keeps the previous value.
		if (ok)
			typed = ((TextBox) displayable).getString();
		// The canvas is shown again before onTextEntered, so the screen reacts with the canvas
		// current.
		Display.getDisplay(AppController.getInstance().midlet).setCurrent(AppController.getInstance().page);
		if (ok && AppController.getCurrentScreen() != null)
			AppController.getCurrentScreen().onTextEntered();
	}

	public final void release() {
	}
}
