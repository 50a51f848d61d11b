package mby;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It shows the effects canvas full screen.
 */
public class DrawRGB_MIDlet extends MIDlet {

	protected void startApp() {
		Display.getDisplay(this).setCurrent(new DrawRGB_Canvas(this));
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
