// Stand-in for the app's server: NOT part of the app. A small working replacement of both hosts the
// app talks to (merge host: MergeBoard/..., MergeEffect/...; club host: auMergeClub/...), written from
// what the app's code sends and reads (net/KbiURLConn, net/JsonCall, the parsers and the screens).
// JDK only (com.sun.net.httpserver, javax.imageio, java.awt.image); keeps real state while it runs.
//
//   java -Dfile.encoding=UTF-8 stubs/server/stubserver/StubServer.java <port> [data-file] [more data files | key=value ...]
//
// Port 0 chooses a free port; the first stdout line is "PORT <n>". Binds to 127.0.0.1 only.
// In-process (tests): StubServer.start(port, dataFile[, overrides...]) returns the running HttpServer.
// The data file format is described at the top of stubs/server/data.txt. All pictures are generated
// at start with java.awt. Point the app at it with -Dmergemaster.server=http://127.0.0.1:<port>/ .
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StubServer {

	// ---------------------------------------------------------------- stored data

	static final class Category { int no, mCate, sCate, color; String name; }
	static final class Effect { int no, mCate, type, width, height, openCount, mergeCount, favoriteCount, color; String maker, origin, pic; BufferedImage img; }
	static final class Notice { int no, type, readCount; String regEdit, title, memo, url; }
	static final class CatAd { int no, adType, mCate, clicks; String title, memo, url; }
	static final class Member { int no, point, visits, dismiss; String name, passwd, email, sex, memo, pic = ""; }
	static final class Post { int no, category, favorite, mediaType; String name, date, subject, memo, pic, thumb; }
	static final class Comment { int no, ono, siren; String name, date, memo; }
	static final class Message { int no; String from, to, date, memo; }

	final Map<String, String> settings = new LinkedHashMap<>();
	final List<Category> categories = new ArrayList<>();
	final List<Effect> effects = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<CatAd> catAds = new ArrayList<>();
	final List<Member> members = new ArrayList<>();
	final List<Post> posts = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	/** Served files by path (no leading slash, single slashes), e.g. "auMergeClub/boardImage/b1.jpg". */
	final Map<String, byte[]> files = new HashMap<>();
	/** Effect pictures by file name: served under any folder, since the grid adapter names the folder. */
	final Map<String, byte[]> effectFiles = new HashMap<>();

	/** Part of every new file name, so a restarted server never reuses a name the app has cached. */
	final String stamp = Long.toString(System.currentTimeMillis() % 1000000, 36);
	int seq = 0;
	int port;
	boolean log;

	static final String ADMIN = "관리자";
	static final String MERGE = "MergeBoard/", EFFECT = "MergeEffect/", CLUB = "auMergeClub/";

	// ---------------------------------------------------------------- start

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Path data = args.length > 1 ? Path.of(args[1]) : null;
		String[] extra = args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length) : new String[0];
		StubServer s = new StubServer();
		s.log = true;
		HttpServer server = s.open(port, data, extra);
		System.out.println("PORT " + server.getAddress().getPort());
		System.out.flush();
	}

	/**
	 * Starts a server on 127.0.0.1:port (0 = a free port) with the given data file (null = stubs/server/data.txt
	 * under the working directory). Each extra argument is either key=value (overrides a setting such as
	 * appVerCode=2 or emergency=1) or the path of a further data file read after the first.
	 */
	public static HttpServer start(int port, Path dataFile, String... extra) throws IOException {
		return new StubServer().open(port, dataFile, extra);
	}

	HttpServer open(int port, Path dataFile, String... extra) throws IOException {
		System.setProperty("java.awt.headless", "true");
		settings.put("appVerCode", "1");
		settings.put("adControll", "0");
		settings.put("emergency", "0");
		settings.put("emergency_url", "{host}MergeBoard/apk/mergemaster.apk");
		settings.put("click", "0");
		settings.put("random", "5");
		settings.put("adkey", "");
		load(dataFile != null ? dataFile : Path.of("stubs/server/data.txt"));
		for (String e : extra) {
			if (e.contains("=") && !Files.exists(Path.of(e))) setting(e);
			else load(Path.of(e));
		}
		makePictures();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
		this.port = server.getAddress().getPort();
		return server;
	}

	// ---------------------------------------------------------------- data file

	void setting(String line) {
		int eq = line.indexOf('=');
		settings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
	}

	void load(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			if (!line.contains("\t")) { setting(line); continue; }
			String[] f = line.split("\t", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].replace("\\n", "\n").replace("\\t", "\t");
			switch (f[0]) {
			case "category": {
				Category c = new Category();
				c.no = num(f[1]); c.mCate = num(f[2]); c.sCate = num(f[3]); c.color = color(f[4]); c.name = f[5];
				categories.add(c);
				break;
			}
			case "effect": {
				Effect e = new Effect();
				e.no = num(f[1]); e.mCate = num(f[2]); e.type = num(f[3]); e.width = num(f[4]); e.height = num(f[5]);
				e.openCount = num(f[6]); e.mergeCount = num(f[7]); e.favoriteCount = num(f[8]); e.color = color(f[9]);
				e.maker = f[10]; e.origin = f[11]; e.pic = "e" + e.no + ".jpg";
				effects.add(e);
				break;
			}
			case "notice": {
				Notice n = new Notice();
				n.no = num(f[1]); n.type = num(f[2]); n.regEdit = f[3]; n.title = f[4]; n.memo = f[5]; n.url = f[6];
				notices.add(n);
				break;
			}
			case "catad": {
				CatAd a = new CatAd();
				a.no = num(f[1]); a.adType = num(f[2]); a.mCate = num(f[3]); a.title = f[4]; a.memo = f[5]; a.url = f[6];
				catAds.add(a);
				break;
			}
			case "member": {
				Member m = new Member();
				m.no = num(f[1]); m.name = f[2]; m.passwd = f[3]; m.email = f[4]; m.sex = f[5]; m.point = num(f[6]);
				m.visits = num(f[7]); m.dismiss = num(f[8]); m.memo = f[10];
				if (!f[9].equals("-")) {
					m.pic = "m" + m.no + ".jpg";
					files.put(CLUB + "member/profileimg/" + m.pic, jpeg(portrait(color(f[9]))));
				}
				members.add(m);
				break;
			}
			case "post": {
				Post p = new Post();
				p.no = num(f[1]); p.category = num(f[2]); p.name = f[3]; p.favorite = num(f[4]); p.date = f[5];
				p.subject = f[7]; p.memo = f[8]; p.pic = "b" + p.no + ".jpg"; p.thumb = "b" + p.no + "s.jpg";
				BufferedImage img = boardPicture(color(f[6]));
				files.put(CLUB + "boardImage/" + p.pic, jpeg(img));
				files.put(CLUB + "boardImage/" + p.thumb, jpeg(scale(img, 160, 160)));
				posts.add(p);
				break;
			}
			case "comment": {
				Comment c = new Comment();
				c.no = num(f[1]); c.ono = num(f[2]); c.name = f[3]; c.siren = num(f[4]); c.date = f[5]; c.memo = f[6];
				comments.add(c);
				break;
			}
			case "message": {
				Message m = new Message();
				m.no = num(f[1]); m.from = f[2]; m.to = f[3]; m.date = f[4]; m.memo = f[5];
				messages.add(m);
				break;
			}
			default:
				throw new IOException(file + ": unknown record " + f[0]);
			}
		}
	}

	void makePictures() throws IOException {
		for (Category c : categories) files.put(MERGE + "categoryImg/c" + c.no + ".png", png(icon(c.color)));
		for (Effect e : effects) {
			e.img = effectPicture(e);
			effectFiles.put(e.pic, png(e.img));
		}
		files.put(CLUB + "provision.htm", PROVISION.getBytes(StandardCharsets.UTF_8));
		files.put(MERGE + "apk/" + settings.get("emergency_url").replaceAll(".*/", ""), apk());
	}

	// ---------------------------------------------------------------- HTTP

	static final class Answer {
		final int status; final byte[] body; final String type;
		Answer(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }
	}

	static Answer text(int status, String s) { return new Answer(status, s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8"); }
	static Answer ok(String s) { return text(200, s); }
	static Answer refuse() { return text(403, "fail"); }
	static Answer missing() { return text(404, "fail"); }

	void handle(HttpExchange ex) throws IOException {
		Answer a;
		// The request target as sent: "//MergeBoard/..." would otherwise be read as a host name.
		String target = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
		int q = target.indexOf('?');
		String path = decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"))
				.replaceAll("/{2,}", "/").replaceFirst("^/", "");
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> up = new HashMap<>();
			if (q >= 0) form(target.substring(q + 1), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, p, up);
			else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), p);
			synchronized (this) {
				a = route(path, p, up);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			a = text(500, "error");
		}
		if (log) System.err.println(ex.getRequestMethod() + " /" + path + " -> " + a.status);
		ex.getResponseHeaders().set("Content-Type", a.type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(a.status, -1);
		} else {
			ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(a.body); }
		}
		ex.close();
	}

	/** key=value&... with UTF-8 URL-encoded values (KbiURLConn.buildParameters). */
	static void form(String s, Map<String, String> p) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");

	/**
	 * KbiURLConn's multipart: "--*****\r\n", one Content-Disposition line, "\r\n", the value (URL-encoded
	 * text, or the file's bytes), "\r\n"; "--*****--\r\n" only after a file, so a body without a file
	 * has no closing line. Text values are URL-decoded; parts with a filename go to files.
	 */
	static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> up) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int end = indexOf(body, next, dataStart);
			int dataEnd = end < 0 ? body.length : end;
			if (end < 0 && dataEnd - dataStart >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
			Matcher nm = NAME.matcher(head);
			if (nm.find()) {
				byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
				if (head.contains("filename=")) up.put(nm.group(1), data);
				else p.put(nm.group(1), decode(new String(data, StandardCharsets.UTF_8)));
			}
			pos = end < 0 ? -1 : end + 2;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- pages

	Answer route(String path, Map<String, String> p, Map<String, byte[]> up) throws IOException {
		switch (path) {
		// merge host
		case MERGE + "intro.php": return list(List.of(row("appVerCode", num(settings.get("appVerCode")),
				"adControll", num(settings.get("adControll")), "emergency", num(settings.get("emergency")),
				"emergency_url", settings.get("emergency_url").replace("{host}", host()), "click", num(settings.get("click")),
				"random", num(settings.get("random")), "adkey", settings.get("adkey"))));
		case MERGE + "categoryList.php": return categoryList();
		case MERGE + "categoryAdList.php": {
			List<String> rows = new ArrayList<>();
			for (CatAd a : catAds) rows.add(row("no", a.no, "adType", a.adType, "title", a.title, "memo", a.memo, "url", a.url.replace("{host}", host()), "m_cate", a.mCate));
			return list(rows);
		}
		case MERGE + "notice.php": {
			List<String> rows = new ArrayList<>();
			for (Notice n : notices) rows.add(row("no", n.no, "title", n.title, "memo", n.memo, "type", n.type,
					"url", n.url.replace("{host}", host()), "reg_edit", n.regEdit));
			return list(rows);
		}
		case MERGE + "boardList.php": return effectList(num(p.get("endNo")), num(p.get("count")), num(p.get("type")));
		case MERGE + "notice_ct.php": return count(find(notices, n -> n.no == num(p.get("no"))), n -> n.readCount++);
		case MERGE + "effect_read_ct.php": return count(effect(p), e -> e.openCount++);
		case MERGE + "effect_merge_ct.php": return count(effect(p), e -> e.mergeCount++);
		case MERGE + "effect_favorite_ct.php": return count(effect(p), e -> e.favoriteCount++);
		case MERGE + "category_ad_ct.php": return count(find(catAds, a -> a.no == num(p.get("no"))), a -> a.clicks++);
		case EFFECT + "mobileProcess.php": return merge(p, up.get("uploadFile1"));
		case EFFECT + "deletefile.php":
			return files.remove(EFFECT + "tempUpload/" + p.getOrDefault("file", "") + ".jpg") != null ? ok("success") : missing();
		// club host: members
		case CLUB + "member/login.php": {
			Member m = login(p);
			return list(m == null ? List.of() : List.of(row("no", m.no, "name", m.name, "email", m.email, "my_pic", m.pic,
					"sex", m.sex, "memo", m.memo, "dismiss", m.dismiss)));
		}
		case CLUB + "member/chkEmail.php": {
			String email = p.getOrDefault("email", "");
			return ok(!email.isEmpty() && find(members, m -> m.email.equalsIgnoreCase(email)) == null ? "success" : "fail");
		}
		case CLUB + "member/chkName.php": {
			String name = p.getOrDefault("name", "");
			return ok(!name.isEmpty() && member(name) == null ? "success" : "fail");
		}
		case CLUB + "member/join.php": return join(p);
		case CLUB + "member/passwdChange.php": {
			Member m = member(p.get("name"));
			String email = p.getOrDefault("email", "");
			if (m == null || email.isEmpty() || !m.email.equalsIgnoreCase(email) || p.getOrDefault("passwd", "").isEmpty()) return ok("fail");
			m.passwd = p.get("passwd");
			return ok("success");
		}
		case CLUB + "member/memoChange.php": {
			Member m = login(p);
			if (m == null) return refuse();
			m.memo = p.getOrDefault("memo", "");
			return ok("success");
		}
		case CLUB + "member/profileUpload.php": {
			Member m = member(p.get("name"));
			byte[] pic = up.get("uploadFile1");
			if (m == null) return refuse();
			if (pic == null || pic.length == 0) return text(500, "fail");
			if (!m.pic.isEmpty()) files.remove(CLUB + "member/profileimg/" + m.pic);
			m.pic = "m" + m.no + "_" + newName() + ".jpg";
			files.put(CLUB + "member/profileimg/" + m.pic, pic);
			return ok("success/" + m.pic);
		}
		case CLUB + "member/profile.php": {
			Member m = member(p.get("name"));
			return list(m == null ? List.of() : List.of(row("no", m.no, "name", m.name, "my_pic", m.pic, "sex", m.sex,
					"memo", m.memo, "level", m.point, "point", m.point, "ppompy_read", m.visits)));
		}
		case CLUB + "member/visitCount.php": return count(member(p.get("name")), m -> m.visits++);
		case CLUB + "member/ranking.php": return ranking(num(p.get("count")), num(p.get("type")));
		case CLUB + "member/sms_write.php": {
			Member from = member(p.get("send_name")), to = member(p.get("receive_name"));
			if (from == null || to == null) return refuse();
			Message m = new Message();
			m.no = 1 + messages.stream().mapToInt(x -> x.no).max().orElse(0);
			m.from = from.name; m.to = to.name; m.date = now(); m.memo = p.getOrDefault("send_memo", "");
			messages.add(m);
			return ok("success");
		}
		case CLUB + "member/sms_list.php": {
			Member me = login(p);
			if (me == null) return refuse();
			List<String> rows = new ArrayList<>();
			for (Message m : newest(messages, x -> x.to.equals(me.name), x -> x.no)) {
				Member from = member(m.from);
				rows.add(row("no", m.no, "receive_name", m.to, "send_pic", me.pic, "send_memo", m.memo, "send_name", m.from,
						"send_date", m.date, "my_pic", from == null ? "" : from.pic));
			}
			return list(rows);
		}
		case CLUB + "member/sms_delete.php": {
			Member me = login(p);
			Message m = find(messages, x -> x.no == num(p.get("no")));
			if (m == null) return missing();
			if (me == null || !m.to.equals(me.name)) return refuse();
			messages.remove(m);
			return ok("success");
		}
		case CLUB + "member_point_up.php": {
			Member m = member(p.get("name"));
			int[] add = { 10, 30, 5, -10 }; // 5001 merge, 5002 post, 5003 comment / start, 5004 delete
			int type = num(p.get("type"));
			if (m == null) return refuse();
			if (type < 5001 || type > 5004) return text(400, "fail");
			m.point = Math.max(0, m.point + add[type - 5001]);
			return ok("success");
		}
		// club host: board
		case CLUB + "ppom_board_list.php": {
			int type = num(p.get("boardtype")), endNo = num(p.get("endNo"));
			return boardList(newest(posts, x -> x.category == type && (endNo <= 0 || x.no < endNo), x -> x.no), num(p.get("count")));
		}
		case CLUB + "ppom_board_list_favorite.php": {
			List<Post> l = new ArrayList<>(posts);
			l.sort(Comparator.comparingInt((Post x) -> -x.favorite).thenComparingInt(x -> -x.no));
			return boardList(l, num(p.get("count")));
		}
		case CLUB + "ppom_hompy_list.php": {
			String name = p.getOrDefault("name", "");
			int endNo = num(p.get("endNo"));
			return boardList(newest(posts, x -> x.name.equals(name) && (endNo <= 0 || x.no < endNo), x -> x.no), num(p.get("count")));
		}
		case CLUB + "ppom_comment_list.php": {
			int ono = num(p.get("o_no")), endNo = num(p.get("endNo")), max = num(p.get("count"));
			List<String> rows = new ArrayList<>();
			for (Comment c : newest(comments, x -> x.ono == ono, x -> -x.no)) { // oldest first: the screen appends new ones below
				if ((endNo > 0 && c.no <= endNo) || rows.size() >= max) continue;
				Member m = member(c.name);
				rows.add(row("no", c.no, "name", c.name, "memo", c.memo, "o_no", c.ono, "date", c.date,
						"my_pic", m == null ? "" : m.pic, "siren", c.siren));
			}
			return list(rows);
		}
		case CLUB + "ppom_write.php": {
			Member m = login(p);
			byte[] pic = up.get("uploadFile1");
			if (m == null) return refuse();
			if (pic == null || pic.length == 0) return text(400, "fail");
			Post x = new Post();
			x.no = 1 + posts.stream().mapToInt(y -> y.no).max().orElse(0);
			x.category = num(p.get("category")); x.mediaType = num(p.get("mediatype")); x.name = m.name; x.date = now();
			x.subject = p.getOrDefault("subject", ""); x.memo = p.getOrDefault("memo", "");
			String n = "b" + x.no + "_" + newName();
			x.pic = n + ".jpg"; x.thumb = n + "s.jpg";
			files.put(CLUB + "boardImage/" + x.pic, pic);
			BufferedImage img = read(pic);
			files.put(CLUB + "boardImage/" + x.thumb, img == null ? pic : jpeg(scale(img, 160, 160)));
			posts.add(x);
			return ok("success");
		}
		case CLUB + "ppom_write_comment.php": {
			Member m = login(p);
			int ono = num(p.get("ono"));
			if (m == null) return refuse();
			if (find(posts, x -> x.no == ono) == null) return missing();
			Comment c = new Comment();
			c.no = 1 + comments.stream().mapToInt(x -> x.no).max().orElse(100);
			c.ono = ono; c.name = m.name; c.date = now(); c.memo = p.getOrDefault("content", "");
			comments.add(c);
			return ok("success");
		}
		case CLUB + "ppom_my_del.php": {
			Member m = login(p);
			Post x = find(posts, y -> y.no == num(p.get("no")));
			if (x == null) return missing();
			if (m == null || !(m.name.equals(x.name) || m.name.equals(ADMIN))) return refuse();
			posts.remove(x);
			comments.removeIf(c -> c.ono == x.no);
			files.remove(CLUB + "boardImage/" + x.pic);
			files.remove(CLUB + "boardImage/" + x.thumb);
			return ok("success");
		}
		case CLUB + "ppom_my_comment_del.php": {
			Member m = login(p);
			Comment c = find(comments, y -> y.no == num(p.get("no")));
			if (c == null) return missing();
			if (m == null || !(m.name.equals(c.name) || m.name.equals(ADMIN) || c.siren >= 4)) return refuse();
			comments.remove(c);
			return ok("success");
		}
		case CLUB + "merge_favorite.php": return count(find(posts, x -> x.no == num(p.get("no"))), x -> x.favorite++);
		case CLUB + "ppom_comment_siren.php": return count(find(comments, x -> x.no == num(p.get("no"))), x -> x.siren++);
		default:
			return file(path);
		}
	}

	/** Pictures, the terms page and the APK; an effect picture under any folder (by its file name). */
	Answer file(String path) {
		byte[] b = files.get(path);
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (b == null) b = effectFiles.get(name);
		if (b == null) return missing();
		String type = name.endsWith(".htm") ? "text/html; charset=UTF-8"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: b.length > 1 && (b[0] & 0xff) == 0x89 ? "image/png"
				: b.length > 1 && (b[0] & 0xff) == 0xff ? "image/jpeg" : "application/octet-stream";
		return new Answer(200, b, type);
	}

	Answer categoryList() {
		List<String> rows = new ArrayList<>();
		for (Category c : categories) {
			int pics = 0, merges = 0;
			for (Effect e : effects) if (e.mCate == c.mCate) { pics++; merges += e.mergeCount; }
			rows.add(row("no", c.no, "name", c.name, "url", "c" + c.no + ".png", "m_cate", c.mCate, "s_cate", c.sCate,
					"pic_count", pics, "merge_count", merges));
		}
		return list(rows);
	}

	/** type 1 all, 2 newest, 3 most popular, else that m_cate; no < endNo (endNo <= 0: from the top). */
	Answer effectList(int endNo, int count, int type) {
		List<Effect> l = newest(effects, e -> (type <= 3 || e.mCate == type) && (type == 2 || type == 3 || endNo <= 0 || e.no < endNo), e -> e.no);
		if (type == 3) l.sort(Comparator.comparingInt((Effect e) -> -(e.favoriteCount * 10 + e.mergeCount + e.openCount)).thenComparingInt(e -> -e.no));
		List<String> rows = new ArrayList<>();
		for (Effect e : l) {
			if (rows.size() >= count) break;
			rows.add(row("no", e.no, "pic_addr", e.pic, "pic_count", 1, "open_count", e.openCount, "type", e.type,
					"width", e.width, "height", e.height, "recommend", e.favoriteCount, "m_cate", e.mCate, "origin", e.origin,
					"maker", e.maker, "merge_count", e.mergeCount, "favorite_count", e.favoriteCount));
		}
		return list(rows);
	}

	Answer boardList(List<Post> l, int count) {
		List<String> rows = new ArrayList<>();
		for (Post x : l) {
			if (rows.size() >= count) break;
			Member m = member(x.name);
			rows.add(row("no", x.no, "name", x.name, "subject", x.subject, "memo", x.memo, "favorite", x.favorite,
					"p_pic_url", x.thumb, "pic_url", x.pic, "category", x.category, "media_type", x.mediaType,
					"reg_date", x.date, "my_pic", m == null ? "" : m.pic, "level", m == null ? 0 : m.point, "point", m == null ? 0 : m.point));
		}
		return list(rows);
	}

	/** type 100 by points, 200 by posts, 300 by visits, 400 by comments. */
	Answer ranking(int count, int type) {
		Map<String, int[]> cnt = new HashMap<>(); // name -> {posts, comments}
		for (Post x : posts) cnt.computeIfAbsent(x.name, k -> new int[2])[0]++;
		for (Comment c : comments) cnt.computeIfAbsent(c.name, k -> new int[2])[1]++;
		java.util.function.ToIntFunction<Member> key;
		switch (type) {
		case 100: key = m -> m.point; break;
		case 200: key = m -> cnt.getOrDefault(m.name, new int[2])[0]; break;
		case 300: key = m -> m.visits; break;
		case 400: key = m -> cnt.getOrDefault(m.name, new int[2])[1]; break;
		default: return text(400, "fail");
		}
		List<Member> l = new ArrayList<>(members);
		l.sort(Comparator.comparingInt((Member m) -> -key.applyAsInt(m)).thenComparingInt(m -> -m.point).thenComparingInt(m -> m.no));
		List<String> rows = new ArrayList<>();
		for (Member m : l) {
			if (rows.size() >= count) break;
			int[] c = cnt.getOrDefault(m.name, new int[2]);
			rows.add(row("no", m.no, "name", m.name, "my_pic", m.pic, "sex", m.sex, "memo", m.memo, "point", m.point,
					"level", m.point, "ppompy_read", m.visits, "board_cnt", c[0], "comment_cnt", c[1]));
		}
		return list(rows);
	}

	Answer join(Map<String, String> p) {
		String name = p.getOrDefault("name", ""), email = p.getOrDefault("email", ""), passwd = p.getOrDefault("passwd", "");
		if (name.isEmpty() || passwd.isEmpty() || member(name) != null
				|| (!email.isEmpty() && find(members, m -> m.email.equalsIgnoreCase(email)) != null)) return ok("fail");
		Member m = new Member();
		m.no = 1 + members.stream().mapToInt(x -> x.no).max().orElse(0);
		m.name = name; m.passwd = passwd; m.email = email; m.sex = p.getOrDefault("sex", "0"); m.memo = "";
		members.add(m);
		return ok("success");
	}

	/** Composes the uploaded photo with effect pic_num; answers "tempUpload/<name>.jpg". */
	Answer merge(Map<String, String> p, byte[] photo) throws IOException {
		Effect e = find(effects, x -> x.pic.equals(p.getOrDefault("pic_num", "") + ".jpg"));
		if (e == null) return missing();
		BufferedImage img = photo == null || photo.length == 0 ? null : read(photo);
		if (img == null) return text(500, "no photo");
		int w = e.img.getWidth(), h = e.img.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		if (e.type == 1) {
			g.drawImage(img, 0, 0, w, h, null); // the face screen uploads its capture at the effect's layout
		} else {
			Rectangle2D win = window(e);
			double s = Math.max(win.getWidth() / img.getWidth(), win.getHeight() / img.getHeight());
			int dw = (int) Math.ceil(img.getWidth() * s), dh = (int) Math.ceil(img.getHeight() * s);
			g.setClip(win);
			g.drawImage(img, (int) (win.getCenterX() - dw / 2.0), (int) (win.getCenterY() - dh / 2.0), dw, dh, null);
			g.setClip(null);
		}
		g.drawImage(e.img, 0, 0, null);
		g.dispose();
		String name = "r" + e.no + "_" + newName();
		files.put(EFFECT + "tempUpload/" + name + ".jpg", jpeg(out));
		return ok("tempUpload/" + name + ".jpg");
	}

	// ---------------------------------------------------------------- helpers

	String host() { return "http://127.0.0.1:" + port + "/"; }

	String newName() { return stamp + (++seq); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	Member member(String name) { return name == null ? null : find(members, m -> m.name.equals(name)); }

	/** The member whose name and password (the app's Util.MD5 hex, compared exactly) match, or null. */
	Member login(Map<String, String> p) {
		Member m = member(p.get("name"));
		return m != null && m.passwd.equals(p.get("passwd")) ? m : null;
	}

	Effect effect(Map<String, String> p) { return find(effects, e -> e.no == num(p.get("no"))); }

	static <T> T find(List<T> l, Predicate<T> test) {
		for (T t : l) if (test.test(t)) return t;
		return null;
	}

	static <T> List<T> newest(List<T> l, Predicate<T> test, java.util.function.ToIntFunction<T> no) {
		List<T> r = new ArrayList<>();
		for (T t : l) if (test.test(t)) r.add(t);
		r.sort(Comparator.comparingInt(no).reversed());
		return r;
	}

	static <T> Answer count(T t, java.util.function.Consumer<T> raise) {
		if (t == null) return missing();
		raise.accept(t);
		return ok("success");
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static int color(String hex) { return hex.equals("-") ? 0x888888 : Integer.parseInt(hex, 16); }

	static Answer list(List<String> rows) {
		return new Answer(200, ("{\"list\":[" + String.join(",", rows) + "]}").getBytes(StandardCharsets.UTF_8),
				"application/json; charset=UTF-8");
	}

	/** One JSON object from key, value pairs. Non-ASCII is written as \\uXXXX, so the answer is pure ASCII. */
	static String row(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) b.append(',');
			quote(b, kv[i].toString());
			b.append(':');
			if (kv[i + 1] instanceof Number) b.append(kv[i + 1]);
			else quote(b, String.valueOf(kv[i + 1]));
		}
		return b.append('}').toString();
	}

	static void quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
		}
		b.append('"');
	}

	// ---------------------------------------------------------------- pictures

	static BufferedImage read(byte[] b) {
		try {
			return ImageIO.read(new ByteArrayInputStream(b));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	static byte[] jpeg(BufferedImage img) throws IOException {
		BufferedImage rgb = img;
		if (img.getType() != BufferedImage.TYPE_INT_RGB) {
			rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.drawImage(img, 0, 0, null);
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(rgb, "jpg", out);
		return out.toByteArray();
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static Graphics2D paint(BufferedImage img, int background) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(background, true));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		return g;
	}

	static int light(int rgb) {
		Color c = new Color(rgb);
		return 0xff000000 | new Color((c.getRed() + 255 * 3) / 4, (c.getGreen() + 255 * 3) / 4, (c.getBlue() + 255 * 3) / 4).getRGB();
	}

	static BufferedImage scale(BufferedImage img, int w, int h) {
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	/** Category icon: a rounded square in the category's colour. */
	static BufferedImage icon(int rgb) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = paint(img, 0);
		g.setColor(new Color(rgb));
		g.fillRoundRect(4, 4, 56, 56, 16, 16);
		g.setColor(Color.WHITE);
		g.fillOval(22, 22, 20, 20);
		g.dispose();
		return img;
	}

	/** Profile picture: a head and shoulders in the member's colour on a light ground. */
	static BufferedImage portrait(int rgb) {
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = paint(img, light(rgb));
		g.setColor(new Color(rgb));
		g.fillOval(30, 14, 40, 40);
		g.fillOval(14, 60, 72, 70);
		g.dispose();
		return img;
	}

	/** Board post picture: a square and a circle in the post's colour. */
	static BufferedImage boardPicture(int rgb) {
		BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = paint(img, light(rgb));
		g.setColor(new Color(rgb));
		g.fillRect(60, 60, 180, 180);
		g.fillOval(180, 180, 160, 160);
		g.dispose();
		return img;
	}

	/** The transparent window of an effect: an oval for a face effect (type 1), else a w x h rectangle. */
	static Rectangle2D window(Effect e) {
		if (e.type == 1) return new Rectangle2D.Double(e.width * 0.25, e.height * 0.2, e.width * 0.5, e.height * 0.5);
		return new Rectangle2D.Double(FRAME, FRAME, e.width, e.height);
	}

	static final int FRAME = 30;

	/** Effect picture: a coloured frame with a transparent window (PNG bytes under a .jpg name, as the app names them). */
	static BufferedImage effectPicture(Effect e) {
		int w = e.type == 1 ? e.width : e.width + 2 * FRAME, h = e.type == 1 ? e.height : e.height + 2 * FRAME;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = paint(img, 0xff000000 | e.color);
		g.setColor(new Color(light(e.color)));
		g.setStroke(new BasicStroke(6));
		g.drawRect(8, 8, w - 16, h - 16);
		Rectangle2D win = window(e);
		g.setComposite(java.awt.AlphaComposite.Clear);
		if (e.type == 1) g.fill(new Ellipse2D.Double(win.getX(), win.getY(), win.getWidth(), win.getHeight()));
		else g.fill(win);
		g.dispose();
		return img;
	}

	/** The file behind emergency_url: a small zip standing in for the new APK (its bytes only matter for the download). */
	static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.setLevel(0);
			zip.putNextEntry(new ZipEntry("stub.bin"));
			byte[] b = new byte[64 * 1024];
			new Random(1).nextBytes(b);
			zip.write(b);
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	static final String PROVISION = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>이용약관</title></head><body>\n"
			+ "<h3>뽐내기 이용약관 (테스트 서버)</h3>\n"
			+ "<p>제1조 (목적) 이 약관은 뽐내기 게시판의 이용 조건을 정합니다.</p>\n"
			+ "<p>제2조 (게시물) 타인의 권리를 침해하는 사진과 글은 삭제될 수 있습니다.</p>\n"
			+ "<p>제3조 (신고) 신고가 5회 누적된 댓글은 삭제됩니다.</p>\n"
			+ "</body></html>\n";
}
