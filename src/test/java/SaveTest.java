import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** A turban photo and then a beard photo, saved as PNG files through FileConnection. */
public class SaveTest {

	/**
	 * Files that already exist, so each save's new file can be told apart. The folder is kept
	 * between runs.
	 */
	private final Set<Path> saved = new HashSet<Path>();

	@Test
	public void savesTheComposedPhotoOnBothPaths() throws Exception {
		Phone.start();
		Phone.keys('1', '6');
		// Taken before any photo, as the baseline.
		saved.addAll(savedFiles());

		// the photo, the preview and the save
		Phone.takePhoto('2');
		// a photos folder that isn't there: no file, and the preview's Save button stays
		System.setProperty("fileconn.dir.photos", "file:///c/missing/");
		Phone.keys('5', '5');
		// The Save button still shows at its full 60-pixel width.
		assertEquals(60, Phone.bounds(Phone.frame(), Phone.colour("SaveOff"))[2]);
		// Cleared so the next save uses the default folder.
		System.clearProperty("fileconn.dir.photos");
		Phone.keys('5');
		assertComposed(newFile(), "Turban1");

		// the camera button on the save screen goes back to the menu for a new photo
		int[] camera = Phone.bounds(Phone.frame(), Phone.colour("CamraButtonOff"));
		// The middle of the button: its left edge plus half its width, and its top plus half its
		// height.
		Phone.tap(camera[0] + camera[2] / 2, camera[1] + camera[3] / 2);
		Phone.takePhoto('8');
		Phone.keys('5', '5');
		assertComposed(newFile(), "Beard1");
		// and is drawn up again on the next save screen
		assertEquals(Phone.colour("CamraButtonOff"), Phone.pixel(Phone.frame(), camera[0], camera[1]));
	}

	/** The photo's own pixels, with the overlay where the preview drew it: (23, 102 - 35). */
	private static void assertComposed(File file, String overlay) throws Exception {
		BufferedImage image = ImageIO.read(file);
		assertEquals(240, image.getWidth());
		assertEquals(300, image.getHeight());
		int[] pixels = image.getRGB(0, 0, 240, 300, null, 0, 240);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] &= 0xFFFFFF;
		}
		// The saved image has no top bar, so the preview's 102 becomes 102 - 35 = 67.
		assertArrayEquals(new int[] { 23, 67, 90, 50 }, Phone.bounds(pixels, Phone.colour(overlay)));
		// Points 10 pixels in from each corner lie outside the overlay's box (23 to 112 across, 67
		// to 116 down).
		assertEquals(Phone.PHOTO_TOP_LEFT, pixels[10 * 240 + 10]);
		assertEquals(Phone.PHOTO_TOP_RIGHT, pixels[10 * 240 + 230]);
		assertEquals(Phone.PHOTO_BOTTOM_LEFT, pixels[290 * 240 + 10]);
		assertEquals(Phone.PHOTO_BOTTOM_RIGHT, pixels[290 * 240 + 230]);
	}

	private File newFile() throws Exception {
		Set<Path> now = savedFiles();
		now.removeAll(saved);
		// Each save must add exactly one new PNG file.
		assertEquals(1, now.size());
		saved.addAll(now);
		return now.iterator().next().toFile();
	}

	private static Set<Path> savedFiles() throws Exception {
		Path root = Paths.get(System.getProperty("user.home"), ".microemulator", "filesystem");
		if (!Files.isDirectory(root)) {
			return new HashSet<Path>();
		}
		try (Stream<Path> files = Files.walk(root)) {
			return files.filter(p -> p.toString().endsWith(".png")).collect(Collectors.toSet());
		}
	}
}
