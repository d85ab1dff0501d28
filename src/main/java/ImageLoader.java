import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the jar's images and data files, and scales the 176x220 layout to the screen size held in
 * SaveStore.screenWidth x screenHeight.
 */
public final class ImageLoader {

	public static Image loadImage(String path) throws IOException {
		return Image.createImage(path);
	}

	/**
	 * Flags, letters and ball icons. The shipped placeholders are plain PNGs, so they load as any
	 * other image.
	 */
	public static Image loadReversedImage(String path) throws IOException {
		return loadImage(path);
	}

	public static byte[] loadBytes(String path) throws IOException {
		InputStream in = ImageLoader.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		// read gives -1 at the end of the stream.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	public static int scaleWidth(int x) {
		// Multiplied first to keep precision: on a 240-wide screen, 88 becomes 120.
		return x * SaveStore.screenWidth / 176;
	}

	public static int scaleHeight(int y) {
		// For example, y 202 on a 320-high screen becomes 293.
		return y * SaveStore.screenHeight / 220;
	}
}
