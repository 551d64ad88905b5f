/*
 * Shows one client record, lets the user edit it, or creates a new one. onCreateView reads the
 * client ID and two pick lists from the fragment arguments and uses saved settings to show or hide
 * parts of the form. An ID of zero or more loads the record from the local database on a
 * background task, and sack_idt then fills and locks the form. A negative ID opens a blank form
 * for a new client. Saving checks the input in shemoc, copies the widgets into cur_klient, then
 * inserts it, either locally or through the MGS_WS upload and then onMGSReturn, or updates it.
 * Each result is passed to the host activity through onK_ButtonClickListener as an action code.
 */
package app.ge.mgs.distribucia.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucia.MGS_WS;
import app.ge.mgs.distribucia.R;
import app.ge.mgs.distribucia.RsGe_my;
import app.ge.mgs.distribucia.db.DB_zedd;
import app.ge.mgs.distribucia.interf.MGS_Listener;
import app.ge.mgs.distribucia.interf.RsGe_Listener;
import app.ge.mgs.distribucia.ob.Klient_ob;
import app.ge.mgs.distribucia.ob.List_1_ob;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so that mRsGe_my and mMGS_WS, which are given this fragment
 * through setReturn, can report their results back to it.
 */
public class Klient_det_fr extends Fragment implements RsGe_Listener, MGS_Listener {

    /**
     * Read from the "serv" setting in onCreateView. When true, sack_idt hides the editable debt
     * field and shows the text from getVali_st instead, and a new record is uploaded rather than
     * inserted locally. Being static, the value is shared by every instance of the fragment.
     */
    static boolean fl_sw_srv; /*lokaluri obieqti da serveri gansxvavebulia*/
    /**
     * Read from the "sn_shem" setting, which defaults to true. When true, shemoc refuses to save
     * until the registered name has been filled, and a new form keeps the other fields locked
     * until a lookup succeeds.
     */
    static boolean fl_sn_shem; /* identifikaciis kodi saxelis mirebis matcha shemowmeba*/

    public static final String ITEM_ID = "Klient_det_fr"; /* kontroli framentis Id */
    private MGS_WS mMGS_WS;


    /*OBJECT*/
    Klient_ob cur_klient = new Klient_ob(); // viyeneb rogorc shesastwelshi, ise sastushad
    /**
     * A negative value means a new record. Zero or more means a record is loaded on create and on
     * resume. After a successful insert it holds the new ID, so the next save of this form is an
     * update.
     */
    long cr_kl_id = 0; // klientis Id, rogorc sql serveris da rogorc androidis

    /*objektis GUI buttons*/
    Button btrd;
    Button btgauq;
    ImageButton btrs_sn;
    ImageButton btn_gps;
    ImageButton btn_call;

    View rootView; //tavisi mtavari frame-is root
    View lt_vl;// vali
    View ob_tp_view;
    View ob_kateg_view;
    View lt_fasd;
    View lt_region;

    /*objektis parametrebi*/
    EditText txtsn;//saidentifikacio kodi
    EditText txtname_ob;// obieqtis saxeli
    TextView txtname_rs;//suldebeli saxelit
    EditText txtvali;//valis gadacilebisas romeli valutaa xelitsifris saxit
    TextView txt_vali_st;
    EditText txtmisam;//misamarti
    EditText txttel;
    EditText txt_fasd;

    Switch sw_sabit;

    Spinner sp_kl_kt2;
    Spinner sp_kl_ktg0;
    Spinner sp_kl_rg;

    /**
     * Filled from the "kat2" fragment argument, and lst_kl_rg from "regioni". Spinner positions
     * are found by matching List_1_ob IDs in these lists.
     */
    List<List_1_ob> lst_kl_kt2; //kri tipebi
    /**
     * Built locally in onCreateView. Entry 0 is "-" and is followed by one letter per configured
     * category.
     */
    List<List_1_ob> lst_kl_ktg0; // klientis kategoriiis lista
    List<List_1_ob> lst_kl_rg; //regionebis sia

    DB_zedd mDB_zedd;  /*sql lokaluri monacemebis bazasti manipulaciisaTvis*/
    SharedPreferences pref; /*android-ka sistemuri monacemebi*/
    RsGe_my mRsGe_my; // rs.ge servisis metodebi

    /**
     * Only the category list is created here, because the other two lists come from the fragment
     * arguments.
     */
    public Klient_det_fr() {
        lst_kl_ktg0 = new ArrayList<List_1_ob>();
    }

    /**
     * The host activity must implement onK_ButtonClickListener. If it does not, attaching fails at
     * once with a ClassCastException, so the later ButtonClick calls never need a cast check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnK_buttonClickListener = (onK_ButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement onButtonClickListener");
        }
    }

    /**
     * Reloads the record each time the fragment resumes, and sack_idt then overwrites the widgets
     * and locks them, so any unsaved edits are lost. On first display onCreateView has already
     * started one load, so two loads run and the later result is kept. The host is then sent
     * action code -1 with no client.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cr_kl_id >= 0) {
            new call_db(getActivity()).execute();
        }
        mOnK_buttonClickListener.ButtonClick(null, -1);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.klient_add, container, false);
        final Bundle bnd1 = getArguments();

        // getLong returns 0 when the "klient" key is missing, so a missing key is treated as the
        // existing record with ID 0 rather than a new one.
        cr_kl_id = bnd1.getLong("klient");
        lst_kl_kt2 = bnd1.getParcelableArrayList("kat2");
        lst_kl_rg = bnd1.getParcelableArrayList("regioni");
        // Both service objects are given this fragment as their callback target before any button
        // can start a lookup or an upload.
        mRsGe_my = new RsGe_my(getActivity());
        mRsGe_my.setReturn(this);

        pref = getActivity().getSharedPreferences("My_settings", Context.MODE_PRIVATE);
        mDB_zedd = new DB_zedd(getActivity());

        ob_tp_view = rootView.findViewById(R.id.ob_tp_cont);
        ob_kateg_view = rootView.findViewById(R.id.ob_ktg_cont);
        lt_fasd = rootView.findViewById(R.id.lt_fasd);
        lt_region = rootView.findViewById(R.id.lt_region);

        txtsn = (EditText) rootView.findViewById(R.id.txt_sn);
        txtname_rs = (TextView) rootView.findViewById(R.id.txt_nm_rs);
        txt_vali_st = (TextView) rootView.findViewById(R.id.txt_vali_st);
        txtname_ob = (EditText) rootView.findViewById(R.id.txt_nm_ob);
        txtmisam = (EditText) rootView.findViewById(R.id.txt_misam);
        txttel = (EditText) rootView.findViewById(R.id.txt_tel);
        txt_fasd = (EditText) rootView.findViewById(R.id.txt_fasd);
        sw_sabit = (Switch) rootView.findViewById(R.id.sw_sabit);

        txtvali = (EditText) rootView.findViewById(R.id.txt_vali);
        btrd = (Button) rootView.findViewById(R.id.bt_red);
        btgauq = (Button) rootView.findViewById(R.id.bt_gauq);
        btrs_sn = (ImageButton) rootView.findViewById(R.id.btn_rs_sn);
        btn_gps = (ImageButton) rootView.findViewById(R.id.btn_gps);
        btn_call = (ImageButton) rootView.findViewById(R.id.btn_call);
        lt_vl = rootView.findViewById(R.id.lt_vali);
        sp_kl_kt2 = (Spinner) rootView.findViewById(R.id.sp_kat2);
        sp_kl_ktg0 = (Spinner) rootView.findViewById(R.id.sp_kat0);
        sp_kl_rg = (Spinner) rootView.findViewById(R.id.sp_regioni);

        btrd.setOnClickListener(btn_click);
        btgauq.setOnClickListener(btn_click);
        btrs_sn.setOnClickListener(btn_click);
        btn_gps.setOnClickListener(btn_GPS_click);
        btn_call.setOnClickListener(btn_click);


        mMGS_WS = new MGS_WS(getActivity());
        mMGS_WS.setReturn(this);

        // Each setting only shows or hides its section of the form. Hidden sections are still read
        // when saving, apart from the category, which is read only when categories are configured.
        if (pref.getBoolean("obieqtis_tipi", false)) {
            ob_tp_view.setVisibility(View.VISIBLE);
        } else {
            ob_tp_view.setVisibility(View.GONE);
        }

        // The list is cleared before it is refilled, so a second onCreateView on the same instance
        // does not duplicate entries. For example, obieqtis_kateg = 3 gives "-" with ID 0, then
        // "A" with ID 1, "B" with ID 2 and "C" with ID 3, since ID i maps to the character i + 64.
        int ob_kg_rd1 = pref.getInt("obieqtis_kateg", 0);
        lst_kl_ktg0.clear();
        List_1_ob mList_1_ob0 = new List_1_ob();
        mList_1_ob0.setID(0);
        mList_1_ob0.setName("-");
        lst_kl_ktg0.add(mList_1_ob0);
        if (ob_kg_rd1 > 0) {
            ob_kateg_view.setVisibility(View.VISIBLE);
            for (int i = 1; i <= ob_kg_rd1; i++) {
                List_1_ob mList_1_ob = new List_1_ob();
                mList_1_ob.setID(i);
                mList_1_ob.setName(String.valueOf((char) (i + 65 - 1)));
                lst_kl_ktg0.add(mList_1_ob);
            }

        } else {
            ob_kateg_view.setVisibility(View.GONE);
        }

        if (pref.getBoolean("fasdakleba", false)) {
            lt_fasd.setVisibility(View.VISIBLE);
        } else {
            lt_fasd.setVisibility(View.GONE);
        }

        if (pref.getBoolean("region_add_address", false)) {
            lt_region.setVisibility(View.VISIBLE);
        } else {
            lt_region.setVisibility(View.GONE);
        }

        // Each spinner shows its List_1_ob entries through toString and returns the selected entry
        // object, whose ID is stored on save.
        ArrayAdapter<List_1_ob> sp_kl_kt2_ad = new ArrayAdapter<List_1_ob>(getActivity(), R.layout.spinner, lst_kl_kt2);

        ArrayAdapter<List_1_ob> sp_kl_ktg0_ad = new ArrayAdapter<List_1_ob>(getActivity(), R.layout.spinner, lst_kl_ktg0);

        ArrayAdapter<List_1_ob> sp_kl_rg_ad = new ArrayAdapter<List_1_ob>(getActivity(), R.layout.spinner, lst_kl_rg);

        sp_kl_kt2.setAdapter(sp_kl_kt2_ad);
        sp_kl_ktg0.setAdapter(sp_kl_ktg0_ad);
        sp_kl_rg.setAdapter(sp_kl_rg_ad);

        // Both flags are read before the load or blank-form branch below, which depends on them.
        fl_sw_srv = pref.getBoolean("serv", false);
        fl_sn_shem = pref.getBoolean("sn_shem", true);

        // An existing record is filled later by call_db. A new one gets empty text, a discount of
        // "0.00" and a debt of "0.0". The identity code and its lookup button are unlocked, and
        // the other fields are unlocked only when the name check is off. The buttons start in save
        // mode.
        if (cr_kl_id >= 0) {
            new call_db(getActivity()).execute();
        } else {
            txtsn.setText("");
            txtname_rs.setText("");
            txtname_ob.setText("");
            txtmisam.setText("");
            txttel.setText("");
            txt_fasd.setText("0.00");
            sw_sabit.setChecked(false);
            txtvali.setText(String.valueOf(0.0));
            enbl_my(true, !fl_sn_shem);
            txt_btn(true);
        }
        btgauq.setText("გაუქმება");
        return rootView;
    }

    /**
     * Besides codes 1 to 4, the fragment also sends -1 with a null client from onResume and -2
     * after sack_idt has displayed a loaded record.
     */
    public interface onK_ButtonClickListener {
        void ButtonClick(Klient_ob cr_ob, int ac_ty); /*ac_ty-damateba 1, redaqtireba 2,  regionis shecvla 3,  objektis tipis shecvla 4*/
    }

    onK_ButtonClickListener mOnK_buttonClickListener; /*listeneris shesaqmni motodebi*/

    /**
     * Copies cur_klient into the widgets and selects each spinner entry by matching the stored key
     * to a list ID through fnd_poz. It then locks every field, switches the button to its edit
     * label and sends action code -2. It is called from onPostExecute, on the UI thread.
     */
    private void sack_idt() {

        txtsn.setText(cur_klient.getSn());
        txtname_rs.setText(cur_klient.getName_rs());
        txtname_ob.setText(cur_klient.getName_ob());
        txtmisam.setText(cur_klient.getAdrress());
        txttel.setText(cur_klient.getMobile1());
        txt_fasd.setText("" + cur_klient.getFasd());
        sw_sabit.setChecked(cur_klient.getSabit() == 1);

        if (pref.getBoolean("obieqtis_tipi", false)) {
            // The type spinner is set only when types are shown. A key of 0 or less means none is
            // set. A failed lookup is swallowed, and the spinner keeps its current selection.
            if (cur_klient.getKey_kt2() > 0) {
                try {
                    sp_kl_kt2.setSelection(fnd_poz(lst_kl_kt2, cur_klient.getKey_kt2()));
                } catch (Exception ex) {

                }
            } else {
                sp_kl_kt2.setSelection(-1);
            }
        }

        if (cur_klient.getKey_rg() > 0) {
            try {
                sp_kl_rg.setSelection(fnd_poz(lst_kl_rg, cur_klient.getKey_rg()));
            } catch (Exception ex1) {

            }
        } else {
            sp_kl_rg.setSelection(-1);
        }
        // An unknown category gives -1 from fnd_poz, which Math.max turns into 0, the "-" entry.
        // For example, a kat0 of 5 with only three letters configured selects "-".
        sp_kl_ktg0.setSelection(Math.max(fnd_poz(lst_kl_ktg0, cur_klient.getKat0()), 0));

        // A non-empty server note replaces the registered name in the field and animates its
        // background from blue to red over 1500 ms. A null note throws in trim, the exception is
        // caught, and the name is left as set above.
        String shen_srv = cur_klient.getShen_srv();
        try {

            if (shen_srv.trim().length() > 0) {
                txtname_rs.setText(shen_srv.trim());

                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(txtname_rs, "backgroundColor", Color.BLUE, Color.RED)
                        .setDuration(1500);
                objectAnimator.setEvaluator(new ArgbEvaluator());
                objectAnimator.start();
            }

        } catch (Exception ex2) {

        }

        // With server mode on, the debt cannot be edited and only the status text is shown.
        // Otherwise the numeric debt is shown and the status text is hidden but keeps its space.
        try {

            txtvali.setEnabled(!fl_sw_srv);
            if (fl_sw_srv) {
                lt_vl.setVisibility(View.GONE);
                txt_vali_st.setText(cur_klient.getVali_st());
            } else {
                txtvali.setText(String.valueOf(cur_klient.getVali()));
                txt_vali_st.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        enbl_my(false, false);
        txt_btn(false);
        mOnK_buttonClickListener.ButtonClick(cur_klient, -2);

    }

    /**
     * b1 controls the identity code and its lookup button, and b2 controls the other editable
     * fields and the region and type spinners. The category spinner is not changed here.
     */
    private void enbl_my(boolean b1, boolean b2) {
        txtsn.setEnabled(b1);
        btrs_sn.setEnabled(b1);
        txtname_ob.setEnabled(b2);
        txtmisam.setEnabled(b2);
        txttel.setEnabled(b2);
        txt_fasd.setEnabled(b2);
        sw_sabit.setEnabled(b2);
        txtvali.setEnabled(b2);
        sp_kl_rg.setEnabled(b2);
        sp_kl_kt2.setEnabled(b2);
    }

    /**
     * The button label is also the mode flag. btn_click compares the label with R.string.S_redaqt
     * to choose between entering edit mode and saving.
     */
    private void txt_btn(boolean b1) {
        if (b1) {
            btrd.setText("შენახვა");
            btgauq.setEnabled(true);
        } else {
            btrd.setText(R.string.S_redaqt);
            btgauq.setEnabled(false);
        }
    }

    /* klientis chatvirtva lokaluri bazidan */
    public class call_db extends AsyncTask<String, Void, Klient_ob> {
        private final WeakReference<Activity> activityWeakRef;

        public call_db(Activity context) {
            this.activityWeakRef = new WeakReference<Activity>(context);
        }

        @Override
        protected Klient_ob doInBackground(String... params) {

            // cr_kl_id is read when the task runs, not when it is created.
            return mDB_zedd.getKlient(cr_kl_id);
        }

        @Override
        protected void onPostExecute(Klient_ob result) {


            if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {

                if (result != null) {
                    cur_klient = result;
                    sack_idt();
                }

            }


        }
    }

    /**
     * Linear search that returns the list position of the first entry with the given ID, or -1
     * when no entry matches or the list is empty.
     */
    private int fnd_poz(List<List_1_ob> fnd_obj, int fnd_id) {
        for (List_1_ob cr_el1 : fnd_obj) {
            if (cr_el1.getID() == fnd_id) {

                return fnd_obj.indexOf(cr_el1);
            }
        }
        return -1;
    }

    View.OnClickListener btn_GPS_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String st1 = getResources().getString(R.string.S_redaqt);
        }
    };

    /**
     * Chooses the action by view ID. The same listener serves the edit and save button, the cancel
     * button, the lookup button and the call button.
     */
    View.OnClickListener btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String st1 = getResources().getString(R.string.S_redaqt);
            if (v.getId() == R.id.bt_red) {
                Button btn = (Button) rootView.findViewById(v.getId());
                // When the label reads edit, only the non-code fields are unlocked, because the
                // identity code cannot be changed on an existing form. Otherwise this click is a
                // save.
                if (btn.getText().equals(st1)) {
                    enbl_my(false, true);
                    txt_btn(true);
                } else {
                    if (shemoc()) {

                        cur_klient.setName_ob(txtname_ob.getText().toString().trim());
                        // A server note shown in the registered-name field is not the name.
                        if (cur_klient.getShen_srv() == null || cur_klient.getShen_srv().trim().length() == 0) {
                            cur_klient.setName_rs(txtname_rs.getText().toString().trim());
                        }
                        cur_klient.setSn(txtsn.getText().toString().trim());
                        cur_klient.setAdrress(txtmisam.getText().toString().trim());
                        cur_klient.setMobile1(txttel.getText().toString().trim());

                        // Text that does not parse, such as "" or "abc", is stored as 0.0. The
                        // debt below is handled the same way.
                        try {
                            cur_klient.setFasd(new Double(txt_fasd.getText().toString().trim()));
                        } catch (Exception ex2) {
                            cur_klient.setFasd(0.0);
                        }

                        /* objektis dajgufebis kodis mopoveba da cveba*/
                        if (pref.getBoolean("obieqtis_tipi", false)) {
                            // The ID of the selected type is stored, and the spinner is then
                            // selected again by that ID through fnd_poz.
                            List_1_ob pr_kl_kt2 = (List_1_ob) sp_kl_kt2.getSelectedItem();
                            cur_klient.setKey_kt2(pr_kl_kt2.getID());
                            sp_kl_kt2.setSelection(fnd_poz(lst_kl_kt2, cur_klient.getKey_kt2()));
                        }

                        /* objektis regionis cveba da kodis miniscva*/
                        List_1_ob pr_kl_rg = (List_1_ob) sp_kl_rg.getSelectedItem();
                        cur_klient.setKey_rg(pr_kl_rg.getID());
                        sp_kl_rg.setSelection(fnd_poz(lst_kl_rg, cur_klient.getKey_rg()));

                        // The region and type names are stored from each entry's toString. If
                        // reading one fails, an empty name is stored instead.
                        try {
                            cur_klient.setName_rg(sp_kl_rg.getSelectedItem().toString());
                        } catch (Exception ex) {
                            cur_klient.setName_rg("");
                        }

                        try {
                            cur_klient.setName_kt2(sp_kl_kt2.getSelectedItem().toString());
                        } catch (Exception ex) {
                            cur_klient.setName_kt2("");
                        }

                        try {
                            cur_klient.setVali(new Double(txtvali.getText().toString().trim()));
                        } catch (Exception ex1) {
                            cur_klient.setVali(0.0);

                        }

                        // The category is stored only when categories are configured. Otherwise it
                        // is 0, which is also the ID of the "-" entry.
                        try {
                            int kat0 = pref.getInt("obieqtis_kateg", 0);
                            if (kat0 > 0) {
                                List_1_ob pr_kl_kat00 = (List_1_ob) sp_kl_ktg0.getSelectedItem();
                                cur_klient.setKat0(pr_kl_kat00.getID());
                            } else {
                                cur_klient.setKat0(0);
                            }
                        } catch (Exception ex2) {
                            cur_klient.setKat0(0);
                        }

                        cur_klient.setDgg(0);

                        try {
                            if (sw_sabit.isChecked()) {
                                cur_klient.setSabit(1);
                            } else {
                                cur_klient.setSabit(0);
                            }
                        } catch (Exception ex4) {
                            cur_klient.setSabit(0);
                        }


                        // A new record in server mode is only uploaded here. The local insert and
                        // the notice to the host happen later in onMGSReturn, while the form is
                        // locked below straight away. Without server mode, the record is inserted
                        // locally, and an ID above 0 counts as success and becomes cr_kl_id.
                        if (cr_kl_id < 0) {


                            if (pref.getBoolean("serv", false)) {

                                getActivity().getActionBar().setTitle("მიმდინარეობს ატვირთვა");

                                mMGS_WS.Save_Object(cur_klient);

                            } else {
                                cur_klient.setID(mDB_zedd.add_klient(cur_klient));
                                cr_kl_id = cur_klient.getID();

                                if (cur_klient.getID() > 0) {
                                    mOnK_buttonClickListener.ButtonClick(cur_klient, 1);

                                    Toast.makeText(getActivity(), "მონაცემები დაემატა", Toast.LENGTH_LONG).show();

                                    getActivity().getActionBar().setTitle("მონაცემები დაემატა");

                                } else {
                                    Toast.makeText(getActivity(), "შეცდომა! ჩანაწერი არ დაემატა", Toast.LENGTH_LONG).show();

                                    getActivity().getActionBar().setTitle("შეცდომა! ჩანაწერი არ დაემატა");

                                }

                            }
                        } else {


                            // A positive return from update_klient counts as success, and the host
                            // is then sent action code 2.
                            if (mDB_zedd.update_klient(cur_klient) > 0) {
                                mOnK_buttonClickListener.ButtonClick(cur_klient, 2);
                                Toast.makeText(getActivity(), "მონაცემები შეინახა", Toast.LENGTH_LONG).show();

                                getActivity().getActionBar().setTitle("მონაცემები შეინახა");

                            } else {
                                Toast.makeText(getActivity(), "შეცდომა! ჩანაწერი არ განახლდა", Toast.LENGTH_LONG).show();

                                getActivity().getActionBar().setTitle("შეცდომა! ჩანაწერი არ განახლდა");
                            }


                        }
                        // Once the checks pass, the form is locked and set back to the edit label
                        // whether the save succeeded or failed. When a check fails, the form stays
                        // in edit mode.
                        txt_btn(false);
                        enbl_my(false, false);
                    }

                }

            } else if (v.getId() == R.id.bt_gauq) {
                // Cancel only locks the form and restores the edit label. The typed values stay in
                // the widgets until the next load.
                txt_btn(false);
                enbl_my(false, false);

            } else if (v.getId() == R.id.btn_rs_sn) {

                // A lookup is started only when the trimmed code has 9 or 11 characters. For
                // example, "12345678" has 8 and is rejected with a message.
                if (txtsn.getText().toString().trim().length() == 9 || txtsn.getText().toString().trim().length() == 11) {
                    mRsGe_my.get_name_from_tin(txtsn.getText().toString().trim());

                } else {

                    Toast.makeText(getActivity(), "საიდენტიფიკაციო კოდი არასწორია", Toast.LENGTH_LONG).show();
                }

            } else if (v.getId() == R.id.txt_region) {
                // These two branches pass the current client to the host with action code 3 or 4
                // and do nothing else.
                mOnK_buttonClickListener.ButtonClick(cur_klient, 3);

            } else if (v.getId() == R.id.txt_shop_type) {
                mOnK_buttonClickListener.ButtonClick(cur_klient, 4);


            } else if (v.getId() == R.id.btn_call) {

                try {
                    // Dials the mobile number held in cur_klient, which comes from the last load
                    // or save, not from the phone field being edited.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cur_klient.getMobile1()));

                    // Without CALL_PHONE permission the click returns silently. A device with no
                    // dialer only logs the failure.
                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // zaris neburtva ar aris
                        return;
                    }
                    startActivity(callIntent);
                } catch (ActivityNotFoundException ex) {
                    Log.e("dialing-example", "Call failed", ex);
                }
            }

        }
    };

    /**
     * The checks run in order, and the first one that fails shows its message and returns false.
     * For example, with a name and an address filled but a 10-character code, the check for 9 or
     * 11 characters fails. The registered name is required only when fl_sn_shem is set.
     */
    private boolean shemoc() {

        if (txtname_ob.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), "შეიყვანეთ კლიენტის შიგა დასახელება", Toast.LENGTH_LONG).show();
            return false;
        }
        if (txtname_rs.getText().toString().trim().length() == 0 && fl_sn_shem) {
            Toast.makeText(getActivity(), "გადაამოწმეთ საინდეტიფიკაციო კოდი rs.ge-ზე", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!(txtsn.getText().toString().trim().length() == 9 || txtsn.getText().toString().trim().length() == 11)) {
            Toast.makeText(getActivity(), "საიდენტიფიკაციო კოდი არასწორია", Toast.LENGTH_LONG).show();
            return false;
        }
        if (txtmisam.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), "მიუთითეთ მისამართი", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }


    /**
     * Receives results from mRsGe_my, which was given this fragment as its callback target in
     * onCreateView.
     */
    @Override
    public void onRsGeReturn(String funq_nm1, int cr_vrt1, String name, Object object) {

        // A non-empty looked-up name fills the registered-name field, and the internal name too
        // when that is still empty. The identity code is then locked and the other fields
        // unlocked. An empty name is reported as an invalid number.
        if (name.length() > 0) {
            txtname_rs.setText(name);
            if (txtname_ob.getText().length() == 0) {
                txtname_ob.setText(name);
            }
            enbl_my(false, true);
        } else {

            Toast.makeText(getActivity(), "არასწორი საიდენტიფიკაციო ნომერი", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Receives results from mMGS_WS. A non-empty error is shown in a message and in the title.
     * Otherwise only "Save_Object" is handled, and other function names are ignored.
     */
    @Override
    public void onMGSReturn(String funq_nm1, int cr_vrt1, String error, Object object) {

        if (error.length() > 0) {

            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();

            getActivity().getActionBar().setTitle("შეცდომა!");


        } else {

            switch (funq_nm1) {

                case "Save_Object": {

                    Klient_ob mKlient_ob1 = (Klient_ob) object;

                    // The local copy is written by combining cur_klient, as it was when the save
                    // was pressed, with the object returned by the server. The stored ID becomes
                    // cr_kl_id, and an ID above 0 is reported to the host as action code 1.
                    cur_klient.setID(mDB_zedd.add_klient_srv(cur_klient, mKlient_ob1));

                    cr_kl_id = cur_klient.getID();

                    if (cur_klient.getID() > 0) {
                        mOnK_buttonClickListener.ButtonClick(cur_klient, 1);

                        Toast.makeText(getActivity(), "მონაცემები დაემატა", Toast.LENGTH_LONG).show();

                        getActivity().getActionBar().setTitle("მონაცემები დაემატა");


                    } else {
                        Toast.makeText(getActivity(), "შეცდომა! ჩანაწერი არ დაემატა", Toast.LENGTH_LONG).show();

                        getActivity().getActionBar().setTitle("შეცდომა! ჩანაწერი არ დაემატა");

                    }
                }
                break;


            }

        }
    }
}
