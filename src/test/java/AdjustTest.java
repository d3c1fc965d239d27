import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Moving, zooming and swapping the overlay on the photo, by keypad and by touch. */
public class AdjustTest {

	@Test
	public void overlayMovesZoomsAndSwaps() throws Exception {
		Phone.start();
		Phone.keys('1', '6');

		// the beard: the zoom-out button grows it once; a tap on the left strip then only moves it
		int beard = Phone.colour("Beard1");
		assertArrayEquals(new int[] { 23, 102, 90, 50 }, Phone.bounds(Phone.takePhoto('8'), beard));
		Phone.tap(20, 255);
		Phone.tap(20, 150);
		assertArrayEquals(new int[] { 19, 102, 96, 56 }, Phone.bounds(Phone.frame(), beard));
		// 3 steps to the next beard
		Phone.keys('3');
		assertEquals(Phone.colour("Beard2"), Phone.pixel(Phone.frame(), 60, 130));

		Phone.keys('*');
		int turban = Phone.colour("Turban1");
		assertArrayEquals(new int[] { 23, 102, 90, 50 }, Phone.bounds(Phone.takePhoto('2'), turban));
		// 6 pixels a press: right three times and up once, drawn at x / 3 and y / 2
		Phone.keys('6', '6', '6', '2');
		// Three presses of 18 pixels, divided by 3, add 6 to x: 23 becomes 29. One press of 6
		// pixels up, divided by 2, takes 3 from y: 102 becomes 99.
		assertArrayEquals(new int[] { 29, 99, 90, 50 }, Phone.bounds(Phone.frame(), turban));
		// 7 shrinks by 6 pixels a press and 9 grows by as much
		Phone.keys('7', '7', '9');
		// Two shrinks and one grow leave a net loss of 6: 90x50 becomes 84x44.
		assertArrayEquals(new int[] { 29, 99, 84, 44 }, Phone.bounds(Phone.frame(), turban));

		// the zoom-in button, then the zoom-out button twice; that one lies on the photo's left
		// strip, so each press also nudges it left
		Phone.tap(185, 255);
		Phone.tap(20, 255);
		Phone.tap(20, 255);
		// the right and the top strips of the photo nudge it
		Phone.tap(230, 150);
		Phone.tap(150, 40);
		assertArrayEquals(new int[] { 27, 96, 90, 50 }, Phone.bounds(Phone.frame(), turban));
		// a drag takes it to the pointer
		Phone.drag(120, 150, 150, 250);
		// The drag ends at (150, 250), which scales to 150 / 3 = 50 and 250 / 2 = 125.
		assertArrayEquals(new int[] { 50, 125, 90, 50 }, Phone.bounds(Phone.frame(), turban));

		// the swap button, then 1: the next turban each time
		Phone.tap(220, 305);
		assertEquals(Phone.colour("Turban2"), Phone.pixel(Phone.frame(), 95, 150));
		Phone.keys('1');
		// (95, 150) lies inside the overlay's box, which spans 50 to 139 across and 125 to 174
		// down.
		assertEquals(Phone.colour("Turban3"), Phone.pixel(Phone.frame(), 95, 150));
	}
}
