// Stand-in for the music gateway: serves /Gateway/GatewayServlet on 127.0.0.1 from a file of lines
// programId|programTitle|listItemType|grid|title|url. Run: java stubs/Gateway.java stubs/gateway.txt 8080
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.List;

public class Gateway {

	public static HttpServer start(String strFile, int iPort) throws IOException {

		List<String> arrLines = Files.readAllLines(Paths.get(strFile));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);

		server.createContext("/Gateway/GatewayServlet", exchange -> {
			String strQuery = exchange.getRequestURI().getRawQuery() + "&";
			String strRId = strQuery.replaceAll(".*RId=([^&]*)&.*", "$1");
			LinkedHashSet<String> reply = new LinkedHashSet<String>();

			for (String strLine : arrLines) {
				String[] row = strLine.split("\\|");
				if (strRId.equals("GETPROGRAMLIST"))
					reply.add(row[1] + "|" + row[2] + "|" + row[0] + "\n");
				else if (strQuery.contains("&m::p1=" + row[2] + "&m::p2=" + row[0] + "&") && strRId.equals("GETLISTITEMS")
					|| strQuery.contains("&m::p3=" + row[3] + "&") && strRId.equals("GETTRACKWITHGRID"))
					reply.add(row[3] + "|" + row[4] + "|" + row[5] + "\n");
			}

			byte[] body = String.join("", reply).getBytes("UTF-8");
			exchange.sendResponseHeaders(strRId.matches("GETPROGRAMLIST|GETLISTITEMS|GETTRACKWITHGRID") ? 200 : 500, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args[0], Integer.parseInt(args[1]));
	}
}
