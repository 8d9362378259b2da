/*
 * Stand-in for mpiexec of MPICH2 and its smpd service, through which parallel FDS runs on this
 * computer or a cluster. "-validate" answers SUCCESS (the user's credentials are taken as
 * registered) and "-register" takes the account and password from its input. A run
 * ("-n 4 fds_mpi case.fds", with -env, -hosts, -path, -dir, ...) starts the program once, as
 * one process that gets the environment, working directory and program folders asked for: the
 * FDS stand-in steps through all meshes itself.
 */
package fdsstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MPIExec {
	/** The options followed by one value. */
	private static final List<String> VALUED = Arrays.asList("-port", "-priority", "-channel", "-n", "-np",
			"-p", "-wdir");

	public static void main(String[] args) throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder().inheritIO();
		List<String> path = new ArrayList<String>();
		int i = 0;
		for (; i < args.length && args[i].startsWith("-"); i++) {
			String opt = args[i];
			if (opt.equals("-validate")) {
				System.out.println("SUCCESS");
				return;
			} else if (opt.equals("-register")) {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (int n = 0; n < 3 && in.readLine() != null; n++)
					;
				System.out.println("Password encrypted into the Registry.");
				return;
			} else if (opt.equals("-env")) {
				pb.environment().put(args[i + 1], args[i + 2]);
				i += 2;
			} else if (opt.equals("-hosts")) {
				i += 1 + 2 * Integer.parseInt(args[i + 1]);
			} else if (opt.equals("-path")) {
				for (String p : args[++i].split(";"))
					path.add(RunFDS.unquote(p));
			} else if (opt.equals("-dir")) {
				pb.directory(new File(RunFDS.unquote(args[++i])));
			} else if (VALUED.contains(opt)) {
				i++;
			}
		}
		if (i >= args.length) {
			System.err.println("mpiexec: no program given");
			System.exit(1);
		}
		String prog = RunFDS.unquote(args[i]);
		for (String p : path) {
			if (!new File(prog).isFile() && new File(p, prog).isFile())
				prog = new File(p, prog).getPath();
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(prog);
		for (i++; i < args.length; i++)
			cmd.add(RunFDS.unquote(args[i]));
		System.exit(pb.command(cmd).start().waitFor());
	}
}
