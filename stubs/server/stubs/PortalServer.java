// Stand-in for the city portal's JSON API and file host, run on 127.0.0.1 for the start and the tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /Method answers {"code":200,...,"result":R}, R being stubs/data/Method.json (with {server}
 * replaced by this server's address) or, when there is no such file, null after the posted body is
 * kept. GET serves the files under stubs/data.
 */
public class PortalServer {

	private static final File DATA = new File("stubs/data");

	private final HttpServer server;
	private final Map<String, List<String>> posted = new HashMap<String, List<String>>();
	private final Map<String, Object[]> answers = new HashMap<String, Object[]>();

	public PortalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address every request appends its method name to, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** From now on the method answers this status and raw body instead. */
	public synchronized void answer(String method, int status, String body) {
		answers.put(method, new Object[] { status, body });
	}

	/** The bodies posted to the method so far, waiting up to timeoutMillis for at least count. */
	public synchronized List<String> posted(String method, int count, long timeoutMillis)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (bodies(method).size() < count && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return new ArrayList<String>(bodies(method));
	}

	public void stop() {
		server.stop(0);
	}

	private List<String> bodies(String method) {
		List<String> list = posted.get(method);
		if (list == null) {
			list = new ArrayList<String>();
			posted.put(method, list);
		}
		return list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		int status = 200;
		byte[] out;
		if (exchange.getRequestMethod().equals("POST")) {
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String text;
			synchronized (this) {
				bodies(path).add(body);
				notifyAll();
				Object[] answer = answers.get(path);
				if (answer != null) {
					status = (Integer) answer[0];
					text = (String) answer[1];
				} else {
					File file = new File(DATA, path + ".json");
					String result = file.isFile() ? new String(Files.readAllBytes(file.toPath()),
							StandardCharsets.UTF_8).replace("{server}", url()) : "null";
					text = "{\"code\":200,\"reason\":\"\",\"stacktrace\":\"\",\"result\":" + result + "}";
				}
			}
			out = text.getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(DATA, path);
			if (path.contains("..") || !file.isFile()) {
				status = 404;
				out = new byte[0];
			} else {
				out = Files.readAllBytes(file.toPath());
			}
		}
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
