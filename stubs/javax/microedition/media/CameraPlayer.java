// Camera stand-in: the capture://video player, which is its own VideoControl. It draws no
// viewfinder; a snapshot is the photo file named by the system property camera.image, read
// afresh at each call.
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

class CameraPlayer implements Player, VideoControl {

	private int state = UNREALIZED;

	public void realize() {
		state = REALIZED;
	}

	public void prefetch() {
		state = PREFETCHED;
	}

	public void start() {
		state = STARTED;
	}

	public void stop() {
		state = PREFETCHED;
	}

	public void deallocate() {
		state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/raw";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String name) {
		return "VideoControl".equals(name) ? this : null;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) {
	}

	public void setDisplayFullScreen(boolean fullScreenMode) {
	}

	public void setVisible(boolean visible) {
	}

	/**
	 * imageType is ignored, and the file's bytes come back in whatever format they are in, whereas
	 * MMAPI encodes the snapshot in the type asked for, and in PNG when it is null.
	 */
	public byte[] getSnapshot(String imageType) throws MediaException {
		String photo = System.getProperty("camera.image");
		if (photo == null || photo.length() == 0) {
			throw new MediaException("camera stand-in: no photo named by camera.image");
		}
		try {
			return Files.readAllBytes(Paths.get(photo));
		} catch (IOException e) {
			throw new MediaException("camera stand-in: " + e);
		}
	}
}
