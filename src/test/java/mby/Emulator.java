package mby;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet as MicroEmulator does, with no screen, and paints the canvas.
 */
final class Emulator {

	static DrawRGB_Canvas start() throws InterruptedException {
		Headless.main(new String[] {"--appclassloader", "system", "mby.DrawRGB_MIDlet"});
		for (int i = 0; i < 500; i++) {
			Displayable current = display() == null ? null : display().getCurrent();
			if (current instanceof DrawRGB_Canvas)
				return (DrawRGB_Canvas) current;
			Thread.sleep(10);
		}
		throw new AssertionError("the MIDlet showed no DrawRGB_Canvas");
	}

	/** Sends the canvas's Exit command as the emulator does, and waits for the timer's last tick. */
	static void exit(DrawRGB_Canvas canvas) throws InterruptedException {
		Command exit = ((CommandUI) display().getCurrentUI().getCommandsUI().get(0)).getCommand();
		display().commandAction(exit, canvas);
		Thread.sleep(200);
	}

	static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	/** The 128x128 box as the canvas paints it. */
	static int[] paint(DrawRGB_Canvas canvas) {
		Image image = Image.createImage(128, 128);
		canvas.paint(image.getGraphics());
		int[] rgb = new int[128 * 128];
		image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xffffff;
		return rgb;
	}
}
