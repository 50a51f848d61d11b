/*
 * These tests walk through the demo on one MIDlet, in name order, and each test relies on the
 * state the previous one leaves. The timeline must end on the blank calling screen, key 4 then
 * shows raster bars, and key 6 restarts the logo reveal. Exit then stops the timer and ends the
 * MIDlet, and the last test calls routines directly on the stopped canvas.
 */
package mby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The demo in the order a user meets it, on one MIDlet started as MicroEmulator starts it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DrawRGB_MIDletTest {

	private static final int BLUE = 0x3a58a7;

	private static DrawRGB_Canvas canvas;

	@BeforeClass
	public static void start() throws InterruptedException {
		canvas = Emulator.start();
	}

	@Test(timeout = 30000)
	public void test1_timelineEndsOnCallingScreen() throws InterruptedException {
		// A nonzero callc marks the end of the timeline, and the test timeout bounds this wait.
		while (canvas.callc == 0)
			Thread.sleep(10);
		assertArrayEquals(new int[128 * 128], Emulator.paint(canvas));
	}

	@Test(timeout = 30000)
	public void test2_key4ShowsRasterBarsAfterTheEnd() throws InterruptedException {
		Emulator.display().keyPressed(Canvas.KEY_NUM4);
		// This pause leaves the timer time to draw before the box is read.
		Thread.sleep(200);
		int[] box = Emulator.paint(canvas);
		boolean bars = false;
		for (int i = 0; i < box.length; i++) {
			if (i < 128)
				assertEquals(BLUE, box[i]);
			// A raster bar is any pixel that is neither the blue fill nor black, while the first
			// row must stay blue.
			bars |= box[i] != BLUE && box[i] != 0;
		}
		assertTrue("no raster bars", bars);
	}

	@Test(timeout = 30000)
	public void test3_key6RestartsLogoReveal() throws InterruptedException {
		Emulator.display().keyPressed(Canvas.KEY_NUM6);
		while (canvas.logoc < 120)
			Thread.sleep(10);
		// Once logoc reaches 120, this extra wait lets a tick paint the finished reveal.
		Thread.sleep(100);
		int[] box = Emulator.paint(canvas);
		for (int j = 0; j < 128; j++) {
			assertEquals("bb1.png at the top", 0, box[j]);
			assertEquals("blue fill at the bottom", BLUE, box[127 * 128 + j]);
		}
	}

	@Test(timeout = 30000)
	public void test4_exitStopsTimerAndEndsMidlet() throws InterruptedException {
		Emulator.display().keyPressed(Canvas.KEY_NUM4);
		Thread.sleep(100);
		Emulator.exit(canvas);
		int[] before = Emulator.paint(canvas);
		Thread.sleep(200);
		// Two paints 200 ms apart that match show that no tick redrew the box after Exit.
		assertArrayEquals("the timer still runs", before, Emulator.paint(canvas));
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof DrawRGB_MIDlet);
	}

	@Test
	public void test5_rasterBarsDrawIntoThePaintedBuffer() {
		// This test has no timeout because it only calls drawing routines on the stopped canvas
		// and never waits on the timer.
		canvas.calling();
		canvas.vbar();
		int[] box = Emulator.paint(canvas);
		for (int j = 0; j < 128; j++)
			assertEquals(BLUE, box[j]);
	}
}
