// Stand-in for the app's backend (the repair-service web API at http://…example/Home/…), for the tests
// and the start. An in-process HTTP server on a free loopback port, reached through the JVM's proxy
// settings (http.proxyHost/http.proxyPort), routing by path only. Its state lives in memory, loaded
// from a JSON data file (sample: stubs/server/sample-data.json); customers' and admins' part (new
// orders, confirming an offer, paying, ratings) is whatever that file says. SMS codes are printed.
// Picture paths (*.png, *.jpg) answer an uploaded picture, else a placeholder from stubs/server/images/.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	static final File IMAGES = new File("stubs/server/images");
	private final HttpServer http;
	private final JSONObject data;
	private final JSONArray users;
	private final JSONArray orders;
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	/** The notices each worker has fetched, as "workerId:noticeId". */
	private final Set<String> fetched = new HashSet<>();
	private final SecureRandom random = new SecureRandom();

	private BackendServer(String json) throws IOException, JSONException {
		data = new JSONObject(json);
		users = data.getJSONArray("users");
		orders = data.getJSONArray("orders");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static BackendServer start(File dataJson) throws IOException, JSONException {
		return start(new FileInputStream(dataJson));
	}

	public static BackendServer start(InputStream dataJson) throws IOException, JSONException {
		try (dataJson) {
			return new BackendServer(new String(dataJson.readAllBytes(), UTF_8));
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to the phone. */
	public synchronized String code(String phone) {
		return codes.get(phone);
	}

	/** The user with that phone (the live record: a test may change it). */
	public synchronized JSONObject user(String phone) {
		return find(users, "phone", phone);
	}

	/** The order with that id (the live record: e.g. the customer confirming an offer puts status "2"). */
	public synchronized JSONObject order(int id) {
		return find(orders, "id", id);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean picture = path.matches("(?i).*\\.(png|jpg)");
		int code = 200;
		byte[] body;
		try {
			if (picture) {
				body = image(path);
			} else {
				Map<String, String> p = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				params(exchange, p, files);
				JSONObject reply = route(path.substring(1), p, files);
				code = reply == null ? 404 : 200;
				body = String.valueOf(reply).getBytes(UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			body = e.toString().getBytes(UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", picture ? "image/png" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject route(String path, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
		JSONObject u = find(users, "phone", p.get("phoneNum"));
		switch (path) { // the calls made before login
		case "Home/User/Verify":
			sms(p.get("phoneNum"), p.get("codeNum"));
			return ok(null);
		case "Home/User/Insert":
			if (codes.get(p.get("phoneNum")) == null || !codes.get(p.get("phoneNum")).equals(p.get("codeNum"))) {
				return fail("验证码错误");
			}
			if (u != null) {
				return fail("该手机号已注册");
			}
			int id = 0;
			for (int i = 0; i < users.length(); i++) {
				id = Math.max(id, users.getJSONObject(i).getInt("id"));
			}
			users.put(new JSONObject().put("id", id + 1).put("phone", p.get("phoneNum")).put("password", p.get("password"))
					.put("realname", "").put("isapplyjoin", "0").put("smprice", "0").put("avatar", "").put("avaerage", "0")
					.put("satisfaction", "0").put("speed", "0").put("service", "0").put("manners", "0"));
			return ok(null);
		case "Home/User/Login":
			if (u == null || !u.getString("password").equals(p.get("password"))) {
				return fail("手机号或密码错误");
			}
			String sessionId = Long.toHexString(random.nextLong());
			sessions.put(sessionId, u);
			return ok(pick(u, "id", "isapplyjoin", "smprice").put("sessionid", sessionId));
		case "Home/User/forgetPwd":
			if (u == null) {
				return fail("该手机号未注册");
			}
			sms(p.get("phoneNum"), p.get("codeNum"));
			return ok(null);
		case "Home/User/updatePwd":
			if (u == null) {
				return fail("该手机号未注册");
			}
			u.put("password", p.get("password"));
			return ok(null);
		}
		u = sessions.get(p.get("sessionid"));
		if (u == null) {
			return reply(99, "登录已失效，请重新登录！", null);
		}
		final int uid = u.getInt("id");
		Predicate<JSONObject> mine = o -> o.optInt("worker") == uid;
		JSONObject o = find(orders, "id", p.get("id"));
		JSONObject myOrder = o != null && mine.test(o) ? o : null;
		switch (path) {
		case "Home/Orders/NewOrder":
			return ok(list(orders, x -> status(x) == 0, "id", "title", "address", "booktime", "createtime", "content"));
		case "Home/Orders/orderCounts":
			return ok(list(orders, x -> status(x) == 0).length());
		case "Home/Orders/RushOrder":
			return o == null ? fail("订单不存在") : ok(pick(o, "realname=realName", "orderid", "createtime", "brand", "bookTime=booktime", "content", "model", "avatar", "image"));
		case "Home/Orders/price":
			if (o == null || status(o) != 0) {
				return fail("该订单已被抢");
			}
			if (!String.valueOf(p.get("predict")).trim().matches("\\d+(\\.\\d+)?")) {
				return fail("请输入正确的报价");
			}
			o.put("worker", uid).put("status", "1").put("predict", money(p.get("predict")));
			return ok(null);
		case "Home/Orders/ReceivedOrder":
			return ok(list(orders, mine.and(x -> status(x) >= 1 && status(x) <= 4), "id", "orderid", "realName", "avatar", "title", "content", "createtime",
					"bookTime=booktime", "address", "community", "status", "tel", "image"));
		case "Home/Orders/startService":
			return step(myOrder, 2, 3);
		case "Home/Orders/finishService":
			if (myOrder != null && status(myOrder) == 3) {
				myOrder.put("finishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
			return step(myOrder, 3, 4);
		case "Home/Orders/submitExpense":
			if (myOrder != null && status(myOrder) == 4) {
				charge(myOrder, p);
			}
			return step(myOrder, 4, 5);
		case "Home/Orders/updatePrice":
			if (myOrder == null || status(myOrder) != 5) {
				return fail("订单已支付或不存在，不能修改");
			}
			charge(myOrder, p);
			return ok(null);
		case "Home/Orders/giveOrder":
			if (myOrder == null || status(myOrder) > 4) {
				return fail("订单不存在或已完成");
			}
			keep(myOrder, "giveOrder", new JSONObject().put("worker", uid).put("type", p.get("type")).put("content", p.get("content")));
			myOrder.put("status", "0").remove("worker");
			return ok(null);
		case "Home/Orders/lodge":
			if (myOrder == null) {
				return fail("订单不存在");
			}
			keep(myOrder, "lodge", new JSONObject().put("worker", uid).put("content", p.get("content")));
			return ok(null);
		case "Home/Orders/CompleteOrder":
			return ok(list(orders, mine.and(x -> status(x) >= 5), "id", "orderId=orderid", "realName", "avatar", "model", "total", "finishTime", "status", "payment"));
		case "Home/Orders/finishPrice":
			return myOrder == null ? fail("订单不存在") : ok(pick(myOrder, "realName", "orderid", "finishTime", "bookTime=booktime", "address", "content", "title", "tel", "avatar"));
		case "Home/Orders/orderNotice":
			JSONArray news = data.getJSONArray("news");
			for (int i = 0; i < news.length(); i++) {
				fetched.add(uid + ":" + news.getJSONObject(i).get("id"));
			}
			return ok(news);
		case "Home/Orders/msgCount":
			return ok(list(data.getJSONArray("news"), x -> !fetched.contains(uid + ":" + x.opt("id"))).length());
		case "Home/Myinfo/MemberInfo":
			BigDecimal total = BigDecimal.ZERO;
			JSONArray paid = list(orders, mine.and(x -> status(x) >= 6), "total");
			for (int i = 0; i < paid.length(); i++) {
				total = total.add(new BigDecimal(paid.getJSONObject(i).getString("total")));
			}
			JSONArray skill = u.optJSONArray("skill");
			return ok(pick(u, "realname", "isapplyjoin", "avatar", "smprice", "alipayacount", "avaerage", "username=phone")
					.put("total", total.toPlainString()).put("tradeNum", list(orders, mine.and(x -> status(x) >= 5)).length())
					.put("skill", skill == null ? "" : skill.toString()));
		case "Home/Myinfo":
			return ok(pick(u, "realname", "avatar", "satisfaction", "speed", "service", "manners")
					.put("tradenum", list(orders, mine.and(x -> status(x) >= 5)).length()));
		case "Home/Myinfo/EditName":
			u.put("realname", p.get("newNickName"));
			return ok(null);
		case "Home/Myinfo/EditPassword":
			if (!u.getString("password").equals(p.get("password"))) {
				return fail("原密码错误");
			}
			u.put("password", p.get("newPassword"));
			return ok(null);
		case "Home/Myinfo/EditMobile":
			if (!u.getString("password").equals(p.get("password"))) {
				return fail("密码错误");
			}
			if (find(users, "phone", p.get("mobile")) != null) {
				return fail("该手机号已注册");
			}
			u.put("phone", p.get("mobile"));
			return ok(null);
		case "Home/Myinfo/EditAvatar":
			if (files.isEmpty()) {
				return fail("请选择头像");
			}
			String avatar = "Uploads/avatar/" + uid + "-" + (uploads.size() + 1) + ".png";
			uploads.put(avatar.substring(avatar.lastIndexOf('/') + 1), files.values().iterator().next());
			u.put("avatar", avatar);
			return ok(new JSONObject().put("avatar", avatar));
		case "Home/Myinfo/KeFu":
			return ok(data.getJSONArray("kefu"));
		case "Home/Myinfo/Area":
			return ok(data.getJSONArray("areas"));
		case "Home/Myinfo/SelCity":
			u.put("areaid", p.get("areaid"));
			return ok(null);
		case "Home/Member/SmPrice":
			String smprice = money(p.get("smprice"));
			if (smprice.startsWith("-")) {
				return fail("上门费不能为负数");
			}
			u.put("smprice", smprice);
			return ok(new JSONObject().put("smprice", smprice));
		case "Home/UserApply/BankList":
			return ok(data.getJSONArray("banks"));
		case "Home/UserApply/sendCode":
			sms(p.get("regNum"), p.get("codeNum"));
			u.put("codephone", p.get("regNum"));
			return ok(null);
		case "Home/UserApply/Acount":
			String sent = codes.get(u.optString("codephone"));
			if (sent == null || !sent.equals(p.get("checkCode"))) {
				return fail("验证码错误");
			}
			boolean alipay = "1".equals(p.get("shoukuan"));
			u.put("shoukuan", p.get("shoukuan")).put("alipayacount", p.get(alipay ? "alipayacount" : "cardnum"))
					.put("bank", alipay ? "" : p.get("bank")).put("consignee", p.get("consignee"));
			return ok(null);
		case "Home/UserApply/Apply":
			JSONObject type = find(data.getJSONArray("types"), "id", p.get("skill"));
			if (type == null) {
				return fail("请选择技能");
			}
			JSONArray skills = new JSONArray().put(new JSONObject().put("name", type.getString("name")));
			Matcher ids = Pattern.compile("\\d+").matcher(String.valueOf(p.get("skillitems")));
			while (ids.find()) {
				JSONObject item = find(type.getJSONArray("items"), "id", ids.group());
				if (item != null) {
					skills.put(new JSONObject().put("name", item.getString("name")));
				}
			}
			JSONObject apply = new JSONObject(p);
			apply.remove("sessionid");
			u.put("apply", apply).put("realname", p.get("realname")).put("isapplyjoin", "1").put("skill", skills);
			return ok(null);
		case "Home/RepairType/getType":
			JSONObject typeOfId = find(data.getJSONArray("types"), "id", p.get("id"));
			return p.get("id") == null ? ok(list(data.getJSONArray("types"), x -> true, "id", "icon", "name"))
					: ok(typeOfId == null ? new JSONArray() : typeOfId.getJSONArray("items"));
		case "Home/Position/Report":
			u.put("position", p.get("dot"));
			return ok(null);
		default:
			return null;
		}
	}

	/** "Sends" an SMS code (the one given, else a new one): records it for the phone and prints it. */
	private void sms(String phone, String code) {
		if (code == null) {
			code = String.valueOf(100000 + random.nextInt(900000));
		}
		codes.put(phone, code);
		System.out.println("[SMS] " + phone + " code " + code);
	}

	private static int status(JSONObject order) {
		return order.optInt("status");
	}

	private static JSONObject step(JSONObject order, int from, int to) throws JSONException {
		if (order == null || status(order) != from) {
			return fail("订单状态不正确");
		}
		order.put("status", String.valueOf(to));
		return ok(null);
	}

	/** The order's charge: a total, or labour + material making the total. */
	private static void charge(JSONObject order, Map<String, String> p) throws JSONException {
		if (p.get("total") != null) {
			order.put("total", money(p.get("total")));
			return;
		}
		order.put("workprice", money(p.get("workprice"))).put("materialprice", money(p.get("materialprice")))
				.put("total", money(new BigDecimal(money(p.get("workprice"))).add(new BigDecimal(money(p.get("materialprice")))).toPlainString()));
	}

	private static String money(String amount) {
		return new BigDecimal(amount.trim()).stripTrailingZeros().toPlainString();
	}

	private static void keep(JSONObject order, String key, JSONObject entry) throws JSONException {
		if (order.optJSONArray(key) == null) {
			order.put(key, new JSONArray());
		}
		order.getJSONArray(key).put(entry);
	}

	private static JSONObject find(JSONArray array, String key, Object value) {
		for (int i = 0; value != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (String.valueOf(value).equals(String.valueOf(item.opt(key)))) {
				return item;
			}
		}
		return null;
	}

	/** The items that pass, each with the named fields ("name=field" renames). */
	private static JSONArray list(JSONArray array, Predicate<JSONObject> test, String... keys) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (test.test(array.getJSONObject(i))) {
				out.put(pick(array.getJSONObject(i), keys));
			}
		}
		return out;
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			String[] names = key.split("=");
			out.put(names[0], from.has(names[names.length - 1]) ? from.get(names[names.length - 1]) : "");
		}
		return out;
	}

	private static JSONObject ok(Object data) throws JSONException {
		return reply(1, "成功", data);
	}

	private static JSONObject fail(String info) throws JSONException {
		return reply(0, info, null);
	}

	private static JSONObject reply(int status, String info, Object data) throws JSONException {
		return new JSONObject().put("status", status).put("info", info).put("data", data == null ? JSONObject.NULL : data);
	}

	private byte[] image(String path) throws IOException {
		byte[] upload = uploads.get(path.substring(path.lastIndexOf('/') + 1));
		if (upload != null) {
			return upload;
		}
		File[] pictures = IMAGES.listFiles();
		Arrays.sort(pictures);
		return Files.readAllBytes(pictures[Math.floorMod(path.hashCode(), pictures.length)].toPath());
	}

	/** Query string and body: form-encoded UTF-8, or multipart (text fields; file parts into files). */
	private static void params(HttpExchange exchange, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		form(exchange.getRequestURI().getRawQuery(), p);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/form-data")) {
			form(new String(body, UTF_8), p);
			return;
		}
		String boundary = type.substring(type.indexOf("boundary=") + 9);
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\")?").matcher(head < 0 ? "" : part.substring(0, head));
			if (name.find()) {
				byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
				if (name.group(2) != null) {
					files.put(name.group(1), value);
				} else {
					p.put(name.group(1), new String(value, UTF_8));
				}
			}
		}
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
	}
}
