/*
 * Stand-in for the vendor's update server, from which CheckForUpdatesDlg reads the list of
 * EltaBex releases: a small HTTP server on the loopback address that answers every request with
 * the JSON file it is given ({"eltabex": [{"revision": ..., "address": ..., "date": ...}, ...]}),
 * read anew at each request. Start it, then point the dialog at it with the system property
 * eltabex.versionURL:
 *   java -cp target/classes updateserver.UpdateServer versions.json [port]
 */
package updateserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
	private final HttpServer d_server;

	/**
	 * Starts serving <code>json</code> on 127.0.0.1 at <code>port</code> (0: a free port).
	 */
	public UpdateServer(final File json, int port) throws IOException {
		d_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		d_server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = Files.readAllBytes(json.toPath());
				ex.getResponseHeaders().set("Content-Type", "application/json");
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			}
		});
		d_server.start();
	}

	/** The address of the version list. */
	public String getAddress() {
		return "http://127.0.0.1:" + d_server.getAddress().getPort() + "/version.json";
	}

	public void stop() {
		d_server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Serving " + args[0] + " at " + server.getAddress());
	}
}
