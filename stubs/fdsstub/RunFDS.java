/*
 * Stand-in for runfds, the launcher through which FDSRunMonitor starts FDS (or mpiexec, for
 * parallel runs). It runs the program it is given with the arguments after it, whose output goes
 * straight to the launcher's own, and ends it and the programs it started when the byte 3
 * (Ctrl+C) arrives on its input, which is how the monitor's Kill button asks. The Windows
 * priority options before the program (/belownormal, ...) are passed over, and the double quotes
 * around an argument are taken off, as the Windows command line does.
 */
package fdsstub;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RunFDS {
	private static final List<String> PRIORITIES = Arrays.asList("/low", "/belownormal", "/normal",
			"/abovenormal", "/high", "/realtime");

	public static void main(String[] args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		for (String a : args) {
			if (cmd.isEmpty() && PRIORITIES.contains(a.toLowerCase()))
				continue;
			cmd.add(unquote(a));
		}
		if (cmd.isEmpty()) {
			System.err.println("runfds: no program given");
			System.exit(1);
		}
		final Process child = new ProcessBuilder(cmd).redirectOutput(Redirect.INHERIT)
				.redirectError(Redirect.INHERIT).start();
		Thread ctrlC = new Thread() {
			public void run() {
				try {
					for (int b; (b = System.in.read()) != -1;) {
						if (b == 3) {
							System.err.println("runfds: stopped by Ctrl+C");
							kill(child);
							return;
						}
					}
				} catch (IOException e) {
					// no more input: the run goes on
				}
			}
		};
		ctrlC.setDaemon(true);
		ctrlC.start();
		System.exit(child.waitFor());
	}

	static String unquote(String a) {
		return (a.length() >= 2 && a.startsWith("\"") && a.endsWith("\"")) ? a.substring(1, a.length() - 1) : a;
	}

	private static void kill(Process p) {
		Iterator<ProcessHandle> it = p.descendants().iterator();
		while (it.hasNext())
			it.next().destroyForcibly();
		p.destroyForcibly();
	}
}
