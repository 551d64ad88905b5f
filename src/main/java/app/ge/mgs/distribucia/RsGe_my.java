/*
 * Looks up a taxpayer name by tax number through a SOAP 1.1 call, and provides the POST helper
 * that MGS_WS also uses. get_name_from_tin starts a call_rs task. The task builds the envelope
 * from the stored rs_user, rs_pass and the tin, posts it, and takes the text of the first element
 * whose name ends with get_name_from_tinResult. The listener receives that name on the UI thread,
 * and any failure produces "".
 */
package app.ge.mgs.distribucia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Xml;

import app.ge.mgs.distribucia.interf.RsGe_Listener;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * rs.ge WayBillService calls (SOAP 1.1). get_name_from_tin answers through
 * RsGe_Listener.onRsGeReturn with the name, or "" when it is not found or the call fails.
 */
public class RsGe_my {
    /**
     * Used only when no rs_url setting is stored.
     */
    static final String RS_URL = "https://services.rs.ge/WayBillService/WayBillService.asmx";
    private final SharedPreferences pref;
    private RsGe_Listener mListener;

    public RsGe_my(Context context) {
        pref = context.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
    }

    public void setReturn(RsGe_Listener listener) {
        mListener = listener;
    }

    public void get_name_from_tin(String tin) {
        new call_rs().execute(tin);
    }

    class call_rs extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Each value passes through xml_txt, so an &, < or > in the credentials or the tin
            // cannot break the envelope.
            String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><get_name_from_tin xmlns=\"http://tempuri.org/\"><su>" + xml_txt(pref.getString("rs_user", ""))
                    + "</su><sp>" + xml_txt(pref.getString("rs_pass", "")) + "</sp><tin>" + xml_txt(params[0])
                    + "</tin></get_name_from_tin></soap:Body></soap:Envelope>";
            try {
                String reply = post(pref.getString("rs_url", RS_URL), "text/xml; charset=utf-8",
                        "http://tempuri.org/get_name_from_tin", body);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(reply));
                for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                    // endsWith matches the element whether or not its name carries a prefix.
                    if (ev == XmlPullParser.START_TAG && parser.getName().endsWith("get_name_from_tinResult")) {
                        return parser.nextText().trim();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached both when no result element appears and when an exception is caught.
            return "";
        }

        @Override
        protected void onPostExecute(String name) {
            mListener.onRsGeReturn("get_name_from_tin", 0, name, null);
        }
    }

    static String xml_txt(String txt) {
        // & is replaced first so that entities produced by the later replacements are not escaped
        // again. For example, "a<b" becomes "a&lt;b", whereas replacing & last would give
        // "a&amp;lt;b".
        return txt.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** POSTs body to url and returns the reply text; an HTTP error status throws. */
    static String post(String url, String type, String soapAction, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting is limited to 15 s and each read to 30 s. A timeout throws an IOException
            // to the caller.
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", type);
            // A null soapAction, as in the JSON call from MGS_WS, leaves the header out.
            if (soapAction != null) con.setRequestProperty("SOAPAction", soapAction);
            OutputStream out = con.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Every status other than 200 throws, including other 2xx codes.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode() + " " + con.getResponseMessage());
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies 4 KB chunks until read stops returning data. The reply is decoded as UTF-8
            // whatever charset the server declares.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs even when the status check throws, so the connection is always released.
            con.disconnect();
        }
    }
}
