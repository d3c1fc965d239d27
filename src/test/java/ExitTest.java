import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** # ends the MIDlet through the ad stand-in. */
public class ExitTest {

	@Test
	public void hashKeyEndsTheMidlet() throws Exception {
		Phone.start();
		// 1 leaves the splash and 6 opens the menu, where # is then pressed.
		Phone.keys('1', '6');
		assertTrue(Phone.running());
		Phone.keys('#');
		assertFalse(Phone.running());
	}
}
