// Stand-in for the Vserv ad agent's second entry point: like VservAgent, it shows no ad and ends
// the MIDlet.
import javax.microedition.midlet.MIDlet;

public class VSERV_BCI_CLASS_000 extends VservAgent {

	public VSERV_BCI_CLASS_000(MIDlet midlet) {
		super(midlet);
	}
}
