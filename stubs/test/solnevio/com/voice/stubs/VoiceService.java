/*
 * Stand-in for the provider's voice web service, which can't be had here: an HTTPS server on
 * 127.0.0.1 that does the real work of the four endpoints the app calls, over the accounts and
 * rates of voice-service.txt beside it. Its key comes from the build (pom.xml, keytool); start()
 * points the app at it through the system property solnevio.voice.host.
 */
package solnevio.com.voice.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VoiceService {

	/** One prepaid account. */
	public static class Account {
		public final String voucher;
		public final String sipUsername;
		public volatile String sipPassword;
		public volatile BigDecimal balance;

		Account(String voucher, String sipUsername, String sipPassword, BigDecimal balance) {
			this.voucher = voucher;
			this.sipUsername = sipUsername;
			this.sipPassword = sipPassword;
			this.balance = balance;
		}
	}

	private static HttpsServer server;
	private static final Map<String, Account> accounts = new LinkedHashMap<>();
	private static final Map<String, BigDecimal> rates = new HashMap<>();
	private static BigDecimal smsPrice;

	/** Starts the server once, with the data file as it is, and points the app at it. */
	public static synchronized void start() throws Exception {
		load();
		if (server != null)
			return;
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("voice.stub.keystore.password", "changeit").toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("voice.stub.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/webservices/", VoiceService::handle);
		server.start();
		System.setProperty("solnevio.voice.host", "127.0.0.1:" + server.getAddress().getPort());
	}

	/** Reads voice-service.txt again, so that every run starts from its accounts and balances. */
	public static synchronized void load() throws IOException {
		accounts.clear();
		rates.clear();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				VoiceService.class.getResourceAsStream("voice-service.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				String[] f = line.trim().split("\\s+");
				if (f[0].equals("account"))
					accounts.put(f[1], new Account(f[1], f[2], f[3], new BigDecimal(f[4])));
				else if (f[0].equals("rate"))
					rates.put(f[1], new BigDecimal(f[2]));
				else if (f[0].equals("sms"))
					smsPrice = new BigDecimal(f[1]);
			}
		}
	}

	public static synchronized Account account(String voucher) {
		return accounts.get(voucher);
	}

	public static synchronized Account accountOfSipUser(String sipUsername) {
		for (Account account : accounts.values())
			if (account.sipUsername.equals(sipUsername))
				return account;
		return null;
	}

	/** The price per minute for a number, by the longest matching prefix, or null. */
	public static synchronized BigDecimal rate(String number) {
		for (int length = number.length(); length > 0; length--) {
			BigDecimal rate = rates.get(number.substring(0, length));
			if (rate != null)
				return rate;
		}
		return null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String reply;
		synchronized (VoiceService.class) {
			reply = answer(exchange.getRequestURI().getPath(), form);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(reply.startsWith("{") ? 200 : 404, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String answer(String path, Map<String, String> form) {
		String endpoint = path.replaceAll("^/webservices/|/$", "");
		if (endpoint.equals("getSolneVioSIPCredentials")) {
			Account account = accounts.get(String.valueOf(form.get("voucher_number")));
			if (account == null)
				return reply("2", "Invalid voucher number", null, null);
			return "{\"id\":\"0\",\"value\":{\"sip_username\":" + quote(account.sipUsername) + ",\"sip_password\":"
					+ quote(account.sipPassword) + ",\"balance\":" + quote(money(account.balance)) + "}}";
		}
		if (!endpoint.equals("getSolneVioBalance") && !endpoint.equals("getSolneVioRate")
				&& !endpoint.equals("sendSolneVioSMS"))
			return "not found";
		Account account = accountOfSipUser(String.valueOf(form.get("username")));
		if (account == null || !sha1(form.get("nonce") + ":" + account.sipPassword).equals(form.get("hashedPassword")))
			return reply("1", "Authentication Failed", null, null);
		if (endpoint.equals("getSolneVioBalance"))
			return reply("0", "Balance", money(account.balance), null);
		if (endpoint.equals("getSolneVioRate")) {
			BigDecimal rate = rate(String.valueOf(form.get("number")));
			return rate == null ? reply("3", "No rate for this number", null, null)
					: reply("0", "Rate", rate.toPlainString(), null);
		}
		if (account.balance.compareTo(smsPrice) < 0)
			return reply("5", "Insufficient balance", null, money(account.balance));
		account.balance = account.balance.subtract(smsPrice);
		return reply("0", "SMS sent to " + form.get("receiver"), null, money(account.balance));
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static String reply(String id, String description, String value, String balance) {
		return "{\"id\":" + quote(id) + ",\"description\":" + quote(description)
				+ (value == null ? "" : ",\"value\":" + quote(value))
				+ (balance == null ? "" : ",\"balance\":" + quote(balance)) + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
