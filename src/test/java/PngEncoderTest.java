/*
 * Encodes a 200x200 image and walks the PNG it returns: checks the signature, recomputes each
 * chunk's CRC-32 with java.util.zip, records the chunk order and gathers the IDAT data. The
 * gathered zlib stream is then inflated in one go, so Inflater checks the stored-block framing and
 * the Adler-32. Finally the last three bytes are compared with the last pixel's RGB.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import org.junit.Test;

/** Each chunk's CRC-32 and the zlib stream's Adler-32, which an image reader may not check. */
public class PngEncoderTest {

	@Test
	public void chunksAndZlibStreamAreWhole() throws Exception {
		// 200 rows of 601 bytes: more than one stored block
		int width = 200, height = 200;
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = 0xFF000000 | (i * 7919);
		}
		DataInputStream png = new DataInputStream(new ByteArrayInputStream(PngEncoder.encode(width, height, argb)));
		assertEquals(0x89504E47, png.readInt());
		assertEquals(0x0D0A1A0A, png.readInt());

		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		StringBuilder types = new StringBuilder();
		while (png.available() > 0) {
			// The buffer holds the 4 type bytes plus the data, which is exactly what the CRC
			// covers; the length field has already been read off.
			byte[] chunk = new byte[4 + png.readInt()];
			png.readFully(chunk);
			CRC32 crc = new CRC32();
			crc.update(chunk);
			assertEquals(crc.getValue(), png.readInt() & 0xFFFFFFFFL);
			String type = new String(chunk, 0, 4, "US-ASCII");
			types.append(type).append(' ');
			if (type.equals("IDAT")) {
				idat.write(chunk, 4, chunk.length - 4);
			}
		}
		assertEquals("IHDR IDAT IEND ", types.toString());

		// Inflater checks the Adler-32 at the end of the stream
		Inflater inflater = new Inflater();
		inflater.setInput(idat.toByteArray());
		// (200 * 3 + 1) * 200 = 120200 bytes, so the encoder writes two stored blocks, of 65535
		// and 54665 bytes.
		byte[] rows = new byte[(width * 3 + 1) * height];
		assertEquals(rows.length, inflater.inflate(rows));
		assertTrue(inflater.finished());
		int last = argb[argb.length - 1];
		assertArrayEquals(new byte[] { (byte) (last >> 16), (byte) (last >> 8), (byte) last },
				new byte[] { rows[rows.length - 3], rows[rows.length - 2], rows[rows.length - 1] });
	}
}
