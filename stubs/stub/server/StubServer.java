// Stand-in for the two outside servers the code names: the wallpaper service
// (wallpapers.example: service.php and the image files) and the password mailer
// (www.vault-mailer.example/mailer/index.php), which writes the mail it would send to an outbox file.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

	public static final String SERVICE_PATH = "/app/assets/android/stylishname/service.php";

	private final File wallpaperFolder;
	private final File outbox;
	private final HttpServer server;

	public StubServer(File wallpaperFolder, File outbox, int port) throws IOException {
		this.wallpaperFolder = wallpaperFolder;
		this.outbox = outbox;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(SERVICE_PATH, new ServiceHandler());
		server.createContext("/wallpapers/", new WallpaperHandler());
		server.createContext("/mailer/index.php", new MailerHandler());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private File[] images() {
		File[] files = wallpaperFolder.listFiles();
		if (files == null)
			return new File[0];
		int n = 0;
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))
				files[n++] = f;
		}
		File[] images = Arrays.copyOf(files, n);
		Arrays.sort(images);
		return images;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	class ServiceHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			ex.getRequestBody().close();
			File[] images = images();
			String json;
			if (images.length == 0) {
				json = "{\"success\":0}";
			} else {
				String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/wallpapers/";
				StringBuilder sb = new StringBuilder("{\"success\":1,\"applock\":[");
				for (int i = 0; i < images.length; i++) {
					String url = quote(base + images[i].getName());
					if (i > 0)
						sb.append(',');
					sb.append("{\"imageurl\":").append(url).append(",\"thumburl\":").append(url).append('}');
				}
				json = sb.append("]}").toString();
			}
			send(ex, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
		}
	}

	class WallpaperHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			String name = ex.getRequestURI().getPath().substring("/wallpapers/".length());
			File file = new File(wallpaperFolder, name);
			if (name.isEmpty() || name.contains("/") || !file.isFile()) {
				send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes("UTF-8"));
				return;
			}
			String type = URLConnection.guessContentTypeFromName(name);
			send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
		}
	}

	class MailerHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			Map<String, String> params = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String email = params.get("email");
			if (email == null || email.isEmpty()) {
				send(ex, 400, "text/plain; charset=utf-8", "Missing email".getBytes("UTF-8"));
				return;
			}
			String password = params.containsKey("password") ? params.get("password") : "";
			synchronized (StubServer.this) {
				Writer w = new FileWriter(outbox, true);
				w.write("To: " + email + "\n");
				w.write("Your password is: " + password + "\n");
				w.write("----\n");
				w.close();
			}
			send(ex, 200, "text/plain; charset=utf-8", ("Password sent to " + email).getBytes("UTF-8"));
		}
	}

	// Usage: StubServer <wallpaper folder> <outbox file> [port, default 80]
	public static void main(String[] args) throws IOException {
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		new StubServer(new File(args[0]), new File(args[1]), port).start();
		System.out.println("Stub server on port " + port);
	}
}
