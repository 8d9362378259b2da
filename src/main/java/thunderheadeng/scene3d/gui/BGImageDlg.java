/*
 * Runs a modal dialog that edits a background image's file, placement and opacity, starting from a
 * given image or a default placement. editImage snapshots the model view first; the dialog paints
 * that snapshot behind the image in its preview, and the call returns once the dialog closes. Text
 * fields hold lengths in the chosen unit and the angle in degrees. accept converts them back to
 * meters and radians and stores the result, which stays null on cancel or close.
 */
package thunderheadeng.scene3d.gui;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.geometry.objs.BGImageXform;
import thunderheadeng.image.Image;
import thunderheadeng.scene3d.IntermediateGraphicsXfer;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;

/**
 * Edits a background image: which image, where its lower left corner lies, its scale and
 * rotation, and how opaque it is. Model coordinates are in meters; lengths are shown in the
 * given unit.
 */
public class BGImageDlg extends JDialog
{
	private static final long serialVersionUID = 1L;

	/** The colors the preview uses. */
	public static enum Colors
	{
		AXIS,
		AXIS_BOX,
		AXIS_TEXT,
		BACKGROUND,
		ORIGIN
	}

	/** An image and its placement. */
	public static class ImageInfo
	{
		public final Image image;
		public final BGImageXform xform;
		/** 0 (clear) to 1 (opaque). */
		public final double opacity;

		public ImageInfo(Image image, BGImageXform xform, double opacity)
		{
			this.image = image;
			this.xform = xform;
			this.opacity = opacity;
		}
	}

	/** Chooses and reads image files. */
	public interface IImageLoader
	{
		/** The file the user chooses, or null. */
		public File choose(Component parent, File current);

		/** The image in <code>f</code>, with the placement the file gives (or null). */
		public Pair<Image, BGImageXform> load(File f) throws IOException;
	}

	private final IImageLoader d_loader;
	private final Unit d_unit;
	/**
	 * Snapshot of the model view, stretched over the whole preview behind the image.
	 */
	private final BufferedImage d_backdrop;
	private final Color d_bg;
	private final Color d_origin;
	private Image d_image;
	/**
	 * The last file loaded successfully, passed to the chooser as its starting point.
	 */
	private File d_file;
	private final JLabel d_fileLabel = new JLabel();
	private final JTextField[] d_originFld = { new JTextField(8), new JTextField(8), new JTextField(8) };
	private final JTextField d_scaleFld = new JTextField(8);
	private final JTextField d_angleFld = new JTextField(8);
	private final JSlider d_opacity = new JSlider(0, 100, 100);
	private final JComponent d_preview;
	/**
	 * Set only by a successful accept; it stays null when the dialog closes any other way.
	 */
	private ImageInfo d_result;

	/**
	 * Shows the dialog and returns the edited image, or null if the user cancels.
	 *
	 * @param renderComp the model view, whose look is shown behind the image
	 * @param colors the application's colors, and <code>keys</code> the keys of the preview's colors
	 * @param info the image to edit, or null for a new one
	 */
	public static <K> ImageInfo editImage(Window owner, Component renderComp, IColors<K> colors, Map<Colors, K> keys,
		IImageLoader loader, Unit lengthUnit, IntermediateGraphicsXfer igx, ImageInfo info)
	{
		// The snapshot is taken before the dialog opens, so it shows the view as it was when
		// editing began.
		BufferedImage backdrop = igx.capture(renderComp);
		BGImageDlg dlg = new BGImageDlg(owner, loader, lengthUnit, backdrop, color(colors, keys, Colors.BACKGROUND, Color.BLACK),
			color(colors, keys, Colors.ORIGIN, Color.RED), info);
		// Blocks until the dialog closes, because the dialog is application-modal.
		dlg.setVisible(true);
		return dlg.d_result;
	}

	private static <K> Color color(IColors<K> colors, Map<Colors, K> keys, Colors which, Color def)
	{
		// A missing key, or a key with no color, falls back to def, for example black for the
		// background.
		K key = keys.get(which);
		Color c = key == null ? null : colors.getColor(key);
		return c == null ? def : c;
	}

	private BGImageDlg(Window owner, IImageLoader loader, Unit lengthUnit, BufferedImage backdrop, Color bg, Color origin,
		ImageInfo info)
	{
		super(owner, "Background Image", ModalityType.APPLICATION_MODAL);
		d_loader = loader;
		d_unit = lengthUnit;
		d_backdrop = backdrop;
		d_bg = bg;
		d_origin = origin;

		// A new image starts at the origin, at 0.01 m per pixel, with no rotation.
		BGImageXform xf = info != null && info.xform != null ? info.xform : new BGImageXform(new Point3d(), 0.01, 0);
		d_image = info != null ? info.image : null;
		for (int i = 0; i < 3; i++)
			d_originFld[i].setText(format(toShown(i == 0 ? xf.origin.x : i == 1 ? xf.origin.y : xf.origin.z)));
		d_scaleFld.setText(format(toShown(xf.scale)));
		d_angleFld.setText(format(Math.toDegrees(xf.angle)));
		if (info != null)
			d_opacity.setValue((int)Math.round(info.opacity * 100));
		updateFileLabel();

		d_preview = new JComponent()
		{
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g)
			{
				paintPreview((Graphics2D)g, getWidth(), getHeight());
			}
		};
		d_preview.setPreferredSize(new Dimension(320, 240));
		// Moving the slider repaints the preview so the drawn image's opacity follows it.
		d_opacity.addChangeListener(e -> d_preview.repaint());

		JButton browse = new JButton("Browse...");
		browse.addActionListener(e -> browse());
		JPanel filePnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filePnl.add(new JLabel("Image:"));
		filePnl.add(d_fileLabel);
		filePnl.add(browse);

		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		String u = " (" + lengthUnit + ")";
		String[] names = { "Origin X" + u, "Origin Y" + u, "Origin Z" + u };
		for (int i = 0; i < 3; i++)
		{
			fields.add(new JLabel(names[i]));
			fields.add(d_originFld[i]);
		}
		fields.add(new JLabel("Scale" + u + " per pixel"));
		fields.add(d_scaleFld);
		fields.add(new JLabel("Rotation (degrees)"));
		fields.add(d_angleFld);
		fields.add(new JLabel("Opacity (%)"));
		fields.add(d_opacity);

		JButton ok = new JButton("OK");
		ok.addActionListener(e -> accept());
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		JPanel main = new JPanel(new BorderLayout(6, 6));
		main.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		main.add(filePnl, BorderLayout.NORTH);
		main.add(d_preview, BorderLayout.CENTER);
		main.add(fields, BorderLayout.EAST);
		main.add(buttons, BorderLayout.SOUTH);
		setContentPane(main);
		// Pressing Enter in a field runs accept through OK.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	private double toShown(double meters)
	{
		return UnitDouble.convert(meters, SI.METER, d_unit);
	}

	private double toMeters(double shown)
	{
		return UnitDouble.convert(shown, d_unit, SI.METER);
	}

	private static String format(double v)
	{
		// Rounds to six decimals before printing, so 1.23456789 shows as 1.234568; Double.toString
		// prints values below 0.001 in E notation.
		return Double.toString(Math.round(v * 1e6) / 1e6);
	}

	private void updateFileLabel()
	{
		d_fileLabel.setText(d_image == null ? "(none)" : new File(d_image.getFilename()).getName());
	}

	private void browse()
	{
		// A cancelled chooser leaves everything as it was.
		File f = d_loader.choose(this, d_file);
		if (f == null)
			return;
		try
		{
			Pair<Image, BGImageXform> loaded = d_loader.load(f);
			// The file and image change only after load succeeds, so a failed load keeps the
			// previous choice.
			d_file = f;
			d_image = loaded.v1;
			// A file with no placement of its own keeps the fields the user typed; opacity is
			// never taken from the file.
			if (loaded.v2 != null)
			{
				d_originFld[0].setText(format(toShown(loaded.v2.origin.x)));
				d_originFld[1].setText(format(toShown(loaded.v2.origin.y)));
				d_originFld[2].setText(format(toShown(loaded.v2.origin.z)));
				d_scaleFld.setText(format(toShown(loaded.v2.scale)));
				d_angleFld.setText(format(Math.toDegrees(loaded.v2.angle)));
			}
			updateFileLabel();
			d_preview.repaint();
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Background Image", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void accept()
	{
		// Pressing OK without an image keeps the dialog open.
		if (d_image == null)
		{
			JOptionPane.showMessageDialog(this, "Choose an image.", "Background Image", JOptionPane.ERROR_MESSAGE);
			return;
		}
		try
		{
			Point3d origin = new Point3d(toMeters(Double.parseDouble(d_originFld[0].getText().trim())),
				toMeters(Double.parseDouble(d_originFld[1].getText().trim())),
				toMeters(Double.parseDouble(d_originFld[2].getText().trim())));
			double scale = toMeters(Double.parseDouble(d_scaleFld.getText().trim()));
			double angle = Math.toRadians(Double.parseDouble(d_angleFld.getText().trim()));
			// Written as a negation so that NaN is rejected along with zero and negatives;
			// throwing here reuses the message below.
			if (!(scale > 0))
				throw new NumberFormatException();
			// A slider value of 75 gives opacity 0.75; the result is set before dispose so
			// editImage can return it.
			d_result = new ImageInfo(d_image, new BGImageXform(origin, scale, angle), d_opacity.getValue() / 100.0);
			dispose();
		}
		catch (NumberFormatException ex)
		{
			JOptionPane.showMessageDialog(this, "Enter numbers; the scale must be above zero.", "Background Image",
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/** The view's look, the image over it at its opacity, and the image's origin corner. */
	private void paintPreview(Graphics2D g, int w, int h)
	{
		g.setColor(d_bg);
		g.fillRect(0, 0, w, h);
		if (d_backdrop != null)
			g.drawImage(d_backdrop, 0, 0, w, h, null);
		if (d_image == null)
			return;
		BufferedImage img = d_image.getBufferedImage();
		// Fits the image inside a 10-pixel margin on each side while keeping its shape. A 600x300
		// image in a 320x240 preview gets s = min(300/600, 220/300) = 0.5, so it is drawn 300x150
		// at x 10, y 45.
		double s = Math.min((double)(w - 20) / img.getWidth(), (double)(h - 20) / img.getHeight());
		int iw = (int)(img.getWidth() * s), ih = (int)(img.getHeight() * s), x = (w - iw) / 2, y = (h - ih) / 2;
		// Opacity is applied on a copy of the graphics so the origin marker below is drawn fully
		// opaque.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, d_opacity.getValue() / 100f));
		g2.drawImage(img, x, y, iw, ih, null);
		g2.dispose();
		g.setColor(d_origin);
		// An 8-pixel circle centered on the image's lower left corner, the corner its origin
		// places.
		g.drawOval(x - 4, y + ih - 4, 8, 8);
	}
}
