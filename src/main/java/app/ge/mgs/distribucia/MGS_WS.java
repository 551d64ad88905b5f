/*
 * Sends one client to the company server as JSON, off the UI thread, and hands the outcome to the
 * listener. Save_Object starts a call_ws task. The task builds the JSON from the client and the
 * stored role key and posts it through RsGe_my.post. It then returns either a Klient_ob carrying
 * the server key or an error string. onPostExecute tells the two apart by type, so setReturn has
 * to be called before a task finishes.
 */
package app.ge.mgs.distribucia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.ge.mgs.distribucia.interf.MGS_Listener;
import app.ge.mgs.distribucia.ob.Klient_ob;

import org.json.JSONObject;

/**
 * The company web service (setting ws_url). Save_Object creates a client on the server and answers
 * through MGS_Listener.onMGSReturn with a Klient_ob holding the server's key, or with the error text.
 */
public class MGS_WS {
    /**
     * Read on the background thread for key_rl and ws_url.
     */
    private final SharedPreferences pref;
    private MGS_Listener mListener;

    public MGS_WS(Context context) {
        pref = context.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
    }

    public void setReturn(MGS_Listener listener) {
        mListener = listener;
    }

    public void Save_Object(Klient_ob klient) {
        new call_ws().execute(klient);
    }

    class call_ws extends AsyncTask<Klient_ob, Void, Object> {
        @Override
        protected Object doInBackground(Klient_ob... params) {
            Klient_ob kl = params[0];
            try {
                JSONObject js = new JSONObject();
                // key_rl is stored as text with a default of "2". Text that is not a number throws
                // NumberFormatException, which the catch below returns as the error text.
                js.put("key_kl", kl.getSn()).put("name_m", kl.getName_ob()).put("name_kl", kl.getName_rs())
                        .put("misam", kl.getAdrress()).put("mobile", kl.getMobile1()).put("tel2", kl.getTel2())
                        .put("city", kl.getCity1()).put("key_rl", Integer.parseInt(pref.getString("key_rl", "2").trim()))
                        .put("key_rg", kl.getKey_rg()).put("key_kt2", kl.getKey_kt2()).put("shen_my", kl.getShen_my())
                        .put("fasd", kl.getFasd()).put("kat0", kl.getKat0());
                // "Save_Object" is appended straight onto ws_url, so the setting must end where
                // the method name belongs. The null SOAPAction leaves that header out, and a
                // non-200 status throws in post.
                JSONObject reply = new JSONObject(RsGe_my.post(pref.getString("ws_url", "") + "Save_Object",
                        "application/json; charset=utf-8", null, js.toString()));
                // An "error" member takes precedence over key_m.
                if (reply.has("error")) return reply.getString("error");
                Klient_ob srv_kl = new Klient_ob();
                // Only the key is filled in. If key_m is missing, getLong throws and the catch
                // turns that into the error text.
                srv_kl.setID(reply.getLong("key_m"));
                return srv_kl;
            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf(e) includes the exception class, so the text is never empty even
                // when the message is null.
                return String.valueOf(e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // On success the listener gets empty text and the object; otherwise it gets the error
            // text and null.
            if (result instanceof Klient_ob) mListener.onMGSReturn("Save_Object", 0, "", result);
            else mListener.onMGSReturn("Save_Object", 0, (String) result, null);
        }
    }
}
