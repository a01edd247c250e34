/*
 * A stand-in for the cloud servers of the subtitle editor's cloud tools, not the real service.
 * It answers the requests that the program sends, with the headers that the program reads, and
 * does the work with programs from Debian's packages on this machine:
 *   ffmpeg   reads the uploaded audio and finds its speech by its silences (alignment, VAD);
 *   pocketsphinx with pocketsphinx-en-us recognises English speech (engines of language "eng");
 *   espeak-ng speaks (the voices below), and ffmpeg turns its speech into ogg audio;
 *   apertium with apertium-eng-spa translates between English and Spanish (subtitles, and the
 *   word look-up on fanyi.youdao.com, which it answers for English to Spanish).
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
	/** The voices by id: the espeak-ng voice, and whether a long text comes back with its timed lines. */
	static final Map<String, String[]> voices = Map.of("en-us-f", new String[] { "en-us+f3", "timed" },
			"en-us-m", new String[] { "en-us+m3", "timed" }, "en-gb-m", new String[] { "en-gb", "" },
			"cmn-f", new String[] { "cmn+f3", "timed" }, "cmn-m", new String[] { "cmn", "" },
			"yue-m", new String[] { "yue", "timed" }, "ja-f", new String[] { "ja+f3", "timed" }, "ko-m", new String[] { "ko", "timed" });
	/** Speech from a text by task id: the answer once done, empty while running. */
	static final Map<String, Reply> speeches = new ConcurrentHashMap<>();
	/** Transcriptions by task id: the answer headers and body once done, null while running. */
	static final Map<String, Reply> transcriptions = new ConcurrentHashMap<>();
	static final AtomicInteger lastTask = new AtomicInteger();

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
			case "/asr/check":
				checkMedia(query.get("mid"), reply);
				break;
			case "/asr/do":
				if (post) transcribeUpload(multipart(exchange), reply); else taskResult(transcriptions, query.get("tid"), reply);
				break;
			case "/asr/short":
				recogniseShort(form(body(exchange)), reply);
				break;
			case "/trans/do":
				translateLines(form(body(exchange)), reply);
				break;
			case "/openapi.do":
				lookUp(query.getOrDefault("q", ""), reply);
				break;
			case "/tts/short":
				speakShort(form(body(exchange)), reply);
				break;
			case "/tts/do":
				if (post) speakText(form(body(exchange)), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/", reply);
				else taskResult(speeches, query.get("tid"), reply);
				break;
			default:
				if (path.startsWith("/tts/audio/")) {
					audioFile(path.substring(11), reply);
				} else if (path.startsWith("/tts/samples/")) {
					samples(reply);
				} else {
					reply.status = 404;
					reply.body = "not found";
				}
			case "/alignment/vad":
				if (post) vadStart(form(body(exchange)).get("mid"), reply); else vadResult(query.get("mid"), reply);
				break;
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

	// ---- speech recognition ----

	static void transcribeUpload(Map<String, byte[]> fields, Reply reply) throws Exception {
		String mid = text(fields, "mid");
		if (!keepMedia(mid, fields, reply)) {
			return;
		}
		reply.headers.put("success", "1");
		if (fields.containsKey("wait")) {
			return;
		}
		String tid = "t" + lastTask.incrementAndGet();
		String lan = text(fields, "lan");
		String engine = text(fields, "eid");
		transcriptions.put(tid, new Reply());
		new Thread(() -> transcriptions.put(tid, transcribe(mid, lan, engine))).start();
		reply.headers.put("tid", tid);
	}

	/**
	 * Recognises the kept audio: an SRT of its phrases, or its plain text for the engine
	 * "en-text"; transcribe-status -1 where there is nothing to recognise in that language.
	 */
	static Reply transcribe(String mid, String lan, String engine) {
		Reply result = new Reply();
		List<String[]> words = "eng".equals(lan) ? words(media.get(mid)) : null;
		if (words == null || words.isEmpty()) {
			result.headers.put("transcribe-status", "-1");
			return result;
		}
		result.headers.put("transcribe-status", "1");
		StringBuilder body = new StringBuilder();
		if ("en-text".equals(engine)) {
			result.headers.put("data", "txt");
			for (String[] word : words) body.append(body.length() == 0 ? "" : " ").append(word[0]);
		} else {
			result.headers.put("data", "srt");
			List<String> lines = new ArrayList<>();
			List<long[]> spans = new ArrayList<>();
			long pause = -1;
			for (String[] word : words) {
				long start = Math.round(Double.parseDouble(word[1]) * 1000), end = Math.round(Double.parseDouble(word[2]) * 1000);
				if (pause < 0 || start - pause > 300) {
					lines.add(word[0]);
					spans.add(new long[] { start, end });
				} else {
					lines.set(lines.size() - 1, lines.get(lines.size() - 1) + " " + word[0]);
					spans.get(spans.size() - 1)[1] = end;
				}
				pause = end;
			}
			body.append(srt(spans, lines, clipStart.get(mid)));
		}
		result.body = body.toString();
		return result;
	}

	/**
	 * The answer of a task that runs in the background: errmsg -1 for a task it does not know,
	 * processing while it runs, then its result.
	 */
	static void taskResult(Map<String, Reply> tasks, String tid, Reply reply) {
		Reply result = tid == null ? null : tasks.get(tid);
		if (result == null) {
			reply.headers.put("errmsg", "-1");
		} else if (result.headers.isEmpty()) {
			reply.headers.put("processing", "1");
		} else {
			reply.headers.putAll(result.headers);
			reply.body = result.body;
		}
	}

	/**
	 * Recognises the span st..et (media time) of the kept audio: success 1 and the words, or errmsg
	 * -4 for media it does not hold, -6 for a span outside it and -2 for another language.
	 */
	static void recogniseShort(Map<String, String> fields, Reply reply) throws IOException {
		String mid = fields.get("mid");
		if (mid == null || !media.containsKey(mid)) {
			reply.headers.put("errmsg", "-4");
			return;
		}
		long from = Long.parseLong(fields.get("st")) - clipStart.get(mid), to = Long.parseLong(fields.get("et")) - clipStart.get(mid);
		if (from < 0 || to <= from || to > duration(media.get(mid)) + 100) {
			reply.headers.put("errmsg", "-6");
			return;
		}
		if (!"eng".equals(fields.get("lan"))) {
			reply.headers.put("errmsg", "-2");
			return;
		}
		File part = File.createTempFile("short", ".wav", folder);
		run("ffmpeg", "-y", "-loglevel", "error", "-ss", seconds(from), "-to", seconds(to), "-i", media.get(mid).getPath(), part.getPath());
		StringBuilder text = new StringBuilder();
		for (String[] word : words(part)) text.append(text.length() == 0 ? "" : " ").append(word[0]);
		part.delete();
		reply.headers.put("success", "1");
		reply.body = text.toString();
	}

	static final Pattern WORD = Pattern.compile("^(\\S+) ([0-9.]+) ([0-9.]+) [0-9.]+$", Pattern.MULTILINE);

	/**
	 * The words that pocketsphinx hears in the audio, each with its start and end in seconds; null
	 * when it does not run.
	 */
	static List<String[]> words(File audio) {
		File wav = new File(audio.getPath() + ".16k.wav");
		if (run("ffmpeg", "-y", "-loglevel", "error", "-i", audio.getPath(), "-ar", "16000", "-ac", "1", wav.getPath()) == null) {
			return null;
		}
		String log = run("pocketsphinx_continuous", "-infile", wav.getPath(), "-time", "yes", "-logfn", "/dev/null");
		wav.delete();
		if (log == null) {
			return null;
		}
		List<String[]> words = new ArrayList<>();
		Matcher matcher = WORD.matcher(log);
		while (matcher.find()) {
			String word = matcher.group(1).replaceAll("\\(\\d+\\)$", "");
			if (!word.startsWith("<") && !word.startsWith("[")) {
				words.add(new String[] { word, matcher.group(2), matcher.group(3) });
			}
		}
		return words;
	}

	static String seconds(long ms) {
		return String.format(Locale.ROOT, "%.3f", ms / 1000.0);
	}

	// ---- speech synthesis ----

	/**
	 * Speaks the text in the voice: success 1 and the ogg audio, or errmsg -1 for an empty text and
	 * -4 for a voice it does not have.
	 */
	static void speakShort(Map<String, String> fields, Reply reply) throws IOException {
		String text = fields.getOrDefault("text", "");
		if (text.isBlank()) {
			reply.headers.put("errmsg", "-1");
		} else if (!voices.containsKey(fields.get("vid"))) {
			reply.headers.put("errmsg", "-4");
		} else {
			File ogg = speak(text, fields.get("vid"));
			reply.headers.put("success", "1");
			reply.headers.put("audio-data", "bin");
			reply.type = "audio/ogg";
			reply.bytes = Files.readAllBytes(ogg.toPath());
			ogg.delete();
		}
	}

	static void speakText(Map<String, String> fields, String base, Reply reply) {
		String tid = "s" + lastTask.incrementAndGet();
		speeches.put(tid, new Reply());
		new Thread(() -> speeches.put(tid, speakLines(fields.getOrDefault("text", ""), fields.get("vid"), base, tid))).start();
		reply.headers.put("success", "1");
		reply.headers.put("tid", tid);
	}

	/**
	 * Speaks each line of the text, with a pause between, into one ogg file. The answer is the
	 * file's address; for a voice with timed lines, "split" and "start-end=line" for each line
	 * follow it.
	 */
	static Reply speakLines(String text, String vid, String base, String tid) {
		Reply result = new Reply();
		List<String> lines = new ArrayList<>();
		for (String line : text.split("\r?\n")) {
			if (!line.isBlank()) lines.add(line.trim());
		}
		if (!voices.containsKey(vid) || lines.isEmpty()) {
			result.headers.put("tts-status", voices.containsKey(vid) ? "-1" : "-2");
			return result;
		}
		try {
			File list = File.createTempFile("lines", ".txt", folder);
			StringBuilder files = new StringBuilder(), timed = new StringBuilder();
			long at = 0;
			for (String line : lines) {
				File wav = speak(line, vid, "wav");
				long length = duration(wav);
				files.append("file '").append(wav.getPath()).append("'\nfile '").append(pause().getPath()).append("'\n");
				timed.append(at).append('-').append(at + length).append('=').append(line).append('\n');
				at += length + 500;
			}
			Files.writeString(list.toPath(), files.toString());
			File ogg = new File(folder, tid + ".ogg");
			run("ffmpeg", "-y", "-loglevel", "error", "-f", "concat", "-safe", "0", "-i", list.getPath(), "-ar", "22050", ogg.getPath());
			result.headers.put("tts-status", "1");
			result.body = base + "tts/audio/" + ogg.getName();
			if (!voices.get(vid)[1].isEmpty()) {
				result.headers.put("split", "#timed-text#");
				result.body += "#timed-text#" + timed;
			}
		} catch (IOException e) {
			result.headers.put("tts-status", "-1");
		}
		return result;
	}

	static void audioFile(String name, Reply reply) throws IOException {
		File file = new File(folder, new File(name).getName());
		if (!file.isFile()) {
			reply.status = 404;
			return;
		}
		reply.type = "audio/ogg";
		reply.bytes = Files.readAllBytes(file.toPath());
	}

	static final Map<String, String> samplesText = Map.of("en", "Hello, this is my voice.", "cm", "你好，这是我的声音。",
			"yu", "你好，這是我的聲音。", "ja", "こんにちは、これは私の声です。", "ko", "안녕하세요, 제 목소리입니다.");

	/**
	 * A zip of a sample of each voice, "voice id.ogg".
	 */
	static void samples(Reply reply) throws IOException {
		java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
			for (String vid : voices.keySet()) {
				File ogg = speak(samplesText.get(vid.substring(0, 2)), vid);
				out.putNextEntry(new java.util.zip.ZipEntry(vid + ".ogg"));
				out.write(Files.readAllBytes(ogg.toPath()));
				out.closeEntry();
				ogg.delete();
			}
		}
		reply.type = "application/zip";
		reply.bytes = zip.toByteArray();
	}

	static File speak(String text, String vid) throws IOException {
		return speak(text, vid, "ogg");
	}

	/** The text spoken by espeak-ng in the voice, as a file of the type. */
	static File speak(String text, String vid, String type) throws IOException {
		File wav = File.createTempFile("speech", ".wav", folder), out = new File(wav.getPath().replace(".wav", "." + type));
		run("espeak-ng", "-v", voices.get(vid)[0], "-w", wav.getPath(), text);
		if (type.equals("wav")) return wav;
		run("ffmpeg", "-y", "-loglevel", "error", "-i", wav.getPath(), out.getPath());
		wav.delete();
		return out;
	}

	static File silence;

	/** Half a second of silence in espeak-ng's format. */
	static synchronized File pause() throws IOException {
		if (silence == null) {
			silence = new File(folder, "pause.wav");
			run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "anullsrc=r=22050:cl=mono", "-t", "0.5", "-c:a", "pcm_s16le", silence.getPath());
		}
		return silence;
	}

	// ---- translation ----

	/**
	 * Translates the lines of "t" from language "a" to "b", one line out for each line in: status
	 * 1, or -2 for a pair that apertium lacks.
	 */
	static void translateLines(Map<String, String> fields, Reply reply) throws IOException {
		String pair = fields.get("a") + "-" + fields.get("b");
		String text = fields.getOrDefault("t", "");
		String translation = pair.equals("eng-spa") || pair.equals("spa-eng") ? translate(pair, text) : null;
		if (translation == null) {
			reply.headers.put("status", "-2");
			return;
		}
		reply.headers.put("status", "1");
		reply.body = translation;
	}

	/**
	 * The look-up answer: errorCode 0 with the translation, 20 for a text over 200 characters and
	 * 30 when it cannot be translated.
	 */
	static void lookUp(String text, Reply reply) throws IOException {
		reply.type = "application/json; charset=UTF-8";
		String translation = text.length() > 200 ? null : translate("eng-spa", text);
		int code = text.length() > 200 ? 20 : translation == null ? 30 : 0;
		reply.body = "{\"errorCode\":" + code + (code == 0 ? ",\"query\":\"" + json(text) + "\",\"translation\":[\"" + json(translation.trim()) + "\"]" : "") + "}";
	}

	static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	/** The text translated by apertium in the direction, line by line; null when it fails. */
	static String translate(String pair, String text) throws IOException {
		File in = File.createTempFile("text", ".txt", folder), out = new File(in.getPath() + ".out");
		Files.writeString(in.toPath(), text);
		String done = run("apertium", "-u", pair, in.getPath(), out.getPath()) == null ? null : Files.readString(out.toPath());
		in.delete();
		out.delete();
		return done;
	}

	// ---- media ----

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
