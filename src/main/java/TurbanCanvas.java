/*
 * Runs a full-screen camera canvas that puts a chosen turban or beard picture over a camera
 * snapshot and saves the result as a PNG file. The static screenState selects the screen: splash,
 * help, a male or female menu, a grid of eight overlays (the bare values 11 and 12), a live camera
 * view, an editing screen, a preview and a saved-file screen. Key and pointer handlers only change
 * fields and set "pressed" flags, and paint reads them back; for most pointer actions the press
 * sets a flag and the release acts on it. run repaints every 140 ms, and when SELECTION has no
 * snapshot it captures one from the camera and stops the player. PHOTO painting builds the
 * off-screen masks that saveCapture merges, so a save needs at least one PHOTO repaint first.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas is also the Runnable whose run loop drives the repaints, the blinking and the camera
 * snapshot; run never returns, so it needs its own thread.
 */
public final class TurbanCanvas extends Canvas implements Runnable {

	/**
	 * Screen-state values compared against screenState; the turban grid and beard grid screens use
	 * the plain numbers 11 and 12 in every switch instead of named constants.
	 */
	private static final int SPLASH = 0;
	private static final int HELP = 1;
	private static final int CAMERA = 3;
	private static final int SELECTION = 4;
	private static final int MAIN_MENU = 5;
	private static final int PHOTO = 7;
	private static final int SAVE = 8;
	private MIDlet midlet;

	/**
	 * Pixels taken off the turban's width and height before it is drawn; each zoom-in press adds
	 * cropStep to both and each zoom-out press subtracts it, so negative values make the overlay
	 * larger than its source image.
	 */
	private int turbanCropX = 0;
	private int turbanCropY = 0;
	private int adjustCount = 0;

	private int beardCropX = 0;
	private int beardCropY = 0;
	/**
	 * One 6-pixel step shared by resizing (crop changes) and by moving an overlay with keys or
	 * arrow-zone taps.
	 */
	private int cropStep = 6;

	/**
	 * Marks which overlay is being edited; the grid screens set one and clear the other on every
	 * repaint, and the SELECTION, PHOTO and save code branch on them.
	 */
	private boolean turbanSelected;
	private boolean beardSelected;

	/**
	 * Layout is worked out from these fixed values rather than from the canvas size, so every
	 * height comparison elsewhere (160, 220, 240, 400, 640) is tested against 320.
	 */
	private int screenWidth = 240;
	private int screenHeight = 320;

	/**
	 * Overlay y in photo coordinates for the masks: the screen y (stored y / 2) minus photoY, so
	 * mask pixels line up with the photo when merged.
	 */
	private int beardDrawY;
	private int turbanDrawY;

	private int beardKeyCount;
	private int turbanHeightDiff;
	private int turbanWidthDiff;

	private int turbanKeyCount;
	/**
	 * Graphics of the mask most recently created in PHOTO paint; when both flags are set the beard
	 * mask is created last and both overlays are drawn into it.
	 */
	private Graphics offscreenGraphics;
	/**
	 * Photo-sized mutable images that PHOTO paint fills with the overlay; saveCapture reads them
	 * back pixel by pixel.
	 */
	private Image beardMask;
	private Image turbanMask;
	private Player player;
	private VideoControl videoControl;
	/**
	 * Result of hasPointerEvents on a PointerCheckCanvas; only the SELECTION arrow drawing depends
	 * on it.
	 */
	private boolean pointerSupported;
	/**
	 * Name and directory of the last save, shown on the SAVE screen; saveCapture replaces
	 * fileLocation with the directory it actually used.
	 */
	private String fileName = "";
	private String fileLocation = "";
	private String platform;
	private String galleryPath;
	/**
	 * Resized ARGB copy of the current turban, (width - turbanCropX) wide by (height -
	 * turbanCropY) high; null means no zoom has happened yet and the image is drawn at its own
	 * size.
	 */
	private int[] turbanPixels;
	private int[] beardPixels;
	private int gridLeft;
	/**
	 * The camera snapshot after scaling to 240x300, kept alongside capturedImage which is built
	 * from it.
	 */
	private int[] snapshotPixels;
	private boolean turbanSelectPressed;
	private boolean beardSelectPressed;
	private boolean frameFlagA = false;
	/**
	 * Being static, the current screen survives beyond a single canvas instance; every handler and
	 * paint path switches on it.
	 */
	private static int screenState = SPLASH;
	/**
	 * Top-left of the full-size preview on the grid screens; the grid code also copies these into
	 * beardX/beardY or turbanX/turbanY as the starting overlay position.
	 */
	private int beardBaseY = 205;
	private boolean pendingFlag = false;
	private Image splashImage;
	private Image backgroundImage;
	private Image topBarImage;
	private Image helpImage;
	private Image demoBoxImage;
	private Image nextOffImage;
	private Image nextOnImage;
	private Image backOffImage;
	private Image backOnImage;
	private Image zoomInOnImage;
	private Image zoomOutOnImage;
	private Image zoomInOffImage;
	private Image zoomOutOffImage;
	private Image okOffImage;
	private Image okOnImage;
	private Image exitOffImage;
	private Image exitOnImage;
	private Image cameraOffImage;
	private Image cameraOnImage;
	private Image saveOffImage;
	private Image saveOnImage;
	private Image maleOffImage;
	private Image maleOnImage;
	private Image femaleOffImage;
	private Image femaleOnImage;
	private Image arrowLeftImage;
	private Image arrowRightImage;
	private Image sampleBox;
	private Image boxOnImage;
	private Image selectBeardOnImage;
	private Image selectBeardOffImage;
	private Image selectTurbanOnImage;
	private Image selectTurbanOffImage;
	/**
	 * Field initialisers run in order, so screenWidth is already 240 here and this is 240 / 4 + 10
	 * = 70.
	 */
	private int beardBaseX = (screenWidth / 4) + 10;
	/**
	 * Top-left of the photo on the PHOTO screen, set to 0 and thumbnailTopY whenever PHOTO is
	 * entered.
	 */
	private int photoX, photoY;
	private Image demoImage;
	private Image demoImage2;
	/**
	 * Flipped on every run tick; SELECTION uses it to alternate between the two arrow images.
	 */
	private boolean blinkFlag = false;
	private int nextX;
	private int leftEdgeX;
	private int nextY;
	private int zoomInX;
	private int zoomInY;
	private int zoomOutX;
	private int zoomOutY;
	private int backY;
	private int exitX;
	private int exitY;
	/**
	 * OK button position, recomputed by each SELECTION paint; pointerPressed hit-tests against the
	 * values of the last paint.
	 */
	private int okY, okX;
	private int beardButtonY;
	private int turbanButtonX;
	private int beardButtonX;
	private int turbanButtonY;
	/**
	 * beardIndex and turbanIndex are 1-based (1 to 8) because every drawing site reads
	 * images[index - 1]; pendingTurban and pendingBeard hold the grid choice, which the grid paint
	 * copies into them.
	 */
	private int beardIndex, turbanIndex, pendingTurban, pendingBeard;
	private int saveY;
	private int saveX;
	private int cameraY;
	private int beardX, beardY, turbanX, turbanY;

	private int cameraX;
	private int maleX;
	private int maleY;
	private int femaleX;
	private int femaleY;
	private boolean femaleSelected = false;
	private boolean maleSelected = false;
	private boolean nextPressed = false;
	private boolean backPressed = false;
	private boolean zoomInPressed = false;
	private boolean zoomOutPressed = false;
	private boolean okPressed = false;
	private boolean exitPressed = false;
	private boolean savePressed = false;
	private boolean cameraPressed = false;
	/**
	 * Recomputed from frameCounter parity on every grid repaint so the yellow selector rectangle
	 * blinks.
	 */
	private boolean selectorVisible = false;
	private int rowCount;
	private int columnCount;

	private int gapX;
	/**
	 * Keypad cursor on the grids; its x and y must equal a stored cell position exactly for
	 * keyPressed to pick that cell.
	 */
	private int selectorX;
	private int selectorY;
	private int selectorWidth;
	private int selectorHeight;
	/**
	 * Zero-based copies of the index at the moment key 9 leaves a grid; the key 1 and key 3
	 * handlers in SELECTION read them.
	 */
	private int savedTurbanIndex;
	private int savedBeardIndex;
	private int defaultSelectorX;
	private int defaultSelectorY;
	private int defaultSelectorWidth;
	private int defaultSelectorHeight;
	/**
	 * Incremented by OK and FIRE and reset to zero on every return to the menu.
	 */
	private int okCount = 0;
	private int gridStartX;
	private int gridY;
	private int thumbX;
	private int thumbY;
	private int gridGap;
	/**
	 * Sized 10 but only the first four x and two y entries are written, and only by grid painting;
	 * before the first grid paint they are all 0, so hit tests and selector moves rely on a paint
	 * having run.
	 */
	private int[] turbanGridX;
	private int[] turbanGridY;
	private int[] beardGridX;
	private int[] beardGridY;

	// counts repaints of the selection grids to blink the selector
	private int frameCounter = 0;

	/**
	 * Loaded while the field initialisers run, before the constructor body; createImage can throw
	 * IOException, which the constructor declares. Entry i is overlay option i + 1.
	 */
	private Image[] turbanImages = { Image.createImage("/Turban1.png"), Image.createImage("/Turban2.png"),
			Image.createImage("/Turban3.png"), Image.createImage("/Turban4.png"), Image.createImage("/Turban5.png"),
			Image.createImage("/Turban6.png"), Image.createImage("/Turban7.png"), Image.createImage("/Turban8.png") };
	private Image[] beardImages = { Image.createImage("/Beard1.png"), Image.createImage("/Beard2.png"),
			Image.createImage("/Beard3.png"), Image.createImage("/Beard4.png"), Image.createImage("/Beard5.png"),
			Image.createImage("/Beard6.png"), Image.createImage("/Beard7.png"), Image.createImage("/Beard8.png"), };

	/**
	 * Grid thumbnails in the same order as the full-size arrays, so cell n shows the icon of
	 * option n.
	 */
	private Image[] iconTurbanImages = { Image.createImage("/iconturban1.png"), Image.createImage("/iconturban2.png"),
			Image.createImage("/iconturban3.png"), Image.createImage("/iconturban4.png"),
			Image.createImage("/iconturban5.png"), Image.createImage("/iconturban6.png"),
			Image.createImage("/iconturban7.png"), Image.createImage("/iconturban8.png"), };

	private Image[] iconBeardImages = { Image.createImage("/iconbeard1.png"), Image.createImage("/iconbeard2.png"),
			Image.createImage("/iconbeard3.png"), Image.createImage("/iconbeard4.png"),
			Image.createImage("/iconbeard5.png"), Image.createImage("/iconbeard6.png"),
			Image.createImage("/iconbeard7.png"), Image.createImage("/iconbeard8.png"), };

	private int spareIndex = 0;

	/**
	 * The scaled camera still; null means run must capture a new one while in SELECTION, which is
	 * why every path back to the menu or into SELECTION clears it.
	 */
	private Image capturedImage;
	/**
	 * Top of the photo on screen: 320 / 9 = 35 with integer division.
	 */
	private int thumbnailTopY = (screenHeight / 9);

	/**
	 * Sets full-screen mode, probes pointer support and loads every image, then derives the button
	 * positions from the image sizes. Any exception in the image block is only printed, leaving
	 * later images null and their positions 0.
	 */
	public TurbanCanvas(MIDlet midlet) throws IOException {
		this.midlet = midlet;
		setFullScreenMode(true);
		pointerSupported = new PointerCheckCanvas(this).hasPointerEvents();
		System.out.println("TOUCH:" + pointerSupported);
		// Starts the turban choice at 1 so the first turban grid paint draws a preview and gives
		// turbanIndex a valid value.
		pendingTurban = 1;
		// Cell-position arrays are filled later by the grid paints.
		turbanGridX = new int[10];
		turbanGridY = new int[10];
		beardGridX = new int[10];
		beardGridY = new int[10];
		try {
			splashImage = Image.createImage("/SplashScreen.png");

			demoBoxImage = Image.createImage("/DemoBox.png");
			sampleBox = Image.createImage("/SampleBox.png");

			boxOnImage = Image.createImage("/BoxOn.png");
			backgroundImage = Image.createImage("/Background.png");

			topBarImage = Image.createImage("/top_Bar.png");

			helpImage = Image.createImage("/help_image.png");

			System.out.println("DEBUG -1");

			nextOffImage = Image.createImage("/NextOff.png");
			backOffImage = Image.createImage("/BackOff.png");

			nextOnImage = Image.createImage("/NextOn.png");
			backOnImage = Image.createImage("/BackOn.png");
			okOffImage = Image.createImage("/OkOff.png");
			okOnImage = Image.createImage("/OkOn.png");

			exitOffImage = Image.createImage("/TopExitOff.png");
			exitOnImage = Image.createImage("/TopExitOn.png");

			cameraOffImage = Image.createImage("/CamraButtonOff.png");
			cameraOnImage = Image.createImage("/CamraButtonOn.png");

			System.out.println("DEBUG1");

			maleOffImage = Image.createImage("/Maleoff.png");
			maleOnImage = Image.createImage("/Maleon.png");
			femaleOffImage = Image.createImage("/Femaleoff.png");
			femaleOnImage = Image.createImage("/Femaleon.png");

			selectBeardOnImage = Image.createImage("/Selectbeardon.png");
			selectBeardOffImage = Image.createImage("/Selectbeardoff.png");
			selectTurbanOnImage = Image.createImage("/Selectturbanon.png");
			selectTurbanOffImage = Image.createImage("/Selectturbanoff.png");
			saveOffImage = Image.createImage("/SaveOff.png");
			saveOnImage = Image.createImage("/SaveOn.png");
			// The arrow images are loaded only when the height is not 160; with the fixed 320 they
			// are loaded.
			if (screenHeight != 160) {
				arrowLeftImage = Image.createImage("/arrow11.png");
				arrowRightImage = Image.createImage("/arrow22.png");
			}
			System.out.println("DEBUG2");

			zoomInOnImage = Image.createImage("/ZoomInOn.png");
			zoomOutOnImage = Image.createImage("/ZoomOutOn.png");
			zoomInOffImage = Image.createImage("/ZoomInOff.png");
			zoomOutOffImage = Image.createImage("/ZoomOutOff.png");
			demoImage = Image.createImage("/Demo.png");
			demoImage2 = Image.createImage("/Demo1.png");
			System.out.println("DEBUG3");
			// Next sits at the bottom-right corner: x = 240 minus the button width.
			nextX = screenWidth - nextOffImage.getWidth();

			nextY = screenHeight - nextOffImage.getHeight();
			leftEdgeX = 0;

			// Back shares the bottom row with Next and uses Next's height for its y, so both
			// buttons are sized by the Next image.
			backY = screenHeight - nextOffImage.getHeight();

			// The default selector position (15, 60) equals gridLeft and the first row's gridY, so
			// a reset selector sits exactly on cell 1 and passes the equality tests in keyPressed.
			gridLeft = 15;
			defaultSelectorX = 15;
			defaultSelectorY = 60;
			gapX = 5;
			defaultSelectorHeight = boxOnImage.getHeight();
			defaultSelectorWidth = boxOnImage.getWidth();

			selectorX = defaultSelectorX;
			selectorY = defaultSelectorY;
			selectorWidth = defaultSelectorWidth;
			selectorHeight = defaultSelectorHeight;
			// Centred horizontally: half of the space left after the button width.
			saveX = (screenWidth - saveOffImage.getWidth()) / 2;

			// Half of the width the top bar leaves free; it is reused as a bottom margin, so a
			// 240-pixel-wide bar gives 0.
			int topBarMargin = (screenWidth - topBarImage.getWidth()) / 2;
			// Places Save above the bottom bar, a zoom button's height higher and 5 more pixels
			// up.
			saveY = screenHeight - topBarMargin - zoomInOnImage.getHeight() - topBarImage.getHeight() - 5;

			cameraX = (screenWidth - cameraOffImage.getWidth()) / 2;

			cameraY = screenHeight - topBarMargin - cameraOffImage.getHeight() - topBarImage.getHeight() - 5;

			// Exit sits in the top-right corner; pointerPressed tests this box before any
			// state-specific handling.
			exitX = screenWidth - exitOffImage.getWidth();
			exitY = 0;

			// The beard and turban select buttons share the bottom-right corner; only the one for
			// the selected overlay is drawn.
			beardButtonX = screenWidth - selectBeardOnImage.getWidth();
			beardButtonY = screenHeight - selectBeardOnImage.getHeight();

			turbanButtonX = screenWidth - selectTurbanOnImage.getWidth();
			turbanButtonY = screenHeight - selectTurbanOnImage.getHeight();
		}

		catch (Exception e) {
			// Failures are logged and construction carries on, so the canvas exists even if some
			// images are missing.
			e.printStackTrace();
			System.out.println("FUNNY2");
		}
	}

	/**
	 * Paints the beard grid (state 12): two rows of four boxes from (15, 60), the blinking
	 * selector and a full-size preview of pendingBeard, recording each cell position in
	 * beardGridX/beardGridY. With a 50-pixel box the columns land at 15, 70, 125 and 180 and the
	 * rows at 60 and 112. Every repaint marks the beard as selected and clears the turban flag.
	 */
	private void drawBeardSelection(Graphics g) {

		int iconIndex = 0;
		beardSelected = true;
		turbanSelected = false;

		gridStartX = gridLeft;
		thumbX = 5;
		thumbY = 30;
		gridY = 60;
		gridGap = 2;
		rowCount = 2;
		columnCount = 4;
		drawBackground(g);
		drawNextButton(g);
		drawBackButton(g);
		// run repaints every 140 ms and each repaint bumps frameCounter, so the selector shows on
		// one frame and hides on the next.
		if ((frameCounter % 2) == 0) {
			selectorVisible = true;
		} else {
			selectorVisible = false;
		}
		frameCounter++;

		if (screenHeight != 160) {
			g.drawImage(sampleBox, thumbX, thumbY, Graphics.TOP | Graphics.LEFT);
		}

		for (int i = 0; i < rowCount; i++) {

			// The row's y is stored before the inner loop advances gridY, so entry i is the top of
			// row i.
			beardGridY[i] = gridY;
			for (int j = 0; j < columnCount; j++) {

				g.drawImage(boxOnImage, gridStartX, gridY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(iconBeardImages[iconIndex], gridStartX + iconBeardImages[iconIndex].getWidth() / 6,
						gridY + iconBeardImages[iconIndex].getHeight() / 5, Graphics.TOP | Graphics.LEFT);

				// Each row restarts at gridLeft, so the second row rewrites the same x values as
				// the first.
				beardGridX[j] = gridStartX;

				if (j == columnCount - 1) {
					// The row step uses the box width, not its height. The keypad selector
					// steps by the same pitch.
					gridY = gridY + boxOnImage.getWidth() + gridGap;
					gridStartX = gridLeft;
				} else {
					// Horizontal pitch is box width + gapX. The keypad selector steps by the
					// same amount and must land exactly on these x values for the
					// equality checks in keyPressed.
					gridStartX = gridStartX + boxOnImage.getWidth() + gapX;
				}
				iconIndex++;
			}

		}
		if (selectorVisible) {
			g.setColor(255, 255, 0);
			g.drawRect(selectorX, selectorY, selectorWidth, selectorHeight);
		}

		// The demo box goes under the preview; its y comes from the sample box on 640-pixel
		// screens and from beardBaseY elsewhere.
		if (screenHeight == 640) {
			g.drawImage(demoBoxImage, (screenWidth / 2) - (demoBoxImage.getWidth() / 2),
					(thumbY * 2) + sampleBox.getHeight() - 8, 0);
		} else if (screenHeight != 160) {
			g.drawImage(demoBoxImage, (screenWidth / 2) - (demoBoxImage.getWidth() / 2), beardBaseY - 10 + 16, 0);
		}

		// Draws the chosen beard at (beardBaseX, beardBaseY) and seeds the edit position with the
		// same values; SELECTION then draws at (beardX / 3, beardY / 2), so (70, 205) becomes (23,
		// 102). A value outside 1 to 8 draws nothing and leaves the position as it was.
		switch (pendingBeard) {
		case (1):
			g.drawImage(beardImages[0], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
			beardX = beardBaseX;
			beardY = beardBaseY;
			break;

		case (2):
			g.drawImage(beardImages[1], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
			beardX = beardBaseX;
			beardY = beardBaseY;
			break;
		case (3):
			g.drawImage(beardImages[2], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
			beardX = beardBaseX;
			beardY = beardBaseY;
			break;

		case (4):
			g.drawImage(beardImages[3], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
			beardX = beardBaseX;
			beardY = beardBaseY;
			break;

		case (5):
			g.drawImage(beardImages[4], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
			beardX = beardBaseX;
			beardY = beardBaseY;
			break;

		case (6):
			g.drawImage(beardImages[5], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
			beardX = beardBaseX;
			beardY = beardBaseY;
			break;

		case (7):
			g.drawImage(beardImages[6], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
			beardX = beardBaseX;
			beardY = beardBaseY;
			break;

		case (8):
			g.drawImage(beardImages[7], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
			beardX = beardBaseX;
			beardY = beardBaseY;
			break;

		}

		// Copying on each repaint is what carries the grid choice into SELECTION.
		beardIndex = pendingBeard;
		// turbanSelected was cleared at the top of this method, so on 160-pixel screens only the
		// beard position is moved here.
		if (screenHeight == 160) {
			if (turbanSelected) {
				turbanX = photoX + turbanImages[turbanIndex].getWidth();
				turbanY = screenHeight / 2;
			} else {
				beardX = photoX + beardImages[beardIndex].getWidth();

				beardY = screenHeight / 2;
			}
		}

	}

	/**
	 * Draws the background, the centred top bar and, except on the grid screens 11 and 12, a
	 * bottom bar at the Back/Next row.
	 */
	private void drawBackground(Graphics g) {

		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(topBarImage, (screenWidth - topBarImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
		if ((screenState != 11) && (screenState != 12))

			g.drawImage(topBarImage, 0, screenHeight - nextOffImage.getHeight(), Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * The "*" label matches the star key, which leads back to the menu from SELECTION, PHOTO and
	 * both grids.
	 */
	private void drawBackButton(Graphics g) {

		if (backPressed) {
			g.drawImage(backOnImage, 0, backY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(backOffImage, 0, backY, Graphics.TOP | Graphics.LEFT);

		}
		g.setColor(255, 255, 255);

		g.drawString("*", 0 + backOffImage.getWidth() * 3 / 5, backY + backOffImage.getHeight() / 6, 0);

	}

	/**
	 * Labelled "6" on other screens because key 6 leaves HELP, and "9" on the grid screens because
	 * key 9 starts the camera there.
	 */
	private void drawNextButton(Graphics g) {
		if (nextPressed) {
			g.drawImage(nextOnImage, nextX, nextY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(nextOffImage, nextX, nextY, Graphics.TOP | Graphics.LEFT);

		}
		g.setColor(255, 255, 255);
		if ((screenState != 11) && (screenState != 12)) {
			g.drawString("6", nextX + nextOnImage.getHeight() / 2 + 3, nextY + nextOnImage.getHeight() / 5, 0);
		} else {
			g.drawString("9", nextX + nextOnImage.getHeight() / 2 + 3, nextY + nextOnImage.getHeight() / 5, 0);
		}

	}

	/**
	 * Paints the screen for screenState and then, except on SPLASH and CAMERA, the exit button
	 * labelled "#". CAMERA paints nothing of its own because the camera shows through VideoControl
	 * in direct-video mode.
	 */
	public final void paint(Graphics g) {
		int sample_x;
		int space;
		switch (screenState) {

		case SPLASH:
			g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			break;
		case HELP:
			// The splash image is dropped once help is shown, since SPLASH is not reached again
			// from the handlers.
			splashImage = null;

			drawBackground(g);
			drawNextButton(g);

			// Vertical placement of the help image per screen height; with 320 this gives space =
			// 106 and sample_x = 0.
			if (screenHeight == 240) {
				space = (screenHeight / 2) - (sampleBox.getHeight() / 2) + 10;
				sample_x = 20;
			} else if (screenHeight == 160) {
				space = (screenHeight / 2) - (helpImage.getHeight() / 2);
				sample_x = 2;
			} else if (screenHeight == 220) {
				space = (screenHeight / 3) + 4;
				sample_x = 2;
			} else if ((screenHeight == 320) || (screenHeight == 400)) {
				space = (screenHeight / 3);
				sample_x = 0;
				if (screenHeight == 400) {
					space = (screenHeight / 3) + (demoImage.getHeight() / 10);
				}
			} else {
				space = (screenHeight / 3);
				sample_x = 10;
			}
			// Anchor 20 is TOP | LEFT (16 + 4).
			g.drawImage(sampleBox, sample_x, (screenHeight / 2) - (sampleBox.getHeight() / 2) + 5, 20);
			g.drawImage(helpImage, (screenWidth - helpImage.getWidth()) / 2, space, Graphics.TOP | Graphics.LEFT);
			break;

		// Shows the snapshot once run has made it, the zoom, OK, back and select buttons, and the
		// overlay at a third of its stored x and half of its stored y.
		case SELECTION:
			drawBackground(g);
			if (capturedImage != null) {
				g.drawImage(capturedImage, 0, thumbnailTopY, 0);
			}

			int barMargin = (screenWidth - topBarImage.getWidth()) / 2;
			// Zoom positions are recomputed on each paint and pointerPressed tests against the
			// latest values, so a press before the first SELECTION paint sees zeros.
			zoomInY = screenHeight - barMargin - zoomInOnImage.getHeight() - topBarImage.getHeight();
			zoomInX = screenWidth - zoomOutOnImage.getWidth() - barMargin;
			if (zoomInPressed) {
				g.drawImage(zoomInOnImage, zoomInX, zoomInY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(zoomInOffImage, zoomInX, zoomInY, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(255, 255, 255);
			// "7" and "9" match the keys that add or subtract cropStep in keyPressed.
			g.drawString("7", zoomInX + zoomInOffImage.getHeight() / 4, zoomInY + zoomInOffImage.getHeight() / 4, 0);

			zoomOutY = screenHeight - barMargin - zoomOutOnImage.getHeight() - topBarImage.getHeight();
			zoomOutX = 2;
			if (zoomOutPressed) {
				g.drawImage(zoomOutOnImage, zoomOutX, zoomOutY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(zoomOutOffImage, zoomOutX, zoomOutY, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(255, 255, 255);
			g.drawString("9", zoomOutX + zoomOutOffImage.getHeight() / 4, zoomOutY + zoomOutOffImage.getHeight() / 4,
					0);

			// The OK button sits just above the bottom bar except on 640-pixel screens.
			if (screenHeight == 640) {
				okY = screenHeight - (okOffImage.getHeight() * 3);
			} else {
				okY = (screenHeight - topBarImage.getHeight() - okOffImage.getHeight());
			}

			okX = (screenWidth / 2) - (okOffImage.getWidth() / 2);
			if (!okPressed) {
				g.drawImage(okOffImage, okX, okY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(okOnImage, okX, okY, Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(255, 255, 255);
			// "5" matches KEY_NUM5 and FIRE, which move to PHOTO.
			g.drawString("5", okX + okOnImage.getHeight() / 5, okY + okOnImage.getHeight() / 5, 0);

			drawBackButton(g);

			if (beardSelected) {

				if (beardSelectPressed) {
					g.drawImage(selectBeardOnImage, beardButtonX, beardButtonY, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(selectBeardOffImage, beardButtonX, beardButtonY, Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(255, 255, 255);
				g.drawString("3", beardButtonX + 2, beardButtonY + selectBeardOnImage.getHeight() / 5, 0);

				// Before any zoom the image is drawn at its own size; afterwards the buffer is
				// rebuilt from the untouched source each paint, so repeated zooms never resample
				// an already-resampled copy. A 90-pixel-wide beard with beardCropX 12 gives a
				// 78-pixel buffer, and 78 is both its scan length and draw width.
				if (beardPixels == null) {
					// beardIndex must be 1 to 8 here; the grid paint and the cycling code keep it
					// in that range.
					g.drawImage(beardImages[beardIndex - 1], beardX / 3, beardY / 2, 0);

				} else {
					loadBeardPixels(beardImages[beardIndex - 1], beardImages[beardIndex - 1].getWidth() - beardCropX,
							beardImages[beardIndex - 1].getHeight() - beardCropY);
					g.drawRGB(beardPixels, 0, beardImages[beardIndex - 1].getWidth() - beardCropX, beardX / 3,
							beardY / 2, beardImages[beardIndex - 1].getWidth() - beardCropX,
							beardImages[beardIndex - 1].getHeight() - beardCropY, true);

				}

			}
			if (turbanSelected) {
				if (turbanSelectPressed) {
					g.drawImage(selectTurbanOnImage, turbanButtonX, turbanButtonY, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(selectTurbanOffImage, turbanButtonX, turbanButtonY, Graphics.TOP | Graphics.LEFT);
				}
				g.drawString("1", turbanButtonX + 2, turbanButtonY + selectTurbanOnImage.getHeight() / 5, 0);

				g.setColor(255, 255, 255);
				// Same size-or-buffer choice as the beard, using the turban crop values.
				if (turbanPixels == null) {

					g.drawImage(turbanImages[turbanIndex - 1], turbanX / 3, turbanY / 2, 0);

				} else {

					loadTurbanPixels(turbanImages[turbanIndex - 1],
							turbanImages[turbanIndex - 1].getWidth() - turbanCropX,
							turbanImages[turbanIndex - 1].getHeight() - turbanCropY);
					g.drawRGB(turbanPixels, 0, turbanImages[turbanIndex - 1].getWidth() - turbanCropX, turbanX / 3,
							turbanY / 2, turbanImages[turbanIndex - 1].getWidth() - turbanCropX,
							turbanImages[turbanIndex - 1].getHeight() - turbanCropY, true);
				}

			}

			// The arrows are centred on the photo, so they wait for the run loop's snapshot.
			if (pointerSupported && capturedImage != null) {
				// blinkFlag flips each 140 ms tick, so the arrow graphic alternates; the arrow is
				// centred on the photo: 35 + (300 - arrowHeight) / 2.
				if (!blinkFlag) {

					g.drawImage(arrowLeftImage, 0, thumbnailTopY + ((capturedImage.getHeight() - arrowLeftImage.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(arrowRightImage, 0, thumbnailTopY + ((capturedImage.getHeight() - arrowLeftImage.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
				}
			}

			break;

		// Places the male and female buttons one above the other, centred; with height 320 male is
		// at y 80 and female at 80 plus twice the button height.
		case MAIN_MENU:

			drawBackground(g);
			maleX = (screenWidth - maleOffImage.getWidth()) / 2;
			if (screenHeight == 240) {
				maleY = screenHeight / 4 - okOffImage.getHeight();

			} else if (screenHeight == 160) {
				maleY = screenHeight / 4 - okOffImage.getHeight() / 3;
			} else {
				maleY = screenHeight / 4;
			}
			if (maleSelected) {
				g.drawImage(maleOnImage, maleX, maleY, Graphics.TOP | Graphics.LEFT);

			} else {
				g.drawImage(maleOffImage, maleX, maleY, Graphics.TOP | Graphics.LEFT);
			}
			// The female button is centred with the male image's width, and pointerPressed tests
			// it with the male image's size too.
			femaleX = (screenWidth - maleOffImage.getWidth()) / 2;

			if (screenHeight == 240) {
				femaleY = ((screenHeight / 4) + maleOffImage.getHeight());

			} else if (screenHeight == 160) {
				femaleY = (screenHeight / 2) + maleOffImage.getHeight() / 4;
			} else

			{
				femaleY = screenHeight / 4 + (maleOffImage.getHeight() * 2);
			}

			if (femaleSelected) {

				g.drawImage(femaleOnImage, femaleX, femaleY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(femaleOffImage, femaleX, femaleY, Graphics.TOP | Graphics.LEFT);
			}

			break;

		// Draws the photo and the overlay on screen and again into a fresh photo-sized mask for
		// saveCapture. A new mutable image starts all white under MIDP, which is why saveCapture
		// skips pixels with a 255 channel. The mask gets the same x as the screen but y minus
		// photoY, because photoX is 0 and photoY is 35.
		case PHOTO:
			drawBackground(g);
			if (capturedImage != null) {
				g.drawImage(capturedImage, photoX, photoY, 0);
				// the overlays are also drawn into an off-screen mask that is merged when saving
				if (turbanSelected) {
					turbanMask = Image.createImage(capturedImage.getWidth(), capturedImage.getHeight());

					offscreenGraphics = turbanMask.getGraphics();
				}

				if (beardSelected) {
					beardMask = Image.createImage(capturedImage.getWidth(), capturedImage.getHeight());

					offscreenGraphics = beardMask.getGraphics();
				}
				// With turbanY 205 this is 102 - 35 = 67 rows from the top of the photo.
				turbanDrawY = turbanY / 2 - photoY;
				beardDrawY = beardY / 2 - photoY;

				if (beardSelected) {
					if (beardPixels == null) {
						g.drawImage(beardImages[beardIndex - 1], beardX / 3, beardY / 2, 0);
						offscreenGraphics.drawImage(beardImages[beardIndex - 1], beardX / 3, beardDrawY, 0);
					} else {
						g.drawRGB(beardPixels, 0, beardImages[beardIndex - 1].getWidth() - beardCropX, beardX / 3,
								beardY / 2, beardImages[beardIndex - 1].getWidth() - beardCropX,
								beardImages[beardIndex - 1].getHeight() - beardCropY, true);
						offscreenGraphics.drawRGB(beardPixels, 0, beardImages[beardIndex - 1].getWidth() - beardCropX,
								beardX / 3, beardDrawY, beardImages[beardIndex - 1].getWidth() - beardCropX,
								beardImages[beardIndex - 1].getHeight() - beardCropY, true);
					}
				}
				if (turbanSelected) {
					if (turbanPixels == null) {
						g.drawImage(turbanImages[turbanIndex - 1], turbanX / 3, turbanY / 2, 0);
						offscreenGraphics.drawImage(turbanImages[turbanIndex - 1], turbanX / 3, turbanDrawY, 0);
					} else {
						offscreenGraphics.drawRGB(turbanPixels, 0, turbanImages[turbanIndex - 1].getWidth() - turbanCropX,
								turbanX / 3, turbanDrawY, turbanImages[turbanIndex - 1].getWidth() - turbanCropX,
								turbanImages[turbanIndex - 1].getHeight() - turbanCropY, true);
						g.drawRGB(turbanPixels, 0, turbanImages[turbanIndex - 1].getWidth() - turbanCropX, turbanX / 3,
								turbanY / 2, turbanImages[turbanIndex - 1].getWidth() - turbanCropX,
								turbanImages[turbanIndex - 1].getHeight() - turbanCropY, true);

					}
				}

			}

			// Save is labelled "5" because KEY_NUM5 also saves from PHOTO.
			if (savePressed) {
				g.drawImage(saveOnImage, saveX, saveY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(saveOffImage, saveX, saveY, Graphics.TOP | Graphics.LEFT);

			}
			g.setColor(255, 255, 255);

			g.drawString("5", saveX + saveOffImage.getHeight() / 6, saveY + saveOffImage.getHeight() / 4, 0);

			drawBackButton(g);
			break;

		// Reports where the PNG went; the save button is redrawn in its pressed look higher up as
		// a marker rather than as a target.
		case SAVE:

			drawBackground(g);

			g.setColor(255, 255, 255);
			g.drawImage(saveOnImage, saveX, saveY - (saveOffImage.getHeight() * 2), Graphics.TOP | Graphics.LEFT);

			// When the platform property contains a particular vendor string, a fixed gallery
			// label replaces the directory returned by saveCapture.
			platform = System.getProperty("microedition.platform");
			if (platform.indexOf("Nokia") != -1) {
				galleryPath = "Gallery>Images";
				g.drawString("Loc:" + galleryPath, 5, saveY - saveOffImage.getHeight() - (saveOffImage.getHeight() * 3),
						0);
			}

			else {
				g.drawString("Loc: " + fileLocation, 5, saveY - saveOffImage.getHeight() - (saveOffImage.getHeight() * 3),
						0);

			}

			g.drawString("File: " + fileName, 5, saveY - saveOffImage.getHeight() - (saveOffImage.getHeight() * 3) + 25,
					0);

			// The camera button is the way back to the menu; its "5" label matches the key
			// handling in SAVE.
			if (cameraPressed) {
				g.drawImage(cameraOnImage, cameraX, cameraY, Graphics.TOP | Graphics.LEFT);

			} else {
				g.drawImage(cameraOffImage, cameraX, cameraY, Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(255, 255, 255);

			g.drawString("5", cameraX + cameraOnImage.getHeight() / 7, cameraY + cameraOnImage.getHeight() / 4, 0);
			break;

		// Paints the turban grid just as drawBeardSelection paints the beard grid, but fills
		// turbanGridX/turbanGridY, marks the turban as selected and draws the preview at the same
		// beardBaseX/beardBaseY spot.
		case 11:
			System.out.println("IN TUIRBAN");

			int iconIndex = 0;

			gridStartX = gridLeft;
			thumbX = 5;
			thumbY = 30;
			gridY = 60;
			gridGap = 2;
			rowCount = 2;
			columnCount = 4;
			drawBackground(g);
			drawNextButton(g);
			drawBackButton(g);

			turbanSelected = true;
			beardSelected = false;

			if ((frameCounter % 2) == 0) {
				selectorVisible = true;
			} else {
				selectorVisible = false;
			}

			frameCounter++;

			if (screenHeight != 160) {
				g.drawImage(sampleBox, thumbX, thumbY, Graphics.TOP | Graphics.LEFT);
			}
			for (int i = 0; i < rowCount; i++) {

				// Row tops are stored before gridY advances, giving the two y values keyPressed
				// and pointerPressed compare against.
				turbanGridY[i] = gridY;
				for (int j = 0; j < columnCount; j++) {

					g.drawImage(boxOnImage, gridStartX, gridY, Graphics.TOP | Graphics.LEFT);
					g.drawImage(iconTurbanImages[iconIndex], gridStartX + iconTurbanImages[iconIndex].getWidth() / 6,
							gridY + iconTurbanImages[iconIndex].getHeight() / 5, Graphics.TOP | Graphics.LEFT);

					turbanGridX[j] = gridStartX;

					if (j == columnCount - 1) {
						// Rows step by box width plus gridGap, and the keypad selector's vertical
						// step uses the same sum.
						gridY = gridY + boxOnImage.getWidth() + gridGap;
						gridStartX = gridLeft;
					} else {
						gridStartX = gridStartX + boxOnImage.getWidth() + gapX;
					}
					System.out.println("S_X:" + turbanGridX[0] + " " + "S_Y" + turbanGridY[0]);

					iconIndex++;
				}

			}
			if (selectorVisible) {
				g.setColor(255, 255, 0);
				g.drawRect(selectorX, selectorY, selectorWidth, selectorHeight);
			}

			if (screenHeight != 160) {
				g.drawImage(demoBoxImage, (screenWidth / 2) - (demoBoxImage.getWidth() / 2),
						(thumbY * 2) + sampleBox.getHeight(), 0);
			}

			// Seeds turbanX/turbanY with the preview position so SELECTION starts the overlay at
			// (23, 102) after its /3 and /2 scaling.
			switch (pendingTurban) {
			case (1):
				g.drawImage(turbanImages[0], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
				turbanX = beardBaseX;
				turbanY = beardBaseY;
				break;

			case (2):
				g.drawImage(turbanImages[1], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
				turbanX = beardBaseX;
				turbanY = beardBaseY;
				break;
			case (3):
				g.drawImage(turbanImages[2], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
				turbanX = beardBaseX;
				turbanY = beardBaseY;

				break;

			case (4):
				g.drawImage(turbanImages[3], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
				turbanX = beardBaseX;
				turbanY = beardBaseY;
				break;

			case (5):
				g.drawImage(turbanImages[4], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
				turbanX = beardBaseX;
				turbanY = beardBaseY;
				break;

			case (6):
				g.drawImage(turbanImages[5], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
				turbanX = beardBaseX;
				turbanY = beardBaseY;
				break;

			case (7):
				g.drawImage(turbanImages[6], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
				turbanX = beardBaseX;
				turbanY = beardBaseY;

				break;

			case (8):
				g.drawImage(turbanImages[7], beardBaseX, beardBaseY, Graphics.TOP | Graphics.LEFT);
				turbanX = beardBaseX;
				turbanY = beardBaseY;

				break;
			}
			// The grid choice becomes the edited turban on every repaint.
			turbanIndex = pendingTurban;
			System.out.println("TURBAN:" + turbanIndex);

			break;
		case 12:

			drawBeardSelection(g);
			break;

		}
		// The exit box is hit-tested in pointerPressed on every screen, even where it is not
		// drawn.
		if ((screenState != SPLASH) && (screenState != CAMERA)) {

			if (exitPressed) {
				g.drawImage(exitOnImage, exitX, exitY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(exitOffImage, exitX, exitY, Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(255, 255, 255);
			g.drawString("#", exitX + 3, exitY + exitOffImage.getHeight() / 4, 0);
		}

	}

	/**
	 * Held keys act as repeated presses, so holding a move or zoom key keeps stepping by cropStep.
	 */
	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
		System.out.println("REPEATED");
	}

	/**
	 * Acts on the flags set by pointerPressed. An exit press calls showAtEnd on two helper objects
	 * built from the MIDlet; outside the listed states it first hides and drops the camera. Other
	 * states move between screens or apply the pending button action and clear its flag.
	 */
	public final void pointerReleased(final int x, final int y) {

		if (exitPressed) {

			// Outside these states (SPLASH or CAMERA) the camera overlay is hidden first, if there
			// is one: from SPLASH, or after the camera failed, videoControl is null.
			if ((screenState == HELP) || (screenState == SELECTION) || (screenState == MAIN_MENU) || (screenState == 12)|| (screenState == 11)||(screenState == PHOTO)||(screenState == SAVE) ) {
				new VservAgent(midlet).showAtEnd();
				new VSERV_BCI_CLASS_000(midlet).showAtEnd();
			} else {
				if (videoControl != null) {
					videoControl.setVisible(false);
				}

				videoControl = null;
				player = null;
				new VservAgent(midlet).showAtEnd();
				new VSERV_BCI_CLASS_000(midlet).showAtEnd();
			}
		} else {

			switch (screenState) {
			// Leaving help by pointer does not preselect a menu item, unlike key 6.
			case HELP:

				if (nextPressed) {
					nextPressed = false;

					screenState = MAIN_MENU;
				}

				break;

			// The female path also resets the selector and choice so the beard grid starts on cell
			// 1; the male path changes only the state.
			case MAIN_MENU:
				if (maleSelected) {
					screenState = 11;
					maleSelected = false;

				}
				if (femaleSelected) {
					screenState = 12;
					selectorX = defaultSelectorX;
					selectorWidth = defaultSelectorWidth;
					selectorY = defaultSelectorY;
					selectorHeight = defaultSelectorHeight;
					pendingBeard = 1;
					femaleSelected = false;
				}

				break;
			// A tap above the bottom button row leaves the live view; clearing capturedImage makes
			// run grab a fresh snapshot.
			case CAMERA:

				if (y < (nextY - nextOnImage.getHeight())) {
					screenState = SELECTION;
					capturedImage = null;
				}

				break;
			// Cycles the overlay 1 to 8 and wraps: 8 becomes 0 and is then incremented to 1.
			case SELECTION:
				nextPressed = false;
				if ((beardSelectPressed) && (beardIndex > 0) && (beardIndex < 9)) {
					if (beardIndex == 8) {
						beardIndex = 0;
					}
					beardIndex++;
					beardSelectPressed = false;
				}

				if ((turbanSelectPressed) && (turbanIndex > 0) && (turbanIndex < 9)) {
					if (turbanIndex == 8) {
						turbanIndex = 0;
					}
					turbanIndex++;
					turbanSelectPressed = false;
				}

				// Each press shrinks the buffer by cropStep in both directions; a 120x100 turban
				// at crop 6 is resampled to 114x94.
				if ((zoomInPressed) && (turbanSelected)) {
					turbanCropX = turbanCropX + cropStep;
					turbanCropY = turbanCropY + cropStep;
					loadTurbanPixels(turbanImages[turbanIndex - 1],
							turbanImages[turbanIndex - 1].getWidth() - turbanCropX,
							turbanImages[turbanIndex - 1].getHeight() - turbanCropY);
					zoomInPressed = false;
				}
				if ((zoomOutPressed) && (turbanSelected)) {
					turbanCropX = turbanCropX - cropStep;
					turbanCropY = turbanCropY - cropStep;
					loadTurbanPixels(turbanImages[turbanIndex - 1],
							turbanImages[turbanIndex - 1].getWidth() - turbanCropX,
							turbanImages[turbanIndex - 1].getHeight() - turbanCropY);
					zoomInPressed = false;
					zoomOutPressed = false;

				}

				if ((zoomOutPressed) && (beardSelected)) {
					beardCropX = beardCropX - cropStep;
					beardCropY = beardCropY - cropStep;
					loadBeardPixels(beardImages[beardIndex - 1], beardImages[beardIndex - 1].getWidth() - beardCropX,
							beardImages[beardIndex - 1].getHeight() - beardCropY);
					zoomInPressed = false;
					zoomOutPressed = false;

				}
				if ((zoomInPressed) && (beardSelected)) {

					beardCropX = beardCropX + cropStep;
					beardCropY = beardCropY + cropStep;
					loadBeardPixels(beardImages[beardIndex - 1], beardImages[beardIndex - 1].getWidth() - beardCropX,
							beardImages[beardIndex - 1].getHeight() - beardCropY);
					zoomInPressed = false;

				}

				// okCount goes up before the test, so any non-negative count moves to PHOTO.
				if (okPressed) {

					okCount++;

					if (okCount > 0) {
						photoX = 0;
						photoY = thumbnailTopY;

						screenState = PHOTO;
					}

					okPressed = false;
				}
				// The back tap is matched here by its release position, not by backPressed, so a
				// press that slides off the button does nothing.
				if ((x > 0) && ((0 + backOffImage.getWidth()) > x) && (backY < y)
						&& ((backY + backOffImage.getHeight()) > y)) {
					screenState = MAIN_MENU;
					okCount = 0;
					pendingTurban = 1;
					turbanPixels = null;
					beardPixels = null;
					capturedImage = null;
					backPressed = false;

				}

				break;
			// Back clears the overlay buffers and returns to the menu; save builds a random file
			// name under the photos directory property.
			case PHOTO:
				if (backPressed) {
					backPressed = false;
					okCount = 0;
					pendingTurban = 1;
					turbanPixels = null;
					beardPixels = null;

					screenState = MAIN_MENU;
				}
				if (savePressed) {

					try {
						// listRoots is read here only for its first element; with no roots this
						// throws and the catch skips the save.
						Enumeration roots = FileSystemRegistry.listRoots();
						roots.nextElement().toString();

						String photosDir = System.getProperty("fileconn.dir.photos");
						Random generator = new Random();
						fileLocation = photosDir;

						// The file name ends in the absolute value of a random int, so different
						// saves rarely collide.
						fileName = "mHairz_" + Math.abs(generator.nextInt());
						// The screen changes only when saveCapture reports the file written.
						if (saveCapture(fileLocation, fileName)) {
							screenState = SAVE;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					savePressed = false;
				}
				break;

			// The camera button starts over: the menu with the choices, overlay buffers and
			// snapshot cleared.
			case SAVE:
				if (cameraPressed) {
					screenState = MAIN_MENU;
					okCount = 0;
					pendingTurban = 1;
					turbanPixels = null;
					beardPixels = null;
					capturedImage = null;
					cameraPressed = false;
				}
				break;

			// Next starts the camera with the turban crop reset; back returns to the menu with the
			// selector on cell 1.
			case 11:

				if (nextPressed) {
					screenState = CAMERA;

					turbanCropX = 0;
					turbanCropY = 0;
					turbanSelected = true;
					startCamera();

					nextPressed = false;
				}

				if (backPressed) {
					backPressed = false;
					okCount = 0;
					pendingTurban = 1;
					selectorX = defaultSelectorX;
					selectorY = defaultSelectorY;
					selectorWidth = defaultSelectorWidth;
					selectorHeight = defaultSelectorHeight;

					screenState = MAIN_MENU;

				}
				break;
			// Same as the turban grid but for the beard, resetting the beard crop.
			case 12:

				if (nextPressed) {
					nextPressed = false;

					beardSelected = true;

					screenState = CAMERA;
					beardCropX = 0;
					beardCropY = 0;
					startCamera();
				}

				if (backPressed) {
					backPressed = false;
					okCount = 0;
					pendingTurban = 1;
					selectorX = defaultSelectorX;
					selectorY = defaultSelectorY;
					selectorWidth = defaultSelectorWidth;
					selectorHeight = defaultSelectorHeight;

					screenState = MAIN_MENU;

				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * On SELECTION a drag puts the overlay at the raw pointer coordinates; since paint divides x
	 * by 3 and y by 2, a drag to (150, 200) draws it at (50, 100). A held select or zoom flag
	 * blocks dragging.
	 */
	public final void pointerDragged(final int x, final int y) {

		switch (screenState) {
		case HELP:
			if ((x > nextX) && (x < (nextX + nextOffImage.getWidth())) && (y > nextY)
					&& (y < (nextY + nextOffImage.getHeight()))) {
				nextPressed = true;
			}

			break;
		case SELECTION:
			if ((!turbanSelectPressed) && (!zoomInPressed) && (!zoomOutPressed) && (turbanSelected)) {
				turbanY = y;
				turbanX = x;
			}

			if ((!beardSelectPressed) && (!zoomInPressed) && (!zoomOutPressed) && (beardSelected)) {
				beardY = y;
				beardX = x;
			}

			break;
		}
	}

	/**
	 * The exit box is tested first on every screen; otherwise the tap is handled by state, either
	 * acting at once (SPLASH, CAMERA, SELECTION moves) or setting a flag that pointerReleased acts
	 * on.
	 */
	public final void pointerPressed(final int x, final int y) {
		if ((exitX < x) && ((exitX + exitOffImage.getWidth()) > x) && (y > 0) && ((0 + exitOffImage.getHeight()) > y)) {
			exitPressed = true;

		} else {
			switch (screenState) {
			case SPLASH:
				screenState = HELP;

				break;

			case HELP:
				if ((x > nextX) && (x < (nextX + nextOffImage.getWidth())) && (y > nextY)
						&& (y < (nextY + nextOffImage.getHeight()))) {
					nextPressed = true;
				}

				break;

			case CAMERA:
				if (y < (nextY - nextOnImage.getHeight())) {
					screenState = SELECTION;
					capturedImage = null;
				}

				break;
			case SELECTION:

				// The photo's edges act as arrows: the top fifth moves the overlay up by cropStep.
				// With a 240x300 photo at y 35 the top zone is y 36 to 94; a corner tap matches
				// two zones.
				if (((x > 0) && (x < 0 + capturedImage.getWidth()) && (y > thumbnailTopY)
						&& (y < (thumbnailTopY + capturedImage.getHeight() / 5)))) {
					if (turbanSelected) {

						turbanY = turbanY - cropStep;
					}
					if (beardSelected) {
						System.out.println("FEMALE_MOVE");
						beardY = beardY - cropStep;
					}
				}

				// The bottom fifth moves down; with the 300-pixel photo that is y 276 to 334.
				if (((x > 0) && (x < 0 + capturedImage.getWidth()) && (y > thumbnailTopY + capturedImage.getHeight()
						- (capturedImage.getHeight() / 5)) && (y < (thumbnailTopY + capturedImage.getHeight())))) {
					if (beardSelected) {
						beardY = beardY + cropStep;
					}
					if (turbanSelected) {
						turbanY = turbanY + cropStep;
					}
				}

				// The left fifth (x 1 to 47 for a 240-pixel photo) moves left.
				if (((x > 0) && (x < 0 + capturedImage.getWidth() / 5) && (y > thumbnailTopY)
						&& (y < (thumbnailTopY + capturedImage.getHeight())))) {
					if (turbanSelected) {
						turbanX = turbanX - cropStep;
					}
					if (beardSelected) {
						beardX = beardX - cropStep;
					}
				}

				// The right fifth (x 193 to 239) moves right.
				if ((x > (0 + capturedImage.getWidth() - capturedImage.getWidth() / 5)) && (x < (0 + capturedImage.getWidth())) && (y > (thumbnailTopY))
						&& (y < (thumbnailTopY + capturedImage.getHeight()))) {
					if (turbanSelected) {
						turbanX = turbanX + cropStep;
					}
					if (beardSelected) {
						beardX = beardX + cropStep;
					}
				}

				if (((turbanButtonX < x) && ((turbanButtonX + selectTurbanOnImage.getWidth()) > x)
						&& (turbanButtonY < y) && ((turbanButtonY + selectTurbanOnImage.getHeight()) > y))) {
					turbanSelectPressed = true;
				}

				if (((beardButtonX < x) && ((beardButtonX + selectBeardOnImage.getWidth()) > x)
						&& (beardButtonY < y) && ((beardButtonY + selectBeardOnImage.getHeight()) > y))) {
					beardSelectPressed = true;

				}

				// A tap outside the zoom-in column clears its flag, while one inside the column
				// but outside its height leaves it unchanged.
				if (zoomInX < x && (zoomInX + zoomInOnImage.getWidth()) > x) {
					if (zoomInY < y && (zoomInY + zoomInOnImage.getHeight()) > y) {
						zoomInPressed = true;
						zoomOutPressed = false;
					}
				} else {
					zoomInPressed = false;
				}

				if (zoomOutX < x && (zoomOutX + zoomOutOnImage.getWidth()) > x) {
					if (zoomOutY < y && (zoomOutY + zoomOutOnImage.getHeight()) > y) {
						zoomOutPressed = true;
						adjustCount++;
						zoomInPressed = false;
					}
				} else {
					zoomOutPressed = false;
				}

				if ((okX < x) && ((okX + okOffImage.getWidth()) > x) && (okY < y)
						&& ((okY + okOffImage.getHeight()) > y)) {
					okPressed = true;
				}

				if ((x > 0) && ((0 + backOffImage.getWidth()) > x) && (backY < y)
						&& ((backY + backOffImage.getHeight()) > y)) {
					backPressed = true;
				}

				break;

			// Only sets the choice flags; pointerReleased turns them into a state change.
			case MAIN_MENU:
				if ((maleX < x) && ((maleX + maleOffImage.getWidth()) > x) && (maleY < y)
						&& ((maleY + maleOffImage.getHeight()) > y)) {
					maleSelected = true;
					System.out.println("MALE");
				}
				if ((femaleX < x) && ((femaleX + maleOffImage.getWidth()) > x) && (femaleY < y)
						&& ((femaleY + maleOffImage.getHeight()) > y)) {
					femaleSelected = true;
					System.out.println("FEMALE");
				}
				break;

			case PHOTO:

				if ((x > 0) && ((0 + backOffImage.getWidth()) > x) && (backY < y)
						&& ((backY + backOffImage.getHeight()) > y)) {
					backPressed = true;
				}
				if ((saveX < x) && ((saveX + saveOffImage.getWidth()) > x) && (saveY < y)
						&& ((saveY + saveOffImage.getHeight()) > y)) {
					savePressed = true;
				}

				break;

			case SAVE:

				if ((cameraX < x) && ((cameraX + cameraOffImage.getWidth()) > x) && (cameraY < y)
						&& ((cameraY + cameraOffImage.getHeight()) > y)) {
					cameraPressed = true;
				}

				break;

			// Maps cell (column c, row r) to option 1 + c + 4 * r, so the second column of the
			// second row sets 6. Cell positions come from the last grid paint.
			case 11:

				if ((x > nextX) && (x < (nextX + nextOffImage.getWidth())) && (y > nextY)
						&& (y < (nextY + nextOffImage.getHeight()))) {
					nextPressed = true;
				}
				if ((x > turbanGridX[0]) && (x < turbanGridX[0] + boxOnImage.getWidth())) {
					if ((y > turbanGridY[0]) && (y < turbanGridY[0] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingTurban = 1;
					}
					if ((y > turbanGridY[1]) && (y < turbanGridY[1] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[1] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingTurban = 5;
					}
				}
				if ((x > turbanGridX[1]) && (x < turbanGridX[1] + boxOnImage.getWidth())) {
					if ((y > turbanGridY[0]) && (y < turbanGridY[0] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingTurban = 2;
					}
					if ((y > turbanGridY[1]) && (y < turbanGridY[1] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingTurban = 6;
					}
				}
				if ((x > turbanGridX[2]) && (x < turbanGridX[2] + boxOnImage.getWidth())) {
					if ((y > turbanGridY[0]) && (y < turbanGridY[0] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingTurban = 3;
					}
					if ((y > turbanGridY[1]) && (y < turbanGridY[1] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingTurban = 7;
					}
				}
				if ((x > turbanGridX[3]) && (x < turbanGridX[3] + boxOnImage.getWidth())) {
					if ((y > turbanGridY[0]) && (y < turbanGridY[0] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingTurban = 4;
					}
					if ((y > turbanGridY[1]) && (y < turbanGridY[1] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingTurban = 8;
					}
				}
				if ((x > 0) && ((0 + backOffImage.getWidth()) > x) && (backY < y)
						&& ((backY + backOffImage.getHeight()) > y)) {
					backPressed = true;
				}

				break;

			// Same cell mapping as the turban grid, written to pendingBeard.
			case 12:

				if ((x > nextX) && (x < (nextX + nextOffImage.getWidth())) && (y > nextY)
						&& (y < (nextY + nextOffImage.getHeight()))) {
					nextPressed = true;
				}

				if ((x > 0) && ((0 + backOffImage.getWidth()) > x) && (backY < y)
						&& ((backY + backOffImage.getHeight()) > y)) {
					backPressed = true;
				}

				if ((x > beardGridX[0]) && (x < beardGridX[0] + boxOnImage.getWidth())) {
					if ((y > beardGridY[0]) && (y < beardGridY[0] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingBeard = 1;
					}
					if ((y > beardGridY[1]) && (y < beardGridY[1] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[1] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingBeard = 5;
					}
				}
				if ((x > beardGridX[1]) && (x < beardGridX[1] + boxOnImage.getWidth())) {
					if ((y > beardGridY[0]) && (y < beardGridY[0] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingBeard = 2;
					}
					if ((y > beardGridY[1]) && (y < beardGridY[1] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingBeard = 6;
					}
				}
				if ((x > beardGridX[2]) && (x < beardGridX[2] + boxOnImage.getWidth())) {
					if ((y > beardGridY[0]) && (y < beardGridY[0] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingBeard = 3;
					}
					if ((y > beardGridY[1]) && (y < beardGridY[1] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingBeard = 7;
					}
				}
				if ((x > beardGridX[3]) && (x < beardGridX[3] + boxOnImage.getWidth())) {
					if ((y > beardGridY[0]) && (y < beardGridY[0] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingBeard = 4;
					}
					if ((y > beardGridY[1]) && (y < beardGridY[1] + boxOnImage.getHeight())) {
						System.out.println(
								"STORE_X1:" + turbanGridX[0] + "STORE_X2:" + turbanGridX[1] + "PONTERX:" + x);
						pendingBeard = 8;
					}
				}

				break;
			}
		}
	}

	/**
	 * Turns a key into a state change or an edit. It first remaps letter keys when numeric keys
	 * have no game action, then "#" calls the two showAtEnd helpers, and any other key is handled
	 * per screen. gameAction comes from the original code, before any remapping.
	 */
	public final void keyPressed(int keyCode) {

		int col;
		// on 160-pixel screens the second grid row starts one item earlier
		int secondRowShift;
		// col limits how far right the keypad selector may go; secondRowShift lowers the
		// second-row options by one on 160-pixel screens.
		if (screenHeight == 160) {
			col = 3;
			secondRowShift = 1;
		} else {
			col = 4;
			secondRowShift = 0;
		}
		int gameAction = getGameAction(keyCode);

		boolean alphaFlag = false;
		// keyboards without numeric keys: map letter keys onto the number pad
		if ((getGameAction(Canvas.KEY_NUM0) == 0) && (getGameAction(Canvas.KEY_NUM1) == 0)

		&& (getGameAction(Canvas.KEY_NUM2) == 0) && (getGameAction(Canvas.KEY_NUM3) == 0)

		&& (getGameAction(Canvas.KEY_NUM4) == 0) && (getGameAction(Canvas.KEY_NUM5) == 0)

		&& (getGameAction(Canvas.KEY_NUM6) == 0) && (getGameAction(Canvas.KEY_NUM7) == 0)

		&& (getGameAction(Canvas.KEY_NUM8) == 0) && (getGameAction(Canvas.KEY_NUM9) == 0)) {
			// alphaFlag lets only the first match rewrite keyCode, so each press is remapped at
			// most once.
			if (keyCode == 106) {
				alphaFlag = true;
				keyCode = Canvas.KEY_POUND;
			}
			if (keyCode == 117) {
				keyCode = Canvas.KEY_STAR;
				alphaFlag = true;
			}
			if (keyCode == 109) {
				if (!alphaFlag) {
					alphaFlag = true;
					keyCode = Canvas.KEY_NUM0;
				}
			}
			if (keyCode == 114) {
				if (!alphaFlag) {
					alphaFlag = true;
					keyCode = Canvas.KEY_NUM1;
				}
			}
			if (keyCode == 116) {
				if (!alphaFlag) {
					alphaFlag = true;
					keyCode = Canvas.KEY_NUM2;
				}
			}
			if (keyCode == 121) {
				if (!alphaFlag) {
					alphaFlag = true;
					keyCode = Canvas.KEY_NUM3;
				}
			}
			if (keyCode == 102) {
				if (!alphaFlag) {
					alphaFlag = true;
					keyCode = Canvas.KEY_NUM4;
				}
			}
			if (keyCode == 103) {
				if (!alphaFlag) {
					alphaFlag = true;
					keyCode = Canvas.KEY_NUM5;
				}
			}
			if (keyCode == 104) {
				if (!alphaFlag) {
					alphaFlag = true;
					keyCode = Canvas.KEY_NUM6;
				}
			}
			if (keyCode == 118) {
				if (!alphaFlag) {
					alphaFlag = true;
					keyCode = Canvas.KEY_NUM7;
				}
			}
			if (keyCode == 98) {
				if (!alphaFlag) {
					alphaFlag = true;
					keyCode = Canvas.KEY_NUM8;
				}
			}
			if (keyCode == 110) {
				if (!alphaFlag) {
					keyCode = Canvas.KEY_NUM9;
				}
			}
		}
		// "#" is handled before the state switch, so no screen sees it.
		if (keyCode == Canvas.KEY_POUND) {

			new VservAgent(midlet).showAtEnd();
			new VSERV_BCI_CLASS_000(midlet).showAtEnd();
		} else {

			System.out.println("KEY   " + keyCode);
			switch (screenState) {
			case SPLASH:

				screenState = HELP;

				break;
			// Key 6 or right enters the menu with the male option highlighted, ready for 5 or
			// FIRE.
			case HELP:
				if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
					screenState = MAIN_MENU;
					maleSelected = true;
				}

				break;
			// Any key leaves the live view; run takes the snapshot because capturedImage is null.
			case CAMERA:

				capturedImage = null;
				screenState = SELECTION;

				break;
			case SELECTION:

				if (keyCode == Canvas.KEY_STAR) {
					screenState = MAIN_MENU;
					okCount = 0;
					pendingTurban = 1;
					turbanPixels = null;
					beardPixels = null;
					capturedImage = null;
				}

				// Advances the beard option with wrap-around: at 8 it becomes 0, then 1 after the
				// increment.
				if (keyCode == Canvas.KEY_NUM3) {
					beardKeyCount++;
					beardSelectPressed = true;
					if ((beardIndex > 0) && (beardIndex < 9)) {
						if (beardIndex == 8) {
							beardIndex = 0;
						}
						beardImages[savedBeardIndex].getHeight();
						beardImages[beardIndex].getHeight();

						beardImages[savedBeardIndex].getWidth();
						beardImages[beardIndex].getWidth();

						beardIndex++;
					}
				}

				// Advances the turban the same way and works out the size difference to the image
				// saved when the grid was left, which is only printed.
				if (keyCode == Canvas.KEY_NUM1) {
					turbanKeyCount++;
					turbanSelectPressed = true;
					okCount = 0;

					if ((turbanIndex > 0) && (turbanIndex < 9)) {
						if (turbanIndex == 8) {
							turbanIndex = 0;
						}
						turbanWidthDiff = turbanImages[savedTurbanIndex].getWidth()
								- turbanImages[turbanIndex].getWidth();
						turbanHeightDiff = turbanImages[savedTurbanIndex].getHeight()
								- turbanImages[turbanIndex].getHeight();

						System.out.println("Selected_turb" + savedTurbanIndex + "WIDTH_TURB" + turbanWidthDiff + "hdiff"
								+ turbanHeightDiff);

						turbanIndex++;
					}
				}

				// Adds cropStep to the crop and resamples from the source image, shrinking the
				// overlay by 6 pixels each way.
				if (keyCode == Canvas.KEY_NUM7) {
					adjustCount = 1;

					if (turbanSelected) {
						turbanCropX = turbanCropX + cropStep;
						turbanCropY = turbanCropY + cropStep;
						System.out.println("KEY7");

						loadTurbanPixels(turbanImages[turbanIndex - 1],
								turbanImages[turbanIndex - 1].getWidth() - turbanCropX,
								turbanImages[turbanIndex - 1].getHeight() - turbanCropY);
					}
					if (beardSelected) {
						beardCropX = beardCropX + cropStep;
						beardCropY = beardCropY + cropStep;
						loadBeardPixels(beardImages[beardIndex - 1],
								beardImages[beardIndex - 1].getWidth() - beardCropX,
								beardImages[beardIndex - 1].getHeight() - beardCropY);
					}
				}
				// Subtracts cropStep, growing the overlay; past zero the resampled buffer is
				// larger than the source.
				if (keyCode == Canvas.KEY_NUM9) {
					adjustCount = 1;
					if (turbanSelected) {
						turbanCropX = turbanCropX - cropStep;
						turbanCropY = turbanCropY - cropStep;
						loadTurbanPixels(turbanImages[turbanIndex - 1],
								turbanImages[turbanIndex - 1].getWidth() - turbanCropX,
								turbanImages[turbanIndex - 1].getHeight() - turbanCropY);
					}
					if (beardSelected) {
						beardCropX = beardCropX - cropStep;
						beardCropY = beardCropY - cropStep;
						loadBeardPixels(beardImages[beardIndex - 1],
								beardImages[beardIndex - 1].getWidth() - beardCropX,
								beardImages[beardIndex - 1].getHeight() - beardCropY);
					}
				}

				// Moves use stored coordinates, which paint divides by 3 for x and 2 for y, so one
				// 6-unit step moves the overlay 2 pixels across or 3 pixels down on screen.
				if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
					if (turbanSelected) {
						turbanY = turbanY - cropStep;
					}
					if (beardSelected) {
						beardY = beardY - cropStep;
					}
				}
				if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
					if (turbanSelected) {
						turbanY = turbanY + cropStep;
					}
					if (beardSelected) {
						beardY = beardY + cropStep;
					}
				}
				if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) {
					if (turbanSelected) {
						turbanX = turbanX - cropStep;
					}
					if (beardSelected) {
						beardX = beardX - cropStep;
					}
				}
				if ((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) {
					if (turbanSelected) {
						turbanX = turbanX + cropStep;
					}
					if (beardSelected) {
						beardX = beardX + cropStep;
					}
				}

				// photoX and photoY are set before PHOTO so its first paint places the photo and
				// masks at (0, 35).
				if ((gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM5)) {
					photoX = 0;
					photoY = thumbnailTopY;

					okCount++;

					screenState = PHOTO;
				}
				break;

			// Up and down switch the highlight between the two options; 5 or FIRE opens the
			// matching grid with the selector on cell 1.
			case MAIN_MENU:
				if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
					femaleSelected = false;
					maleSelected = true;
				}
				if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
					femaleSelected = true;
					maleSelected = false;
				}
				if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
					if (femaleSelected) {
						selectorX = defaultSelectorX;
						selectorY = defaultSelectorY;
						selectorWidth = defaultSelectorWidth;
						selectorHeight = defaultSelectorHeight;
						pendingBeard = 1;
						beardSelected = true;
						screenState = 12;
					}
					if (maleSelected) {
						selectorX = defaultSelectorX;
						selectorY = defaultSelectorY;
						selectorWidth = defaultSelectorWidth;
						selectorHeight = defaultSelectorHeight;
						pendingTurban = 1;
						turbanSelected = true;

						screenState = 11;
					}
				}
				break;

			// Star returns to the menu and clears everything edited; key 8 or 5 saves just like
			// the pointer path.
			case PHOTO:

				if (keyCode == Canvas.KEY_STAR) {
					screenState = MAIN_MENU;
					okCount = 0;
					pendingTurban = 1;
					selectorX = defaultSelectorX;
					selectorY = defaultSelectorY;
					selectorWidth = defaultSelectorWidth;
					selectorHeight = defaultSelectorHeight;

					turbanPixels = null;
					beardPixels = null;
					turbanSelected = false;
					beardSelected = false;
					capturedImage = null;
				}
				if ((keyCode == 8) || (keyCode == Canvas.KEY_NUM5)) {

					try {

						Enumeration roots = FileSystemRegistry.listRoots();
						roots.nextElement().toString();

						String photosDir = System.getProperty("fileconn.dir.photos");
						Random generator = new Random();
						fileLocation = photosDir;

						fileName = "mHairz_" + Math.abs(generator.nextInt());
						if (saveCapture(fileLocation, fileName)) {
							screenState = SAVE;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;

			case SAVE:

				// The character '5' is 53, the same value as KEY_NUM5.
				if ((keyCode == '5') || (gameAction == Canvas.FIRE)) {
					screenState = MAIN_MENU;
					okCount = 0;
					pendingTurban = 1;
					pendingBeard = 1;
					selectorX = defaultSelectorX;
					selectorY = defaultSelectorY;
					selectorWidth = defaultSelectorWidth;
					selectorHeight = defaultSelectorHeight;

					turbanPixels = null;
					beardPixels = null;
					beardSelected = false;
					turbanSelected = false;
					capturedImage = null;
				}

				break;

			// Moves the selector by the grid pitch and picks the cell it lands on. From row 0 at y
			// 60 with a 50-pixel square box, row 1 is at 112 and the down test 60 <= 112 - 50
			// passes; from row 1, 112 <= 62 fails, so the selector stays.
			case 11:

				if ((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) {
					if (selectorX < turbanGridX[col - 1]) {
						selectorX = selectorX + boxOnImage.getWidth() + gapX;
					}
				}
				if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) {
					if (selectorX > turbanGridX[0]) {
						selectorX = selectorX - boxOnImage.getWidth() - gapX;
					}
				}
				if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
					if (selectorY > turbanGridY[0]) {
						selectorY = selectorY - boxOnImage.getWidth() - gridGap;
					}
				}
				if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
					System.out.println("SEL_Y:" + (selectorY) + "" + "S_Y:" + turbanGridY[1]);
					if (selectorY <= (turbanGridY[1] - boxOnImage.getHeight())) {
						selectorY = selectorY + boxOnImage.getWidth() + gridGap;
					}
				}
				// Only an exact match with a stored cell changes the choice; an off-grid selector
				// leaves pendingTurban as it was.
				if (selectorX == turbanGridX[0] && selectorY == turbanGridY[0]) {
					pendingTurban = 1;
				}
				if (selectorX == turbanGridX[0] && selectorY == turbanGridY[1]) {
					pendingTurban = 5 - secondRowShift;
				}
				if (selectorX == turbanGridX[1] && selectorY == turbanGridY[0]) {
					pendingTurban = 2;
				}
				if (selectorX == turbanGridX[1] && selectorY == turbanGridY[1]) {
					pendingTurban = 6 - secondRowShift;
				}
				if (selectorX == turbanGridX[2] && selectorY == turbanGridY[0]) {
					pendingTurban = 3;
				}
				if (selectorX == turbanGridX[2] && selectorY == turbanGridY[1]) {
					pendingTurban = 7 - secondRowShift;
				}
				if (selectorX == turbanGridX[3] && selectorY == turbanGridY[0]) {
					pendingTurban = 4;
				}
				if (selectorX == turbanGridX[3] && selectorY == turbanGridY[1]) {
					pendingTurban = 8;
				}

				// Keeps the zero-based index of the chosen turban, resets its crop and starts the
				// camera.
				if (keyCode == Canvas.KEY_NUM9) {
					screenState = CAMERA;
					savedTurbanIndex = turbanIndex - 1;
					turbanCropX = 0;
					turbanCropY = 0;
					startCamera();

				}
				if (keyCode == Canvas.KEY_STAR) {
					pendingTurban = 1;
					pendingBeard = 1;
					screenState = MAIN_MENU;
				}
				break;

			// Same as the turban grid, for beards; here startCamera runs before the state changes
			// to CAMERA.
			case 12:

				if (keyCode == Canvas.KEY_NUM9) {

					startCamera();

					savedBeardIndex = beardIndex - 1;
					screenState = CAMERA;

					beardCropX = 0;
					beardCropY = 0;

				}
				if (keyCode == Canvas.KEY_STAR) {
					pendingBeard = 1;
					pendingTurban = 1;
					screenState = MAIN_MENU;
				}

				if ((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) {
					if (selectorX < beardGridX[col - 1]) {
						selectorX = selectorX + boxOnImage.getWidth() + gapX;
					}
				}
				if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) {
					if (selectorX > beardGridX[0]) {
						selectorX = selectorX - boxOnImage.getWidth() - gapX;
					}
				}
				if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
					if (selectorY > beardGridY[0]) {
						selectorY = selectorY - boxOnImage.getWidth() - gridGap;
					}
				}
				if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
					if (selectorY <= (beardGridY[1] - boxOnImage.getHeight())) {
						selectorY = selectorY + boxOnImage.getWidth() + gridGap;
					}
				}
				// The same exact-match mapping as the turban grid.
				if (selectorX == beardGridX[0] && selectorY == beardGridY[0]) {
					pendingBeard = 1;
				}
				if (selectorX == beardGridX[0] && selectorY == beardGridY[1]) {
					pendingBeard = 5 - secondRowShift;
				}
				if (selectorX == beardGridX[1] && selectorY == beardGridY[0]) {
					pendingBeard = 2;
				}
				if (selectorX == beardGridX[1] && selectorY == beardGridY[1]) {
					pendingBeard = 6 - secondRowShift;
				}
				if (selectorX == beardGridX[2] && selectorY == beardGridY[0]) {
					pendingBeard = 3;
				}
				if (selectorX == beardGridX[2] && selectorY == beardGridY[1]) {
					pendingBeard = 7 - secondRowShift;
				}
				if (selectorX == beardGridX[3] && selectorY == beardGridY[0]) {
					pendingBeard = 4;
				}
				if (selectorX == beardGridX[3] && selectorY == beardGridY[1]) {
					pendingBeard = 8;
				}

				break;
			}

		}
	}

	/**
	 * Sleeps 140 ms, flips blinkFlag and, in SELECTION with no snapshot, captures the camera
	 * frame, scales it to 240x300, builds capturedImage and shuts the player down. Any exception
	 * is printed and the loop carries on, so a missing videoControl fails again on every tick.
	 * Each pass ends with a repaint.
	 */
	public final void run() {
		while (true) {
			try {
				Thread.sleep(140); // Delay

				if (blinkFlag == true) {
					blinkFlag = false;
				} else {
					blinkFlag = true;
				}
				if (SELECTION == screenState) {
					if (capturedImage == null) {
						// getSnapshot(null) asks for the default encoding, which createImage then
						// decodes.
						byte snapshot[] = videoControl.getSnapshot(null);
						Image video = Image.createImage(snapshot, 0, snapshot.length);
						int origWidth = video.getWidth();
						int origHeight = video.getHeight();
						int resizeWidth;
						int resizeHeight;
						// The snapshot is always scaled to 240x300 whatever the camera delivers,
						// and every later position assumes that size.
						resizeWidth = 240;
						resizeHeight = 300;

						// Pixels are read into an int array to be scaled by resizePixels, since
						// MIDP Image offers no scaling of its own.
						int origRGB[] = new int[origWidth * origHeight];
						video.getRGB(origRGB, 0, origWidth, 0, 0, origWidth, origHeight);

						snapshotPixels = resizePixels(origRGB, origWidth, origHeight, resizeWidth, resizeHeight);
						capturedImage = Image.createRGBImage(snapshotPixels, resizeWidth, resizeHeight, false);

						// Hiding and closing the player frees the camera; fields are set to null
						// so startCamera begins from scratch next time.
						videoControl.setVisible(false);
						player.stop();
						player.close();
						player = null;
						videoControl = null;
						System.gc();

					}
				}

			} catch (Exception e) {
				System.out.println("DEBUG_____________________" + 1);
				e.printStackTrace();
			}
			repaint();
		}
	}

	// nearest-neighbour scaling of an RGB buffer
	private static int[] resizePixels(int[] pixels, int w1, int h1, int w2, int h2) {
		int[] temp = new int[w2 * h2];

		for (int y = 0; y < h2; y++) {
			int yv = y * h1 / h2;
			for (int x = 0; x < w2; x++) {
				temp[(y * w2) + x] = pixels[(yv * w1) + ((x * w1) / w2)];
			}
		}

		return temp;
	}

	/**
	 * Merges the beard and turban masks into the captured photo and writes it as PNG. It returns
	 * true once the file is written; errors are printed and give false. Callers move to SAVE only
	 * on true.
	 */
	private boolean saveCapture(String fileConnString, String fileName) {
		int imageWidth;
		int imageHeight;

		try {

			imageWidth = capturedImage.getWidth();
			imageHeight = capturedImage.getHeight();
			// The photo pixels form the base that the mask pixels are copied over.
			int[] photoPixelRGB = new int[imageHeight * imageWidth];
			capturedImage.getRGB(photoPixelRGB, 0, capturedImage.getWidth(), 0, 0, capturedImage.getWidth(),
					capturedImage.getHeight());

			if (beardSelected)

			{
				// The mask was created at the photo's size, so y * photoWidth + x indexes both
				// buffers; if PHOTO never painted, the mask is null and the catch returns false.
				int[] beardPixelRGB = new int[beardMask.getHeight() * beardMask.getWidth()];
				beardMask.getRGB(beardPixelRGB, 0, beardMask.getWidth(), 0, 0, beardMask.getWidth(),
						beardMask.getHeight());

				for (int y = 0; y < beardMask.getHeight(); y++) {
					for (int x = 0; x < beardMask.getWidth(); x++) {
						int c = beardPixelRGB[y * beardMask.getWidth() + x];

						// bit shift to get RGB fields

						int red = (c >> 16) & 0xFF;
						int green = (c >> 8) & 0xFF;
						int blue = c & 0xFF;

						// Beard mask pixels are copied only when no channel is 255. This treats
						// the mutable image's white background as transparent, as for the turban.
						if ((red != 255) && (green != 255) && (blue != 255)) {
							// Copied pixels are forced fully opaque by setting the alpha byte.
							photoPixelRGB[(y * capturedImage.getWidth()) + x] = 0xFF000000 | (red << 16)

							| (green << 8)

							| blue;

						}

					}
				}

			}

			if (turbanSelected) {
				int[] turbanPixelRGB = new int[turbanMask.getHeight() * turbanMask.getWidth()];
				turbanMask.getRGB(turbanPixelRGB, 0, turbanMask.getWidth(), 0, 0, turbanMask.getWidth(),
						turbanMask.getHeight());
				for (int y = 0; y < turbanMask.getHeight(); y++) {
					for (int x = 0; x < turbanMask.getWidth(); x++) {
						int c = turbanPixelRGB[y * turbanMask.getWidth() + x];

						// bit shift to get RGB fields

						int red = (c >> 16) & 0xFF;
						int green = (c >> 8) & 0xFF;
						int blue = c & 0xFF;

						// The turban mask uses the same test as the beard. Pixels with any
						// channel at 255 are skipped, which treats a white background as empty.
						// Changing either rule changes which overlay colours survive the save.
						if ((red != 255) && (green != 255) && (blue != 255)) {
							photoPixelRGB[(y * capturedImage.getWidth()) + x] = 0xFF000000 | (red << 16)

							| (green << 8)

							| blue;

						}

					}
				}

			}

			// Encode Pixels to PNG image..
			byte pngBytes[] = PngEncoder.encode(capturedImage.getWidth(), capturedImage.getHeight(), photoPixelRGB);

			// With no photos directory (a null reference, the text "null" or an empty string) the
			// first file-system root is used.
			if (fileConnString == null || fileConnString.equals("null") || fileConnString.equals("")) {

				Enumeration roots = FileSystemRegistry.listRoots();
				String root = (String) roots.nextElement();
				fileConnString = "file:///" + root;
			}
			// The SAVE screen then shows the directory actually used.
			this.fileLocation = fileConnString;
			// The file name is appended straight to the directory string, so the directory must
			// end with a separator; create throws if the file already exists, which makes the
			// method return false.
			FileConnection fileConnection = (FileConnection) Connector.open(
					this.fileLocation + fileName + ".png", Connector.READ_WRITE);
			fileConnection.create();

			// Open file output stream
			OutputStream os = fileConnection.openOutputStream();
			// Write PNG Data...
			os.write(pngBytes);
			os.flush();
			os.close();
			fileConnection.close();
			return true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Releases any earlier player, then opens the video capture device in direct-video mode on
	 * this canvas at (2, 2), sized 236x316, and shows it. Every failure is printed and not thrown.
	 */
	private void startCamera() {
		try {
			if (player != null) {
				videoControl.setVisible(false);
				player.close();
				player = null;
				videoControl = null;
				capturedImage = null;
			}
			player = Manager.createPlayer("capture://video");
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");

			// Direct video draws the preview over this canvas, and CAMERA paint draws nothing of
			// its own.
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);

			try {

				// If the exact size can't be set, the code falls back to full screen. A failure
				// there is only logged, and the outer catch logs every other error, leaving
				// player possibly null.
				videoControl.setDisplayLocation(2, 2);
				videoControl.setDisplaySize(screenWidth - 4, screenHeight - 4);
				player.start();
			} catch (MediaException me) {

				try {
					videoControl.setDisplayFullScreen(true);
				} catch (MediaException me0) {

					me0.printStackTrace();
					System.out.println("FUNNY1");
				}
			}
			videoControl.setVisible(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the full ARGB pixels of the image and replaces turbanPixels with a nearest-neighbour
	 * copy of size w by h; w is the scan length the drawing code passes to drawRGB.
	 */
	private void loadTurbanPixels(Image pImage, int w, int h) {
		turbanPixels = new int[pImage.getHeight() * pImage.getWidth()];
		pImage.getRGB(turbanPixels, 0, pImage.getWidth(), 0, 0, pImage.getWidth(),
				pImage.getHeight());
		turbanPixels = resizePixels(turbanPixels, pImage.getWidth(), pImage.getHeight(), w, h);

	}

	/**
	 * Beard counterpart of loadTurbanPixels, replacing beardPixels the same way.
	 */
	private void loadBeardPixels(Image pImage, int w, int h) {
		beardPixels = new int[pImage.getHeight() * pImage.getWidth()];
		pImage.getRGB(beardPixels, 0, pImage.getWidth(), 0, 0, pImage.getWidth(),
				pImage.getHeight());
		beardPixels = resizePixels(beardPixels, pImage.getWidth(), pImage.getHeight(), w, h);

	}

}
