import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the app: creates the single TurbanCanvas once, starts its run loop on its own thread and
 * shows it.
 */
public class TurbanMIDlet extends MIDlet {

	private TurbanCanvas canvas;

	protected void startApp() {
		// startApp runs again after every pause. The null check keeps a single canvas and a single
		// run-loop thread.
		if (canvas == null) {
			try {
				canvas = new TurbanCanvas(this);
			} catch (IOException e) {
				// If the canvas cannot be built, the MIDlet ends instead of showing nothing.
				e.printStackTrace();
				notifyDestroyed();
				return;
			}
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
