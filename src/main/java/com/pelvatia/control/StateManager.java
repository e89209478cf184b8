/*
 * Maps numeric screen ids to the screen objects that render them and records each selection in a
 * navigation history. initialize must run first, because it creates the history and pushes id 0
 * onto it. setScreen then stores the id, builds the screen for that id's group and pushes the id.
 * Id 58 is the only case that reuses one object across visits. An id with no case leaves the
 * current screen as it was, but that id is still recorded.
 */
package com.pelvatia.control;

import unnamed.ItemListScreen;
import unnamed.DialogScreen;
import unnamed.VideoRecorder;
import unnamed.ComposeScreen;
import unnamed.FileBrowserScreen;
import unnamed.VideoPostScreen;
import unnamed.RssBrowserScreen;
import unnamed.NavigationHistory;
import unnamed.ScreenStateManager;
import unnamed.AccountScreen;
import unnamed.FeedScreen;
import unnamed.MainMenuScreen;
import unnamed.ContentScreen;
import unnamed.FeedbackScreen;
import unnamed.VideoListScreen;

/**
 * 状态管理器
 */

public class StateManager extends ScreenStateManager
{
	
	/**
	 * Created on the first setScreen(58) and reused on later visits, so that screen keeps its
	 * state between visits. Every other case builds a new screen object each time.
	 */
	public VideoListScreen menuScreen;
	
	public final void initialize()
	{
		// A new history replaces any earlier one, so calling initialize again drops every recorded
		// id. setScreen pushes onto this object.
		super.history = new NavigationHistory();
		
		this.screenId = 0;
		super.history.push(this.screenId);
	}
	
	// Maps each screen id to the screen that renders it.
	public final void setScreen(int id)
	{
		this.screenId = id;
		// Several ids share one screen class; for example 3, 8 and 40 all get a fresh
		// AccountScreen. The new screen reads the id through its own handling. For an id with no
		// case, such as 55, currentScreen is not replaced.
		switch (id)
		{
			case 1:
			case 25:
				this.currentScreen = new DialogScreen();
				break;

			case 2:
				this.currentScreen = new MainMenuScreen();
				break;
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
			case 39:
			case 40:
			case 41:
                this.currentScreen = new AccountScreen();
                break;

            case 6:
            case 12:
            case 18:
            case 42:
            case 44:
            case 45:
            case 47:
            case 48:
            	this.currentScreen = new FeedbackScreen();
				break;
			case 7:
			case 11:
			case 15:
			case 20:
			case 21:
			case 23:
                this.currentScreen = new FeedScreen();
                break;
			case 10:
			case 13:
			case 14:
			case 53:
				this.currentScreen = new ItemListScreen();
				break;
				
			case 16:
			case 17:
			case 35:
				this.currentScreen = new VideoRecorder();
				break;
				
			case 19:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
				this.currentScreen = new RssBrowserScreen();
				break;
				
			case 22:
            case 26:
			case 27:
			case 43:
				this.currentScreen = new VideoPostScreen();
				break;
				
			case 36:
			case 37:
				this.currentScreen = new ComposeScreen();
				break;
				
			case 46:
			case 49:
			case 50:
			case 51:
			case 52:
			case 54:
				this.currentScreen = new ContentScreen();
				break;
				
			case 24:
			case 33:
			case 34:
			case 57:
				this.currentScreen = new FileBrowserScreen();
				break;
			case 58:
                if (this.menuScreen == null)
                    this.menuScreen = new VideoListScreen();
                this.currentScreen = this.menuScreen;
                break;
		}
		// The push runs even when no case matched. For example, setScreen(56) adds 56 to the
		// history while the previous screen stays current.
		super.history.push(this.screenId);
	}
}
