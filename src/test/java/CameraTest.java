import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The camera stand-in's photo, scaled to 240x300 under the top bar, with the chosen overlay. */
public class CameraTest {

	@Test
	public void photoIsScaledAndShownWithTheOverlay() throws Exception {
		Phone.start();
		// splash, help, menu, turban grid, camera; any key takes the photo
		Phone.keys('1', '6', '5', '9', '0');
		int[] frame = Phone.photoFrame();
		// the 120x150 photo doubled: its quarters meet at x 120 and at y 35 + 150
		assertEquals(Phone.PHOTO_TOP_LEFT, Phone.pixel(frame, 119, 50));
		assertEquals(Phone.PHOTO_TOP_RIGHT, Phone.pixel(frame, 120, 50));
		assertEquals(Phone.PHOTO_TOP_LEFT, Phone.pixel(frame, 60, 184));
		assertEquals(Phone.PHOTO_BOTTOM_LEFT, Phone.pixel(frame, 60, 185));
		assertEquals(Phone.PHOTO_BOTTOM_RIGHT, Phone.pixel(frame, 150, 230));
		// the first turban, 90x50, at the preview's place (70, 205) scaled by 1/3 and 1/2
		assertArrayEquals(new int[] { 23, 102, 90, 50 }, Phone.bounds(frame, Phone.colour("Turban1")));

		// back to the menu, then the beard grid's Next button and a tap above the bottom bar
		Phone.keys('*', '8', '5');
		Phone.tap(220, 305);
		// with no photo from the camera, the photo screen is still drawn and the run loop still
		// repaints it; the next tick with a photo shows it
		String photo = System.clearProperty("camera.image");
		Phone.tap(120, 100);
		Phone.frame();
		// No event is sent during the wait, so any repaint here comes from the run loop.
		assertTrue(Phone.repaints(1000) > 0);
		System.setProperty("camera.image", photo);
		frame = Phone.photoFrame();
		assertEquals(Phone.PHOTO_BOTTOM_RIGHT, Phone.pixel(frame, 150, 230));
		// The beard lands at the same place the turban does.
		assertArrayEquals(new int[] { 23, 102, 90, 50 }, Phone.bounds(frame, Phone.colour("Beard1")));
	}
}
