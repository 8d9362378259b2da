/*
 * Stand-in for Smokeview, the viewer of FDS results, which FDSRunMonitor starts on CHID.smv after
 * a run (or on the input file, to preview it). It opens no window: it names the file it was
 * given and ends.
 */
package fdsstub;

import java.io.File;

public class Smokeview {
	public static void main(String[] args) {
		if (args.length < 1 || !new File(args[0]).isFile()) {
			System.err.println("Smokeview: no such file: " + (args.length < 1 ? "" : args[0]));
			System.exit(1);
		}
		System.out.println("Smokeview (stand-in): " + new File(args[0]).getName() + " read; nothing is shown.");
	}
}
