/*
 * These tests call the canvas's drawing routines directly and read back the 128x128 box that
 * Emulator.paint renders. They share one canvas, which is started through the emulator and then
 * stopped with its Exit command, so no timer tick changes its fields between a call and the paint
 * that checks it. Each test first sets any counter it depends on, such as logoc or greetsc.
 */
package mby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the effects rest on, called on the canvas that the emulator started once Exit
 * has stopped its timer.
 */
public class DrawRGB_CanvasTest {

	/**
	 * These are compared with painted pixels, which Emulator.paint masks to 24 bits, so the alpha
	 * byte never takes part.
	 */
	private static final int BLUE = 0x3a58a7, GREY = 0xb7b7b7, WHITE = 0xffffff;

	private static DrawRGB_Canvas canvas;

	@BeforeClass
	public static void startAndExit() throws InterruptedException {
		canvas = Emulator.start();
		Emulator.exit(canvas);
	}

	@Test
	public void revealsFillTheBackgroundThenOneRowACallAndStopInTheBox() {
		canvas.logoc = 0;
		for (int n = 1; n <= 200; n++) {
			canvas.showlogo();
			int[] box = Emulator.paint(canvas);
			// This bound keeps both checked rows inside the 128-row box. For example, n=1 expects
			// row 7 to be 0 and row 8 to be blue; after all 200 calls logoc must read 120.
			if (n + 7 < 128) {
				assertEquals("logo row " + (n + 6), 0, box[(n + 6) * 128]);
				assertEquals("blue row " + (n + 7), BLUE, box[(n + 7) * 128]);
			}
		}
		assertEquals(120, canvas.logoc);

		canvas.greetsc = 0;
		for (int n = 1; n <= 200; n++) {
			canvas.showgreets();
			int[] box = Emulator.paint(canvas);
			assertEquals(GREY, box[0]);
			// The white row follows the call count until it is capped at the last row. For
			// example, n=5 expects row 5 white and row 6 grey, and from the 127th call onward row
			// 127 stays white.
			int row = Math.min(n, 127);
			assertEquals("greets row " + row, WHITE, box[row * 128]);
			if (row < 127)
				assertEquals("grey row " + (row + 1), GREY, box[(row + 1) * 128]);
		}
	}

	@Test
	public void teeviivaDrawsOnlyAboveTheBottomAndInsideTheRowInItsChannel() {
		int[] trow = new int[128];
		// With a first argument of 90 nothing is written. With 89, every row and row2 value tried
		// must draw something, and every drawn value must have a zero middle byte and equal top
		// and low bytes.
		canvas.teeviiva(90, 0, 0, 4, trow, 0x010001, 10);
		assertTrue("a row at bottom-bextra is left alone", Arrays.equals(new int[128], trow));
		for (int row = 0; row < 512; row++)
			for (int row2 = 0; row2 < 512; row2 += 3) {
				Arrays.fill(trow, 0);
				canvas.teeviiva(89, row, row2, 4, trow, 0x010001, 10);
				int drawn = 0;
				for (int v : trow)
					if (v != 0) {
						drawn++;
						assertEquals(0, v & 0x00ff00);
						assertEquals(v >> 16, v & 0xff);
					}
				assertTrue(drawn > 0);
			}
	}

	@Test
	public void ifsDotsStayInTheBoxThroughAllSets() {
		// This is 648 calls. Dot coordinates are scaled by 1024, so dividing by 1024 must give a
		// pixel from 0 to 127.
		for (int call = 0; call < 2 * 27 * 12; call++) {
			canvas.ifs(0, 0);
			for (int g = 0; g < canvas.dots; g++) {
				int x = canvas.x1cord[g] / 1024, y = canvas.y1cord[g] / 1024;
				assertTrue("set " + canvas.seur2 % 27 + " dot " + x + "," + y, x >= 0 && x < 128 && y >= 0 && y < 128);
			}
		}
	}

	@Test
	public void initrblurReadsTheTablesAsLittleEndian() throws IOException {
		char[][] lins = {canvas.lin1, canvas.lin2};
		String[] names = {"/a.bin", "/b.bin"};
		for (int t = 0; t < 2; t++) {
			byte[] table = new byte[0x8000];
			// 0x8000 bytes make 0x4000 entries, assembled low byte first; for example, bytes 0x34,
			// 0x12 give 0x1234.
			new DataInputStream(getClass().getResourceAsStream(names[t])).readFully(table);
			for (int i = 0; i < 0x4000; i++)
				assertEquals(names[t] + " entry " + i, (table[2 * i] & 0xff) | (table[2 * i + 1] & 0xff) << 8, lins[t][i]);
		}
	}

	@Test
	public void rotatexFillsTheBoxAndKeepsTheCentre() {
		int[] source = new int[128 * 128];
		// Each source pixel holds its own index, so a sampled value v came from row v/128 and
		// column v%128.
		for (int i = 0; i < source.length; i++)
			source[i] = i;
		for (int zoom = 500; zoom <= 510; zoom++) {
			int[] dest = new int[128 * 128];
			// The -1 fill makes any destination pixel that rotatex left unwritten fail the v >= 0
			// check.
			Arrays.fill(dest, -1);
			canvas.rotatex(zoom, 0, source, dest);
			for (int v : dest)
				assertTrue(v >= 0);
			int centre = dest[64 * 128 + 64];
			assertTrue("zoom " + zoom + " samples " + centre, Math.abs(centre / 128 - 64) <= 1 && Math.abs(centre % 128 - 64) <= 1);
		}
	}
}
