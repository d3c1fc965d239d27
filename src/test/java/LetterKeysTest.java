import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

/**
 * On a keyboard whose digit keys have no game action, the letters j u m r t y f g h v b n act as
 * # * 0 1 2 3 4 5 6 7 8 9.
 */
public class LetterKeysTest {

	@Test
	public void lettersActAsTheKeypad() throws Exception {
		Phone.start();
		// with no buttons the device maps no key to a game action
		DeviceFactory.getDevice().getButtons().clear();

		// m: any key leaves the splash; h (6): help to menu; b (8): female; g (5): the beard grid
		Phone.keys('m', 'h', 'b');
		assertEquals(Phone.colour("Femaleon"), Phone.pixel(Phone.frame(), 120, 200));
		Phone.keys('g', 'b', 'h');
		// g opens the grid, b moves down and h moves right: the second row's second cell.
		assertEquals(Phone.colour("Beard6"), Phone.pixel(Phone.frame(), 115, 230));
		// f (4) left and t (2) up: back to the first cell
		Phone.keys('f', 't');
		assertEquals(Phone.colour("Beard1"), Phone.pixel(Phone.frame(), 115, 230));

		// n (9): the camera; y (3): the next beard; v (7): zoom in
		Phone.keys('n', 'm');
		Phone.photoFrame();
		Phone.keys('y', 'v');
		// One zoom-in takes 6 from each side: 90x50 becomes 84x44.
		assertArrayEquals(new int[] { 23, 102, 84, 44 }, Phone.bounds(Phone.frame(), Phone.colour("Beard2")));

		// u (*): the menu; t (2): male; then the turban photo, and r (1): the next turban
		Phone.keys('u', 't', 'g', 'n', 'm');
		Phone.photoFrame();
		Phone.keys('r');
		// (60, 130) lies inside the overlay's box at (23, 102), size 90x50.
		assertEquals(Phone.colour("Turban2"), Phone.pixel(Phone.frame(), 60, 130));

		// j (#): exit
		Phone.keys('j');
		assertFalse(Phone.running());
	}
}
