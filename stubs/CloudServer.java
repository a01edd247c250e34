/*
 * A stand-in for the cloud servers of the subtitle editor's cloud tools, not the real service.
 * It answers the requests that the program sends, with the headers that the program reads, and
 * does the work with programs from Debian's packages on this machine:
 *   ffmpeg   reads the uploaded audio and finds its speech by its silences (alignment, VAD).
 * Uploaded audio is kept by media id while the server runs.
 *
 * Start it with   java stubs/CloudServer.java [port]   (127.0.0.1, port 80 unless given), and
 * start the program with -Djdk.net.hosts.file=stubs/hosts so that the service host names reach it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {

	static File folder;
	/** Uploaded audio by media id, with the media time where it starts. */
	static final Map<String, File> media = new ConcurrentHashMap<>();
	static final Map<String, Long> clipStart = new ConcurrentHashMap<>();
	/** Alignment results (SRT) and VAD results by media id. */
	static final Map<String, String> alignments = new ConcurrentHashMap<>();
	static final Map<String, String> vads = new ConcurrentHashMap<>();
	static final AtomicInteger running = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		folder = Files.createTempDirectory("cloud-server").toFile();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", CloudServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Cloud server stand-in on 127.0.0.1:" + port + ", files in " + folder);
	}

	static void handle(HttpExchange exchange) throws IOException {
		running.incrementAndGet();
		Reply reply = new Reply();
		try {
			String path = exchange.getRequestURI().getPath();
			boolean post = "POST".equals(exchange.getRequestMethod());
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			switch (path) {
			case "/alignment/do/v2":
				if (post) alignUpload(multipart(exchange), reply); else alignResult(query.get("mid"), reply);
				break;
			case "/alignment/status":
				reply.body = "load: " + (running.get() - 1);
				break;
			case "/alignment/check":
				checkMedia(query.get("mid"), reply);
				break;
			case "/alignment/vad":
				if (post) vadStart(form(body(exchange)).get("mid"), reply); else vadResult(query.get("mid"), reply);
				break;
			default:
				reply.status = 404;
				reply.body = "not found";
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply.status = 500;
			reply.body = e.toString();
		} finally {
			running.decrementAndGet();
		}
		byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
		exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static final class Reply {
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		final Map<String, String> headers = new LinkedHashMap<>();
		String body = "";
		byte[] bytes;
	}

	// ---- alignment and VAD ----

	static void alignUpload(Map<String, byte[]> fields, Reply reply) throws Exception {
		String mid = new String(fileName(fields, "t"), StandardCharsets.UTF_8);
		if (!keepMedia(mid, fields, reply)) {
			return;
		}
		List<String> lines = new ArrayList<>();
		for (String line : new String(fields.get("t"), StandardCharsets.UTF_8).split("\r?\n")) {
			if (!line.isBlank()) lines.add(line.trim());
		}
		alignments.put(mid, srt(spread(lines, speech(media.get(mid))), lines, clipStart.get(mid)));
		reply.headers.put("success", "1");
	}

	static void alignResult(String mid, Reply reply) {
		if (mid == null || !alignments.containsKey(mid)) {
			reply.headers.put("errmsg", "-1");
			return;
		}
		reply.headers.put("align-status", "1");
		reply.headers.put("data", "srt");
		reply.body = alignments.get(mid);
	}

	static void checkMedia(String mid, Reply reply) {
		File file = mid == null ? null : media.get(mid);
		reply.headers.put("media", file != null ? "1" : "0");
		reply.headers.put("version", "2");
		if (file != null) reply.headers.put("media-duration", Long.toString(duration(file)));
	}

	static void vadStart(String mid, Reply reply) {
		if (mid == null || !media.containsKey(mid)) {
			reply.body = "unknown media " + mid;
			return;
		}
		StringBuilder nodes = new StringBuilder();
		long offset = clipStart.get(mid);
		for (long[] stretch : speech(media.get(mid))) {
			nodes.append(offset + stretch[0]).append(' ').append(offset + stretch[1]).append('\n');
		}
		vads.put(mid, nodes.toString());
		reply.headers.put("start", "1");
		reply.body = "vad started for " + mid;
	}

	static void vadResult(String mid, Reply reply) {
		if (mid != null && vads.containsKey(mid)) {
			reply.headers.put("vad-status", "1");
			reply.headers.put("data", "vad");
			reply.body = vads.get(mid);
		}
	}

	/**
	 * Keeps the uploaded audio "m" under the media id, or, with "nomedia", checks that it is kept.
	 */
	static boolean keepMedia(String mid, Map<String, byte[]> fields, Reply reply) throws IOException {
		if (fields.containsKey("m")) {
			File file = new File(folder, mid.replaceAll("[^A-Za-z0-9_-]", "_") + ".ogg");
			Files.write(file.toPath(), fields.get("m"));
			media.put(mid, file);
			clipStart.put(mid, fields.containsKey("cts") ? Long.parseLong(text(fields, "cts")) : 0L);
		}
		if (!media.containsKey(mid)) {
			reply.headers.put("success", "0");
			reply.headers.put("errmsg", "-4");
			reply.body = "no media " + mid;
			return false;
		}
		return true;
	}

	/**
	 * Spreads the lines over the speech stretches in order, each line taking a share of the speech
	 * time by its length. With at least one stretch a line, each line takes whole stretches and
	 * starts and ends at a silence; with fewer, lines are cut out of the stretches.
	 */
	static List<long[]> spread(List<String> lines, List<long[]> speech) {
		long[] before = new long[speech.size() + 1];
		for (int k = 0; k < speech.size(); k++) before[k + 1] = before[k] + speech.get(k)[1] - speech.get(k)[0];
		long total = before[speech.size()];
		long chars = 0;
		for (String line : lines) chars += Math.max(1, line.length());
		List<long[]> spans = new ArrayList<>();
		long done = 0;
		int first = 0;
		for (int i = 0; i < lines.size(); i++) {
			long from = total * done / chars;
			done += Math.max(1, lines.get(i).length());
			long to = total * done / chars;
			if (speech.size() < lines.size()) {
				spans.add(new long[] { at(speech, from, false), at(speech, to, true) });
				continue;
			}
			int next = speech.size();
			if (i < lines.size() - 1) {
				next = first + 1;
				for (int k = next; k <= speech.size() - (lines.size() - 1 - i); k++) {
					if (Math.abs(before[k] - to) < Math.abs(before[next] - to)) next = k;
				}
			}
			spans.add(new long[] { speech.get(first)[0], speech.get(next - 1)[1] });
			first = next;
		}
		return spans;
	}

	/** The time of a point of the speech time; on a border, the end of a stretch or the start of the next. */
	static long at(List<long[]> speech, long position, boolean end) {
		long passed = 0;
		for (long[] stretch : speech) {
			long length = stretch[1] - stretch[0];
			if (position < passed + length || (end && position == passed + length)) {
				return stretch[0] + position - passed;
			}
			passed += length;
		}
		return speech.isEmpty() ? position : speech.get(speech.size() - 1)[1];
	}

	static String srt(List<long[]> spans, List<String> lines, long offset) {
		StringBuilder srt = new StringBuilder();
		for (int i = 0; i < spans.size(); i++) {
			srt.append(i + 1).append('\n').append(time(offset + spans.get(i)[0])).append(" --> ")
					.append(time(offset + spans.get(i)[1])).append('\n').append(lines.get(i)).append("\n\n");
		}
		return srt.toString();
	}

	static String time(long ms) {
		return String.format(Locale.ROOT, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}

	// ---- audio, with ffmpeg ----

	static final Pattern SILENCE = Pattern.compile("silence_(start|end): (-?[0-9.]+)");

	/**
	 * The stretches of the audio that are not silence, as start and end in ms.
	 */
	static List<long[]> speech(File audio) {
		long length = duration(audio);
		String log = run("ffmpeg", "-hide_banner", "-nostats", "-i", audio.getPath(), "-af", "silencedetect=noise=-35dB:d=0.25", "-f", "null", "-");
		List<long[]> stretches = new ArrayList<>();
		long start = 0;
		Matcher matcher = SILENCE.matcher(log == null ? "" : log);
		while (matcher.find()) {
			long at = Math.max(0, Math.round(Double.parseDouble(matcher.group(2)) * 1000));
			if (matcher.group(1).equals("start")) {
				if (at - start >= 50) stretches.add(new long[] { start, at });
				start = -1;
			} else {
				start = at;
			}
		}
		if (start >= 0 && length - start >= 50) stretches.add(new long[] { start, length });
		if (stretches.isEmpty()) stretches.add(new long[] { 0, length });
		return stretches;
	}

	static long duration(File audio) {
		String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "default=nw=1:nk=1", audio.getPath());
		return seconds == null ? 0 : Math.round(Double.parseDouble(seconds.trim()) * 1000);
	}

	/** Runs a program; what it printed, or null when it failed. */
	static String run(String... command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() == 0) return output;
			System.err.println(String.join(" ", command) + "\n" + output);
		} catch (IOException | InterruptedException e) {
			System.err.println(e);
		}
		return null;
	}

	// ---- requests ----

	static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static Map<String, String> form(String text) {
		Map<String, String> values = new LinkedHashMap<>();
		if (text == null) return values;
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (pair.isEmpty()) continue;
			values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
					equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

	/**
	 * The fields of a multipart body by name; the file name of a file field is kept as
	 * "name.filename".
	 */
	static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		byte[] body = exchange.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> fields = new LinkedHashMap<>();
		int part = text.indexOf(boundary);
		while (part >= 0) {
			int headers = part + boundary.length() + 2;
			int next = text.indexOf(boundary, headers);
			int content = text.indexOf("\r\n\r\n", headers);
			if (next < 0 || content < 0) break;
			Matcher name = NAME.matcher(text.substring(headers, content));
			if (name.find()) {
				fields.put(name.group(1), java.util.Arrays.copyOfRange(body, content + 4, next - 2));
				if (name.group(2) != null) fields.put(name.group(1) + ".filename", name.group(2).getBytes(StandardCharsets.UTF_8));
			}
			part = next;
		}
		return fields;
	}

	static String text(Map<String, byte[]> fields, String name) {
		return new String(fields.get(name), StandardCharsets.UTF_8);
	}

	static byte[] fileName(Map<String, byte[]> fields, String name) {
		return fields.get(name + ".filename");
	}
}
