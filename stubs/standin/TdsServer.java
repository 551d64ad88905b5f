/*
 * STAND-IN for the company's Microsoft SQL Server, for tests and local runs only.
 * A small TDS 7.1 server that speaks just enough of the protocol for the jTDS 1.3.1 driver (login,
 * SQL batches, sp_prepare / sp_execute / sp_executesql RPCs, transactions) and hands every SQL text,
 * as the app wrote it, to an embedded H2 database in MSSQLServer mode that is named after srv_baza
 * and holds the schema in stubs/server_schema.sql. Loopback only; no authentication.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TdsServer implements Closeable {
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34}; // SQL_Latin1_General_CP1_CI_AS
    private static final Pattern MARKER = Pattern.compile(" @P(\\d+) ");
    private static final int PACKET = 4096;
    private static final LocalDateTime EPOCH = LocalDateTime.of(1900, 1, 1, 0, 0);

    private final String url;
    private final ServerSocket server;
    private final Connection keeper;

    /** Starts on 127.0.0.1:port (0 = any free port) with a fresh database named db. */
    public TdsServer(int port, String db) throws IOException, SQLException {
        url = "jdbc:h2:mem:" + db + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        keeper = DriverManager.getConnection(url, "sa", "");
        try (Statement st = keeper.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String sql : split(new String(Files.readAllBytes(Paths.get("stubs/server_schema.sql")), StandardCharsets.UTF_8))) {
                st.execute(sql);
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "tds-accept");
        t.setDaemon(true);
        t.start();
    }

    public int port() { return server.getLocalPort(); }

    /** JDBC address of the H2 database behind the server, for seeding and checking data. */
    public String h2Url() { return url; }

    @Override
    public void close() throws IOException {
        server.close();
        try { keeper.close(); } catch (SQLException ignored) { }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "tds-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection: one H2 connection, its prepared handles, and strict request/reply. */
    private void serve(Socket s) {
        Map<Integer, String> handles = new HashMap<>();
        try (Socket sock = s; Connection h2 = DriverManager.getConnection(url, "sa", "")) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            try {
                while (true) {
                    int[] type = new int[1];
                    ByteBuffer req = readMessage(in, type);
                    if (req == null) break;
                    Reply r = new Reply();
                    switch (type[0]) {
                        case 0x10: login(req, r); break;
                        case 0x01: batch(h2, str(req, req.remaining() / 2), r); break;
                        case 0x03: rpc(h2, handles, req, r); break;
                        // An attention is answered with a DONE carrying the attention flag and
                        // cancels nothing; SQL Server would cancel the running request, but here
                        // each request has already finished before the next message is read.
                        case 0x06: r.done(0xFD, 0x20, 0, 0); break;
                        default: r.error("Unsupported TDS message " + type[0]); r.done(0xFD, 0x02, 0, 0);
                    }
                    r.send(out);
                }
            } finally {
                try { h2.rollback(); } catch (SQLException ignored) { }
            }
        } catch (IOException | SQLException e) {
            // connection ends
        }
    }

    private static ByteBuffer readMessage(DataInputStream in, int[] type) throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        byte[] head = new byte[8];
        while (true) {
            try { in.readFully(head); } catch (IOException e) { return null; }
            type[0] = head[0] & 0xFF;
            byte[] body = new byte[((head[2] & 0xFF) << 8 | (head[3] & 0xFF)) - 8];
            in.readFully(body);
            msg.write(body);
            if ((head[1] & 1) != 0) return ByteBuffer.wrap(msg.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    private static String str(ByteBuffer b, int chars) {
        byte[] a = new byte[chars * 2];
        b.get(a);
        return new String(a, StandardCharsets.UTF_16LE);
    }

    private static String field(ByteBuffer b, int pos) {
        int off = b.getShort(pos) & 0xFFFF, len = b.getShort(pos + 2) & 0xFFFF;
        return new String(b.array(), off, len * 2, StandardCharsets.UTF_16LE);
    }

    private void login(ByteBuffer req, Reply r) {
        // Any database name the login asks for is accepted and reported back as current, while all
        // SQL runs in the H2 database fixed in the constructor; SQL Server refuses a login to a
        // database it doesn't have.
        String db = field(req, 68);
        r.envChange(1, db, "master");
        r.w.write(new byte[]{(byte) 0xE3, 8, 0, 7, 5}, 0, 5);
        r.w.write(COLLATION, 0, 5);
        r.w.write(0);
        r.envChange(4, String.valueOf(PACKET), String.valueOf(PACKET));
        byte[] name = "H2 TDS stand-in".getBytes(StandardCharsets.UTF_16LE);
        r.w.write(0xAD);
        r.u16(1 + 4 + 1 + name.length + 4);
        r.w.write(new byte[]{1, 0x71, 0, 0, 1, (byte) (name.length / 2)}, 0, 6);
        r.w.write(name, 0, name.length);
        r.w.write(new byte[]{10, 0, 6, 0x40}, 0, 4);
        r.done(0xFD, 0, 0, 0);
    }

    /** SQL batch: jTDS's own connection and transaction commands, else SQL for H2. */
    private void batch(Connection h2, String sql, Reply r) {
        try {
            String up = sql.trim().toUpperCase();
            if (up.startsWith("SELECT @@MAX_PRECISION")) {
                r.w.write(new byte[]{(byte) 0x81, 1, 0, 0, 0, 1, 0, 0x26, 1, 0, (byte) 0xD1, 1, 38}, 0, 13);
                r.done(0xFD, 0x11, 0xC1, 1);
            } else if (up.startsWith("SET IMPLICIT_TRANSACTIONS ON")) {
                h2.setAutoCommit(false);
            } else if (up.contains("COMMIT TRAN")) {
                if (!h2.getAutoCommit()) h2.commit();
                if (up.contains("IMPLICIT_TRANSACTIONS OFF")) h2.setAutoCommit(true);
            } else if (up.contains("ROLLBACK TRAN")) {
                if (!h2.getAutoCommit()) h2.rollback();
            } else if (!up.startsWith("EXEC SP_UNPREPARE") && !up.startsWith("SET ")) {
                // Remaining batches that start with SET, and EXEC sp_unprepare, get a bare DONE
                // and have no effect; SQL Server applies such options and frees the handle,
                // whereas handles here stay in the connection's map until it closes.
                run(h2, sql, new ArrayList<>(), r, 0xFD);
            }
        } catch (SQLException e) {
            r.error(e.getMessage());
            r.done(0xFD, 0x02, 0, 0);
        }
        r.done(0xFD, 0, 0, 0);
    }

    private void rpc(Connection h2, Map<Integer, String> handles, ByteBuffer req, Reply r) {
        while (req.hasRemaining()) {
            int len = req.getShort() & 0xFFFF;
            int proc = len == 0xFFFF ? req.getShort() & 0xFFFF : -1;
            if (len != 0xFFFF) str(req, len);
            req.getShort(); // option flags
            List<Object> params = new ArrayList<>();
            while (req.hasRemaining() && (req.get(req.position()) & 0xFF) != 0x80) {
                str(req, req.get() & 0xFF); // parameter name
                req.get(); // status
                params.add(value(req));
            }
            if (req.hasRemaining()) req.get(); // 0x80 between RPCs
            try {
                if (proc == 11) { // sp_prepare(@handle OUT, @params, @stmt, @options)
                    int h = handles.size() + 1;
                    handles.put(h, (String) params.get(2));
                    r.returnStatus();
                    r.w.write(new byte[]{(byte) 0xAC, 0, 0, 7}, 0, 4);
                    byte[] n = "@handle".getBytes(StandardCharsets.UTF_16LE);
                    r.w.write(n, 0, n.length);
                    r.w.write(new byte[]{1, 0, 0, 0, 0, 0x26, 4, 4}, 0, 8);
                    r.i32(h);
                } else if (proc == 12) { // sp_execute(@handle, values...)
                    run(h2, handles.get(((Number) params.get(0)).intValue()), params.subList(1, params.size()), r, 0xFF);
                    r.returnStatus();
                } else if (proc == 10) { // sp_executesql(@stmt, @params, values...)
                    run(h2, (String) params.get(0), params.subList(Math.min(2, params.size()), params.size()), r, 0xFF);
                    r.returnStatus();
                } else {
                    throw new SQLException("Unsupported procedure " + proc);
                }
            } catch (SQLException e) {
                r.error(e.getMessage());
                r.done(0xFF, 0x03, 0, 0);
                r.returnStatus();
            }
            r.done(0xFE, 0, 0, 0);
        }
    }

    /** One parameter value, by its TYPE_INFO. */
    private static Object value(ByteBuffer b) {
        int type = b.get() & 0xFF;
        switch (type) {
            case 0x26: case 0x6D: case 0x68: case 0x6F: { // INTN, FLTN, BITN, DATETIMN
                b.get();
                int n = b.get() & 0xFF;
                if (n == 0) return null;
                if (type == 0x26 && n == 8) return b.getLong();
                if (type == 0x26) return n == 4 ? b.getInt() : n == 2 ? b.getShort() : b.get();
                if (type == 0x6D) return n == 8 ? b.getDouble() : b.getFloat();
                if (type == 0x68) return b.get() != 0;
                int days = b.getInt();
                long ticks = b.getInt() & 0xFFFFFFFFL;
                return Timestamp.valueOf(EPOCH.plusDays(days).plusNanos(ticks * 10_000_000 / 3));
            }
            case 0xE7: { // NVARCHAR
                b.getShort();
                b.get(new byte[5]);
                int n = b.getShort() & 0xFFFF;
                return n == 0xFFFF ? null : str(b, n / 2);
            }
            case 0x63: { // NTEXT
                b.getInt();
                b.get(new byte[5]);
                int n = b.getInt();
                return n < 0 ? null : str(b, n / 2);
            }
            case 0x6A: case 0x6C: { // DECIMALN, NUMERICN
                b.get();
                b.get();
                int scale = b.get() & 0xFF, n = b.get() & 0xFF;
                if (n == 0) return null;
                boolean pos = b.get() == 1;
                byte[] mag = new byte[n - 1];
                b.get(mag);
                for (int i = 0; i < mag.length / 2; i++) { byte t = mag[i]; mag[i] = mag[mag.length - 1 - i]; mag[mag.length - 1 - i] = t; }
                BigDecimal v = new BigDecimal(new BigInteger(1, mag), scale);
                return pos ? v : v.negate();
            }
            default:
                throw new IllegalStateException("Unsupported parameter type " + type);
        }
    }

    /**
     * Runs a text as sent: each " @Pn " marker becomes "?" bound to value n, and the text is run
     * statement by statement (split on ';' outside quotes), one DONE-type token each.
     */
    private void run(Connection h2, String text, List<Object> values, Reply r, int doneToken) throws SQLException {
        for (String part : split(text)) {
            Matcher m = MARKER.matcher(part);
            List<Object> bind = new ArrayList<>();
            StringBuffer sql = new StringBuffer();
            while (m.find()) {
                bind.add(values.get(Integer.parseInt(m.group(1))));
                m.appendReplacement(sql, "?");
            }
            m.appendTail(sql);
            try (PreparedStatement ps = h2.prepareStatement(sql.toString())) {
                for (int i = 0; i < bind.size(); i++) ps.setObject(i + 1, bind.get(i));
                if (ps.execute()) {
                    try (ResultSet rs = ps.getResultSet()) { r.done(doneToken, 0x11, 0xC1, r.rows(rs)); }
                } else {
                    r.done(doneToken, 0x11, 0xC3, ps.getUpdateCount());
                }
            }
        }
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            if (c == '\'') quoted = !quoted;
            if (c == ';' && !quoted) { parts.add(cur.toString()); cur.setLength(0); } else cur.append(c);
        }
        parts.add(cur.toString());
        parts.removeIf(p -> p.replaceAll("(?m)--.*$", "").trim().isEmpty());
        return parts;
    }

    /** A response being written; sent in packets of type 0x04, the last DONE-type token without MORE. */
    private static final class Reply {
        final ByteArrayOutputStream w = new ByteArrayOutputStream();
        int lastDone = -1;

        void u16(int v) { w.write(v & 0xFF); w.write(v >> 8 & 0xFF); }
        void i32(int v) { u16(v & 0xFFFF); u16(v >>> 16); }
        void i64(long v) { i32((int) v); i32((int) (v >>> 32)); }

        void text(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
            w.write(b, 0, b.length);
        }

        void done(int token, int status, int curcmd, long count) {
            w.write(token);
            lastDone = w.size();
            u16(status | 0x01);
            u16(curcmd);
            i32((int) count);
        }

        void returnStatus() { w.write(0x79); i32(0); }

        void envChange(int type, String now, String old) {
            w.write(0xE3);
            u16(3 + 2 * now.length() + 2 * old.length());
            w.write(type);
            w.write(now.length());
            text(now);
            w.write(old.length());
            text(old);
        }

        void error(String msg) {
            String m = String.valueOf(msg);
            if (m.length() > 2000) m = m.substring(0, 2000);
            w.write(0xAA);
            u16(4 + 1 + 1 + 2 + 2 * m.length() + 1 + 2 * 2 + 1 + 2);
            // Every error goes out as number 50000 with state 1 and class 16, whatever H2 raised;
            // SQL Server sends the error's own number (547 for a CHECK conflict, for example), so
            // a client branching on the number sees only 50000.
            i32(50000);
            w.write(1);
            w.write(16);
            u16(m.length());
            text(m);
            w.write(2);
            text("H2");
            w.write(0);
            u16(1);
        }

        /** COLMETADATA and ROWs of a result set; returns the row count. */
        int rows(ResultSet rs) throws SQLException {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            int[] kind = new int[n + 1];
            w.write(0x81);
            u16(n);
            for (int i = 1; i <= n; i++) {
                u16(0);
                u16(1);
                switch (md.getColumnType(i)) {
                    case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: kind[i] = 4; w.write(0x26); w.write(4); break;
                    case Types.BIGINT: kind[i] = 8; w.write(0x26); w.write(8); break;
                    case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                        // DECIMAL and NUMERIC columns go out as 8-byte floats, unlike SQL Server,
                        // which sends them as DECIMALN with their precision and scale, so the
                        // client receives a double and digits beyond double precision are lost.
                        kind[i] = 'F'; w.write(0x6D); w.write(8); break;
                    case Types.BOOLEAN: case Types.BIT: kind[i] = 'B'; w.write(0x68); w.write(1); break;
                    case Types.DATE: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                        kind[i] = 'D'; w.write(0x6F); w.write(8); break;
                    default: kind[i] = 'S'; w.write(0xE7); u16(8000); w.write(COLLATION, 0, 5);
                }
                String name = md.getColumnLabel(i);
                w.write(name.length());
                text(name);
            }
            int count = 0;
            while (rs.next()) {
                count++;
                w.write(0xD1);
                for (int i = 1; i <= n; i++) {
                    Object v = kind[i] == 'D' ? rs.getTimestamp(i) : rs.getObject(i);
                    if (v == null) {
                        if (kind[i] == 'S') u16(0xFFFF); else w.write(0);
                        continue;
                    }
                    switch (kind[i]) {
                        case 4: w.write(4); i32(((Number) v).intValue()); break;
                        case 8: w.write(8); i64(((Number) v).longValue()); break;
                        case 'F': w.write(8); i64(Double.doubleToLongBits(((Number) v).doubleValue())); break;
                        case 'B': w.write(1); w.write(Boolean.TRUE.equals(v) ? 1 : 0); break;
                        case 'D': {
                            LocalDateTime t = ((Timestamp) v).toLocalDateTime();
                            w.write(8);
                            i32((int) ChronoUnit.DAYS.between(EPOCH.toLocalDate(), t.toLocalDate()));
                            i32((int) (t.toLocalTime().toNanoOfDay() * 3 / 10_000_000));
                            break;
                        }
                        default: {
                            String s = v.toString();
                            // Text values are cut to 4000 characters; SQL Server returns longer
                            // NVARCHAR(MAX) or ntext values whole.
                            if (s.length() > 4000) s = s.substring(0, 4000);
                            u16(2 * s.length());
                            text(s);
                        }
                    }
                }
            }
            return count;
        }

        void send(OutputStream out) throws IOException {
            byte[] all = w.toByteArray();
            if (lastDone >= 0) all[lastDone] &= ~1;
            int pos = 0;
            do {
                int n = Math.min(PACKET - 8, all.length - pos);
                boolean last = pos + n == all.length;
                out.write(new byte[]{4, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, 1, 0});
                out.write(all, pos, n);
                pos += n;
            } while (pos < all.length);
            out.flush();
        }
    }
}
