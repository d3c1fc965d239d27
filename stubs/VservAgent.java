// Stand-in for the Vserv ad agent: it shows no ad. It says so in one line and ends the MIDlet, as
// the real agent does once its end-of-app ad is closed.
import javax.microedition.midlet.MIDlet;

public class VservAgent {

	private final MIDlet midlet;

	public VservAgent(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void showAtEnd() {
		System.out.println(getClass().getName() + " stand-in: no end-of-app ad is shown; ending the MIDlet");
		midlet.notifyDestroyed();
	}
}
