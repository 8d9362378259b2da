/*
 * Stand-in for the outside loader (pyroloader): the host's part, as a short example. It reads an
 * FDS file and an EltaBex model file through EltaBex's io.extloader.DataStore and prints the
 * surfaces and the geometry it gets back. Without a model file, it first saves the model read
 * from the FDS file as one, as EltaBex's File > Save does, and reads that.
 *   mvn -q compile exec:java -Dexec.mainClass=pyroloader.Example -Dexec.args="stubs/pyroloader/sample.fds [model.ebx]"
 */
package pyroloader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import eltabex.io.EltaBexObjectOutputStream;
import eltabex.io.extloader.DataStore;

public class Example {
	public static void main(String[] args) throws Exception {
		PyroLoadOptions options = new PyroLoadOptions("EltaBex", ".", null, true, false);
		DataStore fromFDS = new DataStore();
		fromFDS.readFDS(args[0], options);
		print("FDS file " + args[0], fromFDS);

		File model;
		if (args.length > 1) {
			model = new File(args[1]);
		} else {
			model = File.createTempFile("example", ".ebx");
			model.deleteOnExit();
			try (EltaBexObjectOutputStream out = new EltaBexObjectOutputStream(
					new BufferedOutputStream(new FileOutputStream(model)))) {
				fromFDS.getModel().saveModel(out);
			}
		}
		DataStore fromModel = new DataStore();
		fromModel.readEltaBex(model.getPath(), options);
		print("Model file " + model, fromModel);
	}

	private static void print(String title, IPyroDataStore store) {
		System.out.println(title + ", read by EltaBex " + store.getEltaBexRevision() + ":");
		store.printSummary(System.out);
		for (IPyroSurface s : store.getSurfaces()) {
			System.out.println("  surface " + s.getName() + ", RGB " + s.getColor().getRed() + ","
					+ s.getColor().getGreen() + "," + s.getColor().getBlue());
		}
		for (IPyroGeomSrc src : store.getGeomObjs())
			print(src, "  ");
		System.out.println();
	}

	private static void print(IPyroGeomSrc src, String indent) {
		StringBuilder sb = new StringBuilder(indent + src.getType() + " " + src.getName());
		IPyroGeom geom = src.getGeom();
		if (geom != null && geom.getBounds().length == 2) {
			sb.append(": " + geom.getNumFaces() + " faces, from " + geom.getBounds()[0] + " to "
					+ geom.getBounds()[1]);
		}
		for (IPyroSurface s : src.getSurfaces())
			sb.append(", ").append(s == null ? "-" : s.getName());
		System.out.println(sb);
		for (IPyroGeomSrc child : src.getChildren())
			print(child, indent + "  ");
	}
}
