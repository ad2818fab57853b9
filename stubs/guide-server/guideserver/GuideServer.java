/*
 * Stands in for the guide's content server, which can't be had here. It serves the guide in a
 * folder (by default the sample guide beside this file) on 127.0.0.1:
 *   /Publish/CheckForGuideUpdate             the versions of the guide's configuration, as JSON
 *   /Publish/DownloadGuide?version=V&type=N  a zip of the guide's folder for type N
 *   /Publish/DownloadGuideDebug?type=N       the same, whatever the version
 * with N: 0 Configuration, 1 Content, 2 Images, 3 Videos, 4 Audio. The app reaches it through the
 * JVM's http.proxyHost=127.0.0.1 and http.proxyPort.
 *
 * Run: java stubs/guide-server/guideserver/GuideServer.java [port, 0 = any free one] [guide folder]
 */
package guideserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GuideServer {

	/** The guide's folders, by the type the app asks for. */
	private static final String[] FOLDERS = {"Configuration", "Content", "Images", "Videos", "Audio"};
	/** The answer's keys and the configuration's keys they come from. */
	private static final String[][] VERSIONS = {{"version", "Version"}, {"content", "ContentVersion"},
			{"images", "ImagesVersion"}, {"videos", "VideosVersion"}, {"audio", "AudioVersion"}};

	public static HttpServer start(int port, final File guide) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/Publish/CheckForGuideUpdate", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, 200, versions(guide).getBytes(StandardCharsets.UTF_8));
			}
		});
		HttpHandler download = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Matcher type = Pattern.compile("(^|&)type=(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
				int n = type.find() ? Integer.parseInt(type.group(2)) : -1;
				if (n < 0 || n >= FOLDERS.length) {
					send(exchange, 404, new byte[0]);
				} else {
					send(exchange, 200, zip(new File(guide, FOLDERS[n]).toPath()));
				}
			}
		};
		server.createContext("/Publish/DownloadGuide", download);
		server.createContext("/Publish/DownloadGuideDebug", download);
		server.start();
		return server;
	}

	/** The versions of the guide's configuration, under the keys the app reads. */
	static String versions(File guide) throws IOException {
		String json = new String(Files.readAllBytes(new File(guide, "Configuration/configuration.mobile.json").toPath()), StandardCharsets.UTF_8);
		StringBuilder answer = new StringBuilder("{");
		for (String[] version : VERSIONS) {
			Matcher value = Pattern.compile("\"" + version[1] + "\"\\s*:\\s*([0-9.]+)").matcher(json);
			if (!value.find())
				throw new IOException("no " + version[1] + " in the configuration");
			answer.append(answer.length() > 1 ? "," : "").append('"').append(version[0]).append("\":").append(value.group(1));
		}
		return answer.append('}').toString();
	}

	/** The folder's files, each under its path inside the folder. */
	static byte[] zip(Path folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder)) {
			List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			for (Path file : files) {
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		File guide = new File(args.length > 1 ? args[1] : "stubs/guide-server/guide");
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, guide);
		System.out.println("Guide server for " + guide + " on 127.0.0.1:" + server.getAddress().getPort());
	}
}
