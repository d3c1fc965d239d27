import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes ARGB pixels as a PNG file in 8-bit RGB. CLDC has no java.util.zip, so the image data goes
 * into stored (uncompressed) deflate blocks, with the zlib Adler-32 and each chunk's CRC-32
 * computed here.
 */
public final class PngEncoder {

	// the largest length a stored deflate block can hold
	private static final int MAX_BLOCK = 65535;
	/**
	 * Built on the first crc32 call and reused for every later chunk.
	 */
	private static int[] crcTable;

	public static byte[] encode(int width, int height, int[] argb) throws IOException {
		// Each row is one filter byte plus three bytes a pixel, so a 200-pixel row takes 601
		// bytes.
		byte[] scanlines = new byte[(width * 3 + 1) * height];
		int k = 0;
		for (int y = 0; y < height; y++) {
			// filter type 0: each row is stored as it is
			scanlines[k++] = 0;
			for (int x = 0; x < width; x++) {
				int c = argb[y * width + x];
				// The byte casts keep only the low eight bits of each shift, so alpha is dropped.
				scanlines[k++] = (byte) (c >> 16);
				scanlines[k++] = (byte) (c >> 8);
				scanlines[k++] = (byte) c;
			}
		}

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream ihdr = new DataOutputStream(header);
		ihdr.writeInt(width);
		ihdr.writeInt(height);
		// bit depth 8, colour type 2 (RGB), deflate, filter method 0, no interlace
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream png = new DataOutputStream(bytes);
		png.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		writeChunk(png, "IHDR", header.toByteArray());
		writeChunk(png, "IDAT", zlibStored(scanlines));
		writeChunk(png, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	private static byte[] zlibStored(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream zlib = new DataOutputStream(bytes);
		// deflate with a 32K window and no dictionary; 0x7801 is a multiple of 31, as zlib checks
		zlib.write(0x78);
		zlib.write(0x01);
		int offset = 0;
		// This is a do-while, so empty data still gives one final stored block of length 0.
		do {
			// For example, 120,200 bytes go out as blocks of 65,535 and 54,665.
			int length = Math.min(MAX_BLOCK, data.length - offset);
			// BFINAL on the last block and BTYPE 00 (stored), then LEN and NLEN, low byte first
			zlib.write((offset + length == data.length) ? 1 : 0);
			zlib.write(length & 0xFF);
			zlib.write(length >> 8);
			zlib.write(~length & 0xFF);
			zlib.write((~length >> 8) & 0xFF);
			zlib.write(data, offset, length);
			offset += length;
		} while (offset < data.length);
		zlib.writeInt(adler32(data));
		return bytes.toByteArray();
	}

	private static int adler32(byte[] data) {
		int a = 1;
		int b = 0;
		for (int i = 0; i < data.length; i++) {
			// 65521 is the largest prime below 65536. Reducing at every byte keeps a and b small
			// enough that no sum overflows.
			a = (a + (data[i] & 0xFF)) % 65521;
			b = (b + a) % 65521;
		}
		return (b << 16) | a;
	}

	private static void writeChunk(DataOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes();
		png.writeInt(data.length);
		png.write(typeBytes);
		png.write(data);
		// the CRC covers the chunk type and its data, not the length
		png.writeInt(~crc32(crc32(0xFFFFFFFF, typeBytes), data));
	}

	/**
	 * The caller starts at 0xFFFFFFFF and inverts the result. Feeding the type and then the data
	 * equals one pass over both.
	 */
	private static int crc32(int crc, byte[] data) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = ((c & 1) != 0) ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
				}
				crcTable[n] = c;
			}
		}
		for (int i = 0; i < data.length; i++) {
			crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
		}
		return crc;
	}
}
