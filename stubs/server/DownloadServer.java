// Stand-in for the game's download servers (the hosts EventControl and EventDialogBuilder name): a
// JDK HTTP server on 127.0.0.1 that answers as their proxy, serving <folder>/<host>/<path>, where
// the folder is stubs/server or a test's own. The JVM reaches it through http.proxyHost=127.0.0.1
// and http.proxyPort=start(folder).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class DownloadServer {
	private static HttpServer server;
	private static volatile File root;

	/** Serves the given folder from now on, starting the server once; returns its port. */
	public static synchronized int start(String folder) {
		try {
			root = new File(folder).getCanonicalFile();
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						URI uri = exchange.getRequestURI();
						File served = root;
						File file = new File(served, uri.getHost() + uri.getPath()).getCanonicalFile();
						if (file.isFile() && file.getPath().startsWith(served.getPath())) {
							exchange.sendResponseHeaders(200, file.length());
							Files.copy(file.toPath(), exchange.getResponseBody());
						} else {
							exchange.sendResponseHeaders(404, -1);
						}
						exchange.close();
					}
				});
				server.start();
			}
			return server.getAddress().getPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
