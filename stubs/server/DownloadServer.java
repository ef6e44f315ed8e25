// Stand-in for the game's download servers (the hosts EventControl and EventDialogBuilder name): a
// JDK HTTP server on 127.0.0.1 that answers as their proxy, serving stubs/server/<host>/<path>. The
// JVM reaches it through http.proxyHost=127.0.0.1 and http.proxyPort=start().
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

	/** Starts the server, once; returns its port. */
	public static synchronized int start() {
		try {
			if (server == null) {
				final File root = new File("stubs/server").getCanonicalFile();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						URI uri = exchange.getRequestURI();
						File file = new File(root, uri.getHost() + uri.getPath()).getCanonicalFile();
						if (file.isFile() && file.getPath().startsWith(root.getPath())) {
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
