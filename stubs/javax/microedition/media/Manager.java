// Camera stand-in: takes the place of MicroEmulator's Manager, whose createPlayer answers null for
// every locator. Only the camera locator gives a player here.
package javax.microedition.media;

public final class Manager {

	public static Player createPlayer(String locator) throws MediaException {
		if (!"capture://video".equals(locator)) {
			throw new MediaException("no player for " + locator + " in the camera stand-in");
		}
		return new CameraPlayer();
	}
}
