/*
 * Stand-in for the publisher's catalogue server (ConnectionConstants.URL_BASE, which the app reads
 * from the system property "catalogue.url"). A small working replacement on the JDK's
 * com.sun.net.httpserver, on loopback: it answers the app's POST operations (PENEM_* request
 * headers, penem-result / penem-returncode / penem-returnmessage response headers, XML bodies) and
 * serves the edition files by GET, all from a content folder (stubs/catalogue):
 *   accounts.properties            user = md5 of the password
 *   producers/<id>/booklist.xml    getBooklist (its root's "producer" attribute names the producer)
 *   producers/<id>/feedlist.xml    getFeedlist
 *   files/<book id>/pages.xml      getBookPages; search and sendBookPages read its pages
 *   files/**                       GET <base>files/...; in .xml and .html files {BASE} becomes the base URL
 * sendBookPages writes each message into the outbox folder (default <content>/outbox, git-ignored).
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CatalogueServer {

	private static final String PATH = "/publishingsuite/";
	private static final String BASE = "{BASE}";

	private final File content;
	private final File outbox;
	private final HttpServer server;
	private final ExecutorService executor;
	private final AtomicInteger sent = new AtomicInteger();

	/** An error answer: penem-result "ko" with its code and message. */
	private static class Failure extends Exception {
		final int code;
		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private CatalogueServer(File content, int port, File outbox) throws IOException {
		this.content = content;
		this.outbox = outbox;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "catalogue");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext(PATH, this::handle);
		server.start();
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. Messages go to contentDir/outbox. */
	public static CatalogueServer start(File contentDir, int port) throws IOException {
		return start(contentDir, port, new File(contentDir, "outbox"));
	}

	public static CatalogueServer start(File contentDir, int port, File outboxDir) throws IOException {
		return new CatalogueServer(contentDir, port, outboxDir);
	}

	/** What ConnectionConstants.URL_BASE must be: ends with "/", the operation name follows. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public File outbox() {
		return outbox;
	}

	/** args: content folder (default stubs/catalogue), port (default 0), outbox folder. */
	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/catalogue");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		CatalogueServer s = start(dir, port, args.length > 2 ? new File(args[2]) : new File(dir, "outbox"));
		System.out.println("Catalogue server at " + s.baseUrl() + " (-Dcatalogue.url=" + s.baseUrl() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring(PATH.length());
			if (ex.getRequestMethod().equals("GET")) {
				file(ex, name);
			} else if (ex.getRequestMethod().equals("POST")) {
				String body;
				try {
					body = operation(name, ex.getRequestHeaders());
				} catch (Failure f) {
					answer(ex, "ko", f.code, f.getMessage(), null);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					answer(ex, "ko", 500, "Internal Server Error", null);
					return;
				}
				answer(ex, "ok", 200, "OK", body);
			} else {
				ex.sendResponseHeaders(405, -1);
			}
		} finally {
			ex.close();
		}
	}

	private void answer(HttpExchange ex, String result, int code, String message, String body) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("penem-result", result);
		h.set("penem-returncode", "" + code);
		h.set("penem-returnmessage", message);
		byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		h.set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			ex.getResponseBody().write(data);
	}

	private void file(HttpExchange ex, String name) throws IOException {
		File f = new File(content, name);
		if (!name.startsWith("files/") || name.contains("..") || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1);
		String type = ext.equals("xml") ? "text/xml; charset=utf-8" : ext.equals("html") ? "text/html; charset=utf-8"
				: ext.equals("png") ? "image/png" : ext.equals("pdf") ? "application/pdf"
				: ext.equals("mp4") ? "video/mp4" : ext.equals("mp3") ? "audio/mpeg" : "application/octet-stream";
		byte[] data = type.startsWith("text/") ? read(f).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			ex.getResponseBody().write(data);
	}

	private String operation(String op, Headers h) throws Exception {
		String user = h.getFirst("PENEM_USER");
		String pass = h.getFirst("PENEM_PASS");
		Properties accounts = new Properties();
		try (InputStream in = new FileInputStream(new File(content, "accounts.properties"))) {
			accounts.load(in);
		}
		if (user == null || pass == null || !pass.equalsIgnoreCase(accounts.getProperty(user, "")))
			throw new Failure(401, "Bad Credentials");
		switch (op) {
			case "checkCredentials":
				return "<credentials><user>" + esc(user) + "</user></credentials>";
			case "getBooklist":
				return read(producerFile(h, "booklist.xml"));
			case "getFeedlist":
				return read(producerFile(h, "feedlist.xml"));
			case "getBookPages":
				return read(pagesFile(h.getFirst("PENEM_BOOKID")));
			case "search":
				return search(producerFile(h, "booklist.xml"), h.getFirst("PENEM_SEARCHTEXT"));
			case "sendBookPages":
				return sendBookPages(h);
			default:
				throw new Failure(404, "Resource Not Found");
		}
	}

	private File producerFile(Headers h, String name) throws Failure {
		String producer = h.getFirst("PENEM_BOOKPRODUCERID");
		if (producer == null || !producer.matches("\\d+"))
			throw new Failure(400, "Wrong Parameters");
		File f = new File(content, "producers/" + producer + "/" + name);
		if (!f.isFile())
			throw new Failure(404, "Resource Not Found");
		return f;
	}

	private File pagesFile(String bookId) throws Failure {
		if (bookId == null || !bookId.matches("\\d+"))
			throw new Failure(400, "Wrong Parameters");
		File f = new File(content, "files/" + bookId + "/pages.xml");
		if (!f.isFile())
			throw new Failure(404, "Resource Not Found");
		return f;
	}

	/** One doc per page whose caption, or whose edition's title, holds every word searched for. */
	private String search(File booklist, String text) throws Exception {
		if (text == null || text.trim().isEmpty())
			throw new Failure(400, "Wrong Parameters");
		String[] words = text.trim().toLowerCase(Locale.ROOT).split("\\s+");
		Element list = parse(read(booklist));
		StringBuilder docs = new StringBuilder();
		int found = 0;
		NodeList books = list.getElementsByTagName("book");
		for (int i = 0; i < books.getLength(); i++) {
			Element book = (Element) books.item(i);
			String id = book.getAttribute("id");
			String title = child(book, "title");
			File pages = new File(content, "files/" + id + "/pages.xml");
			if (!pages.isFile())
				continue;
			NodeList pageList = parse(read(pages)).getElementsByTagName("page");
			for (int j = 0; j < pageList.getLength(); j++) {
				Element page = (Element) pageList.item(j);
				String caption = page.getAttribute("caption");
				String where = (title + " " + caption).toLowerCase(Locale.ROOT);
				boolean match = true;
				for (String w : words)
					match &= where.contains(w);
				if (!match)
					continue;
				found++;
				docs.append("<doc>").append(field("str", "book_id", id)).append(field("str", "book_name", title))
						.append(field("str", "book_producer_name", list.getAttribute("producer")))
						.append(field("str", "page_id", page.getAttribute("id")))
						.append(field("int", "page_number", page.getAttribute("number")))
						.append(field("str", "title", caption)).append(field("str", "style", book.getAttribute("style")))
						.append(field("str", "page_image_url", child(page, "url"))).append("</doc>");
			}
		}
		return "<response><lst name=\"responseHeader\"><int name=\"status\">0</int></lst><result name=\"response\" numFound=\""
				+ found + "\" start=\"0\">" + docs + "</result></response>";
	}

	/** Checks the edition and its pages (none sent: the whole edition), then writes the message. */
	private String sendBookPages(Headers h) throws Exception {
		String bookId = h.getFirst("PENEM_SENDBOOKID");
		String to = h.getFirst("PENEM_SENDBOOKEMAILTO");
		String from = h.getFirst("PENEM_SENDBOOKFROM");
		String notes = h.getFirst("PENEM_SENDBOOKNOTES");
		NodeList pageList = parse(read(pagesFile(bookId))).getElementsByTagName("page");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < pageList.getLength(); i++)
			ids.add(((Element) pageList.item(i)).getAttribute("id"));
		List<String> pages = h.getFirst("PENEM_SENDBOOKPAGES") == null ? ids
				: Arrays.asList(h.getFirst("PENEM_SENDBOOKPAGES").trim().split("\\s*,\\s*"));
		if (to == null || !to.contains("@") || from == null || from.trim().isEmpty() || !ids.containsAll(pages))
			throw new Failure(400, "Wrong Parameters");
		String message = "To: " + to + "\nFrom: " + from + "\nBook: " + bookId + "\nPages: " + String.join(",", pages)
				+ "\nNotes: " + (notes == null ? "" : notes) + "\n";
		outbox.mkdirs();
		File mail = new File(outbox, bookId + "-" + System.currentTimeMillis() + "-" + sent.incrementAndGet() + ".txt");
		Files.write(mail.toPath(), message.getBytes(StandardCharsets.UTF_8));
		return "<sent><book>" + esc(bookId) + "</book><pages>" + pages.size() + "</pages><to>" + esc(to) + "</to></sent>";
	}

	private String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace(BASE, baseUrl());
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	private static String child(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
	}

	private static String field(String type, String name, String value) {
		return "<" + type + " name=\"" + name + "\">" + esc(value) + "</" + type + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
