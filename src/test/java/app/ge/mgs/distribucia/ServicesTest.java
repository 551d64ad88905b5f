/*
 * Checks the card against HTTP stubs for the rs.ge lookup and the company service, and against
 * TdsServer for the SQL Server data. Each test starts its stubs on free ports and writes their
 * addresses into the settings before the activity starts, so the app reaches them. A tax-number
 * lookup fills the names and unlocks the form. In server mode a save goes through the service,
 * which gives the client its server key, and a later upload flags it on the server.
 */
package app.ge.mgs.distribucia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.CompanyWsStub;
import standin.RsGeStub;

/** The card's rs.ge lookup and its save through the company service, against the stand-ins. */
public class ServicesTest extends AppCase {
    private HttpServer http;

    @After
    public void stopHttp() {
        // stop(0) closes the server at once, so the port is freed before the next test.
        if (http != null) http.stop(0);
    }

    private void newCard() throws Exception {
        start();
        menu(R.id.mn_new, false);
    }

    private void newCardWithRsGe() throws Exception {
        http = RsGeStub.start(0);
        // The address ends with a slash and uses the port the stub was given.
        pref.edit().putString("rs_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/").commit();
        newCard();
    }

    private void lookup(String tin) {
        ((TextView) v(R.id.txt_sn)).setText(tin);
        // Clicks without idling, so each caller waits for the answer in its own way.
        v(R.id.btn_rs_sn).performClick();
    }

    @Test
    public void rsGeLookupFillsNamesAndUnlocksForm() throws Exception {
        newCardWithRsGe();
        lookup("204567890");
        // The lookup answers off the main thread, so the test waits for the name to appear and
        // does not simply idle.
        await(() -> ((TextView) v(R.id.txt_nm_rs)).getText().length() > 0);
        assertEquals("შპს მაგნოლია", ((TextView) v(R.id.txt_nm_rs)).getText().toString());
        assertEquals("შპს მაგნოლია", ((TextView) v(R.id.txt_nm_ob)).getText().toString());
        // A found name fills both name fields, opens the rest of the form, and locks the tax
        // number.
        assertTrue(v(R.id.txt_misam).isEnabled());
        assertFalse(v(R.id.txt_sn).isEnabled());
    }

    @Test
    public void rsGeUnknownOrMalformedNumberIsRejected() throws Exception {
        newCardWithRsGe();
        // A 4-digit number is rejected locally with a toast before any request, so the message can
        // be read without waiting.
        lookup("1234");
        assertEquals("საიდენტიფიკაციო კოდი არასწორია", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // A 9-digit number passes the local check and goes to the stub, so the test waits for a
        // new toast. The rs.ge name stays empty and the form stays locked.
        lookup("123456789");
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("არასწორი საიდენტიფიკაციო ნომერი", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) v(R.id.txt_nm_rs)).getText().toString());
        assertFalse(v(R.id.txt_misam).isEnabled());
    }

    /** Server mode against the stand-ins; the server already holds client 20003 with tax number sn. */
    private void newServerModeCard(String sn) throws Exception {
        startSqlServer();
        // The server already holds key_m 20003, so the next client is expected to get 20004.
        server("INSERT INTO dbo.klients (key_m,key_kl,key_rl) VALUES (20003,?,2)", sn);
        http = CompanyWsStub.start(0, tds.h2Url());
        // serv switches the card to saving through the company service. With sn_shem false, the
        // save succeeds even though no rs.ge name was entered.
        pref.edit().putBoolean("serv", true).putBoolean("sn_shem", false)
                .putString("ws_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/").commit();
        newCard();
    }

    private String saveThroughService(String sn) throws Exception {
        ((TextView) v(R.id.txt_sn)).setText(sn);
        ((TextView) v(R.id.txt_nm_ob)).setText("ახალი");
        ((TextView) v(R.id.txt_misam)).setText("თბილისი");
        int toasts = ShadowToast.shownToastCount();
        v(R.id.bt_red).performClick();
        // The save answers through the service off the main thread, so the test waits for a new
        // toast.
        await(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serverModeSaveStoresServerKeyAndUploadUpdatesIt() throws Exception {
        newServerModeCard("111111111");
        assertEquals("მონაცემები დაემატა", saveThroughService("204567890"));
        // The server assigns key 20004, and the local row is stored under that same key with
        // srv_rd1 1.
        assertEquals("20004", serverValue("SELECT key_m FROM dbo.klients WHERE key_kl='204567890'"));
        assertEquals("20004", localValue("SELECT _id FROM klients"));
        assertEquals("1", localValue("SELECT srv_rd1 FROM klients"));

        assertEquals("დასრულდა", menu(R.id.mn_upload, true));
        // The upload sends the client as an update (srv_rd1 2 on the server) and clears the local
        // flag to 0.
        assertEquals("the client went up as an update", "2", serverValue("SELECT srv_rd1 FROM dbo.klients WHERE key_m=20004"));
        assertEquals("0", localValue("SELECT srv_rd1 FROM klients"));
    }

    @Test
    public void serviceErrorIsShownAndNothingStored() throws Exception {
        // The server's client 20003 already has tax number 204567890, so saving a new client with
        // that number makes the service answer with an error.
        newServerModeCard("204567890");
        assertEquals("კლიენტი ამ კოდით უკვე არსებობს", saveThroughService("204567890"));
        assertEquals("შეცდომა!", act.getActionBar().getTitle().toString());
        // The error shows as a toast and in the action bar title, and no local row is written.
        assertEquals("0", localValue("SELECT COUNT(*) FROM klients"));
    }
}
