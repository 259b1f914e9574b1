/*
 * Stand-in replacement for the product's sync server (the RestApi that ServerAPI calls), which
 * can't be had here. It answers the calls ServerAPI makes, keeps accounts and POIs in memory and
 * listens on 127.0.0.1 only. Start:
 * mvn -B -q compile exec:java -Dexec.mainClass=syncserver.SyncServer -Dexec.args=8080
 */
package syncserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;

public class SyncServer
{
	/** Error codes: ResultTranslator has texts for 3 (login), 7 (registration) and 12 (public POI). */
	static final int ERR_REQUEST = 1, ERR_LOGIN = 3, ERR_LOGIN_EXISTS = 7, ERR_NO_PUBLIC_POI = 12;
	/** Server-side POI limit of an account; 0 grants nothing above the device's own limit. */
	static final int DEFAULT_MAX_POI = 0;
	/** MaxPoiSource of a device whose limit was bought (ManagerPOIcount.SourceBought). */
	static final int SOURCE_BOUGHT = 1;
	private static final String PATH = "/RestApi/";

	static class Account
	{
		String login, password, firstname, surname, lang;
		int id, tick, infoStamp = 1, maxPoi = DEFAULT_MAX_POI, poiBonus;
		/** Deleted POIs; ServerStamp holds the tick of the deletion. */
		final List<Change> deleted = new ArrayList<Change>();
	}

	/** A POI in its wire form (RestApiPoiData); texts stay escaped exactly as the client sent them. */
	static class Poi
	{
		long ServerId;
		int ServerStamp, ClientStamp;
		String Name, Description, Url, Tags;
		double GpsLat, GpsLng, Altitude;
		int IsPublic;
		transient Account owner;
	}

	static class Change
	{
		long ServerId;
		int ServerStamp;

		Change(long id, int stamp)
		{
			ServerId = id;
			ServerStamp = stamp;
		}
	}

	/** Bodies of Pois, PoiListCompare (ids) and DeletePois (ids and stamps). */
	static class IdList
	{
		List<Long> ServerIds = new ArrayList<Long>();
		List<Integer> ServerStamps = new ArrayList<Integer>();
	}

	static class PoiList
	{
		List<Poi> PoiDataList = new ArrayList<Poi>();
	}

	private final Gson gson = new Gson();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<Long, Poi> pois = new TreeMap<Long, Poi>();
	private long nextId = 1;
	private HttpServer server;

	public static SyncServer start(int port) throws IOException
	{
		final SyncServer s = new SyncServer();
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.server.createContext(PATH, ex -> s.handle(ex));
		s.server.start();
		return s;
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public String getUrl()
	{
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getUrl());
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		Map<String, Object> r;
		try
		{
			r = answer(ex.getRequestURI().getPath().substring(PATH.length()), ex);
		}
		catch (RuntimeException e)
		{
			r = error(ERR_REQUEST, "Bad request: " + e.getMessage());
		}
		// ServerAPI reads the body before it looks at the status, so every answer is a 200.
		byte[] b = r == null ? new byte[0] : gson.toJson(r).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(r == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private Map<String, Object> answer(String call, HttpExchange ex) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&"))
		{
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		Map<String, Object> r = ok();
		Account a = accounts.get(key(q.get("login")));
		if (a != null && !a.password.equals(q.get("password")))
			a = null;
		if (call.equals("Registration"))
		{
			String login = q.get("login"), password = q.get("password");
			if (login == null || login.isEmpty() || password == null || password.isEmpty())
				return error(ERR_REQUEST, "Login and password are required");
			if (accounts.containsKey(key(login)))
				return error(ERR_LOGIN_EXISTS, "Login is already registered");
			a = new Account();
			a.login = login;
			a.password = password;
			a.firstname = q.get("firstname");
			a.surname = q.get("surname");
			a.lang = q.get("lang");
			a.id = accounts.size() + 1;
			accounts.put(key(login), a);
			return r;
		}
		if (call.equals("PublicPoi"))
		{
			// Public data needs no valid login; the login only decides IsMy.
			Long id = decodePublicKey(q.get("publicKey"));
			Poi p = id == null ? null : pois.get(id);
			if (p == null || p.IsPublic != 1)
				return error(ERR_NO_PUBLIC_POI, "Public POI not found");
			r.put("PublicPoiData", p);
			r.put("IsMy", a != null && p.owner == a ? 1 : 0);
			return r;
		}
		if (!Arrays.asList("TestLogin", "SyncTick", "AccountInfo", "DeletePois", "PoisUpdate", "ChangedPois", "Pois",
				"PoisCount", "PoiListCompare", "InvitationUrl").contains(call))
			return null;
		if (a == null)
			return error(ERR_LOGIN, "Wrong login or password");
		List<Object> l1 = new ArrayList<Object>(), l2 = new ArrayList<Object>();
		switch (call)
		{
		case "SyncTick":
			// The account's MaxPoi is the highest bought limit that one of its devices reported; a
			// rise bumps the info stamp, so every device fetches it through AccountInfo.
			if (num(q.get("MaxPoiSource")) == SOURCE_BOUGHT && num(q.get("MaxPoi")) > a.maxPoi)
			{
				a.maxPoi = (int) num(q.get("MaxPoi"));
				a.infoStamp++;
			}
			r.put("Tick", a.tick);
			r.put("ServerPoiCount", count(a));
			r.put("ServerNeedSync", a.tick > num(q.get("FromTick")) ? 1 : 0);
			r.put("AccountInfoStamp", a.infoStamp);
			r.put("ServerPoiBonus", a.poiBonus);
			break;
		case "AccountInfo":
			r.put("MaxPoi", a.maxPoi);
			r.put("AccountInfoStamp", a.infoStamp);
			break;
		case "PoisCount":
			r.put("poisCount", count(a));
			break;
		case "InvitationUrl":
			r.put("InvitationUrl", "https://www.placesync.example/Invitation?inviter=" + a.id);
			break;
		case "ChangedPois":
			long from = num(q.get("FromTick"));
			for (Poi p : pois.values())
				if (p.owner == a && p.ServerStamp > from)
					l1.add(new Change(p.ServerId, p.ServerStamp));
			for (Change d : a.deleted)
				if (d.ServerStamp > from)
					l2.add(d);
			r.put("changedPois", l1);
			r.put("deletedPois", l2);
			break;
		case "Pois":
			for (Long id : read(ex, IdList.class).ServerIds)
				if (own(a, id) != null)
					l1.add(own(a, id));
			r.put("PoisData", l1);
			break;
		case "PoiListCompare":
			Set<Long> sent = new HashSet<Long>(read(ex, IdList.class).ServerIds);
			for (Long id : sent)
				if (id != null && id > 0 && own(a, id) == null)
					l1.add(id);
			for (Poi p : pois.values())
				if (p.owner == a && !sent.contains(p.ServerId))
					l2.add(p.ServerId);
			r.put("poiIdsNotOnServer", l1);
			r.put("poiIdsNotOnClient", l2);
			break;
		case "DeletePois":
			// A POI changed on the server since the client's stamp is kept and sent back instead.
			IdList del = read(ex, IdList.class);
			for (int i = 0; i < del.ServerIds.size(); i++)
			{
				Poi p = own(a, del.ServerIds.get(i));
				if (p != null && p.ServerStamp == del.ServerStamps.get(i))
				{
					pois.remove(p.ServerId);
					a.deleted.add(new Change(p.ServerId, ++a.tick));
				}
				else if (p != null)
					l1.add(p);
			}
			r.put("basePois", l1);
			break;
		case "PoisUpdate":
			// Same stamp: the update is taken. Stamp changed on the server meanwhile: the server
			// version goes back as basePoi and the client's version is kept as a new POI (newPoi).
			for (Poi p : read(ex, PoiList.class).PoiDataList)
			{
				Poi cur = own(a, p.ServerId);
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				if (cur != null && cur.ServerStamp != p.ServerStamp)
				{
					item.put("basePoi", cur);
					item.put("newPoi", store(a, p, 0));
				}
				else
				{
					store(a, p, cur == null ? 0 : cur.ServerId);
					item.put("baseServerId", p.ServerId);
					item.put("baseServerStamp", p.ServerStamp);
				}
				l1.add(cur != null ? cur.ServerId : p.ServerId);
				l2.add(item);
			}
			r.put("PoiServerId", l1);
			r.put("PoisUpdateItem", l2);
			break;
		}
		return r;
	}

	/** Stores p under id (a new id when 0) with a fresh stamp; ClientStamp equals it, so the client sees it synced. */
	private Poi store(Account a, Poi p, long id)
	{
		p.ServerId = id > 0 ? id : nextId++;
		p.ServerStamp = p.ClientStamp = ++a.tick;
		p.owner = a;
		pois.put(p.ServerId, p);
		return p;
	}

	private Poi own(Account a, Long id)
	{
		Poi p = id == null ? null : pois.get(id);
		return p != null && p.owner == a ? p : null;
	}

	private int count(Account a)
	{
		int n = 0;
		for (Poi p : pois.values())
			if (p.owner == a)
				n++;
		return n;
	}

	/** Reads a POST body; ServerAPI writes it with writeBytes (one byte per char), hence ISO-8859-1. */
	private <T> T read(HttpExchange ex, Class<T> c) throws IOException
	{
		if (!"POST".equals(ex.getRequestMethod()))
			throw new IllegalArgumentException("POST expected");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			b.write(buf, 0, n);
		T t = gson.fromJson(new String(b.toByteArray(), StandardCharsets.ISO_8859_1), c);
		if (t == null)
			throw new IllegalArgumentException("empty body");
		return t;
	}

	/**
	 * Reverses ManagerPublicShare's code: leading digits of the id, hex CRC32 of the (two-digit
	 * padded) id, last two digits. Each split is checked by building the code again.
	 */
	static Long decodePublicKey(String code)
	{
		if (code == null || code.length() < 3)
			return null;
		String tail = code.substring(code.length() - 2);
		for (int i = 0; i <= code.length() - 3 && i < 17; i++)
		{
			String digits = code.substring(0, i) + tail;
			if (!digits.matches("\\d+"))
				continue;
			long id = Long.parseLong(digits);
			String s = id < 10 ? "0" + id : Long.toString(id);
			CRC32 crc = new CRC32();
			crc.update(s.getBytes(StandardCharsets.US_ASCII));
			if (id > 0 && code.equals(s.substring(0, s.length() - 2) + Long.toHexString(crc.getValue()) + tail))
				return id;
		}
		return null;
	}

	private static String key(String login)
	{
		return login == null ? "" : login.toLowerCase(Locale.ROOT);
	}

	private static long num(String s)
	{
		return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
	}

	private static Map<String, Object> ok()
	{
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("IsResultOk", true);
		r.put("ErrorCode", 0);
		r.put("ErrorMessage", "");
		return r;
	}

	private static Map<String, Object> error(int code, String message)
	{
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("IsResultOk", false);
		r.put("ErrorCode", code);
		r.put("ErrorMessage", message);
		return r;
	}
}
