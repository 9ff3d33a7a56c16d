// Stand-in of Mojang's profile API (not the real one): knows the players that the stand-in server has seen.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Server;

import com.sun.net.httpserver.HttpServer;

public class ProfileApi {
	private static final String PATH = "/users/profiles/minecraft/";

	private final HttpServer http;

	/** Serves on the loopback address; port 0 takes a free one. */
	public ProfileApi(Server server, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(PATH, exchange -> {
			UUID id = server.getSeenId(exchange.getRequestURI().getPath().substring(PATH.length()));
			if (id == null) {
				exchange.sendResponseHeaders(204, -1);
			} else {
				String name = server.getOfflinePlayer(id).getName();
				byte[] body = ("{\"id\":\"" + id.toString().replace("-", "") + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		http.start();
	}

	/** What the plugin's uuidApi setting is pointed at. */
	public String getUrl() {
		return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + PATH;
	}

	public void stop() {
		http.stop(0);
	}
}
