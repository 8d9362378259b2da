/*
 * Stand-in for MegaPOV, the POV-Ray renderer that POVRayWriter runs on the scene it writes
 * (the program named by the preference MPOVLocation). It renders nothing: it reads the scene
 * file given by +I (relative to its working directory, as POV-Ray does), checks that it holds
 * a camera, and writes a blank (white) image of the size given by +W and +H to the file given
 * by +O, in the format given by +F (N: PNG, P: PPM, T: Targa, the default). Other options
 * (+A, -UV, ...) are accepted and ignored. It ends with 0, or 1 on an error.
 */
package megapov;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class MegaPOV {
	public static void main(String[] args) {
		String scene = null, image = null;
		int width = 320, height = 240;
		char format = 'T';
		for (String a : args) {
			if (a.length() < 2 || a.charAt(0) != '+')
				continue;
			char opt = Character.toUpperCase(a.charAt(1));
			String val = a.substring(2);
			if (opt == 'I')
				scene = val;
			else if (opt == 'O')
				image = val;
			else if (opt == 'W')
				width = Integer.parseInt(val);
			else if (opt == 'H')
				height = Integer.parseInt(val);
			else if (opt == 'F' && !val.isEmpty())
				format = Character.toUpperCase(val.charAt(0));
		}
		try {
			if (scene == null)
				throw new IOException("no scene file given (+I)");
			String text = new String(Files.readAllBytes(new File(scene).toPath()), StandardCharsets.ISO_8859_1);
			if (!text.contains("camera"))
				throw new IOException(scene + ": the scene has no camera");
			if (image == null)
				image = scene.replaceFirst("\\.pov$", "") + (format == 'N' ? ".png" : format == 'P' ? ".ppm" : ".tga");
			writeBlank(new File(image), width, height, format);
			System.out.println("MegaPOV stand-in: wrote " + width + "x" + height + " " + image);
		} catch (IOException | RuntimeException e) {
			System.err.println("MegaPOV stand-in: " + e.getMessage());
			System.exit(1);
		}
	}

	private static void writeBlank(File f, int w, int h, char format) throws IOException {
		if (format == 'N') {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					img.setRGB(x, y, 0xFFFFFF);
			ImageIO.write(img, "png", f);
			return;
		}
		try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(f.toPath()))) {
			if (format == 'P') {
				out.write(("P6\n" + w + " " + h + "\n255\n").getBytes(StandardCharsets.US_ASCII));
			} else {
				// Targa header: uncompressed true color, 24 bits, origin at the top left
				byte[] hdr = new byte[18];
				hdr[2] = 2;
				hdr[12] = (byte) w;
				hdr[13] = (byte) (w >> 8);
				hdr[14] = (byte) h;
				hdr[15] = (byte) (h >> 8);
				hdr[16] = 24;
				hdr[17] = 0x20;
				out.write(hdr);
			}
			for (long i = 3L * w * h; i > 0; i--)
				out.write(0xFF);
		}
	}
}
