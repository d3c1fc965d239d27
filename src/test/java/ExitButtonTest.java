import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A tap on the top-right exit button ends the MIDlet through the ad stand-in. */
public class ExitButtonTest {

	@Test
	public void exitButtonEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.keys('1', '6', '5');
		assertTrue(Phone.running());
		// This point lies in the top bar, which is 35 pixels high.
		Phone.tap(225, 15);
		assertFalse(Phone.running());
	}
}
