package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Mode 1 wraps the text into lines and scrolls them one line at a time with a scroll bar; other
 * modes draw only the title.
 */
public final class ScrollingTextBox extends Widget 
{
	////////////////////////////////
	//BEGIN Instance data  and constructor
	////////////////////////////////
	private String title;
	private String text;
	
	private int alignment;
	
	//Title font and text font
	private int titleFont,textFont;

	//Display mode; 1 wraps and scrolls the text
	private byte mode;
	
	//Font provider
	private FontFactory fontProvider;
	
	//Total height of the content
	private int contentHeight;
	
	//Lines available, total number of lines, and top line
	private int visibleLines,lineCount,topLine;
	
	//Lines of text
	private String lines[]; 

	//Top of content, padding between elements
	private int contentTop,padding;
	
	private boolean scrollBarVisible=true;
	private ScrollBar scrollBar;
	
	//Is text box highlighted?
	public boolean highlighted=true;
	
	//Width of the scroll bar
	private int scrollBarWidth=2;
	
	//Left margin of the text box
	private int marginX=8;
	
	//Creates a new instance of ScrollingTextBox
	 public ScrollingTextBox(String titleArg,String textArg,
				  FontFactory fontProviderArg, int alignmentArg,
				  byte modeArg, int y, int height) 
	 {
		 // An empty title is treated as no title, so it takes no space above the text.
		 if (titleArg!=null && titleArg.length()==0) 
		 	titleArg=null;
		 title=titleArg;
		 text=textArg;
		 titleFont=0x8; textFont=0x5;
		 alignment=alignmentArg;
		 mode=modeArg;
		 fontProvider=fontProviderArg;
		 
		 padding=2;
		 
		 //Always full screen text box
		 setBounds(marginX,y,Layout.screenWidth-marginX-5,height);
	 }
	 ////////////////////////////////
	 //END Instance data and constructor
	 ////////////////////////////////
			
	 /////////////////////////////////
	 //BEGIN get/set
	 /////////////////////////////////
	
	private void setBounds(int xArg, int yArg, int widthArg, int heightArg)
 	{
		if (bounds==null)
			bounds=new Bounds(xArg,yArg,widthArg,heightArg);
		else {
			bounds.x=xArg;
			bounds.y=yArg;
			bounds.width=widthArg;
			bounds.height=heightArg;
		}
		
		if (mode==1)
		 {
			FontFactory.getFont(textFont).stringWidth("a");
			
			// Two lines are given up for the title, so a title shrinks the visible text area.
			visibleLines=(heightArg-2)/(Layout.baseFontHeight);
			
			if (title!=null) 
				visibleLines-=2;
			
			// Two pixels are kept back from the width when wrapping.
			lines=TextWrapper.wrapText(text,fontProvider,textFont,bounds.width-2);
			lineCount=lines.length;

			// Each line takes one pixel more than Layout.baseFontHeight; with 5 lines of height 12 the
			// content is 65 pixels.
			contentHeight=lineCount*(Layout.baseFontHeight+1);
			
			if (title!=null) 
				contentHeight+=Layout.titleFontHeight+padding;

			// The box shrinks to fit short content but never grows beyond the requested height.
			if (contentHeight<heightArg) 
				bounds.height=contentHeight;
			
			topLine=0;
			 
			// visibleLines is capped at lineCount so paint never reads past the end of lines.
			if (lineCount<visibleLines) 
				visibleLines=lineCount;
			
			contentTop=0;
			
			if (title!=null) 
				contentTop=padding+Layout.titleFontHeight;
			
			if (mode==1) 
			 {
				scrollBar=null;
				scrollBar=new ScrollBar();
				// The scroll bar sits at the right edge, below the title.
				scrollBar.bounds=new Bounds(bounds.x+bounds.width-1-scrollBarWidth,bounds.y+contentTop,scrollBarWidth,bounds.height-contentTop);
			}
		}
	}
		 
	/////////////////////////////////
	//END get/set
	/////////////////////////////////
	
	//////////////////////////////////
	//BEGIN MEthods
	/////////////////////////////////
	public final void paint(Graphics g) 
	{
		int rowNumber,yStart,curX=0;
		g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		// In mode 1 the scroll bar bounds are rebuilt on every paint from the current box bounds,
		// below the title.
		if (mode==1)
			scrollBar.bounds=new Bounds(bounds.x+bounds.width-1-scrollBarWidth, bounds.y+contentTop, scrollBarWidth, bounds.height-contentTop);
		
		if (alignment==1)       //centered
			 curX=bounds.x+bounds.width/2;
		else if (alignment==0)  //left
		 	 curX=bounds.x+1;
		else if (alignment==2)  //right
		 	 curX=bounds.x+bounds.width-1;		 

		if (title!=null) 
		 {			
			g.setFont(FontFactory.getFont(titleFont));			
			g.setColor(5312003);      ///Text fill color
			g.drawString(title, curX, bounds.y, Graphics.TOP | Graphics.LEFT);
			yStart= bounds.y+padding+Layout.titleFontHeight;
		}
		else
			yStart=bounds.y;
		
		// The highlight is drawn before the text so the text shows on top of it.
		if (isFocused() && highlighted)
		 {
			g.setColor(13569594);     //Line fill color
			g.fillRect(curX-1, yStart, bounds.width+1, bounds.height+1);
		}
		
		if (mode==1) 
		{
			g.setFont(FontFactory.getFont(textFont));
			// On the highlight the text is white, so it does not vanish in the highlight colour.
			g.setColor(isFocused() && highlighted ? 0xffffff : 13569594);
			for (rowNumber=0; rowNumber<visibleLines; rowNumber++) 
			{
				// Rows are read from topLine, so topLine+visibleLines must stay within lineCount;
				// handlePointer keeps that.
				g.drawString(lines[rowNumber+topLine],curX,yStart+rowNumber*(FontFactory.getFont(textFont).getHeight()+1),g.TOP|g.LEFT);
			}
			
			if (scrollBarVisible)
				 scrollBar.paintScrollbar(g,visibleLines,lineCount,topLine);   
		}						
			
		//Reset clip
		g.setClip(0,0,Layout.screenWidth,AppController.getInstance().page.getHeight());
	}
	
		
	public final boolean handlePointer(int keyCode, int gameAction) 
	{
		if (mode==1) 
		{
			switch(keyCode) 
			{
				case -2:    //scroll down
					// Scrolling down stops when the last line is visible; true tells the caller a
					// repaint is due.
					if (topLine+visibleLines<lineCount) 
					 {
						topLine++;
						return true;
					}
					break;
				case -1:    //scroll up
					if (topLine>0) 
					 {
						topLine--;
						return true;
					}	
					break;
				default: break;
			}
		}	
		return false;
	}

	public final void release() 
	{
		// After release the box cannot be painted, because bounds and scrollBar are null.
		title=text=null;
		lines=null;
		scrollBar=null;
		bounds=null;
		fontProvider=null;
	}
}
