import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start, help, menu and the pick of an overlay on the turban grid and the beard grid. */
public class GridTest {

	// the middle of the preview under the grid, where the pick is drawn
	private static final int PREVIEW_X = 115;
	private static final int PREVIEW_Y = 230;

	@Test
	public void picksOnBothGridsShowInThePreview() throws Exception {
		Phone.start();
		// The splash covers the middle of the screen, and any tap leaves it.
		assertEquals(Phone.colour("SplashScreen"), Phone.pixel(Phone.frame(), 120, 160));
		Phone.tap(120, 160);
		assertEquals(Phone.colour("help_image"), Phone.pixel(Phone.frame(), 120, 150));

		// help: 6 opens the menu with male chosen; 5 opens the turban grid
		Phone.keys('6', '5');
		assertEquals(Phone.colour("Turban1"), Phone.pixel(Phone.frame(), PREVIEW_X, PREVIEW_Y));
		// down, right, right: the second row's third cell
		Phone.keys('8', '6', '6');
		assertEquals(Phone.colour("Turban7"), Phone.pixel(Phone.frame(), PREVIEW_X, PREVIEW_Y));
		// a tap on the first row's fourth cell
		Phone.tap(162 + 20, 60 + 20);
		assertEquals(Phone.colour("Turban4"), Phone.pixel(Phone.frame(), PREVIEW_X, PREVIEW_Y));

		// back to the menu, down to female, and open the beard grid
		Phone.keys('*', '8', '5');
		assertEquals(Phone.colour("Beard1"), Phone.pixel(Phone.frame(), PREVIEW_X, PREVIEW_Y));
		// Right and then down reaches the second row's second cell, which is Beard 4 + 2 = 6.
		Phone.keys('6', '8');
		assertEquals(Phone.colour("Beard6"), Phone.pixel(Phone.frame(), PREVIEW_X, PREVIEW_Y));
		// a tap on the second row's first cell
		Phone.tap(15 + 20, 106 + 20);
		assertEquals(Phone.colour("Beard5"), Phone.pixel(Phone.frame(), PREVIEW_X, PREVIEW_Y));
	}
}
