/*
 * STAND-IN, not the vendor's code: a small HTTP server on 127.0.0.1 that plays the vendor's TV game server
 * for cn.dorvevia.station.game (which can't be had here). Written from the app's callers only.
 * - SOAP 1.1 at /api/tvgameclient.php (Common.SERVICEURL): catalogue, the five ad calls (303 for an ad the
 *   catalogue lacks), sign-in (tvlogin, login) and billing. Billing answers unpaid: balance 0, nothing bought,
 *   no records; only a payment notified at /pay/notify?username=&amount= (by stubs/pay, recorded as a
 *   completed recharge, status 2) or a test's own call (giveBalance, addPurchase, ...) changes that.
 * - SOAP at /api/Tvtongji.php (Common.STATISTICSURL): keeps every report (reports()).
 * - GET /update/data.txt (station.xml updateUrl): the self-update description.
 * - GET /files/...: the files the catalogue names (png images, controller zips, apks, pages), made from their
 *   names, and each game's key map in the form GameMappingService.parserXml reads, from its catalogue buttons.
 * Catalogue: stubs/catalog.properties. Start: java stubs/server/stub/StubServer.java [port] [station.xml]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
	public static final String SOAP_PATH = "/api/tvgameclient.php";
	public static final String STATISTICS_PATH = "/api/Tvtongji.php";
	public static final String UPDATE_PATH = "/update/data.txt";
	public static final String NOTIFY_PATH = "/pay/notify";
	private static volatile boolean hold;

	private static StubServer current;

	private final HttpServer http;
	private final Properties cat = new Properties();
	private final Map<String, Long> changed = new HashMap<String, Long>();
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private final Map<String, List<Map<String, Object>>> bought = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, List<Map<String, Object>>> recharges = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, List<Map<String, Object>>> exchanges = new HashMap<String, List<Map<String, Object>>>();
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Map<String, Object>> failures = new HashMap<String, Map<String, Object>>();

	private StubServer(String catalog, int port) throws Exception {
		InputStreamReader in = new InputStreamReader(new FileInputStream(catalog), StandardCharsets.UTF_8);
		cat.load(in);
		in.close();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the stand-in on a free port with stubs/catalog.properties (run from the repo root). */
	public static synchronized StubServer start() throws Exception {
		return start("stubs/catalog.properties", 0);
	}

	public static synchronized StubServer start(String catalog, int port) throws Exception {
		if (current != null) {
			current.stop();
		}
		current = new StubServer(catalog, port);
		return current;
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start("stubs/catalog.properties", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1) {
			s.writeStationXml(args[1]);
		}
		System.out.println("stand-in server at " + s.url(SOAP_PATH));
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** Writes station.xml (the app's own setting) pointing the app at this server. */
	public void writeStationXml(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<station><item><brandId>13</brandId>"
				+ "<brandStr>StubTV</brandStr><modelStr>S1</modelStr><product>box</product><updateUrl>"
				+ url(UPDATE_PATH) + "</updateUrl><serviceNameSpace>" + url(SOAP_PATH) + "</serviceNameSpace><serviceUrl>"
				+ url(SOAP_PATH) + "</serviceUrl><statisticsUrl>" + url(STATISTICS_PATH) + "</statisticsUrl></item></station>\n";
		FileOutputStream out = new FileOutputStream(f);
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	// ---- a test's own calls ----
	public static synchronized void giveBalance(String user, double amount) {
		current.balances.put(user, current.balance(user) + amount);
	}

	public static synchronized void addPurchase(String user, int goodsId) {
		current.records(current.bought, user).add(0, current.purchase(String.valueOf(goodsId)));
	}

	public static synchronized void addRecharge(String user, double money, int status) {
		current.records(current.recharges, user).add(0, obj("order_id", "R" + System.nanoTime(), "user_money", money,
				"change_time", now(), "change_desc", status));
	}

	public static synchronized void addExchange(String user, double money, String desc, int paid) {
		current.records(current.exchanges, user).add(0, obj("order_id", "E" + System.nanoTime(), "user_money", money,
				"change_time", now(), "change_desc", desc, "game_paid", paid));
	}

	/** Takes a game out of the catalogue; its category's list counts as changed. */
	public static synchronized void dropGame(int goodsId) {
		String id = String.valueOf(goodsId);
		List<String> games = current.list("game.ids");
		games.remove(id);
		current.cat.setProperty("game.ids", String.join(",", games));
		current.changed.put(current.cat.getProperty("game." + id + ".category"), System.currentTimeMillis() / 1000);
	}

	/** Changes one catalogue entry (null takes it out), as the vendor changes its catalogue between refreshes. */
	public static synchronized void setCatalogue(String key, String value) {
		if (value == null) {
			current.cat.remove(key);
		} else {
			current.cat.setProperty(key, value);
		}
	}

	/** From now on the SOAP call op fails with errorcode and msg, as the vendor's server answers an error. */
	public static synchronized void failCall(String op, int errorcode, String msg) {
		current.failures.put(op, obj("errorcode", errorcode, "msg", msg));
	}

	/** While on, a game APK (GET /files/apk/*) stops after half its body until it is switched off (downloads' tests). */
	public static synchronized void holdFiles(boolean on) {
		hold = on;
		StubServer.class.notifyAll();
	}

	/** The reports the statistics endpoint got, as "op {key=value, ...}" lines. */
	public static List<String> reports() {
		return new ArrayList<String>(current.reports);
	}

	// ---- HTTP ----
	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String report = null;
			byte[] body;
			String type = "text/xml; charset=utf-8";
			if (SOAP_PATH.equals(path) || STATISTICS_PATH.equals(path)) {
				Element call = soapCall(ex.getRequestBody());
				Map<String, String> p = new LinkedHashMap<String, String>();
				for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						p.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
					}
				}
				String op = call.getLocalName() != null ? call.getLocalName() : call.getNodeName();
				String answer;
				if (STATISTICS_PATH.equals(path)) {
					report = op + " " + p;
					answer = json(obj("errorcode", 100));
				} else {
					synchronized (StubServer.class) {
						answer = json(answer(op, p));
					}
				}
				body = soapReply(op, call.getNamespaceURI(), answer);
			} else if (NOTIFY_PATH.equals(path)) {
				String q = ex.getRequestURI().getQuery();
				String user = URLDecoder.decode(q.replaceAll(".*username=([^&]*).*", "$1"), "UTF-8");
				double amount = Double.parseDouble(q.replaceAll(".*amount=([^&]*).*", "$1"));
				synchronized (StubServer.class) {
					giveBalance(user, amount);
					addRecharge(user, amount, 2);
				}
				body = json(obj("errorcode", 100)).getBytes(StandardCharsets.UTF_8);
			} else if (UPDATE_PATH.equals(path)) {
				type = "text/plain; charset=utf-8";
				body = json(obj("versioncode", Integer.parseInt(cat.getProperty("update.versioncode")), "apkurl",
						abs(cat.getProperty("update.apk")), "versionname", cat.getProperty("update.versionname"),
						"introduce", cat.getProperty("update.introduce"))).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/files/")) {
				type = "application/octet-stream";
				body = file(path.substring(7));
			} else {
				body = null;
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				if (hold && path.startsWith("/files/apk/")) {
					out.write(body, 0, body.length / 2);
					out.flush();
					synchronized (StubServer.class) {
						while (hold) {
							StubServer.class.wait();
						}
					}
					out.write(body, body.length / 2, body.length - body.length / 2);
				} else {
					out.write(body);
				}
				out.close();
				if (report != null) {
					reports.add(report);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Element soapCall(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(in).getDocumentElement();
		Element body = firstElement(env);
		while (body != null && !"Body".equals(body.getLocalName())) {
			Node n = body.getNextSibling();
			while (n != null && !(n instanceof Element)) {
				n = n.getNextSibling();
			}
			body = (Element) n;
		}
		return firstElement(body);
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static byte[] soapReply(String op, String ns, String json) {
		String text = json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"" + (ns == null ? "" : ns)
				+ "\"><SOAP-ENV:Body><ns1:" + op + "Response><return>" + text + "</return></ns1:" + op
				+ "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	// ---- SOAP operations ----
	private Map<String, Object> answer(String op, Map<String, String> p) {
		String user = p.get("username");
		if (failures.containsKey(op)) {
			return failures.get(op);
		} else if ("getgametype".equals(op)) {
			List<Object> l = new ArrayList<Object>();
			for (String c : list("category.ids")) {
				l.add(obj("categoryid", Integer.parseInt(c), "sort", num("category." + c + ".sort"), "categoryname",
						cat.getProperty("category." + c + ".name"), "categoryimagex1", abs("/files/images/cat" + c + "_1.png"),
						"categoryimagex2", abs("/files/images/cat" + c + "_2.png"), "categoryimagex3",
						abs("/files/images/cat" + c + "_3.png"), "updatetime", num("category." + c + ".updatetime")));
			}
			return obj("errorcode", 100, "list", l);
		} else if ("getcategorysnum".equals(op)) {
			String c = p.get("categoryid");
			if (cat.getProperty("category." + c + ".name") == null) {
				return obj("errorcode", 301, "msg", "no category " + c);
			}
			return obj("errorcode", 100, "categorysum", gamesOf(c).size(), "updatetime", childTime(c));
		} else if ("getgamelist".equals(op)) {
			List<String> g = gamesOf(p.get("categoryid"));
			int start = Math.min(Integer.parseInt(p.get("start")), g.size());
			int end = Math.min(start + Integer.parseInt(p.get("count")), g.size());
			List<Object> l = new ArrayList<Object>();
			for (String id : g.subList(start, end)) {
				l.add(obj("goodsid", id, "sort_order", num("game." + id + ".sort")));
			}
			return obj("errorcode", 100, "list", l);
		} else if ("getgoodsdetail".equals(op)) {
			String id = p.get("goodsid");
			if (!list("game.ids").contains(id)) {
				return obj("errorcode", 301, "msg", "no goods " + id);
			}
			String g = "game." + id + ".";
			String pkg = cat.getProperty(g + "package");
			int tpl = num(g + "tpl");
			return obj("errorcode", 100, "goodsid", id, "goodsname", cat.getProperty(g + "name"), "goodsimagex1",
					abs("/files/images/game" + id + "_1.png"), "goodsimagex2", abs("/files/images/game" + id + "_2.png"),
					"goodsimagex3", abs("/files/images/game" + id + "_3.png"), "goodsdetailurl",
					abs("/files/detail/" + id + ".html"), "goodsdetail", "《" + cat.getProperty(g + "name") + "》 "
							+ cat.getProperty("category." + cat.getProperty(g + "category") + ".name"),
					"goodsintroduce", abs("/files/images/game" + id + "_howto.png"), "androidconfigfile",
					abs("/files/keymap/" + pkg + ".xml"), "packagename", pkg, "activityname", cat.getProperty(g + "activity"),
					"tplconurlid", tpl, "tplconurl", abs("/files/zip/" + tpl + ".zip"), "downloadurl",
					abs("/files/apk/" + pkg + ".apk"), "goodsprice", num(g + "price"), "versioncode", num(g + "version"));
		} else if ("getmobiletpllist".equals(op)) {
			List<Object> l = new ArrayList<Object>();
			for (String t : list("template.ids")) {
				l.add(obj("mobiletplid", Integer.parseInt(t), "mobiletplname", cat.getProperty("template." + t + ".name"),
						"mobiletplimg", abs("/files/zip/" + t + ".zip"), "updatetime", num("template." + t + ".updatetime")));
			}
			return obj("errorcode", 100, "list", l);
		} else if ("getandriodadone".equals(op) || "getandriodinnerad".equals(op)) {
			return ad("left", "andriodinneradimg", "img", "andriodinneradurl", "url");
		} else if ("getandriodadtwo".equals(op) || "getandriodinneradtwo".equals(op)) {
			return ad("details", "andriodinneradimg", "img", "andriodinneradurl", "url");
		} else if ("getandroidadmsg".equals(op)) {
			return ad("popup", "adrcontent", "content", "url", "url", "adrimg", "img");
		} else if ("tvlogin".equals(op)) {
			StringBuilder name = new StringBuilder("tv");
			for (String v : p.values()) {
				name.append('_').append(v == null ? "" : v.replaceAll("[^A-Za-z0-9]", "").toLowerCase());
			}
			return obj("errorcode", 100, "username", name.toString());
		} else if ("login".equals(op)) {
			if (isEmpty(user) || isEmpty(p.get("password"))) {
				return obj("errorcode", 301, "msg", "缺少参数");
			}
			return obj("errorcode", 100, "username", user);
		} else if (isEmpty(user)) {
			return obj("errorcode", 301, "msg", "缺少参数");
		} else if ("getbalance".equals(op)) {
			return obj("errorcode", 100, "balance", balance(user));
		} else if ("checkpaidgoods".equals(op)) {
			return obj("errorcode", 100, "paid", boughtIds(user).contains(p.get("goodsid")) ? 1 : 0);
		} else if ("buygame".equals(op)) {
			String id = p.get("goodsid");
			if (!list("game.ids").contains(id)) {
				return obj("errorcode", 301, "msg", "no goods " + id);
			}
			double price = num("game." + id + ".price");
			if (!boughtIds(user).contains(id)) {
				if (balance(user) < price) {
					return obj("errorcode", 201, "msg", "余额不足");
				}
				balances.put(user, balance(user) - price);
				records(bought, user).add(0, purchase(id));
			}
			return obj("errorcode", 100, "balance", balance(user));
		} else if ("gamechange".equals(op)) {
			String id = p.get("goodsid");
			double rmb = Double.parseDouble(p.get("rmb"));
			if (!list("game.ids").contains(id)) {
				return obj("errorcode", 300);
			}
			if (rmb <= 0 || balance(user) < rmb) {
				return obj("errorcode", 200);
			}
			balances.put(user, balance(user) - rmb);
			records(exchanges, user).add(0, obj("order_id", "E" + System.nanoTime(), "user_money", rmb, "change_time",
					now(), "change_desc", cat.getProperty("game." + id + ".name"), "game_paid", 1));
			return obj("errorcode", 100);
		} else if ("getrechargelog".equals(op) || "getexchangelog".equals(op) || "getbuylist".equals(op)) {
			List<Map<String, Object>> l = records("getbuylist".equals(op) ? bought
					: "getrechargelog".equals(op) ? recharges : exchanges, user);
			if (l.isEmpty()) {
				return obj("errorcode", 303, "msg", "无记录");
			}
			return obj("errorcode", 100, "list", new ArrayList<Object>(l));
		}
		return obj("errorcode", 600, "msg", "unknown operation " + op);
	}

	/** An ad call's answer: the reply's fields from the catalogue's ad.<name>.*, or 303 when it has no such ad. */
	private Map<String, Object> ad(String name, String... fields) {
		if (cat.getProperty("ad." + name + ".url") == null) {
			return obj("errorcode", 303, "msg", "无广告");
		}
		Map<String, Object> m = obj("errorcode", 100);
		for (int i = 0; i < fields.length; i += 2) {
			m.put(fields[i], abs(cat.getProperty("ad." + name + "." + fields[i + 1])));
		}
		return m;
	}

	private long childTime(String c) {
		Long t = changed.get(c);
		long base = num("category." + c + ".updatetime");
		return t != null && t > base ? t : base;
	}

	private List<String> gamesOf(String c) {
		List<String> l = new ArrayList<String>();
		for (String id : list("game.ids")) {
			if (id.length() > 0 && cat.getProperty("game." + id + ".category", "").equals(c)) {
				l.add(id);
			}
		}
		return l;
	}

	private Map<String, Object> purchase(String id) {
		return obj("goodsid", id, "goodsname", cat.getProperty("game." + id + ".name"), "buytime",
				System.currentTimeMillis(), "goodsimagex1", abs("/files/images/game" + id + "_1.png"));
	}

	private List<String> boughtIds(String user) {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> m : records(bought, user)) {
			l.add((String) m.get("goodsid"));
		}
		return l;
	}

	private double balance(String user) {
		Double b = balances.get(user);
		return b == null ? 0 : b;
	}

	private List<Map<String, Object>> records(Map<String, List<Map<String, Object>>> m, String user) {
		List<Map<String, Object>> l = m.get(user);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			m.put(user, l);
		}
		return l;
	}

	// ---- files named by the catalogue, made from their names ----
	private byte[] file(String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String base = name.substring(name.lastIndexOf('/') + 1);
		if (name.startsWith("images/") && base.endsWith(".png")) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			int rgb = base.hashCode() & 0xffffff;
			for (int x = 0; x < 16; x++) {
				for (int y = 0; y < 16; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ImageIO.write(img, "png", out);
		} else if (name.startsWith("keymap/") && base.endsWith(".xml")) {
			// game.<id>.button.<phone button>.down / .up: the commands, "KeyDown key=28,Wait time=150"
			String prefix = null;
			for (String id : list("game.ids")) {
				if (base.equals(cat.getProperty("game." + id + ".package") + ".xml")) {
					prefix = "game." + id + ".button.";
				}
			}
			if (prefix == null) {
				return null;
			}
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Game><ControllerType type=\"0\">");
			for (String key : new TreeSet<String>(cat.stringPropertyNames())) {
				if (!key.startsWith(prefix) || !key.endsWith(".down")) {
					continue;
				}
				String button = key.substring(prefix.length(), key.length() - 5);
				x.append("<Button id=\"").append(button).append("\">");
				for (String part : new String[] {"Down", "Up"}) {
					x.append('<').append(part).append('>');
					for (String command : cat.getProperty(prefix + button + "." + part.toLowerCase(), "").split(",")) {
						// "TouchDown gx=100 gy=200" -> <Command action="TouchDown" gx="100" gy="200"/>
						x.append("<Command action=\"").append(command.trim().replaceAll(" (\\w+)=(\\S+)", "\" $1=\"$2")).append("\"/>");
					}
					x.append("</").append(part).append('>');
				}
				x.append("</Button>");
			}
			out.write(x.append("</ControllerType></Game>\n").toString().getBytes(StandardCharsets.UTF_8));
		} else if ((name.startsWith("zip/") && base.endsWith(".zip")) || (name.startsWith("apk/") && base.endsWith(".apk"))) {
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry(name.startsWith("zip/") ? "template.txt" : "AndroidManifest.txt"));
			zip.write(("stand-in " + base + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
		} else if (base.endsWith(".html")) {
			out.write(("<html><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8));
		} else {
			return null;
		}
		return out.toByteArray();
	}

	// ---- helpers ----
	private List<String> list(String key) {
		return new ArrayList<String>(Arrays.asList(cat.getProperty(key, "").split(",")));
	}

	private int num(String key) {
		return Integer.parseInt(cat.getProperty(key, "0").trim());
	}

	private String abs(String v) {
		return v != null && v.startsWith("/") ? url(v) : v;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static String json(Object v) {
		if (v instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.append('}').toString();
		} else if (v instanceof List) {
			StringBuilder b = new StringBuilder("[");
			for (Object o : (List<Object>) v) {
				b.append(b.length() > 1 ? "," : "").append(json(o));
			}
			return b.append(']').toString();
		} else if (v instanceof Number) {
			return v.toString();
		} else if (v == null) {
			return "null";
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : v.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
