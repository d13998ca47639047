/*
 * Stand-in host, not a real service: one HTTPS server on port 443 of the address that the stand-in
 * names resolve to (127.0.0.1 in stubs/hosts), serving the stand-ins
 * of the outside services (the app's web API at apps.minenia.com, Twitter's API at
 * api.twitter.com). Those names resolve to this machine through -Djdk.net.hosts.file=stubs/hosts;
 * the certificate is the build's own keystore (-Dstub.keystore, password changeit), which the
 * client side trusts through -Djavax.net.ssl.trustStore.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubHttpsServer {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final Map<String, HttpHandler> HANDLERS = new ConcurrentHashMap<String, HttpHandler>();
	private static HttpsServer sServer;

	private StubHttpsServer() {
	}

	/** Serves requests whose Host header names host (the port stripped) with handler. */
	public static void register(String host, HttpHandler handler) {
		HANDLERS.put(host, handler);
	}

	/** Starts the server once; later calls do nothing while it runs. */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"));
			try {
				ks.load(in, PASSWORD);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("apps.minenia.com"), 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					String host = exchange.getRequestHeaders().getFirst("Host");
					HttpHandler handler = host == null ? null : HANDLERS.get(host.replaceFirst(":\\d+$", ""));
					if (handler == null) {
						exchange.sendResponseHeaders(404, -1);
						exchange.close();
						return;
					}
					handler.handle(exchange);
				}
			});
			server.start();
			sServer = server;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Stops the server; start() may run it again. */
	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}
}
