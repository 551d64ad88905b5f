/*
 * STAND-IN for the rs.ge WayBillService (SOAP 1.1), for tests and local runs only. Answers
 * get_name_from_tin from the tax number -> name file stubs/rs_tins.txt ("" for an unknown number);
 * it checks no user or password. Loopback only.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RsGeStub {
    private static final Pattern TIN = Pattern.compile("<tin>([^<]*)</tin>");

    /** Serves on 127.0.0.1:port (0 = any) at any path; returns the server, already started. */
    public static HttpServer start(int port) throws IOException {
        Map<String, String> names = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/rs_tins.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split(";", 2);
            if (f.length == 2 && !line.startsWith("#")) names.put(f[0].trim(), f[1].trim());
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = TIN.matcher(body);
            String name = m.find() ? names.getOrDefault(m.group(1).trim(), "") : "";
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><get_name_from_tinResponse xmlns=\"http://tempuri.org/\"><get_name_from_tinResult>"
                    + name.replace("&", "&amp;").replace("<", "&lt;")
                    + "</get_name_from_tinResult></get_name_from_tinResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(reply); }
        });
        http.start();
        return http;
    }
}
