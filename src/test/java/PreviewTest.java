import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The preview of the composed photo, reached by 5 or OK and left by * or Back. */
public class PreviewTest {

	@Test
	public void previewShowsThePlacedOverlayWithSaveAndBack() throws Exception {
		Phone.start();
		Phone.keys('1', '6');
		Phone.takePhoto('2');
		// Three presses right, then 5: x goes from 23 to 23 + 18 / 3 = 29, and y stays 102.
		Phone.keys('6', '6', '6', '5');
		int[] frame = Phone.frame();
		assertArrayEquals(new int[] { 29, 102, 90, 50 }, Phone.bounds(frame, Phone.colour("Turban1")));
		assertEquals(Phone.PHOTO_TOP_RIGHT, Phone.pixel(frame, 200, 50));
		assertEquals(Phone.colour("SaveOff"), Phone.pixel(frame, 120, 250));
		assertEquals(Phone.colour("BackOff"), Phone.pixel(frame, 5, 315));
		// the zoom buttons of the adjust screen are gone
		assertEquals(Phone.PHOTO_BOTTOM_RIGHT, Phone.pixel(frame, 200, 255));

		Phone.keys('*');
		// * returns to the menu with male still chosen.
		assertEquals(Phone.colour("Maleon"), Phone.pixel(Phone.frame(), 120, 100));

		// the OK button, then the Back button
		Phone.takePhoto('2');
		// The OK button sits at (120, 270).
		Phone.tap(120, 270);
		assertEquals(Phone.colour("SaveOff"), Phone.pixel(Phone.frame(), 120, 250));
		Phone.tap(20, 305);
		assertEquals(Phone.colour("Maleon"), Phone.pixel(Phone.frame(), 120, 100));
	}
}
