/*
 * Stand-in for FDS, the Fire Dynamics Simulator (fds and fds_mpi), which FDSRunMonitor starts
 * through its launcher. It solves nothing: it reads the input file it is given (CHID of &HEAD,
 * T_BEGIN and T_END of &TIME, as FDS defaults them) and steps through the simulated time,
 * writing at each step the progress line that FDS writes and the monitor parses
 * ("Time Step: n, Simulation Time: t s") to its output and to CHID.out, and CHID.smv for
 * Smokeview. Like FDS, it stops early when the file CHID.stop appears in its working
 * directory, and ends with a "STOP: ..." line.
 */
package fdsstub;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FDS {
	/** The number of time steps of every run, and the wall time each one takes. */
	private static final int STEPS = 50;
	private static final long STEP_MILLIS = 40;

	private static PrintWriter s_out;

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length < 1) {
			System.err.println("ERROR: No input file specified on the command line.");
			System.exit(1);
		}
		File input = new File(args[0]);
		if (!input.isFile()) {
			System.err.println("ERROR: The file " + args[0] + " does not exist in the current directory.");
			System.exit(1);
		}
		String text = new String(Files.readAllBytes(input.toPath()), StandardCharsets.UTF_8);
		String name = input.getName().replaceFirst("\\.[^.]*$", "");
		String chid = value(record(text, "HEAD"), "CHID", name);
		double tBegin = Double.parseDouble(value(record(text, "TIME"), "T_BEGIN", "0").replaceAll("[dD]", "E"));
		double tEnd = Double.parseDouble(value(record(text, "TIME"), "T_END", "1").replaceAll("[dD]", "E"));

		File dir = new File(System.getProperty("user.dir"));
		File stop = new File(dir, chid + ".stop");
		PrintWriter smv = new PrintWriter(new FileWriter(new File(dir, chid + ".smv")));
		smv.println("CHID");
		smv.println(" " + chid);
		smv.println("INPF");
		smv.println(" " + input.getName());
		smv.close();

		s_out = new PrintWriter(new FileWriter(new File(dir, chid + ".out")));
		say(" Fire Dynamics Simulator (stand-in)");
		say(" Job ID string    : " + chid);
		say(String.format(Locale.ROOT, " Simulation Time  : %.2f s to %.2f s", tBegin, tEnd));
		say("");
		for (int n = 1; n <= STEPS; n++) {
			if (stop.exists()) {
				say("STOP: FDS stopped by user (CHID: " + chid + ")");
				s_out.close();
				return;
			}
			Thread.sleep(STEP_MILLIS);
			double t = tBegin + (tEnd - tBegin) * n / STEPS;
			say(String.format(Locale.ROOT, " Time Step: %6d, Simulation Time: %9.2f s", n, t));
		}
		say("STOP: FDS completed successfully (CHID: " + chid + ")");
		s_out.close();
	}

	/** Writes a line to the output and to CHID.out. */
	private static void say(String line) {
		System.out.println(line);
		System.out.flush();
		s_out.println(line);
		s_out.flush();
	}

	/** The text between "&name" at the start of a line and the "/" that ends the first such record, or "". */
	private static String record(String text, String name) {
		Matcher m = Pattern.compile("(?im)^\\s*&" + name + "\\b").matcher(text);
		if (!m.find())
			return "";
		char quote = 0;
		for (int i = m.end(); i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '\'' || c == '"')
				quote = c;
			else if (c == '/')
				return text.substring(m.end(), i);
		}
		return text.substring(m.end());
	}

	/** The value of a parameter of a record, without its quotes, or <code>def</code>. */
	private static String value(String record, String param, String def) {
		Matcher m = Pattern.compile("(?i)\\b" + param + "\\s*=\\s*('[^']*'|\"[^\"]*\"|[^,\\s]+)").matcher(record);
		if (!m.find())
			return def;
		String v = m.group(1);
		return (v.startsWith("'") || v.startsWith("\"")) ? v.substring(1, v.length() - 1) : v;
	}
}
