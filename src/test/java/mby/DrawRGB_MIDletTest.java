package mby;

import static org.junit.Assert.assertArrayEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs, in the order a user meets them, on one MIDlet started as MicroEmulator starts it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DrawRGB_MIDletTest {

	private static DrawRGB_Canvas canvas;

	@BeforeClass
	public static void start() throws InterruptedException {
		canvas = Emulator.start();
	}

	@Test(timeout = 30000)
	public void job1_timelineEndsOnCallingScreen() throws InterruptedException {
		while (canvas.callc == 0)
			Thread.sleep(10);
		assertArrayEquals(new int[128 * 128], Emulator.paint(canvas));
	}
}
