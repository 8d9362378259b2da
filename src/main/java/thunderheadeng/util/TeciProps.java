package thunderheadeng.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Persistent user preferences, kept in a properties file that is written after every change.
 * Typed preferences are declared as {@link Prop} constants that carry their key and default.
 */
public class TeciProps {
	/** A named preference of type <code>T</code> with a default value. */
	public static class Prop<T> {
		private final String d_name;
		private final T d_def;

		public Prop(String name, T def) {
			d_name = name;
			d_def = def;
		}

		public String getName() {
			return d_name;
		}

		public T getDefault() {
			return d_def;
		}
	}

	private final File d_file;
	private final Properties d_props = new Properties();

	/** Reads the preferences from <code>file</code> if it exists; changes are saved there. */
	public TeciProps(File file) throws IOException {
		d_file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				d_props.load(in);
			}
		}
	}

	public boolean getBoolean(Prop<Boolean> p) {
		String s = d_props.getProperty(p.getName());
		return s == null ? p.getDefault() : Boolean.parseBoolean(s);
	}

	public int getInt(Prop<Integer> p) {
		try {
			return Integer.parseInt(d_props.getProperty(p.getName()));
		} catch (NumberFormatException e) { // unset or malformed
			return p.getDefault();
		}
	}

	public double getDouble(Prop<Double> p) {
		try {
			return Double.parseDouble(d_props.getProperty(p.getName()));
		} catch (NumberFormatException | NullPointerException e) {
			return p.getDefault();
		}
	}

	public float getFloat(Prop<Float> p) {
		try {
			return Float.parseFloat(d_props.getProperty(p.getName()));
		} catch (NumberFormatException | NullPointerException e) {
			return p.getDefault();
		}
	}

	public String getString(Prop<String> p) {
		return getString(p.getName(), p.getDefault());
	}

	public String getString(String key, String def) {
		return d_props.getProperty(key, def);
	}

	/** Stores <code>val</code>; null removes the setting, so the default applies again. */
	public <T> void set(Prop<T> p, T val) {
		if (val == null)
			remove(p.getName());
		else
			set(p.getName(), String.valueOf(val));
	}

	public void set(String key, String val) {
		d_props.setProperty(key, val);
		save();
	}

	public void remove(String key) {
		if (d_props.remove(key) != null)
			save();
	}

	private void save() {
		File dir = d_file.getAbsoluteFile().getParentFile();
		if (dir != null)
			dir.mkdirs();
		try (OutputStream out = new FileOutputStream(d_file)) {
			d_props.store(out, null);
		} catch (IOException e) {
			// preferences stay in effect for this session
			System.err.println("Unable to save preferences to " + d_file + ": " + e);
		}
	}
}
