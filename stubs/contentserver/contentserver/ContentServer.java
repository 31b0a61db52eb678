/*
 * Stand-in for the maker's content server (stubs/, see README), which can't be had here. A JDK
 * HttpServer on 127.0.0.1; the app's URLs (http://content.example/...) stay as written and reach
 * it through the JVM proxy settings http.proxyHost/http.proxyPort, which startAsProxy() sets.
 * From its data folder it serves:
 *   /appi/GetStore.php    the apps of apps.tsv as XML (id, name, icon, android, market, description)
 *   /appi/GetContent.php  one set per sets/<name>.zip as XML (id, name, icon, download, md5hash,
 *                         android, packagename, description), its price and texts from sets.tsv
 *   any other path        the file at that path in the data folder, or 404
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer
{
	final File mData;

	ContentServer(File data)
	{
		mData = data;
	}

	/** Starts the server on a free loopback port and points the JVM's HTTP proxy at it. */
	public static HttpServer startAsProxy() throws IOException
	{
		final ContentServer content = new ContentServer(new File(System.getProperty("contentserver.data", "stubs/contentserver/data")));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> content.answer(exchange));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	void answer(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		byte[] body;
		if (path.equals("/appi/GetStore.php"))
			body = store(host).getBytes(StandardCharsets.UTF_8);
		else if (path.equals("/appi/GetContent.php"))
			body = sets(host).getBytes(StandardCharsets.UTF_8);
		else
		{
			File file = new File(mData, path);
			body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		if (body != null)
			out.write(body);
		out.close();
	}

	String store(String host) throws IOException
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<store>\n");
		for (String[] app : table("apps.tsv").values())
			xml.append("<app>").append(tag("id", app[1])).append(tag("name", app[0])).append(tag("icon", host + app[2]))
				.append(tag("android", app[3])).append(tag("market", app[4])).append(tag("description", app[5])).append("</app>\n");
		return xml.append("</store>\n").toString();
	}

	String sets(String host) throws IOException
	{
		Map<String, String[]> meta = table("sets.tsv");
		File[] zips = new File(mData, "sets").listFiles((dir, name) -> name.endsWith(".zip"));
		Arrays.sort(zips);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<content>\n");
		for (int i = 0; i < zips.length; i++)
		{
			String name = zips[i].getName().replaceFirst("\\.zip$", "");
			String[] set = meta.getOrDefault(name, new String[] { name, "free", "", "" });
			xml.append("<set>").append(tag("id", String.valueOf(i + 1))).append(tag("name", name))
				.append(tag("icon", host + "sets/" + name + ".png")).append(tag("download", host + "sets/" + zips[i].getName()))
				.append(tag("md5hash", md5(zips[i]))).append(tag("android", set[1])).append(tag("packagename", set[2]))
				.append(tag("description", set[3])).append("</set>\n");
		}
		return xml.append("</content>\n").toString();
	}

	/** Rows of a tab-separated file in the data folder, keyed by their first column. */
	Map<String, String[]> table(String name) throws IOException
	{
		Map<String, String[]> rows = new LinkedHashMap<String, String[]>();
		List<String> lines = Files.readAllLines(new File(mData, name).toPath(), StandardCharsets.UTF_8);
		for (String line : lines)
			if (!line.isEmpty() && !line.startsWith("#"))
			{
				String[] columns = line.split("\t", -1);
				rows.put(columns[0], columns);
			}
		return rows;
	}

	static String tag(String name, String text)
	{
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	public static String md5(File file) throws IOException
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}
}
