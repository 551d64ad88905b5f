/*
 * Base class for the Robolectric tests. Before each test it clears the database helper and opens
 * the app's shared settings; a subclass writes settings, starts MainActivity through its full
 * setup, and then drives the screen. Work that finishes off the main thread is awaited by polling
 * while the main looper is idled, so results posted from that work get to run. The local data is
 * read through DBH, and the SQL Server data through a JDBC connection straight to the H2 database
 * behind TdsServer.
 */
package app.ge.mgs.distribucia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import app.ge.mgs.distribucia.db.DBH;
import app.ge.mgs.distribucia.fragment.Klient_det_fr;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import standin.TdsServer;

/** Test helpers: the app started from its launcher, the stand-ins, and the local and server data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Context ctx;
    protected SharedPreferences pref;
    protected MainActivity act;
    protected TdsServer tds;

    @Before
    public void setUpApp() throws Exception {
        // The helper is kept in a static field, which outlives a single test. Setting it to null
        // makes the next getHelper call build a new one.
        Field f = DBH.class.getDeclaredField("instance"); // a new database for each test
        f.setAccessible(true);
        f.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
        // Tests write their settings here before start(), so the activity already finds them when
        // it is created.
        pref = ctx.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
    }

    @After
    public void stopStubs() throws Exception {
        if (tds != null) tds.close();
    }

    /** The SQL Server stand-in, with the settings pointing at it. */
    protected void startSqlServer() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back through tds.port() for
        // the settings.
        tds = new TdsServer(0, "mgs");
        // commit() writes synchronously, so the settings are in place before start() runs. The
        // database name matches the one passed to TdsServer.
        pref.edit().putString("srv_IP", "127.0.0.1").putString("srv_port", String.valueOf(tds.port()))
                .putString("srv_baza", "mgs").putString("srv_user", "sa").putString("srv_pass", "x").commit();
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // when this returns.
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        return act;
    }

    protected static void idle() {
        // Runs every task already queued on the main looper, such as results posted from
        // background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 600 times with 25 ms sleeps, about 15 seconds. Each pass idles the main
        // looper so that callbacks posted from worker threads can run and make the condition true.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Checks the condition one last time, so a condition that became true on the final pass
        // still counts as success.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Clicks an options-menu item and, when it starts a task, returns the text the task showed. */
    protected String menu(int id, boolean task) throws InterruptedException {
        // Counts toasts before the click, so the wait below reacts only to a toast shown after it,
        // not to an earlier one.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(act).clickMenuItem(id);
        idle();
        // Menu items that start no task return at once with null and show no toast to wait for.
        if (!task) return null;
        await(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    protected Klient_det_fr card() {
        // Looks the card up by its tag. The result is null if the card fragment has not been added
        // yet.
        return (Klient_det_fr) act.getSupportFragmentManager().findFragmentByTag(Klient_det_fr.ITEM_ID);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T v(int id) {
        // The cast is not checked here. Asking for the wrong view type fails with a
        // ClassCastException where the result is used.
        return (T) card().getView().findViewById(id);
    }

    protected SQLiteDatabase local() {
        return DBH.getHelper(ctx).getWritableDatabase();
    }

    protected String localValue(String sql, Object... args) {
        String[] a = new String[args.length];
        // rawQuery takes only string arguments, so each value becomes its text; a null argument
        // would become the word "null".
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (android.database.Cursor c = local().rawQuery(sql, a)) {
            // Returns the first column of the first row, or null when the query finds no row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    protected void server(String sql, Object... args) throws Exception {
        // Reaches the H2 data directly over JDBC, not through the TDS protocol, so the test can
        // seed and check server rows without the app being involved. JDBC parameters start at
        // index 1.
        try (Connection c = DriverManager.getConnection(tds.h2Url(), "sa", ""); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.execute();
        }
    }

    protected String serverValue(String sql, Object... args) throws Exception {
        try (Connection c = DriverManager.getConnection(tds.h2Url(), "sa", ""); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            // The result set closes together with its statement at the end of the try block.
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
