package tv.bellalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the two music servers, from the catalogue data/music.txt: the app's music library
 * (http://music.acme.example: /music lists the library's tracks and filters, /media/TITLE.wav serves a
 * track) and the online music search (http://api.soundcloud.com: /tracks searches by q, length and
 * licence, paged by offset and limit; /tracks/ID/stream and /tracks/ID/download serve a track, to a
 * request that names the app's client id). The audio is made with ffmpeg when first asked.
 */
class MusicRoutes implements HttpHandler {

	static final int SAMPLE_RATE = 8000;

	final StandInServer server;

	MusicRoutes(StandInServer server) {
		this.server = server;
	}

	static class Track {
		String source, id, title, artist, tag, license;
		int seconds;
		boolean downloadable;

		/** 8 kHz mono 16-bit WAV: the 44-byte header and two bytes a sample. */
		long size() {
			return 44 + 2L * SAMPLE_RATE * seconds;
		}
	}

	List<Track> catalogue(String source) throws IOException {
		List<Track> tracks = new ArrayList<>();
		for (String[] row : server.table("music.txt")) {
			if (!row[0].equals(source))
				continue;
			Track t = new Track();
			t.source = row[0];
			t.id = row[1];
			t.title = row[2];
			t.artist = row[3];
			String[] ms = row[4].split(":");
			t.seconds = Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
			t.tag = row[5];
			t.license = row[6];
			t.downloadable = row[7].equals("yes");
			tracks.add(t);
		}
		return tracks;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		if (host.equals("music.acme.example") && path.equals("/music"))
			library(ex);
		else if (host.equals("music.acme.example") && path.startsWith("/media/"))
			libraryMedia(ex, path.substring("/media/".length()));
		else if (path.equals("/tracks"))
			search(ex);
		else if (path.matches("/tracks/\\d+/(stream|download)"))
			trackMedia(ex, path.split("/")[2], path.endsWith("/download"));
		else
			StandInServer.send(ex, 404, "text/plain", "not found: " + path);
	}

	/** The library's tracks, and one filter for each tag (a word of the titles it keeps) after "All". */
	void library(HttpExchange ex) throws IOException {
		StringBuilder items = new StringBuilder();
		Set<String> tags = new LinkedHashSet<>();
		for (Track t : catalogue("library")) {
			String media = "http://music.acme.example/media/" + t.title + ".wav";
			items.append(items.length() == 0 ? "" : ",").append("{\"id\":").append(StandInServer.json(t.id))
					.append(",\"title\":").append(StandInServer.json(t.title))
					.append(",\"duration\":").append(StandInServer.json(t.seconds / 60 + ":" + String.format("%02d", t.seconds % 60)))
					.append(",\"permalink_url\":").append(StandInServer.json("http://music.acme.example/track/" + t.id))
					.append(",\"artwork_url\":\"x\"")
					.append(",\"stream_url\":").append(StandInServer.json(media))
					.append(",\"download_url\":").append(StandInServer.json(media))
					.append(",\"username\":").append(StandInServer.json(t.artist))
					.append(",\"original_content_size\":").append(StandInServer.json(String.valueOf(t.size())))
					.append(",\"original_format\":\"wav\"}");
			tags.add(t.tag);
		}
		StringBuilder filters = new StringBuilder("{\"text\":\"All\",\"tag\":\"All\"}");
		for (String tag : tags)
			filters.append(",{\"text\":").append(StandInServer.json(tag)).append(",\"tag\":").append(StandInServer.json(tag)).append("}");
		StandInServer.send(ex, 200, "application/json", "{\"items\":[" + items + "],\"filters\":[" + filters + "]}");
	}

	void libraryMedia(HttpExchange ex, String name) throws IOException {
		for (Track t : catalogue("library"))
			if ((t.title + ".wav").equals(name)) {
				StandInServer.send(ex, 200, "audio/wav", Files.readAllBytes(audio(t).toPath()));
				return;
			}
		StandInServer.send(ex, 404, "text/plain", "no such track: " + name);
	}

	/**
	 * The online tracks whose title, artist or search word hold every word of q, of the licence asked
	 * (if any) and with a length in duration[from]..duration[to] (ms), paged by offset and limit.
	 */
	void search(HttpExchange ex) throws IOException {
		Map<String, String> q = StandInServer.query(ex);
		if (!q.containsKey("client_id")) {
			StandInServer.send(ex, 401, "application/json", "{\"errors\":[{\"error_message\":\"401 - Unauthorized\"}]}");
			return;
		}
		String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		long from = Long.parseLong(q.getOrDefault("duration[from]", "0"));
		long to = Long.parseLong(q.getOrDefault("duration[to]", String.valueOf(Long.MAX_VALUE)));
		int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
		int limit = Integer.parseInt(q.getOrDefault("limit", "50"));
		List<Track> found = new ArrayList<>();
		for (Track t : catalogue("online")) {
			String text = (t.title + " " + t.artist + " " + t.tag).toLowerCase(Locale.ROOT);
			boolean match = t.seconds * 1000L >= from && t.seconds * 1000L <= to
					&& (!q.containsKey("license") || q.get("license").equals(t.license));
			for (String w : words)
				match &= text.contains(w);
			if (match)
				found.add(t);
		}
		StringBuilder json = new StringBuilder("[");
		for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
			Track t = found.get(i);
			String base = "https://api.soundcloud.com/tracks/" + t.id;
			json.append(i == offset ? "" : ",").append("{\"id\":").append(t.id)
					.append(",\"title\":").append(StandInServer.json(t.title))
					.append(",\"duration\":").append(t.seconds * 1000L)
					.append(",\"permalink_url\":").append(StandInServer.json("http://soundcloud.com/"
							+ slug(t.artist) + "/" + slug(t.title)))
					.append(",\"artwork_url\":null")
					.append(",\"stream_url\":").append(StandInServer.json(base + "/stream"))
					.append(",\"download_url\":").append(t.downloadable ? StandInServer.json(base + "/download") : "null")
					.append(",\"downloadable\":").append(t.downloadable)
					.append(",\"license\":").append(StandInServer.json(t.license))
					.append(",\"user\":{\"username\":").append(StandInServer.json(t.artist)).append("}")
					.append(",\"original_content_size\":").append(t.size())
					.append(",\"original_format\":\"wav\"}");
		}
		StandInServer.send(ex, 200, "application/json", json.append("]").toString());
	}

	void trackMedia(HttpExchange ex, String id, boolean download) throws IOException {
		Map<String, String> q = StandInServer.query(ex);
		if (!q.containsKey("consumer_key") && !q.containsKey("client_id")) {
			StandInServer.send(ex, 401, "text/plain", "401 - Unauthorized");
			return;
		}
		for (Track t : catalogue("online"))
			if (t.id.equals(id) && (t.downloadable || !download)) {
				StandInServer.send(ex, 200, "audio/wav", Files.readAllBytes(audio(t).toPath()));
				return;
			}
		StandInServer.send(ex, 404, "text/plain", "no such track: " + id);
	}

	static String slug(String s) {
		return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
	}

	/** The track's audio, made once: a tone whose pitch follows the id, as long as the catalogue says. */
	File audio(Track t) throws IOException {
		File file = new File(server.media, "track-" + t.id + ".wav");
		synchronized (this) {
			if (!file.exists())
				server.ffmpeg(file, "-f", "lavfi", "-i", "sine=frequency=" + (100 + 3 * Integer.parseInt(t.id)) + ":duration="
						+ t.seconds + ":sample_rate=" + SAMPLE_RATE, "-ac", "1", "-c:a", "pcm_s16le",
						"-fflags", "+bitexact", "-flags:a", "+bitexact", "-map_metadata", "-1");
		}
		return file;
	}
}
