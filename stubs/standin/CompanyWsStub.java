/*
 * STAND-IN for the company's web service, for tests and local runs only. POST <ws_url>Save_Object
 * with a client as JSON inserts it into the SQL Server stand-in's dbo.klients under the next free
 * key of its key_rl block and answers {"key_m":N}, or {"error":"..."} for a missing or already
 * used tax number. Loopback only.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CompanyWsStub {
    private static final String[] TEXT = {"key_kl", "name_m", "name_kl", "misam", "mobile", "tel2", "city", "shen_my"};

    /** Serves Save_Object on 127.0.0.1:port (0 = any) over the H2 database behind the TDS stand-in. */
    public static HttpServer start(int port, String h2Url) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/Save_Object", ex -> {
            JSONObject reply = new JSONObject();
            try (Connection h2 = DriverManager.getConnection(h2Url, "sa", "")) {
                JSONObject kl = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (kl.optString("key_kl").trim().isEmpty()) throw new IllegalArgumentException("საიდენტიფიკაციო კოდი არ არის მითითებული");
                try (PreparedStatement ps = h2.prepareStatement("SELECT key_m FROM dbo.klients WHERE key_kl=?")) {
                    ps.setString(1, kl.getString("key_kl").trim());
                    if (ps.executeQuery().next()) throw new IllegalArgumentException("კლიენტი ამ კოდით უკვე არსებობს");
                }
                long key_rl = kl.getLong("key_rl");
                long key_m = key_rl * 10000 + 1;
                try (PreparedStatement ps = h2.prepareStatement("SELECT MAX(key_m) FROM dbo.klients WHERE key_m BETWEEN ? AND ?")) {
                    ps.setLong(1, key_rl * 10000);
                    ps.setLong(2, key_rl * 10000 + 9999);
                    ResultSet rs = ps.executeQuery();
                    if (rs.next() && rs.getObject(1) != null) key_m = rs.getLong(1) + 1;
                }
                try (PreparedStatement ps = h2.prepareStatement("INSERT INTO dbo.klients (key_m,key_kl,name_m,name_kl,misam,mobile,tel2,city,shen_my,key_rl,key_rg,key_kt2,fasd,kat0) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
                    ps.setLong(1, key_m);
                    for (int i = 0; i < TEXT.length; i++) ps.setString(i + 2, kl.optString(TEXT[i]));
                    ps.setLong(10, key_rl);
                    ps.setInt(11, kl.optInt("key_rg"));
                    ps.setInt(12, kl.optInt("key_kt2"));
                    ps.setDouble(13, kl.optDouble("fasd", 0));
                    ps.setInt(14, kl.optInt("kat0"));
                    ps.executeUpdate();
                }
                reply.put("key_m", key_m);
            } catch (Exception e) {
                try { reply.put("error", String.valueOf(e.getMessage())); } catch (Exception ignored) { }
            }
            byte[] b = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(b); }
        });
        http.start();
        return http;
    }
}
