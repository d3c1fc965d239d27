import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas that is never shown. It only answers hasPointerEvents for the device it runs on.
 */
public class PointerCheckCanvas extends Canvas {

	/**
	 * The given canvas is neither kept nor used.
	 */
	public PointerCheckCanvas(Canvas shown) {
	}

	protected void paint(Graphics g) {
	}
}
