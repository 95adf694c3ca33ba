// Stand-in for the outside servers the app calls, which these machines cannot reach (no internet):
// the map tiles of b.tile.openstreetmap.org, a.tile.opentopomap.org and server.arcgisonline.com
// (World Imagery), and the ground elevation of elevation.racemap.com. It serves them over https on
// 127.0.0.1:443; a JVM hosts file (target/hosts) points those names here and target/stubs.p12,
// made by build/stubs-key.sh, is both its key store and the clients' trust store.
package com.alvoto.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's map-tile and elevation requests over HTTPS, choosing a reply by Host header
 * and path. Each tile is a flat 256x256 PNG in one colour per provider, with its zoom, x and y
 * drawn as block digits, where the real tile servers return map imagery. Each elevation is
 * bilinearly interpolated from the grid in stubs/server/elevation.csv, and any other request gets
 * a 404. The constructor loads that grid and the key store, start() then serves on a cached thread
 * pool, and count() reads the per-kind counters that send() raises for each 200 reply.
 */
public class StubServer {
	private static final Pattern ZXY = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png");
	private static final Pattern ZYX = Pattern.compile("/ArcGIS/rest/services/World_Imagery/MapServer/tile/(\\d+)/(\\d+)/(\\d+)");
	private static final Pattern LATLNG = Pattern.compile("lat=(-?[\\d.]+)&lng=(-?[\\d.]+)");
	// 3x5 digit shapes, rows top to bottom, drawn on the tiles.
	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

	private final HttpsServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
	private final double north, west, step;
	private final double[][] grid;

	private StubServer() throws Exception {
		System.setProperty("java.awt.headless", "true");
		List<String> lines = Files.readAllLines(Paths.get("stubs/server/elevation.csv")).stream()
				.filter(l -> !l.startsWith("#")).collect(Collectors.toList());
		String[] head = lines.get(0).split(",");
		north = Double.parseDouble(head[0]);
		west = Double.parseDouble(head[1]);
		step = Double.parseDouble(head[2]);
		grid = lines.stream().skip(1).map(l -> l.split(",")).map(r -> Arrays.stream(r).mapToDouble(Double::parseDouble).toArray()).toArray(double[][]::new);

		String path = System.getProperty("javax.net.ssl.trustStore", "target/stubs.p12");
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "alvoto").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(path)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/** Starts a server on 127.0.0.1:443 and returns it. */
	public static StubServer start() throws Exception {
		StubServer s = new StubServer();
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Requests served of a kind: "osm", "topo", "imagery" or "elevation". */
	public int count(String kind) {
		AtomicInteger c = counts.get(kind);
		return c == null ? 0 : c.get();
	}

	private void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		Matcher m;
		if (host.equals("elevation.racemap.com") && path.equals("/api") && query != null && (m = LATLNG.matcher(query)).find()) {
			String answer = String.format(Locale.US, "%.1f", elevation(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))));
			send(ex, "elevation", "text/plain", answer.getBytes());
		} else if (host.equals("b.tile.openstreetmap.org") && (m = ZXY.matcher(path)).matches()) {
			send(ex, "osm", "image/png", tile(new Color(0xAAD3DF), m.group(1), m.group(2), m.group(3)));
		} else if (host.equals("a.tile.opentopomap.org") && (m = ZXY.matcher(path)).matches()) {
			send(ex, "topo", "image/png", tile(new Color(0xC8E0A0), m.group(1), m.group(2), m.group(3)));
		} else if (host.equals("server.arcgisonline.com") && (m = ZYX.matcher(path)).matches()) {
			// The ArcGIS path gives y before x, so groups 3 and 2 are swapped to draw z, x, y;
			// this tile is a PNG, where World Imagery sends JPEG.
			send(ex, "imagery", "image/png", tile(new Color(0x4A6B3A), m.group(1), m.group(3), m.group(2)));
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	private void send(HttpExchange ex, String kind, String type, byte[] body) throws IOException {
		counts.computeIfAbsent(kind, k -> new AtomicInteger()).incrementAndGet();
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Bilinear interpolation in the grid; 0 outside it. */
	double elevation(double lat, double lng) {
		double r = (north - lat) / step, c = (lng - west) / step;
		if (r < 0 || c < 0 || r > grid.length - 1 || c > grid[0].length - 1)
			return 0;
		int r0 = Math.min((int) r, grid.length - 2), c0 = Math.min((int) c, grid[0].length - 2);
		double fr = r - r0, fc = c - c0;
		return (grid[r0][c0] * (1 - fc) + grid[r0][c0 + 1] * fc) * (1 - fr)
				+ (grid[r0 + 1][c0] * (1 - fc) + grid[r0 + 1][c0 + 1] * fc) * fr;
	}

	/** A 256x256 PNG in the provider's colour with its zoom, x and y written on three lines. */
	private static byte[] tile(Color colour, String z, String x, String y) throws IOException {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 256, 256);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, 255, 255);
		String[] texts = {z, x, y};
		for (int line = 0; line < 3; line++)
			for (int i = 0; i < texts[line].length(); i++)
				for (int b = 0; b < 15; b++)
					if (DIGITS[texts[line].charAt(i) - '0'].charAt(b) == '1')
						g.fillRect(16 + i * 32 + b % 3 * 6, 24 + line * 72 + b / 3 * 6, 6, 6);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in servers on https://127.0.0.1:443");
	}
}
