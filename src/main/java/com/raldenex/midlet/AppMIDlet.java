/*
 * Sets up the application. The constructor caches the Display and stores this object in the static
 * instance field. The first startApp creates the PageState canvas and makes it current. Later
 * startApp calls, such as resuming after pauseApp, change nothing, so the same canvas stays on
 * screen. getCanvas returns null until the first startApp.
 */
package com.raldenex.midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.PageState;

/**
 * Entry point MIDlet. It builds the PageState canvas once, on the first startApp, and shows it.
 */
public class AppMIDlet extends MIDlet {
	
	
	private PageState canvas;
	private Display display = null;
	private static  AppMIDlet instance = null;
	/**
	 * Cleared on the first startApp, so the canvas is built exactly once per run.
	 */
	private boolean firstStart = true;
	
	public AppMIDlet(){
		display = Display.getDisplay(this);
		instance = this;
	}
	
	/**
	 * Returns the static field, which holds the most recently constructed object, not necessarily
	 * this one.
	 */
	public AppMIDlet getInstance(){
		return instance;
	}
	
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}

	public void pauseApp() {}

	public void startApp() {
		System.currentTimeMillis();
		if(firstStart == true){
			firstStart = false;
			canvas=new PageState(this,false);		
			display.setCurrent(canvas);
		}
	
		
		
	}
	
	
	public Display getDisplay(){
		return display;
	}
	
	public Canvas getCanvas(){
		return canvas;
	}
	

	
	
}
