package thunderheadeng.image;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import thunderheadeng.io.FileSystem;

/**
 * Loads images by path and shares them: every request for the same path gets the same
 * {@link Image}.
 */
public class ImageManager {
	private static final Map<String, Image> s_images = new HashMap<>();

	private ImageManager() {
	}

	/** @return the image at <code>path</code> (a file, or else a program resource), or null if it cannot be read */
	public static synchronized Image getImage(String path) {
		Image img = s_images.get(path);
		if (img == null) {
			try {
				img = Image.load(path, FileSystem.INSTANCE.getStreamSrc(path, FileSystem.FILES | FileSystem.RESOURCES));
			} catch (IOException e) {
				return null;
			}
			s_images.put(path, img);
		}
		return img;
	}
}
