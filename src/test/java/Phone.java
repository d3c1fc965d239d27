import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs TurbanMIDlet in MicroEmulator without a window, once per JVM, and drives it through the
 * emulator's DisplayAccess, as the window does.
 */
final class Phone {

	static final int WIDTH = 240;
	static final int HEIGHT = 320;
	// the colours of the four quarters of src/test/resources/photo.png, 120x150
	static final int PHOTO_TOP_LEFT = 0x1E78C8;
	static final int PHOTO_TOP_RIGHT = 0xD26E32;
	static final int PHOTO_BOTTOM_LEFT = 0x5AC85A;
	static final int PHOTO_BOTTOM_RIGHT = 0xA0A0C8;

	private static DisplayAccess display;

	private Phone() {
	}

	static void start() throws Exception {
		// The FileConnection implementation that SaveTest's files go through.
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--impl",
				"org.microemu.cldc.file.FileSystem", "TurbanMIDlet" });
		// Each wait gives up after 100 tries of 100 ms, about 10 s, without throwing.
		for (int i = 0; i < 100 && !running(); i++) {
			Thread.sleep(100);
		}
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int i = 0; i < 100 && !(display.getCurrent() instanceof Canvas); i++) {
			Thread.sleep(100);
		}
	}

	static boolean running() {
		// Matching by class name means any other current MIDlet counts as not running.
		return MIDletBridge.getCurrentMIDlet() != null
				&& MIDletBridge.getCurrentMIDlet().getClass().getName().equals("TurbanMIDlet");
	}

	/** Presses and releases each key in turn, and shows the screen before the next, as a user does. */
	static void keys(int... keyCodes) throws InterruptedException {
		for (int keyCode : keyCodes) {
			display.keyPressed(keyCode);
			display.keyReleased(keyCode);
			// frame() waits on callSerially, so this key is handled before the next one is sent.
			frame();
		}
	}

	static void tap(int x, int y) throws InterruptedException {
		display.pointerPressed(x, y);
		display.pointerReleased(x, y);
		frame();
	}

	static void drag(int fromX, int fromY, int toX, int toY) throws InterruptedException {
		display.pointerPressed(fromX, fromY);
		// Only one dragged event is sent, and it goes straight to the end point.
		display.pointerDragged(toX, toY);
		display.pointerReleased(toX, toY);
		frame();
	}

	/** From the menu: '2' (male) or '8' (female), the grid, the camera and the photo. */
	static int[] takePhoto(int menuKey) throws InterruptedException {
		keys(menuKey, '5', '9', '0');
		return photoFrame();
	}

	/** Waits for the run loop to take the photo and returns the first frame that shows it. */
	static int[] photoFrame() throws InterruptedException {
		int[] frame = frame();
		// (200, 50) lies in the photo's top-right quarter. Waits up to 50 × 100 ms and returns the
		// last frame even if the photo never shows.
		for (int i = 0; i < 50 && pixel(frame, 200, 50) != PHOTO_TOP_RIGHT; i++) {
			Thread.sleep(100);
			frame = frame();
		}
		return frame;
	}

	/**
	 * Paints the current screen into a fresh image on the emulator's event thread, after every
	 * event sent so far, and returns its RGB pixels row by row.
	 */
	static int[] frame() throws InterruptedException {
		final Image image = Image.createImage(WIDTH, HEIGHT);
		final CountDownLatch painted = new CountDownLatch(1);
		final Throwable[] failure = new Throwable[1];
		display.getDisplay().callSerially(new Runnable() {
			public void run() {
				try {
					// the call that the emulator's paint makes, which logs and drops what it throws
					Method paint = Displayable.class.getDeclaredMethod("paint", Graphics.class);
					paint.setAccessible(true);
					// Paints into the off-screen image, not into the emulator's screen.
					paint.invoke(display.getCurrent(), image.getGraphics());
				} catch (InvocationTargetException e) {
					failure[0] = e.getCause();
				} catch (ReflectiveOperationException e) {
					failure[0] = e;
				} finally {
					painted.countDown();
				}
			}
		});
		painted.await(5, TimeUnit.SECONDS);
		if (failure[0] != null) {
			// The test then fails with paint's own exception rather than a logged line.
			throw new AssertionError("paint failed", failure[0]);
		}
		int[] rgb = new int[WIDTH * HEIGHT];
		image.getRGB(rgb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		for (int i = 0; i < rgb.length; i++) {
			// Alpha is cleared so pixels match the 0xRRGGBB constants and colour().
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	/** How many times the MIDlet asks for a repaint while the test waits, with no event sent. */
	static int repaints(long millis) throws Exception {
		// Reads a private field of MicroEmulator's display class by name.
		Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
		context.setAccessible(true);
		DisplayComponent screen = ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay()))
				.getDisplayComponent();
		final AtomicInteger count = new AtomicInteger();
		DisplayRepaintListener listener = image -> count.incrementAndGet();
		screen.addDisplayRepaintListener(listener);
		Thread.sleep(millis);
		screen.removeDisplayRepaintListener(listener);
		return count.get();
	}

	/** The flat colour of one of the placeholder images in src/main/resources. */
	static int colour(String name) throws IOException {
		// The images are of one flat colour, so pixel (0, 0) stands for all of them.
		return ImageIO.read(Phone.class.getResource("/" + name + ".png")).getRGB(0, 0) & 0xFFFFFF;
	}

	/** The box that the pixels of one colour fill in a 240-wide frame: x, y, width and height. */
	static int[] bounds(int[] frame, int colour) {
		// If the colour is absent, the result is { 240, 320, -240, -320 }.
		int left = WIDTH, top = HEIGHT, right = -1, bottom = -1;
		for (int i = 0; i < frame.length; i++) {
			if (frame[i] == colour) {
				left = Math.min(left, i % WIDTH);
				right = Math.max(right, i % WIDTH);
				top = Math.min(top, i / WIDTH);
				bottom = Math.max(bottom, i / WIDTH);
			}
		}
		return new int[] { left, top, right - left + 1, bottom - top + 1 };
	}

	static int pixel(int[] frame, int x, int y) {
		// x must be below 240, or the index runs into the next row.
		return frame[y * WIDTH + x];
	}
}
