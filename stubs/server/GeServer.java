// Stand-in for the offer-wall server and the download hosts: a small HTTP server on this machine.
// GET /adrecommend.php?page=N answers ten items a page from DIR/apps.jsonl; any other path serves
// that file of DIR, honouring byte ranges. Run: java stubs/server/GeServer.java PORT DIR
package com.war.lol.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeServer {

	private static final Pattern PAGE = Pattern.compile("(?:^|&)page=(\\d+)");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("GeServer on http://localhost:" + args[0] + "/ serving " + args[1]);
	}

	/** Starts on the port (0: a free one) and returns the running server. */
	public static HttpServer start(int port, File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				if (exchange.getRequestURI().getPath().equals("/adrecommend.php")) {
					recommend(exchange, dir, server.getAddress().getPort());
				} else {
					serveFile(exchange, new File(dir, exchange.getRequestURI().getPath()));
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void recommend(HttpExchange exchange, File dir, int port) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Matcher matcher = PAGE.matcher(query == null ? "" : query);
		int page = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
		List<String> lines = Files.readAllLines(new File(dir, "apps.jsonl").toPath(), StandardCharsets.UTF_8);
		StringBuilder data = new StringBuilder();
		for (int i = 10 * page, key = 1; i < lines.size() && key <= 10; i++, key++) {
			data.append(key == 1 ? "" : ",").append('"').append(key).append("\":")
					.append(lines.get(i).replace("BASE/", "http://localhost:" + port + "/"));
		}
		String body = data.length() == 0 ? "{\"status\":0}" : "{\"status\":1,\"data\":{" + data + "}}";
		send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void serveFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long length = file.length();
		long from = 0;
		long to = length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher matcher = RANGE.matcher(range == null ? "" : range);
		boolean partial = matcher.matches();
		if (partial) {
			from = Long.parseLong(matcher.group(1));
			if (!matcher.group(2).isEmpty()) {
				to = Math.min(to, Long.parseLong(matcher.group(2)));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(exchange, 416, new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[8192];
			for (long left = to - from + 1; left > 0;) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				left -= n;
			}
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
