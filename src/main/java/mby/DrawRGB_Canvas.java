/*
 * Runs a looping 128x128 effects demo on a full-screen canvas. The constructor starts MIDI
 * playback, copies five images into ARGB arrays, loads the lin1 and lin2 lookup tables and starts
 * a timer whose task calls updateDisplay, then repaint and serviceRepaints. updateDisplay advances
 * framecount, sets effu from a frame timeline and runs the chosen effect. That effect writes
 * pixelArray or pixelArray2 by framecount's parity, or both, and paint draws the buffer with the
 * same parity. effu is shared with keyPressed, which switches effects by number key, and the Exit
 * command cancels the timer before ending the MIDlet.
 */
package mby;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class DrawRGB_Canvas extends Canvas implements CommandListener {

	/**
	 * Effect selector read by updateDisplay: 0 rotating feedback, 1 IFS points, 2 seagull smear, 3
	 * bars, 4 greetings, 6 logo, 9 calling. Both keyPressed and the timeline write it.
	 */
	private int effu = 0;
	private Timer tm;
	private TimerTask tt;
	public int[] Sin1;
	/**
	 * Every array here is 128*128 pixels in row-major order, index = row*128 + column. pixelArray
	 * and pixelArray2 are the two frame buffers that paint alternates between.
	 */
	private int[] pixelArray, pixelArray2, seagullPixels, blurPixels, logoPixels, bgPixels, greetsPixels, callingPixels;

	/**
	 * Starts at 96 so that the first updateDisplay tick hits the timeline's first start. Its
	 * parity picks the buffer that effects write and paint shows.
	 */
	private int framecount = 96;
	private int boxWidth,boxHeight,pixelArraySize;
	private Random random;
	private int displayWidth;
	private int displayHeight;
	private boolean initComplete;
	private Command cmExit;
	DrawRGB_MIDlet midlet;
	private Player p;
	private Image seagull = null;
    private Image logo1 = null;
    private Image bg1 = null;
    private Image gr1 = null;
    private Image call1 = null;
	/**
	 * Order matters here: images, lookup tables and both buffers must be ready before the timer's
	 * first tick, which has delay 0 and calls updateDisplay.
	 */
	public DrawRGB_Canvas(DrawRGB_MIDlet midlet) {
		this.boxWidth = 128;
		this.boxHeight = 128;
		
		this.initComplete = false;

		// dots sets how many IFS points ifs computes and updateDisplay plots on each frame.
		dots = 500;
		x1cord = new int[dots];
		y1cord = new int[dots];
		x2cord = new int[dots];
		y2cord = new int[dots];
		deltax = new int[dots];
		deltay = new int[dots];

		// sine table, 512 entries, amplitude 250
		Sin1 = new int[]{-6, -12, -18, -25, -31, -37, -43, -49, -55, -61, -67, -73, -78, -84, -90, -96, -101, -107,
				-112, -118, -123, -129, -134, -139, -144, -149, -154, -159, -163, -168, -172, -177, -181, -185, -189,
				-193, -197, -201, -204, -208, -211, -214, -218, -220, -223, -226, -229, -231, -233, -235, -237, -239,
				-241, -243, -244, -245, -246, -247, -248, -249, -249, -250, -250, -250, -250, -250, -249, -249, -248,
				-247, -246, -245, -244, -243, -241, -239, -237, -235, -233, -231, -229, -226, -223, -220, -218, -214,
				-211, -208, -204, -201, -197, -193, -189, -185, -181, -177, -172, -168, -163, -159, -154, -149, -144,
				-139, -134, -129, -123, -118, -112, -107, -101, -96, -90, -84, -78, -73, -67, -61, -55, -49, -43, -37,
				-31, -25, -18, -12, -6, 0, 6, 12, 18, 25, 31, 37, 43, 49, 55, 61, 67, 73, 78, 84, 90, 96, 101, 107, 112,
				118, 123, 129, 134, 139, 144, 149, 154, 159, 163, 168, 172, 177, 181, 185, 189, 193, 197, 201, 204, 208,
				211, 214, 218, 220, 223, 226, 229, 231, 233, 235, 237, 239, 241, 243, 244, 245, 246, 247, 248, 249, 249,
				250, 250, 250, 250, 250, 249, 249, 248, 247, 246, 245, 244, 243, 241, 239, 237, 235, 233, 231, 229, 226,
				223, 220, 218, 214, 211, 208, 204, 201, 197, 193, 189, 185, 181, 177, 172, 168, 163, 159, 154, 149, 144,
				139, 134, 129, 123, 118, 112, 107, 101, 96, 90, 84, 78, 73, 67, 61, 55, 49, 43, 37, 31, 25, 18, 12, 6,
				0, -6, -12, -18, -25, -31, -37, -43, -49, -55, -61, -67, -73, -78, -84, -90, -96, -101, -107, -112,
				-118, -123, -129, -134, -139, -144, -149, -154, -159, -163, -168, -172, -177, -181, -185, -189, -193,
				-197, -201, -204, -208, -211, -214, -218, -220, -223, -226, -229, -231, -233, -235, -237, -239, -241,
				-243, -244, -245, -246, -247, -248, -249, -249, -250, -250, -250, -250, -250, -249, -249, -248, -247,
				-246, -245, -244, -243, -241, -239, -237, -235, -233, -231, -229, -226, -223, -220, -218, -214, -211,
				-208, -204, -201, -197, -193, -189, -185, -181, -177, -172, -168, -163, -159, -154, -149, -144, -139,
				-134, -129, -123, -118, -112, -107, -101, -96, -90, -84, -78, -73, -67, -61, -55, -49, -43, -37, -31,
				-25, -18, -12, -6, 0, 6, 12, 18, 25, 31, 37, 43, 49, 55, 61, 67, 73, 78, 84, 90, 96, 101, 107, 112, 118,
				123, 129, 134, 139, 144, 149, 154, 159, 163, 168, 172, 177, 181, 185, 189, 193, 197, 201, 204, 208, 211,
				214, 218, 220, 223, 226, 229, 231, 233, 235, 237, 239, 241, 243, 244, 245, 246, 247, 248, 249, 249, 250,
				250, 250, 250, 250, 249, 249, 248, 247, 246, 245, 244, 243, 241, 239, 237, 235, 233, 231, 229, 226, 223,
				220, 218, 214, 211, 208, 204, 201, 197, 193, 189, 185, 181, 177, 172, 168, 163, 159, 154, 149, 144, 139,
				134, 129, 123, 118, 112, 107, 101, 96, 90, 84, 78, 73, 67, 61, 55, 49, 43, 37, 31, 25, 18, 12, 6, 0};

		this.midlet = midlet;
		this.cmExit = new Command("Exit", Command.EXIT, 0);

		
		this.addCommand(this.cmExit);
		this.setCommandListener(this);
		this.displayWidth = this.getWidth();
		this.displayHeight = this.getHeight();
		// 16384, the length of every pixel array and of both lookup tables.
		this.pixelArraySize  = this.boxWidth * this.boxHeight;
		this.random = new Random();
		setFullScreenMode(true);

		
        InputStream is;
        // Media errors are caught and ignored, so the demo runs silently when the MIDI resource
        // can't be played.
        try
        {

            is = this.getClass().getResourceAsStream("/biisi.mid");
            p = Manager.createPlayer(is, "audio/midi");
            p.start();

        }
        catch (IOException ioe)
        {
        }
           catch (MediaException me)
        {
        }
        
		
		try {
            seagull = Image.createImage("/seagull.png");
            logo1 = Image.createImage("/bb1.png");
            bg1 = Image.createImage("/bg1.png");
            gr1 = Image.createImage("/gg1.png");
            call1 = Image.createImage("/calling.png");
			
        } catch (IOException e) {
            System.err.println("Unable to locate or read .png file");
        }

		// getRGB copies the top-left 128x128 region with scanlength 128, so each array is packed
		// row-major with no padding.
		seagullPixels = new int[pixelArraySize];
		blurPixels = new int[pixelArraySize];
		seagull.getRGB(seagullPixels,0,128,0,0,128,128);

		logoPixels = new int[pixelArraySize];
		logo1.getRGB(logoPixels,0,128,0,0,128,128);

		bgPixels = new int[pixelArraySize];
		bg1.getRGB(bgPixels,0,128,0,0,128,128);

		greetsPixels = new int[pixelArraySize];
		gr1.getRGB(greetsPixels,0,128,0,0,128,128);

		callingPixels = new int[pixelArraySize];
		call1.getRGB(callingPixels,0,128,0,0,128,128);

		// createBox allocates both frame buffers and initrblur fills lin1 and lin2; the first tick
		// needs both.
		createBox();
		initrblur();
		
		this.tm = new Timer();
		this.tt = new DrawTask(this);
		// The 1 ms period just asks for ticks as often as the timer can give them; the real frame
		// rate depends on how long updateDisplay and paint take.
		this.tm.scheduleAtFixedRate(this.tt, 0, 1);
	    // Sets light 0 to level 100 through DeviceControl; updateDisplay repeats this every 100
	    // frames.
	    DeviceControl.setLights(0, 100);
	}
	
	/**
	 * Static nested task that holds the canvas. Each tick advances one frame, asks for a repaint
	 * and waits for it, so the next tick doesn't write the buffer that paint is drawing.
	 */
	private static class DrawTask extends TimerTask {

		private final DrawRGB_Canvas canvas;

		private DrawTask(DrawRGB_Canvas canvas) {
			this.canvas = canvas;
		}
		
		public final void run() {
			this.canvas.updateDisplay();
			this.canvas.repaint();
			this.canvas.serviceRepaints();
		}
	}

    /**
     * Puts the calling image in both buffers, so paint shows it at either parity. The 10000 ms
     * vibration and backlight flash start only while callc is still 0, which is on the first call.
     */
    public void calling()
    {

  			for(int i=0;i<pixelArraySize;i++)
  			{
  			pixelArray[i] = callingPixels[i];
  			pixelArray2[i] = callingPixels[i];
  		    }
  		    if(callc==0)
  		    {
            Display.getDisplay(midlet).vibrate(10000);
            Display.getDisplay(midlet).flashBacklight(10000);
  	        }
  	        callc++;

    }
	public void commandAction(Command c, Displayable d) {
		// Cancelling the timer first stops further updateDisplay ticks before the MIDlet is
		// destroyed.
		if(c == cmExit) {
			tm.cancel();
			midlet.notifyDestroyed();
		}
	}
	
	/**
	 * Allocates both frame buffers once; if they already exist, the call changes nothing.
	 */
	private void createBox() {
		if(this.pixelArray == null) {
				this.pixelArray = new int[this.pixelArraySize];
				this.pixelArray2 = new int[this.pixelArraySize];

			int red = ((random.nextInt() >>>1) % (255 + 1));
			int green = ((random.nextInt() >>>1) % (255 + 1));
			int blue = ((random.nextInt() >>>1) % (255 + 1));
			int alpha = 255;

			long tmp = ((alpha << 24) | (red << 16) | (green << 8) | blue);
		}
	}

		/**
		 * Progress counters: callc gates the vibration in calling, and logoc and greetsc are the
		 * reveal rows of showlogo and showgreets, which keyPressed resets.
		 */
		int dots,callc,logoc,greetsc;
		int[] x1cord, y1cord, x2cord, y2cord, deltax, deltay;
		/**
		 * seur is the morph phase, moving in steps of 128 within 0..1535. seur2 counts finished
		 * morphs and picks the fractal pair in ifs.
		 */
		int seur=0;
		int seur2=0;
		  /**
		   * One entry per pixel, loaded by initrblur. rblur uses lin2 to pick source pixels and
		   * lin1 to gather the final frame.
		   */
		  char lin1 [] = new char[0x4000];
		  char lin2 [] = new char[0x4000];
		 /**
		  * Row limit for teeviiva: bars stop at row bottom - bextra.
		  */
		 int bottom=100;
	

	    
	    /**
	     * Runs a chaos-game walk of dots points that morphs between two IFS fractals and stores
	     * the results in x1cord and y1cord. fnr and fnr2 are reassigned from seur2 before use, and
	     * the return value is always 1.
	     */
	    int ifs(int fnr,int fnr2){ 
	    	int k=0,k2=0,x=0,y=0,bitshift=1024;
	    	
	    	// Each call adds 128 to the phase. After 12 calls seur reaches 1536, so seur2 advances
	    	// and seur wraps to 0.
	    	seur+=128;
	    	if(seur>=1536)
	    			seur2++;
	    	seur%=1536;
	    	int seur3;
	    	// seur3 is the blend weight out of 1024. It rises by 128 per call and holds at 1024
	    	// for seur 1024..1408, so the target fractal is drawn unblended for four calls.
	    	if(seur>=1024)
	    		seur3=1024;
	    	else
	    		seur3=seur;
	    	// seur2, and fnr2 below, step past the values 7, 21 and 24.
	    	if(seur2==7)
	    			seur2++;
        	if(seur2==21)
    			seur2++;
        	if(seur2==24)
    			seur2++;
        	
	    	
	    	// fnr is the fractal being left and fnr2 the next one; both index firstiter.
	    	fnr=seur2%27;
	    	fnr2=(seur2+1)%27;
        	if(fnr2==7)
	    			fnr2++;
            if(fnr2==21)
    			fnr2++;
            if(fnr2==24)
    			fnr2++;
		    for (int i = 0; i < dots; i++) {
		    	// Start row of each fractal in the transform table. Fractal 0 draws from rows 0-2,
		    	// whose weights 410+154+461 sum to 1025, which is above any prob.
		    	int[]firstiter={0,3,7,10,15,18,21,24,27,29,31,35,37,39,43,50,55,60,62,66,71,75,80,84,88,94,99,102};

		    	// each transform: a, b, c, d, e, f, probability weight
		    	int[]fractal={
		    			315,-544,-473,-301,5532,8863,410,
		    			315,-79,158,-458,-1326,4253,154,
		    			0,559,709,-201,-5011,7444,461,
		    			0,0,0,512,0,0,51,
		    			430,-430,430,430,0,4608,410,
		    			430,430,-430,430,0,4608,410,
		    			102,0,0,102,0,4608,154,
		    			807,-434,248,880,1801,1442,917,
		    			-124,264,155,54,-6883,1410,53,
		    			186,-140,93,186,6232,1606,53,
		    			315,0,0,301,4218,1643,155,
		    			197,-211,670,90,-705,6122,260,
		    			197,211,-670,90,685,6106,260,
		    			315,0,0,301,-4236,1643,155,
		    			394,0,0,-301,-8,3012,194,

		    			512,0,0,512,0,0,338,
		    			512,0,0,512,4096,0,338,
		    			512,0,0,512,2048,4096,348,
		    			512,0,0,512,-2625,0,341,
		    			512,0,0,512,2495,0,341,
		    			0,-512,512,0,4990,7745,341,
		    			0,-512,512,0,-1774,3447,341,
		    			512,0,0,512,-29,5135,341,
		    			0,512,-512,0,1660,3390,341,
		    			683,0,0,683,68,3500,338,

		    			-512,-597,-171,597,376,986,348,
		    			512,597,-171,597,35,986,338,

		    			714,-493,-403,-679,2199,10558,766,


		    			93,-454,528,-97,4389,2996,258,
		    			844,288,-217,885,-1927,-113,806,
		    			90,533,-475,-387,804,8290,218,
		    			0,0,0,164,0,0,10,

		    			870,41,-41,870,0,1638,870,
		    			205,-266,236,225,0,1638,72,
		    			-154,287,266,246,0,451,72,
		    			763,-470,416,908,1495,708,935,
		    			-434,-67,-180,-223,3901,6903,89,
		    			-648,-630,-558,675,3933,1313,909,
		    			-37,455,215,38,2121,8530,115,
		    			-345,-538,157,152,1535,8532,247,
		    			-397,-418,261,423,-3089,823,277,

		    			491,611,104,272,1349,389,305,
		    			888,5,-31,789,-87,946,195,
		    			-330,-7,42,-246,168,10463,55,
		    			-171,-256,-341,219,4008,3276,84,
		    			-171,256,341,219,-3911,3248,84,
		    			114,-293,-171,-110,4562,8360,42,
		    			159,-263,-212,-137,-1631,8776,53,
		    			-228,0,0,439,51,-132,68,

		    			967,-7,-8,975,39,372,638,
		    			640,384,-384,640,-1913,1924,696,
		    			0,256,-256,128,-4537,8161,82,
		    			256,-128,0,256,-3031,564,82,
		    			0,-256,256,-128,4566,2069,82,
		    			-256,128,0,-256,3061,9667,82,
		    			362,362,-362,362,-3610,3310,251,
		    			362,-362,362,362,3666,3317,251,

		    			512,0,0,512,0,-512,251,
		    			36,0,0,604,18,-420,21,
		    			512,0,0,-512,0,10752,251,

		    			7,-189,189,7,-1587,94,36,
		    			975,190,-190,975,-1038,276,988,
		    			180,-226,223,177,-274,1587,105,
		    			-184,258,220,250,308,101,131,
		    			10,0,0,358,61,-666,13,
		    			798,26,-28,757,-7,2884,774,

		    			833,192,-192,833,-953,928,623,
		    			343,0,0,343,-3693,-288,100,
		    			0,343,-343,0,-5408,8739,100,
		    			-343,0,0,-343,3668,10454,100,
		    			0,-343,343,0,5383,1427,100,

		    			261,0,0,261,6,7482,82,
		    			261,0,0,261,-3164,1977,82,
		    			261,0,0,261,3176,1977,82,

		    			275,-755,755,275,3794,3746,778,
		    			341,0,0,341,-6,-683,171,
		    			341,341,-341,341,-1655,3427,341,
		    			341,0,0,341,4086,3409,171,
		    			341,0,0,341,-6,7501,171,
		    			341,0,0,341,-4098,3409,171,

		    			0,-497,512,0,-681,5120,256,
		    			0,497,-512,0,681,5120,256,
		    			512,0,0,497,0,5801,256,
		    			-512,0,0,-497,0,4439,256,

		    			180,-226,223,177,-274,1587,105,
		    			-184,258,220,250,308,101,131,
		    			10,0,0,358,61,-666,13,
		    			784,145,-152,744,20,2123,774,

		    			391,0,0,391,3613,4332,153,
		    			391,0,0,391,-25,6973,153,
		    			391,0,0,391,-3625,4332,153,
		    			391,0,0,391,-2261,104,153,
		    			391,0,0,391,2249,104,153,

		    			512,0,0,512,0,2806,261,
		    			391,0,0,391,3613,4332,205,
		    			391,0,0,391,-25,6973,205,
		    			391,0,0,391,-3625,4332,205,
		    			391,0,0,391,-2261,104,205,
		    			391,0,0,391,2249,104,205,

		    			-162,319,-365,-142,-6947,688,125,
		    			968,223,-223,968,-1048,65,887,
		    			-90,-70,87,-72,5683,2865,11,

		    			0,0,0,0,0,0,1024,
		    			0,0,0,0,0,0,1024
		    	};
		    	 // k and k2 walk the rows of the two fractals in step. The coefficients are fixed
		    	 // point with 1024 = 1.0, so 512 scales by one half.
		    	 k=firstiter[fnr];
		    	 k2=firstiter[fnr2];
		    	 // The running weight blends the two rows' probabilities by seur3/1024. For
		    	 // example, row 0 (410) blended halfway with row 3 (51) gives 410 +
		    	 // (-359*512)/1024 = 410 - 179 = 231.
		    	 int sum=fractal[6+k*7]+(fractal[6+k2*7]-fractal[6+k*7])*seur3/bitshift;
		    	 // prob is uniform in 0..1023; >>>1 clears the sign bit so the remainder can't be
		    	 // negative.
		    	 int prob=(random.nextInt() >>>1)%bitshift;
		    	 // Cumulative selection: the walk moves to the next row pair until the running
		    	 // weight reaches prob.
		    	 while(sum<prob)
		    	 {
		    			k++;
		    			k2++;
		    	  sum+=fractal[6+k*7]+(fractal[6+k2*7]-fractal[6+k*7])*seur3/bitshift;
		    	 }

		    	 int a1=fractal[7*k+0];
		    	 int b1=fractal[7*k+1];
		    	 int c1=fractal[7*k+2];
		    	 int d1=fractal[7*k+3];
		    	 int e1=fractal[7*k+4];
		    	 int f1=fractal[7*k+5];

		    	 int a2=fractal[7*k2+0];
		    	 int b2=fractal[7*k2+1];
		    	 int c2=fractal[7*k2+2];
		    	 int d2=fractal[7*k2+3];
		    	 int e2=fractal[7*k2+4];
		    	 int f2=fractal[7*k2+5];

		    	 // Each coefficient is blended linearly, so seur3 = 0 uses fractal fnr and seur3 =
		    	 // 1024 uses fractal fnr2.
		    	 int a3=a1+(a2-a1)*seur3/bitshift;
		    	 int b3=b1+(b2-b1)*seur3/bitshift;
		    	 int c3=c1+(c2-c1)*seur3/bitshift;
		    	 int d3=d1+(d2-d1)*seur3/bitshift;
		    	 int e3=e1+(e2-e1)*seur3/bitshift;
		    	 int f3=f1+(f2-f1)*seur3/bitshift;

		    	 // x and y carry over between points, so each point is the previous one under the
		    	 // chosen transform. Offsets are scaled by 7, so e = 4096 moves x by 28672 units,
		    	 // which is 28 pixels after updateDisplay divides by 1024.
		    	 int newx = a3*x+b3*y+e3*7*bitshift;
		         int newy = c3*x+d3*y+f3*7*bitshift;
		         x=newx/bitshift;
		         y=newy/bitshift;

		    	
		    	 // Stored in 1/1024-pixel units: x = 0 maps to column 65536/1024 = 64 and y = 0 to
		    	 // row 112000/1024 = 109. y grows upward.
		    	 x1cord[i]=65536+x;
		    	 y1cord[i]=112000-y;
		       }
	      return 1;
	      }
	    
	    
	    
	    

	 
	 /**
	  * Reads /a.bin into lin1 and /b.bin into lin2, 16384 two-byte entries each. A failed read
	  * leaves that byte 0.
	  */
	 public void initrblur()
     {     
        InputStream is;
    	is = this.getClass().getResourceAsStream("/a.bin");
     	for (int i = 0; i<0x4000; i++) {
     		char a1=0,b1=0;
    		try {
				a1=(char) is.read();
				b1=(char) is.read();
			} catch (IOException ioe) {
			}
			// Low byte first: the bytes 0x34 then 0x12 give 0x1234. rblur needs every lin1 value
			// below 16384 and every lin2 value no greater than 16383 + framecount.
			lin1[i]=(char) ((b1<<8)+a1);
					
		}
     	try {
			is.close();
		} catch (IOException ioe) {
		}

     	is = this.getClass().getResourceAsStream("/b.bin");
     	for (int i = 0; i<0x4000; i++) {
     		char a1=0,b1=0;
    		try {
				a1=(char) is.read();
				b1=(char) is.read();
			} catch (IOException ioe) {
			}
			lin2[i]=(char) ((b1<<8)+a1);
					
		}
     	try {
			is.close();
		} catch (IOException ioe) {
		}
     }
	 
	 
/**
 * The chosen effect shows from the next tick and holds until the timeline's next start. 5 and 6
 * also restart their reveal.
 */
protected void keyPressed(int keyCode){ 
	if(keyCode == Canvas.KEY_NUM1) 
	{
		effu=0;
	}
	if(keyCode == Canvas.KEY_NUM2) 
	{
		effu=1;
	}
	if(keyCode == Canvas.KEY_NUM3) 
	{
		effu=2;
	}
	if(keyCode == Canvas.KEY_NUM4) 
	{
		effu=3;
	}	
	if(keyCode == Canvas.KEY_NUM5) 
	{
		effu=4;
		greetsc=0;
	}	
	if(keyCode == Canvas.KEY_NUM6) 
	{
		// Key 6 selects effu 6, not 5, because 6 is the value updateDisplay tests for the logo.
		effu=6;
		logoc=0;
	}	
}

	public void paint(Graphics g) {
		// The first paint whitens the whole screen. Later paints redraw only the 128x128 top-left
		// box, so the rest stays white.
		if(!this.initComplete) {
			
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, this.displayWidth, this.displayHeight);
			this.initComplete = true;
		}
		// framecount was already advanced on this tick, so odd values show pixelArray2 and even
		// values show pixelArray, the buffer just written. Passing false ignores alpha, so colours
		// with no alpha byte still draw opaque.
		if(framecount % 2 == 1)
			g.drawRGB(this.pixelArray2, 0, this.boxWidth, 0, 0, this.boxWidth, this.boxHeight, false);
		else
			g.drawRGB(this.pixelArray, 0, this.boxWidth, 0, 0, this.boxWidth, this.boxHeight, false);
	}
		 
		 

		 /**
		  * Builds a grey vertically smeared image from seagullPixels. Rows are remapped through lin2
		  * and the result is scattered through lin1.
		  */
		 public int rblur()
		 {
	        int i=0,j=0,k=0,l=0,h=0;
	        
		  	  h=8;
		  	  int add;
		  		
		  	// h, the smear height, cycles between 4 and 8 with a period of 128 frames. For
		  	// example, framecount 100 gives (100-64)/16 = 2, so h = 6. h is 4 at multiples of 128
		  	// and 8 while framecount%128 is in 49..79.
		  	if(framecount%128<64)
		  	{
		  	  add=(64-framecount%128)/16;
		  	  h=8-add;
		  	}
		  	else
		  	{
		  	  add=(framecount%128-64)/16;
		  	  h=8-add;
		  	}
		  		
		        // Rows 1..127 are filled mirrored left-right from seagullPixels at (16383 +
		        // framecount - lin2[..]) % 16384. For example, framecount 200 with lin2 100 reads
		        // index 99. Row 0 is not written here.
		        for(i=1;i<128;i++)
		        {
		  		 for(j=0;j<128;j++)
		  		 {
		  			blurPixels[i*128+127-j]=seagullPixels[(0x3fff+framecount-lin2[i*128+j])%pixelArraySize];
		  		 } 
		        }  
		        
		

		        // Vertical box blur of the blue byte over rows i-h+1..i. It runs in place from the
		        // top, so the rows above are already averaged and the smear builds downward. The
		        // mean is copied into all three channels, so 0x40 becomes 0x404040.
		        for(i=h;i<128;i++)
		        {
		        k=0;         
		  		 for(j=0;j<128;j++)
		  		 {
		  			 l=0;
		  			 for(k=0;k<h;k++)
		  			 {
		  			l+=(blurPixels[(i-k)*128+j]&0xff);
		  			 }
		  			blurPixels[i*128+j]=(l/h)*0x010101;
		  		 } 
		        }  
		        
		        // Rows 1..h-1 have fewer than h rows above them, so they copy row h.
		        for(i=1;i<h;i++)
		        {
		        k=0;         
		  		 for(j=0;j<128;j++)
		  		 {
		  			blurPixels[i*128+j]=blurPixels[h*128+j];
		  		 } 
		        }  
		        {
			        // The frame is gathered through lin1 and shifted by framecount along the flat
			        // index, so it moves one pixel per frame and wraps from a row's end into the
			        // next row. Even frames write pixelArray and odd frames write pixelArray2,
			        // matching paint.
			        if(framecount%2==0)
			        {
			        	for(i=0;i<pixelArraySize;i++)
		  		        pixelArray[(i+framecount)%pixelArraySize]=(blurPixels[lin1[i]]);
			        	return 1;
			        }
			        else
			        {
			        	for(i=0;i<pixelArraySize;i++)
		  		        pixelArray2[(i+framecount)%pixelArraySize]=(blurPixels[lin1[i]]);
			        	return 1;
			        }
		        }
		    }
		        
		
				
		 
		 
		 	 
	    
	   /**
	    * Resamples source into dest with a fixed rotation and the given zoom, using only integer
	    * adds. Each output row walks the source one column step at a time and keeps its sub-pixel
	    * position in 1/512 units.
	    */
	   public void rotatex(int zoom,int angle,int source[],int dest[])
	    {
	  	
	          int ruudunkoko=0x3fff;
	          int rx1=0,rx2=0,ry1=0,ry2=0,at=0,trx1=0,trx2=0,try1=0,try2=0,
	                  ttry=0,ttc=0,mainoff=0,fadd=0,iy=0,
	                  bits1=0,bits2=0,bits3=0,bits4=0;
	          int ix,tsin,tcos;
	          
	          // A fixed sine/cosine pair in 1/128 units, so the rotation step is the same on every
	          // call.
	          tsin=15;
	          tcos=122;
	  		int bitshift2=512;
	  		at=16384*bitshift2*256;
	  		
	              // at is the source index where the first row starts. The subtracted terms back
	              // it off by the rotated half-span zoom/2, and 8256 = 64*128 + 64 is the centre
	              // pixel.
	              at-=tcos*(zoom/2)+bitshift2*128*(tsin*(zoom/2)/bitshift2)-tsin*(zoom/2)+bitshift2*128*(tcos*(zoom/2)/bitshift2);

	          at/=bitshift2;
	          at+=8256;
	          mainoff=at;
	          // When zoom=500, rx1 = 500*122/128 = 476 and rx2 = 500*15/128 = 58, which is less than
	          // one pixel step per output pixel.
	          rx1=zoom*tcos/128;
	          rx2=zoom*tsin/128;
	          // The row step (ry2 columns, ry1 rows) = (-rx2, rx1) is the column step (rx1
	          // columns, rx2 rows) turned 90 degrees, which makes the mapping a rotation plus a
	          // scale.
	          ry1=zoom*tcos/128;
	          ry2=-(zoom*tsin)/128;

	          for(iy=0;iy<128;iy++){
	              trx1=0;trx2=0;
	              
	              bits1=0;bits2=0;bits3=0;bits4=0;
	              fadd=0;

	              // Steps of a whole pixel or more are split off. fadd takes the whole part, 1 per
	              // column unit or bitshift2/4 = 128 (one row) per row unit, and rx1 and rx2 keep
	              // the fraction below 512 for the bit test.
	              if(rx1>=bitshift2){fadd=(rx1-rx1%bitshift2)/bitshift2;rx1%=bitshift2;}  
	              if(rx1<=-bitshift2){fadd=(rx1-rx1%bitshift2)/bitshift2;rx1%=bitshift2;}
	              if(rx2>=bitshift2){fadd+=bitshift2/4*((rx2-rx2%bitshift2)/bitshift2);rx2%=bitshift2;}
	              if(rx2<=-bitshift2){fadd+=bitshift2/4*((rx2-rx2%bitshift2)/bitshift2);rx2%=bitshift2;}


	              // Bit 9 of each accumulator flips once every 512 units, so a flip means the walk
	              // crossed a pixel boundary. The four loops differ only in whether that step is
	              // +1 or -1 column and +128 or -128 index, chosen by the signs of rx1 and rx2.
	              if((rx1>=0)&(rx2>=0)){
	              for(ix=0;ix<128;ix++){
	                  trx1+=rx1;
	                  bits3=trx1&bitshift2;
	                  if((bits1^bits3)>0){mainoff++;}
	              bits1=bits3;
	                  trx2+=rx2;
	                  bits4=trx2&bitshift2;
	                  if((bits2^bits4)>0){mainoff+=128;}
	              bits2=bits4;
	                  mainoff+=fadd;
	                  // Masking with 0x3fff keeps the index in 0..16383 even when mainoff is
	                  // negative, so the source wraps like a tile.
	                  dest[ttc++]=source[mainoff&ruudunkoko];
	              }}

	              if((rx1>=0)&(rx2<0)){
	              for(ix=0;ix<128;ix++){
	                  trx1+=rx1;
	                  bits3=trx1&bitshift2;
	                  if((bits1^bits3)>0){mainoff++;}
	              bits1=bits3;
	                  trx2+=rx2;
	                  bits4=trx2&bitshift2;
	                  if((bits2^bits4)>0){mainoff-=128;}
	              bits2=bits4;
	                  mainoff+=fadd;              
	                  dest[ttc++]=source[mainoff&ruudunkoko];
	              }}

	              if((rx1<0)&(rx2>=0)){
	              for(ix=0;ix<128;ix++){
	                  trx1+=rx1;
	                  bits3=trx1&bitshift2;
	                  if((bits1^bits3)>0){mainoff--;}
	              bits1=bits3;
	                  trx2+=rx2;
	                  bits4=trx2&bitshift2;
	                  if((bits2^bits4)>0){mainoff+=128;}
	              bits2=bits4;
	                  mainoff+=fadd;
	                  dest[ttc++]=source[mainoff&ruudunkoko];
	              }}

	              if((rx1<0)&(rx2<0)){
	              for(ix=0;ix<128;ix++){
	                  trx1+=rx1;
	                  bits3=trx1&bitshift2;
	                  if((bits1^bits3)>0){mainoff--;}
	              bits1=bits3;
	                  trx2+=rx2;
	                  bits4=trx2&bitshift2;
	                  if((bits2^bits4)>0){mainoff-=128;}
	              bits2=bits4;
	                  mainoff+=fadd;
	                  dest[ttc++]=source[mainoff&ruudunkoko];
	              }}

	              
	              // Each new row restarts from at plus the accumulated row step, converted from
	              // 1/512 units to whole rows and columns.
	              try1+=ry1;
	              try2+=ry2;
	              ttry=try1/bitshift2;
	              ttry*=128;
	              ttry+=try2/bitshift2;
	              ttry+=at;
	              mainoff=ttry;
	          }


	    }

		    /**
		     * The first call, with greetsc == 0, fills the buffers with grey. Each later call
		     * reveals one more inverted row of gr1 and a blurred band beneath it.
		     */
		    public void showgreets()
		    {
			     if(greetsc==0)		    
			    for(int i=0;i<pixelArraySize;i++)
			    {
		  			pixelArray[i]=0xb7b7b7;
		  			pixelArray2[i]=0xb7b7b7;
			    }
		  		// The row index follows greetsc but is capped at 127. From there on the bottom row
		  		// is redrawn each call and the band below is empty, because xt becomes 0.
		  		int i=0,hh=0;
		  		greetsc++;
		  		i=greetsc;
		  		if(i > 127)
		  		i=127;
		        int xt=0;   
		  		 for(int j=0;j<128;j++)
		  		 {
		  			// The blue byte is inverted into grey: 0x40 gives 0xffffff - 0x404040 =
		  			// 0xbfbfbf.
		  			pixelArray[i*128+j]=0xffffff-(greetsPixels[i*128+j]&0xff)*0x010101;
		  			pixelArray2[i*128+j]=0xffffff-(greetsPixels[i*128+j]&0xff)*0x010101;
		  		 }
		  		 // For columns 10..127 under row i, band row i+k takes (hh/k)/2, about the mean of
		  		 // 2k gr1 pixels from column j-k to j+k-1, so the blur widens with depth. xt = 20
		  		 // gives at most 19 band rows and keeps i+k at or above row 126. Columns 0..9 keep
		  		 // their earlier contents.
		  		 for(int j=10;j<128;j++)
		  		 {
		  			 xt=20;
			  		 if(xt+i>127)
			  			 xt=127-i;
			  		 for(int k=1;k<xt;k++)
			  		 {
				  			 hh=0;
				  			 for(int h=-k;h<k;h++)
				  			 {
				  			hh+=(greetsPixels[(i+k)*128+j+h]&0xff);
				  			 }
				  			pixelArray[(i+k)*128+j]=0xffffff-(hh/k)/2*0x010101;
				  			pixelArray2[(i+k)*128+j]=0xffffff-(hh/k)/2*0x010101;
			  		 }
		  		 }
		        
		    }

		    

		    
		  /**
		   * Wipes the logo in from the top, one row per call. The first call, with logoc 0, fills
		   * both buffers with a solid colour; after that logoc advances to at most 120.
		   */
		  public void showlogo()
		  {
			     if(logoc==0)		    
				    for(int i=0;i<pixelArraySize;i++)
				    {
			  			pixelArray[i]=0x3a58a7;
			  			pixelArray2[i]=0x3a58a7;
				    }
			      logoc++;
			      if(logoc>120)
			    	  logoc=120;
			      int starter=logoc-8;
			      if(starter<0)
			    	  starter=0;
		   		 // Row i+k is written shifted left by k, and the last write to a row wins. Rows
		   		 // above logoc end up unshifted, while the 7 rows just below are sheared by 1..7
		   		 // columns: at logoc 50, row 52 is shifted 3. Shifted rows leave their rightmost k
		   		 // columns untouched, and the deepest row written is 126.
		   		 for(int i=starter;i<logoc;i++)
		 		 {
		   			 for(int k=0;k<8;k++)
		   			 {
		  		 for(int j=0;j<128-k;j++)
		  		 {
		  			pixelArray[(i+k)*128+j]=logoPixels[(i+k)*128+j+k];
		  			pixelArray2[(i+k)*128+j]=logoPixels[(i+k)*128+j+k];
		  		 }
		   			 }
		 		 }
		  }

		  
		  
		  

	       /**
	        * Paints one soft 10-pixel bar into trow for vbar's next row and returns the same
	        * array. Its column comes from 64 + Sin1[..]/8 + Sin1[..]/10; since Sin1 spans
	        * -250..250, that stays within 8..120.
	        */
	       public int[] teeviiva(int xrow,int row, int row2, int mod1, int trow[], int color,int bextra)
	       {
		        int col2,icount2=200;
		        int h1=9;
		        int h2=5;
		        int h4=255;
		        // Brightness rises 210, 219, ..., 246 over the first five columns, then falls 255,
		        // 246, .... Multiplying by color puts it in the channels where color has a 1, so
		        // 255 * 0x010000 = 0xff0000.
		        int h3=h4-h2*h1;
		        
		        // Rows at or below bottom - bextra (100, 90 or 80 for bextra 0, 10 or 20) get no
		        // new bar, and trow comes back unchanged.
		        if (xrow < bottom-bextra) {
		        icount2=64;
		        icount2+=Sin1[(framecount*3+2*xrow+row)%512]/8;
		        icount2+=Sin1[(4*framecount+xrow+row2)%512]/10;
		        int tw=icount2+2*h2;
		        // Capping tw at 127 keeps the falling half within column 126, inside the 128-entry
		        // row.
		        if(tw>127)
		        	tw=127;
		        for(col2 = icount2; col2<icount2+h2; col2++)
		        	trow[col2]=color*(h3+h1*(col2-icount2));
		        for(col2 = icount2+h2; col2<tw; col2++)
		        	trow[col2]=color*(h4-h1*(col2-icount2-h2));

		        return trow;
		        }
	        return trow;
	        }		

	
	    /**
	     * The effect timeline, with framecount starting at 96: 2 from 96, then 6 from 160,
	     * 0 from 270, 3 from 345, 4 from 615, 0 from 815, 1 from 885, and 9 from 985. effu is set
	     * only when framecount reaches a start, so a key's choice holds until the next one.
	     */
	    private void updateDisplay() {
	    	int fc2=160;
	    	if(framecount==96)
	        effu=2;
	    	if(framecount==fc2)
	        effu=6;
	    	fc2+=110;
	    	if(framecount==fc2)
	        effu=0;
	    	fc2+=75;
	    	if(framecount==fc2)
	        effu=3;
	    	fc2+=270;
	    	if(framecount==fc2)
	        effu=4;
	    	fc2+=200;
	    	if(framecount==fc2)
	        effu=0;
	    	fc2+=70;
	    	if(framecount==fc2)
	        effu=1;
	    	fc2+=100;
	    	if(framecount==fc2)
	        effu=9;
	    	
	    	// Light 0 is set back to 100 at framecount 101, 201, 301 and so on.
	    	if(framecount%100 ==1)
	    		DeviceControl.setLights(0, 100);
	       // framecount advances before the effect runs, so its new parity picks the buffer both
	       // here and in paint.
	       framecount++;
	        
	        if(framecount%2==1)
	        {


	       		 if(effu==9)
	       		 calling();
	         // Odd-frame half of the feedback loop: the previous even frame's pixelArray is
	         // rotated into pixelArray2, with zoom varying over 500..510 as framecount % 11.
	         if(effu==0)
	         rotatex(500+framecount%11,0,pixelArray,pixelArray2);
	         if(effu==6)
		     showlogo();
	         if(effu==4)
		     showgreets();
	         if(effu==1)
	         {
	         
  		    	 // Each frame recomputes the points, copies in the background, then plots each
  		    	 // point in yellow. For example, x1cord 65536 and y1cord 112000 give row 109,
  		    	 // column 64, index 14016.
  		    	 ifs(0,0);
  			    for(int i=0;i<pixelArraySize;i++)
			    {
			    	pixelArray2[i] = bgPixels[i];
			    }
		        for( int g=0; g<(dots);g++ )
		           {
		           	int xco=128*(y1cord[g]/1024);
		           	xco+=x1cord[g]/1024;
		           	pixelArray2[xco] = 0x00ffff00;
		           }
	         }
	         if(effu==2)
	         rblur();
	         if(effu==3)
	         vbar();
          }
 	        else
	        {
	         if(effu==6)
		     showlogo();
	         if(effu==4)
		     showgreets();
	         if(effu==9)
	       		 calling();
	         if(effu==0)
	         {
	         // Random dots are seeded near the centre before the feedback rotation.
	         for(int a=0;a<40;a++)
	         {
	        // The seeds land in rows 64..88 and columns 54..78, coloured vari*vari2*8204; vari 3
	        // and vari2 5 give row 67, column 59.
	        int vari=0+(random.nextInt() >>>1)%25;
	        int vari2=0+(random.nextInt() >>>1)%25;
	        pixelArray2[boxWidth*(boxHeight/2+vari)+boxWidth/2-10+vari2]=vari*vari2*8204;
	        } 
	         // Even-frame half of the loop: pixelArray2 is rotated back into pixelArray at zoom
	         // 506, ready for the next odd frame.
	         rotatex(506,0,pixelArray2,pixelArray);
	         }
	         if(effu==1)
	         {
  		    	 ifs(0,0);
  			    for(int i=0;i<pixelArraySize;i++)
			    {
			    	pixelArray[i] = bgPixels[i];
			    }

		        for( int g=0; g<(dots);g++ )
		           {
	           	int xco=128*(y1cord[g]/1024);
	           	xco+=x1cord[g]/1024;
	           	pixelArray[xco] = 0x00ffff00;
		           }	        	

	         }
	         if(effu==2)
	         rblur();
	         if(effu==3)
	         vbar();
	    }
	   
	    }
	    
	    /**
	     * Builds the bars frame in the buffer for this frame's parity. trow starts as a flat fill;
	     * each row is copied out and then teeviiva adds a bar. trow is not cleared between rows,
	     * so earlier bars stay and draw trails down the screen.
	     */
	    public void vbar()
	    {  
	      int maxcol=128;
	      int maxrow=128;
	      int row, col,trow[],icount=0;
	      trow=new int[maxcol];
	      
	      for(col=0; col<maxcol; col++)
	        trow[col]=0x3a58a7;

	      
	      if(framecount%2==0){
	  	        for(row=0; row<maxrow; row++) {
	  		      	  for(col=0; col<maxcol; col++)
	  		    		  pixelArray[icount++] = trow[col];
	  		      	  
	  		      	  // row % 3 rotates between the red (0x010000), red+green (0x010100) and
	  		      	  // red+blue (0x010001) bars, each with its own sine phase and stop row.
	  		      	  if(row%3 ==1)
	    		      trow=teeviiva(row,row,row,4,trow,0x010000,0);
	  		      	  if(row%3 ==0)
	    		      trow=teeviiva(row,row+100,row+100,4,trow,0x010100,10);
	  		      	  if(row%3 ==2)
	    		      trow=teeviiva(row,row+100,row+500,7,trow,0x010001,20);
	  	        }        
	      }
	      else
	      {
	        for(row=0; row<maxrow; row++) {
	    	      	  for(col=0; col<maxcol; col++)
	  		    		  pixelArray2[icount++] = trow[col];

	    	      	  if(row%3 ==1)
	    		      trow=teeviiva(row,row,row,4,trow,0x010000,0);
	    	      	  if(row%3 ==0)
	    		      trow=teeviiva(row,row+100,row+100,4,trow,0x010100,10);
	    	      	  if(row%3 ==2)
	    		      trow=teeviiva(row,row+100,row+500,7,trow,0x010001,20);
	    	      
	    	        }
	       }
	    }

}
