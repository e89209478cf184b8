/*
 * A one-line text widget that draws its text centred in a rounded box. When the text is wider than
 * the box minus 10 pixels and the widget is focused, paint starts a Timer that scrolls two copies
 * of the text to the left. The timer task moves leadingX by scrollStep on each tick and asks
 * AppController to repaint. Once the first copy has fully left the area, the task resets it to the
 * start and pauses for two seconds. When unfocused, too-wide text is drawn in the shortened form
 * from fitText. setFocused(false) and release both stop the timer.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class ScrollingLabel extends Widget {
	public String text;
	public FontFactory fonts;
	public int fontSize;
	public String displayText;
	
	private String scrollText;
	private Bounds scrollBounds;
	private Timer scrollTimer;
	private TimerTask scrollTask;
	/**
	 * Text fixed when the task is created. Later startScroll calls change scrollText but not this.
	 */
	private String scrollCopy = null;
	/**
	 * The second copy is drawn at trailingX = leadingX + scrollWidth + 10, leaving a 10-pixel gap
	 * between the copies.
	 */
	private int leadingX = 0;
	private int trailingX = 0;
	private int scrollWidth = 0;
	private long lastTime;
	private boolean paused = false;
	/**
	 * Pixels moved left on each timer tick.
	 */
	private int scrollStep = 6;
	public ScrollingLabel(){
	}
	public ScrollingLabel(String text, int y, FontFactory fonts){
		this.text=text;
		this.fonts=fonts;
		this.fontSize = 8;
	
		// x is 6 and width is screenWidth - 16, so a 240-pixel screen gives 224. Height is the
		// font height plus 4. bounds must be set before fitText, which reads bounds.width.
		this.bounds = new Bounds(6,y,Layout.screenWidth-4-12,FontFactory.getFont(fontSize).getHeight()+4);	

		displayText=fitText(text);
	}
	/**
	 * Text with no space is cut to the first line TextWrapper returns for width bounds.width - 10.
	 * Otherwise words are dropped from the end until the text fits or one word remains; a single
	 * word that is still too wide is kept whole. Example: with a 90-pixel limit, "one two three"
	 * at 120 px becomes "one two" at 80 px. The result is also stored in this.displayText.
	 */
	private String fitText(String text){
		String displayText=text;
		boolean block=false;
		this.displayText=displayText;
		
		int width = FontFactory.getFont(fontSize).stringWidth(displayText);

		if (text.indexOf(" ")<0)
			block=true;
		if (block)
		{
			String s=TextWrapper.wrapText(text,fonts,fontSize,bounds.width-10)[0];
			this.displayText=s;
		}
		else
			while (width>(bounds.width-10)){
				int i=displayText.lastIndexOf((int)' ');
				if (i==-1)
					break;
				displayText=displayText.substring(0,i);
				width = FontFactory.getFont(fontSize).stringWidth(displayText);
				this.displayText=displayText;
			}
		return this.displayText;
	}
	/**
	 * Each paint with wide text and focus reaches startScroll. Only the first such call builds a
	 * timer; later calls just refresh scrollText and scrollBounds.
	 */
	public final void paint(Graphics g) {
		g.setClip(bounds.x-3,bounds.y-3,bounds.width+6, bounds.height+26);
		g.setColor(0xdeff83);
		g.fillRoundRect(bounds.x,bounds.y,bounds.width,bounds.height-1,11,11);
	
		g.setColor(0xefffc2);
		g.fillRoundRect(bounds.x,bounds.y,bounds.width,bounds.height/2-1,11,11);
		// Measures the full text against the box width minus 10, the same limit fitText uses.
		if(FontFactory.getFont(fontSize).stringWidth(text)>bounds.width-10){	
			g.setClip(bounds.x,bounds.y,bounds.width, bounds.height);
			if(isFocused()){
				g.setClip(bounds.x,bounds.y,bounds.width, bounds.height);
				// The scroll area starts 3 px inside the box, is centred vertically on the font
				// height, and is 8 px narrower than the box.
				startScroll(text,new Bounds(bounds.x+3,bounds.y+bounds.height/2-FontFactory.getFont(fontSize).getHeight()/2,bounds.width-8,bounds.height));
			}else{
				g.setFont(FontFactory.getFont(fontSize));
				g.setColor(0x000000);
				g.drawString(displayText,bounds.x+bounds.width/2,bounds.y+bounds.height/2-FontFactory.getFont(fontSize).getHeight()/2, Graphics.HCENTER|Graphics.TOP);
			}
		}else{
			g.setColor(0x000000);
			g.setFont(FontFactory.getFont(fontSize));
			g.drawString(text,bounds.x+bounds.width/2,bounds.y+bounds.height/2-FontFactory.getFont(fontSize).getHeight()/2, Graphics.HCENTER|Graphics.TOP);	
		}
		
		// scrollText is non-null only between startScroll and stopScroll. clipRect intersects with
		// the current clip, so the copies stay inside the scroll area.
		if(scrollText!=null){
			g.clipRect(scrollBounds.x,scrollBounds.y,scrollBounds.width,scrollBounds.height);
			g.setColor(0x000000);
			g.setFont(FontFactory.getFont(fontSize));
			g.drawString(scrollCopy,leadingX,scrollBounds.y,Graphics.TOP | Graphics.LEFT);
			g.drawString(scrollCopy,trailingX,scrollBounds.y,Graphics.TOP | Graphics.LEFT);
		}
		
		
		
		// Focused state paints a second pair of rounded fills over the first and draws fitting
		// text in 0xffffff.
		if(isFocused()){
			g.setClip(bounds.x,bounds.y,bounds.width+3,bounds.height+3);			
			g.setColor(0xcf0e3a);
			g.fillRoundRect(bounds.x,bounds.y,bounds.width,bounds.height-1,11,11);		
			g.setColor(0xd94063);
			g.fillRoundRect(bounds.x,bounds.y,bounds.width,bounds.height/2-1,11,11);

			if(FontFactory.getFont(fontSize).stringWidth(text)>bounds.width-10){	
				g.setClip(bounds.x,bounds.y,bounds.width, bounds.height);
				if(isFocused()){
					g.setClip(bounds.x,bounds.y,bounds.width, bounds.height);
					startScroll(text,new Bounds(bounds.x+3,bounds.y+bounds.height/2-FontFactory.getFont(fontSize).getHeight()/2,bounds.width-8,bounds.height));
				}else{
					g.setFont(FontFactory.getFont(fontSize));
					g.setColor(0x000000);
					g.drawString(displayText,bounds.x+bounds.width/2,bounds.y+bounds.height/2-FontFactory.getFont(fontSize).getHeight()/2, Graphics.HCENTER|Graphics.TOP);
				}
			}else{
				g.setColor(0xffffff);
				g.setFont(FontFactory.getFont(fontSize));
				g.drawString(text,bounds.x+bounds.width/2,bounds.y+bounds.height/2-FontFactory.getFont(fontSize).getHeight()/2, Graphics.HCENTER|Graphics.TOP);
			}
			
			if(scrollText!=null){
				g.clipRect(scrollBounds.x,scrollBounds.y,scrollBounds.width,scrollBounds.height);
				g.setColor(0x000000);
				g.setFont(FontFactory.getFont(fontSize));
				g.drawString(scrollCopy,leadingX,scrollBounds.y,Graphics.TOP | Graphics.LEFT);
				g.drawString(scrollCopy,trailingX,scrollBounds.y,Graphics.TOP | Graphics.LEFT);
			}
	
		}
		
		// Restores a full-screen clip so later drawing is not confined to this label.
		// AppController's page must be set.
		g.setClip(0,0,Layout.screenWidth, AppController.getInstance().
				page.getHeight());
		
	}
	/**
	 * Losing focus stops the timer and clears scrollText, so the next focused paint builds a new
	 * task that starts back at the left.
	 */
	public final void setFocused(boolean value) {
		focused = value;
		if (!focused)
			stopScroll();
	}
	public final boolean handlePointer(int keyCode, int gameAction) {
		return false;
	}

	/**
	 * The task, start position, width and copy are created only when no task exists. scrollWidth
	 * uses the label's font size when fonts is set, otherwise Layout.defaultFont.
	 */
	private void startScroll(String text, Bounds scrollBounds) {
		this.scrollText = text;
		this.scrollBounds = scrollBounds;
		if (scrollTimer == null)
			scrollTimer = new Timer();
		if (scrollTask == null) {
			scrollTask = new TimerTask() {
				public final void run() {
					try {
					if (!isPaused(ScrollingLabel.this)) {
						moveLeadingX(ScrollingLabel.this, getScrollStep(ScrollingLabel.this));
						// Example: with a start x of 9 and a width of 300, the copy resets to 9
						// once leadingX falls below 9 - 10 - 300 = -301.
						if (getLeadingX(ScrollingLabel.this) + getScrollWidth(ScrollingLabel.this) < getScrollBounds(ScrollingLabel.this).x - 10) {
							setLeadingX(ScrollingLabel.this, getScrollBounds(ScrollingLabel.this).x);
							setPaused(ScrollingLabel.this, true);
							setLastTime(ScrollingLabel.this, System.currentTimeMillis());
						}
						setTrailingX(ScrollingLabel.this, getLeadingX(ScrollingLabel.this) + getScrollWidth(ScrollingLabel.this) + 10);
						AppController.getInstance().repaintNow();
					} else {
						long currTime = System.currentTimeMillis();
						// pause at the start position for two seconds before scrolling again
						if (2000 < (currTime - getLastTime(ScrollingLabel.this))) {
							setPaused(ScrollingLabel.this, false);					
						}
					}
					}catch(Exception exc){}
				}
			};
			scrollCopy = this.scrollText;
			leadingX = this.scrollBounds.x;
		
			scrollWidth = fonts!=null?FontFactory.getFont(fontSize).stringWidth(scrollText):Layout.defaultFont.stringWidth(scrollText);
			trailingX = leadingX + scrollWidth + 10;
			
			// The first tick comes after 1000 ms, then one every 80 ms; with a step of 6 that is
			// 75 px per second.
			scrollTimer.schedule(scrollTask, 1000,80);
		}
	}
	/**
	 * Each cancel is null-checked, so this can run when nothing is scheduled. Nulling both fields
	 * makes startScroll build new ones.
	 */
	private void stopScroll() {
		if (scrollTask != null)
			scrollTask.cancel();
		scrollTask = null;
		if (scrollTimer != null)
			scrollTimer.cancel();
		scrollTimer = null;
		scrollText = null;
	}
	/**
	 * Stops a running timer, then drops references.
	 */
	public final void release() {
		stopScroll();
		displayText=null;
		bounds=null;
		fonts=null;
		scrollTimer=null;
		scrollTask=null;
		scrollCopy=null;
		text=null;
		scrollText=null;
		scrollCopy=null;
	}

	
	/**
	 * These static accessors let the anonymous TimerTask read and write the label's private
	 * fields.
	 */
	private static boolean isPaused(ScrollingLabel label) {
	   return label.paused;
	}

	private static int moveLeadingX(ScrollingLabel label, int value) {
	   return label.leadingX -= value;
	}

	private static int getScrollStep(ScrollingLabel label) {
	   return label.scrollStep;
	}

	private static int getLeadingX(ScrollingLabel label) {
	   return label.leadingX;
	}

	private static int getScrollWidth(ScrollingLabel label) {
	   return label.scrollWidth;
	}

	private static Bounds getScrollBounds(ScrollingLabel label) {
	   return label.scrollBounds;
	}

	private static int setLeadingX(ScrollingLabel label, int value) {
	   label.leadingX=value;
	   return value;
	}

	private static boolean setPaused(ScrollingLabel label, boolean value) {
	   label.paused=value;
	   return value;
	}

	private static long setLastTime(ScrollingLabel label, long value) {
	   label.lastTime=value;
	   return value;
	}

	private static int setTrailingX(ScrollingLabel label, int value) {
	   label.trailingX=value;
	   return value;
	}

	private static long getLastTime(ScrollingLabel label) {
	   return label.lastTime;
	}
}
