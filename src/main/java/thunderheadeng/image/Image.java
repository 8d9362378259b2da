package thunderheadeng.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

import thunderheadeng.io.streamsrc.IStreamSrc;

/**
 * A picture read from a file, such as a texture or a background image. It is serialized with
 * its pixels (as PNG), so that a saved model keeps its pictures.
 */
public class Image implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Format codes for {@link #save(String, int)}. */
	public static final int JPEG = 0, PNG = 1;
	private static final String[] FORMAT_NAMES = { "jpg", "png" };

	private final String d_filename;
	private transient BufferedImage d_img;

	public Image(String filename, BufferedImage img) {
		d_filename = filename;
		d_img = img;
	}

	/**
	 * @param path the name of the image (its file)
	 * @param src where its data is read from
	 */
	public static Image load(String path, IStreamSrc src) throws IOException {
		try (InputStream in = src.openStream()) {
			BufferedImage img = ImageIO.read(in);
			if (img == null)
				throw new IOException("Not a readable image: " + path);
			return new Image(path, img);
		}
	}

	public String getFilename() {
		return d_filename;
	}

	public int getWidth() {
		return d_img.getWidth();
	}

	public int getHeight() {
		return d_img.getHeight();
	}

	public BufferedImage getBufferedImage() {
		return d_img;
	}

	/**
	 * Writes the image to <code>path</code>.
	 * @param format {@link #JPEG} or {@link #PNG}
	 * @return whether it was written
	 */
	public boolean save(String path, int format) {
		BufferedImage img = d_img;
		if (format == JPEG && img.getColorModel().hasAlpha()) { // JPEG has no alpha channel
			img = new BufferedImage(d_img.getWidth(), d_img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.drawImage(d_img, 0, 0, null);
			g.dispose();
		}
		try {
			return ImageIO.write(img, FORMAT_NAMES[format], new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(d_img, "png", png);
		out.writeInt(png.size());
		png.writeTo(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] png = new byte[in.readInt()];
		in.readFully(png);
		d_img = ImageIO.read(new ByteArrayInputStream(png));
	}

	/** @return whether both images have the same size and pixels, whatever their files */
	public boolean pseudoEquals(Image o) {
		if (o.getWidth() != getWidth() || o.getHeight() != getHeight())
			return false;
		for (int y = 0; y < getHeight(); y++)
			for (int x = 0; x < getWidth(); x++)
				if (d_img.getRGB(x, y) != o.d_img.getRGB(x, y))
					return false;
		return true;
	}
}
