/*
 * Stand-in for the frame catalog server, which can't be had here. A small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's catalog requests from a data folder: catalog.txt
 * (its format is told at its top) and the images it names, in images/. The app keeps its URLs
 * (host catalog.example); runs and tests route them here with the JVM's proxy settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=this server's port.
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogServer {
	/** The data kept in stubs/, as seen from the project's root. */
	public static final File DEFAULT_DATA = new File("stubs/catalog/data");
	static final String ROOT = "/ImageAppManagement/";
	static final String IMAGES_URL = "http://catalog.example" + ROOT + "Images/";
	static final int PAGE_SIZE = 4;

	/** Starts a server on 127.0.0.1 at the port (0 for any free one) and returns it. */
	public static HttpServer start(int port, File dataFolder) throws IOException {
		final File images = new File(dataFolder, "images");
		final List<String[]> categories = new ArrayList<String[]>();
		final Map<String, List<String[]>> frames = new HashMap<String, List<String[]>>();
		for (String line : Files.readAllLines(new File(dataFolder, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\\|", -1);
			if (fields[0].equals("category")) {
				categories.add(fields);
			} else if (fields[0].equals("frame")) {
				frames.computeIfAbsent(fields[1], k -> new ArrayList<String[]>()).add(fields);
			}
		}

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(ROOT + "API/xml_getallcategory.aspx", exchange -> {
			StringBuilder xml = new StringBuilder("<Categories>");
			for (String[] c : categories) {
				xml.append("<Category>").append(tag("CategoryId", c[1])).append(tag("CategoryName", c[2]))
						.append(tag("ActiveFlag", "True")).append(tag("Image", IMAGES_URL + c[3]))
						.append(tag("CreatedOn", c[4])).append(tag("ModifiedOn", c[5])).append("</Category>");
			}
			send(exchange, 200, "text/xml", xml.append("</Categories>").toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext(ROOT + "API/xml_getimagesbycategory.aspx", exchange -> {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			List<String[]> all = frames.getOrDefault(query.get("CategoryId"), new ArrayList<String[]>());
			int page;
			try {
				page = Integer.parseInt(query.get("PageNo"));
			} catch (NumberFormatException e) {
				page = 0;
			}
			StringBuilder xml = new StringBuilder("<Images>");
			// Pages count from 1; page 0 and pages past the end are empty.
			for (int i = (page - 1) * PAGE_SIZE; page > 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
				xml.append("<Image>").append(tag("ImageName", all.get(i)[2])).append(tag("Cordinates", all.get(i)[3]))
						.append("</Image>");
			}
			send(exchange, 200, "text/xml", xml.append("</Images>").toString().getBytes(StandardCharsets.UTF_8));
		});
		// Category images at Images/<file>, frames at Images/large/<file> and Images/thumb/<file>.
		server.createContext(ROOT + "Images/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(images, path.substring(path.lastIndexOf('/') + 1));
			if (file.isFile()) {
				send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	static String tag(String name, String value) {
		String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	static Map<String, String> query(String rawQuery) {
		Map<String, String> values = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
