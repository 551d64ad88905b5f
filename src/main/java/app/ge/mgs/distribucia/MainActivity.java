/*
 * Lists the local clients from SQLite and routes the menu and card actions. load_klients swaps a
 * fresh cursor into the adapter. It runs at start-up, after the card reports action 1 or 2, and
 * after any SQL Server task answers through Return_SQL_s_req. open_klient fills the card's
 * arguments from two lookup tables and puts the card in fr_cont on the back stack.
 */
package app.ge.mgs.distribucia;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import app.ge.mgs.distribucia.db.DBH;
import app.ge.mgs.distribucia.fragment.Klient_det_fr;
import app.ge.mgs.distribucia.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucia.mssql.AsyncInsert;
import app.ge.mgs.distribucia.mssql.AsyncRequest;
import app.ge.mgs.distribucia.mssql.MsSQL_nashti;
import app.ge.mgs.distribucia.ob.Klient_ob;
import app.ge.mgs.distribucia.ob.List_1_ob;

import java.util.ArrayList;

/**
 * Launcher: the local client list. A tap opens the client's card; the options menu adds a client,
 * runs the three SQL Server tasks and opens the settings.
 */
public class MainActivity extends FragmentActivity implements Klient_det_fr.onK_ButtonClickListener, Ret_SQL_s_req {

    ListView lst_klients;
    SimpleCursorAdapter klients_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lst_klients = (ListView) findViewById(R.id.klient_list);
        // The adapter starts with no cursor, and load_klients supplies one. The query must return
        // _id, because the cursor adapter uses it as the row id passed to onItemClick.
        klients_ad = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"name", "sn"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        lst_klients.setAdapter(klients_ad);
        lst_klients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the row's _id, which is the client key.
                open_klient(id);
            }
        });
        load_klients();
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the last cursor before the activity goes away.
        klients_ad.changeCursor(null);
        super.onDestroy();
    }

    void load_klients() {
        // changeCursor closes the previous cursor, so repeated reloads don't leave cursors open.
        // The query runs on the UI thread.
        klients_ad.changeCursor(DBH.getHelper(this).getReadableDatabase()
                .rawQuery("SELECT _id,name,sn FROM klients ORDER BY name", null));
    }

    /** The card of client id; -1 opens an empty card for a new client. */
    void open_klient(long id) {
        Bundle bnd1 = new Bundle();
        bnd1.putLong("klient", id);
        // The card gets every object type but only the regions with enb1=1.
        bnd1.putParcelableArrayList("kat2", get_list("SELECT _id,name FROM momc_kt2"));
        bnd1.putParcelableArrayList("regioni", get_list("SELECT _id,name FROM region WHERE enb1=1"));
        Klient_det_fr fr = new Klient_det_fr();
        fr.setArguments(bnd1);
        // addToBackStack lets Back return from the card to the list.
        getSupportFragmentManager().beginTransaction().replace(R.id.fr_cont, fr, Klient_det_fr.ITEM_ID)
                .addToBackStack(null).commit();
    }

    /**
     * Column 0 is read as the int id and column 1 as the name, so sql must select them in that
     * order. An empty table gives an empty list.
     */
    ArrayList<List_1_ob> get_list(String sql) {
        ArrayList<List_1_ob> lst = new ArrayList<List_1_ob>();
        SQLiteDatabase db = DBH.getHelper(this).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            List_1_ob ob = new List_1_ob();
            ob.setID(c.getInt(0));
            ob.setName(c.getString(1));
            lst.add(ob);
        }
        c.close();
        return lst;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mn_new:
                open_klient(-1);
                return true;
            case R.id.mn_download: {
                AsyncRequest task = new AsyncRequest(this);
                // ret_proc is set before execute so the task's answer can reach Return_SQL_s_req.
                task.ret_proc = this;
                task.execute();
                return true;
            }
            case R.id.mn_stock: {
                MsSQL_nashti task = new MsSQL_nashti(this);
                task.ret_proc = this;
                task.execute();
                return true;
            }
            case R.id.mn_upload: {
                AsyncInsert task = new AsyncInsert(this);
                task.ret_proc = this;
                task.execute();
                return true;
            }
            case R.id.mn_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void ButtonClick(Klient_ob cr_ob, int ac_ty) {
        // Any other action code leaves the list as it is.
        if (ac_ty == 1 || ac_ty == 2) load_klients();
    }

    @Override
    public void Return_SQL_s_req(String result) {
        // Empty text means the task succeeded and a fixed message is shown; otherwise the error
        // text is shown. The list reloads in both cases.
        Toast.makeText(this, result.length() == 0 ? "დასრულდა" : result, Toast.LENGTH_LONG).show();
        load_klients();
    }
}
