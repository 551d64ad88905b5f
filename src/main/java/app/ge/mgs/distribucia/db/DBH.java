/*
 * Defines and evolves the app's local SQLite schema through a SQLiteOpenHelper subclass that
 * Android calls back when the database is first opened. On a file that does not exist yet,
 * onCreate builds every table in its current shape and seeds four lookup rows. On a file whose
 * stored version is below DB_VERSION, onUpgrade replays every column addition and table creation
 * it contains, each guarded so that steps already applied fail quietly. Callers normally share one
 * helper through getHelper, which lazily builds it against the app-private database directory; a
 * second constructor points at external storage instead. A new column therefore goes into the
 * onCreate DDL and into a new guarded step at the end of onUpgrade, together with a raised
 * DB_VERSION.
 */
package app.ge.mgs.distribucia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * Schema work happens only inside the two callbacks, which SQLiteOpenHelper runs on the first
 * getWritableDatabase or getReadableDatabase call, not inside the constructors.
 */
public class DBH extends SQLiteOpenHelper {
    /**
     * Stored as the file's user_version. An existing file reporting a lower number triggers
     * onUpgrade, so a new schema step needs this raised (e.g. 88 to 89) or installed databases
     * never run it. A fresh file gets only onCreate, never onUpgrade.
     */
    private static final int DB_VERSION = 88;
    /**
     * A bare file name, resolved under the app's database directory by the one-argument
     * constructor; the two-argument constructor prefixes the external storage root, so the two
     * constructors open different files with the same name.
     */
    private static final String DB_NAME = "MyDB2";
    /**
     * Process-wide cached helper, set once by getHelper and never cleared, so every caller of
     * getHelper shares the same helper.
     */
    private static DBH instance = null;
    /**
     * Synchronized so that two threads making the first call at once cannot build two helpers.
     * Only the first call's Context is used: later calls return the cached instance and ignore
     * their argument. Helpers built directly with either constructor are separate objects, not
     * this cached one.
     */
    public static synchronized DBH getHelper(Context cn)
    {
        if(instance==null)
        {
            instance = new DBH(cn);
        }
        return instance;
    }
	// Opens the database file in the root of external storage instead of the app's private directory
	public DBH(Context context,int k) {		
		// The name passed here is an absolute path, which SQLiteOpenHelper opens as given rather
		// than placing it under the app database directory; helpers made this way are not cached
		// by getHelper.
		super(context,Environment.getExternalStorageDirectory()+File.separator+DB_NAME , null, DB_VERSION);
	}
	public DBH(Context context) {		
		// Name only, so the file lives in the app-private databases directory; this is the form
		// getHelper caches.
		super(context,DB_NAME , null, DB_VERSION);
	}
	/**
	 * Runs once, when the file does not exist, inside a transaction SQLiteOpenHelper opens for it;
	 * the version is recorded only if this returns normally. The CREATE statements are unguarded,
	 * so one failing makes the open fail, while the seed inserts below are guarded. Every table is
	 * written in its full current shape, so none of the onUpgrade steps are needed on a fresh
	 * file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { 	
		// Types such as NCHAR(15), money, long and TINYINT are only hints to SQLite: NCHAR gives
		// TEXT affinity with no length limit enforced, TINYINT gives INTEGER, double gives REAL,
		// and money, long and datetime fall to NUMERIC. The key is declared int, not integer, so
		// _id is not an alias of the rowid; uniqueness comes from a separate index and the value
		// must be supplied by the insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS klients (_id int primary key,sn NCHAR(15),name NCHAR(100),misam NCHAR(100),name_rs NCHAR(100),sabit int,dgg int,dlt int,srv_rd1 int,mobile NCHAR(40),tel2 NCHAR(40),city NCHAR(35),k_n1 long,k_n2 long,key_srv long default 0,key_rg int,key_kt2 int,key_rl int,enb1 TINYINT default 1,fasd_proc money default 1,fasd money default 0,shen_my NCHAR(25),shen_srv NCHAR(25),inv_sia NCHAR(50),sab_fasi int default 0,sb_price int default 0,latitude double default 0,longitude double default 0,key_pgr int default 0,fli_blk int default 0,maxvali money default 0,kat0 int default 0)");

		// Declared integer primary key, so _id is the rowid alias and an insert that omits it
		// receives the next rowid.
		db.execSQL("CREATE TABLE IF NOT EXISTS ert_txts (_id integer primary key,NAME NCHAR(50),enb1 TINYINT default 1);");
        // AUTOINCREMENT makes SQLite record the highest _id in sqlite_sequence, so ids of deleted
        // goods rows are never handed out again, unlike plain integer primary key tables, where
        // the id of a deleted last row can be reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS goods (_id integer primary key autoincrement,BAR_CODE NCHAR(30),W_NAME NCHAR(100),price1 money,pric_mn money,UNIT_ID int,UNIT_TXT NCHAR(35),price money,price3 money,dgg int,key_aq int,raod_t money,raod_db money,tanxit_t money,tanxit_db money,price_t money,price_db money,key_pj int,key_dg int,k_price money,kuti money,enb1 TINYINT default 1,cona money default 0,sak_raod money default 1,kt_knt int default 0,k_prise_sb money default 0,prise_sb money default 0,fasd_ak TINYINT default 0,dlt1 TINYINT default 1)");

        // Carries the goods columns up to cona, but none of those that follow it in goods
        // (sak_raod, kt_knt, k_prise_sb, prise_sb, fasd_ak, dlt1).
        db.execSQL("CREATE TABLE IF NOT EXISTS goods_sh (_id integer primary key autoincrement,BAR_CODE NCHAR(30),W_NAME NCHAR(100),price1 money,pric_mn money,UNIT_ID int,UNIT_TXT NCHAR(35),price money,price3 money,dgg int,key_aq int,raod_t money,raod_db money,tanxit_t money,tanxit_db money,price_t money,price_db money,key_pj int,key_dg int,k_price money,kuti money,enb1 TINYINT default 1,cona money default 0)");



        // Zd_id links a line to its header only by value; no foreign key is declared, so SQLite
        // neither blocks orphan lines nor cascades deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS qseli (_id integer primary key autoincrement,Zd_id int,key_p int,PRICE money,QUANTITY money,AMOUNT money,STATUS int default 1);");

        db.execSQL("CREATE TABLE IF NOT EXISTS zedd (_id integer primary key autoincrement,rsge long,W_NUMBER NCHAR(30),FULL_AMOUNT money,STATUS int default 1,key_m int,date datetime,type1 int,promo int default 0);");


        db.execSQL("CREATE TABLE IF NOT EXISTS pr_jg (_id integer primary key,name NCHAR(50),enb1 TINYINT default 1,dlt1 TINYINT default 1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS goods_dg (_id integer primary key,name NCHAR(50),enb1 TINYINT default 1,dlt1 TINYINT default 1)");

        db.execSQL("CREATE TABLE IF NOT EXISTS errors (_id integer primary key,type1 int,text1 NCHAR(250))");
        // The t_, db_ and sh_ header tables share most columns, but only t_zedd has fasd_proc and
        // ang_nom, and sh_zedd lacks cr_time, so rows copied between them need explicit column
        // lists rather than SELECT *.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_zedd (_id integer primary key,key_m int,rsge long,date datetime,type1 int,STATUS int default 1,W_NUMBER NCHAR(30),FULL_AMOUNT money,tanxa money,nsh1 int,krqt int,key_srv long default 0,srv_rd1 int default 0,k_n1 long,k_n2 long,key_dg int,flg_tmp int default 1,promo int default 0,fasd_proc money default 1,ang_nom int default 0,cr_time DATETIME);");
        // key_p is the integer primary key, so the table holds at most one row per key_p; a plain
        // INSERT of an existing key_p fails with a constraint error, and changes need UPDATE or a
        // replace conflict strategy.
        db.execSQL("CREATE TABLE IF NOT EXISTS datvirtva (key_p integer primary key,PRICE money,raod money,nashti money,STATUS int default 1,key_srv long default 0);");


        db.execSQL("CREATE TABLE IF NOT EXISTS db_zedd (_id integer primary key,key_m int,rsge long,date datetime,type1 int,STATUS int default 1,W_NUMBER NCHAR(30),FULL_AMOUNT money,tanxa money,nsh1 int,krqt int,key_srv long default 0,srv_rd1 int,k_n1 long,k_n2 long,key_dg int,flg_tmp int default 1,promo int default 0,cr_time DATETIME);");
        db.execSQL("CREATE TABLE IF NOT EXISTS sh_zedd (_id integer primary key,key_m int,rsge long,date datetime,type1 int,STATUS int default 1,W_NUMBER NCHAR(30),FULL_AMOUNT money,tanxa money,nsh1 int,krqt int,key_srv long default 0,srv_rd1 int,k_n1 long,k_n2 long,key_dg int,flg_tmp int default 1,promo int default 0);");
        // Has no key_m, type1, tanxa, krqt or k_n columns, unlike the other header tables, and
        // stores car, dr_sn and dr_nm instead.
        db.execSQL("CREATE TABLE IF NOT EXISTS st_zedd (_id integer primary key,rsge long,date datetime,STATUS int default 1,W_NUMBER NCHAR(30),FULL_AMOUNT money,nsh1 int,car NCHAR(15),dr_sn NCHAR(15),dr_nm NCHAR(35),key_srv long default 0,srv_rd1 int);");
        // Among the line tables, only t_qseli has type1 and price_mn, and its srv_rd1 defaults to
        // 0, whereas db_qseli and sh_qseli leave it NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_qseli (_id integer primary key,Zd_id int,key_p int,PRICE money,QUANTITY money,AMOUNT money,STATUS int default 1,nsh1 int,rsge long,key_srv long default 0,srv_rd1 int default 0,flg_tmp int default 1,type1 int,price_mn money default 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS db_qseli (_id integer primary key,Zd_id int,key_p int,PRICE money,QUANTITY money,AMOUNT money,STATUS int default 1,nsh1 int,rsge long,key_srv long default 0,srv_rd1 int,flg_tmp int default 1);");
        db.execSQL("CREATE TABLE IF NOT EXISTS sh_qseli (_id integer primary key,Zd_id int,key_p int,PRICE money,QUANTITY money,AMOUNT money,STATUS int default 1,nsh1 int,rsge long,key_srv long default 0,srv_rd1 int,flg_tmp int default 1);");

        // Carries nashti and has none of the key_srv, srv_rd1 and flg_tmp columns of the other
        // line tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS st_qseli (_id integer primary key,Zd_id int,key_p int,PRICE money,QUANTITY money,AMOUNT money,STATUS int default 1,nsh1 int,rsge long,nashti money);");

		// arx has no default here, so rows inserted without it hold NULL until onUpgrade rewrites
		// such NULLs to 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS klients_vl (_id integer primary key autoincrement,key_m long,key_dg int,vali money,arx int,k_n1 long,k_n2 long);");

		db.execSQL("CREATE TABLE IF NOT EXISTS price_sab (_id integer primary key autoincrement,key_ps int,key_m int,key_p int,price money,k_price money,key_kl NCHAR(12),enb1 TINYINT default 1);");

		db.execSQL("CREATE TABLE IF NOT EXISTS pric_grs (_id integer primary key,name NCHAR(50),mokle NCHAR(5),enb1 TINYINT default 1);");
		db.execSQL("CREATE TABLE IF NOT EXISTS pric_gr (_id integer primary key,key_gr int,key_p int,price money,enb1 TINYINT default 1);");



		db.execSQL("CREATE TABLE IF NOT EXISTS momc_kt2 (_id integer primary key,name_eng NCHAR(25),name NCHAR(35),enb1 TINYINT default 1,dlt1 TINYINT default 1);");
        db.execSQL("CREATE TABLE IF NOT EXISTS region (_id integer primary key,key_mx int,name NCHAR(35),enb1 TINYINT DEFAULT 1,dlt1 TINYINT default 1);");
		db.execSQL("CREATE TABLE IF NOT EXISTS mxare (_id integer primary key,name NCHAR(35),enb1 TINYINT DEFAULT 1);");


        db.execSQL("CREATE TABLE IF NOT EXISTS distrib (_id integer primary key,name NCHAR(50),enb1 TINYINT DEFAULT 1,car_nom NCHAR(10),mdz_pn NCHAR(15),mdz_name NCHAR(30),srv1 NCHAR(30),port1 int);");

        // enb1 defaults to 0 here, not 1 as in the lookup tables, so new rows get 0 unless the
        // insert sets it.
        db.execSQL("CREATE TABLE IF NOT EXISTS dabr_kont (_id integer primary key,BAR_CODE NCHAR(30),W_NAME NCHAR(100),UNIT_txt NCHAR(20),UNIT_ID int,price money,Vat_type int,raod money,tanxit money,BEGIN_DATE long,cr_raod money,cr_tanxiT money,cr_price money,enb1 int default 0,price1 money,key_p int default 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS dabr_kont_zd (_id integer primary key,key_m int,key_kl NCHAR(12));");

		// Default rows; failures (e.g. rows already present) are ignored
		try {
            // Each seed row sets _id 1 explicitly, so a repeated insert would collide with the
            // primary key and be swallowed by the empty catch instead of adding a duplicate.
            db.execSQL("INSERT INTO region (_id,key_mx,name,enb1) VALUES (1,1,'ქ. ქუთაისი',1);");
        }catch (Exception e)
        {}
		try {
            db.execSQL("INSERT INTO goods_dg (_id,name,enb1) VALUES (1,'ძირითადი',1);");
        }catch (Exception e)
        {}
        try {
            db.execSQL("INSERT INTO pr_jg (_id,name,enb1) VALUES (1,'დაუჯგუფებელი',1);");

        }catch (Exception e)
        {}
        try {
            // Only _id, name and enb1 are given, so dlt1 takes its default 1 and name_eng is NULL.
            db.execSQL("INSERT INTO momc_kt2 (_id,name,enb1) VALUES (1,'მარკეტი',1);");
        }catch (Exception e)
        {}


	}

	// Applies every schema change each time; a step that fails (e.g. column already exists) is skipped
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 		
		// oldVersion and newVersion are never read: every step runs on every upgrade, from any
		// earlier version. Each SQL failure is swallowed, so the method returns normally and
		// SQLiteOpenHelper commits and records version 88 even when a step failed for some other
		// reason, such as a missing table.
		try
		{
			// When the column already exists, for example on a file built by onCreate, SQLite
			// throws a duplicate-column error; the empty catch turns that into a no-op, which is
			// what makes each step safe to repeat.
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN srv_rd1 int");
		}catch(Exception e){}
		try
		{
			// An ADD COLUMN with a constant default makes existing rows read 0 for key_srv without
			// rewriting them; SQLite accepts only constant defaults in this form.
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN key_srv long default 0");
		}catch(Exception e){}	
		try
		{
			db.execSQL("ALTER TABLE t_qseli ADD COLUMN srv_rd1 int");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE t_qseli ADD COLUMN key_srv long default 0");
		}catch(Exception e){}	
		
		try
		{
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN srv_rd1 int");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN key_srv long default 0");
		}catch(Exception e){}	
		try
		{
			db.execSQL("ALTER TABLE db_qseli ADD COLUMN srv_rd1 int");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE db_qseli ADD COLUMN key_srv long default 0");
		}catch(Exception e){}	
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN srv_rd1 int");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN mobile NCHAR(40)");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN tel2 NCHAR(40)");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN city NCHAR(35)");
		}catch(Exception e){}
		try
		{
			// Added with default 0, but klients_vl tables built by onCreate declare arx without
			// one; the UPDATE further down covers NULLs coming from either path.
			db.execSQL("ALTER TABLE klients_vl ADD COLUMN arx int DEFAULT 0");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients_vl ADD COLUMN k_n1 long");
		}catch(Exception e){}
		
		// k_n1 and k_n2 are added in pairs to klients, klients_vl, t_zedd and db_zedd; sh_zedd
		// only gets them through its CREATE further down.
		try
		{
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN k_n1 long");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN k_n1 long");
		}catch(Exception e){}	
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN k_n1 long");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients_vl ADD COLUMN k_n2 long");
		}catch(Exception e){}
		
		try
		{
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN k_n2 long");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN k_n2 long");
		}catch(Exception e){}	
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN k_n2 long");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE goods ADD COLUMN key_pj int");			
		}catch(Exception e){}	
        try
        {
            db.execSQL("ALTER TABLE goods ADD COLUMN pric_mn money");
        }catch(Exception e){}
		try
		{

			db.execSQL("ALTER TABLE goods ADD COLUMN key_dg int");			
		}catch(Exception e)
		{

		}
        try
        {
            db.execSQL("ALTER TABLE goods ADD COLUMN dlt1 TINYINT default 1");
        }catch(Exception e)
        {

        }
		try
		{
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN key_dg int");			
		}catch(Exception e){}	
		try
		{
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN key_dg int");			
		}catch(Exception e){}
		
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN key_srv long default 0");			
		}catch(Exception e){}	
			
		// Both creates share one try, so if the first throws, the second is skipped. CREATE TABLE
		// IF NOT EXISTS leaves an existing table untouched whatever its columns, so these shapes
		// apply only to files lacking the table. A goods_dg made here has a feri column that
		// onCreate's does not, and gains enb1 and dlt1 from later ALTER steps.
		try
		{			
			db.execSQL("CREATE TABLE IF NOT EXISTS pr_jg (_id integer primary key,name NCHAR(50))");
			db.execSQL("CREATE TABLE IF NOT EXISTS goods_dg (_id integer primary key,name NCHAR(50),feri int)");
			
		}catch(Exception e){}
		
		try 
		{			
			// Three statements share this try: when the kuti ALTER throws because kuti already
			// exists, the k_price ALTER after it does not run in that pass. A price_sab created
			// here lacks enb1 and key_ps, which later steps add.
			db.execSQL("CREATE TABLE IF NOT EXISTS price_sab (_id integer primary key autoincrement,key_m int,key_p int,price money,k_price money,key_kl NCHAR(12));");
			
			db.execSQL("ALTER TABLE goods ADD COLUMN kuti money");
			db.execSQL("ALTER TABLE goods ADD COLUMN k_price money");			
		}catch(Exception e){}
		try
		{
			// Runs on every upgrade, not once: a klients_vl row inserted with arx omitted on a
			// file from onCreate stays NULL until the next version bump sets it to 0.
			db.execSQL("UPDATE klients_vl SET arx=0 WHERE arx IS NULL;");
		}catch(Exception e){}
		
		
		try
		{
			// Fails quietly on a price_sab created by the step above, which already has key_kl; it
			// only adds the column to price_sab tables that lack it.
			db.execSQL("ALTER TABLE price_sab ADD COLUMN key_kl NCHAR(12);");			
		}catch(Exception e){}
		
		try
		{			
			// Creations in this method come before the ALTERs that extend the same table (momc_kt2
			// here, then its enb1 and dlt1 steps), so a file without the table still ends with
			// every column in one pass; a new CREATE must stay ahead of its ALTERs.
			db.execSQL("CREATE TABLE IF NOT EXISTS momc_kt2 (_id integer primary key,name_eng NCHAR(35),name NCHAR(35),enb1 TINYINT DEFAULT 1);");			
		}catch(Exception e){}


        try
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS region (_id integer primary key,key_mx int,name NCHAR(35),enb1 TINYINT DEFAULT 1);");
        }catch(Exception e){}

        try
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS mxare (_id integer primary key,name NCHAR(35),enb1 TINYINT DEFAULT 1);");
        }catch(Exception e){}

        try
        {
            // On a momc_kt2 just built by the CREATE above, enb1 already exists, so this is a
            // no-op there.
            db.execSQL("ALTER TABLE momc_kt2 ADD COLUMN enb1 TINYINT default 1;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE pr_jg ADD COLUMN enb1 TINYINT default 1;");
        }catch(Exception e){}
        try
        {
            db.execSQL("ALTER TABLE goods_dg ADD COLUMN enb1 TINYINT default 1;");
        }catch(Exception e){}
        try
        {
            db.execSQL("ALTER TABLE ert_txts ADD COLUMN enb1 TINYINT default 1;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE goods ADD COLUMN enb1 TINYINT default 1;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE price_sab ADD COLUMN enb1 TINYINT default 1;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE klients ADD COLUMN key_rg int;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE klients ADD COLUMN key_kt2 int;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE goods ADD COLUMN raod_db money;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE goods ADD COLUMN raod_t money;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE goods ADD COLUMN tanxit_db money;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE goods ADD COLUMN tanxit_t money;");
        }catch(Exception e){}
        try
        {
            db.execSQL("ALTER TABLE goods ADD COLUMN price_db money;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE goods ADD COLUMN price_t money;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE goods ADD COLUMN price money;");
        }catch(Exception e){}

        try
        {
            // Built without cona; the goods_sh cona step further on adds it and zeroes it in the
            // same pass.
            db.execSQL("CREATE TABLE IF NOT EXISTS goods_sh (_id integer primary key autoincrement,BAR_CODE NCHAR(30),W_NAME NCHAR(100),price1 money,pric_mn money,UNIT_ID int,UNIT_TXT NCHAR(35),price money,price3 money,dgg int,key_aq int,raod_t money,raod_db money,tanxit_t money,tanxit_db money,price_t money,price_db money,key_pj int,key_dg int,k_price money,kuti money,enb1 TINYINT default 1)");
        }catch(Exception e){}

        try
        {
            // Existing rows read the default 1 for flg_tmp at once, with no data rewrite.
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN flg_tmp int default 1;");
        }catch(Exception e){}
        try
        {
            db.execSQL("ALTER TABLE t_qseli ADD COLUMN flg_tmp int default 1;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE db_zedd ADD COLUMN flg_tmp int default 1;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE db_zedd ADD COLUMN promo int default 0;");

        }catch(Exception e){}
        try
        {
            // If sh_zedd does not exist yet, this fails, and the CREATE further on builds it with
            // promo already included, so the result is the same either way.
            db.execSQL("ALTER TABLE sh_zedd ADD COLUMN promo int default 0;");

        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE db_qseli ADD COLUMN flg_tmp int default 1;");
        }catch(Exception e){}

        try
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS sh_zedd (_id integer primary key,key_m int,rsge long,date datetime,type1 int,STATUS int default 1,W_NUMBER NCHAR(30),FULL_AMOUNT money,tanxa money,nsh1 int,krqt int,key_srv long default 0,srv_rd1 int,k_n1 long,k_n2 long,key_dg int,flg_tmp int default 1,promo int default 0);");
        }catch(Exception e){}
        try
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS sh_qseli (_id integer primary key,Zd_id int,key_p int,PRICE money,QUANTITY money,AMOUNT money,STATUS int default 1,nsh1 int,rsge long,key_srv long default 0,srv_rd1 int,flg_tmp int default 1);");
        }catch(Exception e){}
        try
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS st_qseli (_id integer primary key,Zd_id int,key_p int,PRICE money,QUANTITY money,AMOUNT money,STATUS int default 1,nsh1 int,rsge long,nashti money);");
        }catch(Exception e){}

        try
        {
            // A no-op on an st_qseli just built by the CREATE above, which already includes
            // nashti.
            db.execSQL("ALTER TABLE st_qseli ADD COLUMN nashti money;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE klients ADD COLUMN enb1 TINYINT default 1;");
        }catch(Exception e){}


        try
        {
            // Created without srv1 and port1; the two distrib ALTER steps further on add them.
            db.execSQL("CREATE TABLE IF NOT EXISTS distrib (_id integer primary key,name NCHAR(50),enb1 TINYINT DEFAULT 1,car_nom NCHAR(10),mdz_pn NCHAR(15),mdz_name NCHAR(30));");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE klients ADD COLUMN key_rl int;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE t_qseli ADD COLUMN type1 int;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN promo int default 0;");

        }catch(Exception e){}

        try
        {
            // Created without cr_price, price1 and key_p; each is added by its own later step.
            db.execSQL("CREATE TABLE IF NOT EXISTS dabr_kont (_id integer primary key,BAR_CODE NCHAR(30),W_NAME NCHAR(100),UNIT_txt NCHAR(20),UNIT_ID int,price money,Vat_type int,raod money,tanxit money,BEGIN_DATE long,cr_raod money,cr_tanxiT money,enb1 int default 0);");
        }catch(Exception e){}
        try
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS dabr_kont_zd (_id integer primary key,key_m int,key_kl NCHAR(12));");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE dabr_kont ADD COLUMN cr_price money;");
        }catch(Exception e){}
        try
        {
            db.execSQL("ALTER TABLE goods_dg ADD COLUMN dlt1 TINYINT default 1;");
        }catch(Exception e){}
        try
        {
            db.execSQL("ALTER TABLE pr_jg ADD COLUMN dlt1 TINYINT default 1;");
        }catch(Exception e){}
        try
        {
            db.execSQL("ALTER TABLE momc_kt2 ADD COLUMN dlt1 TINYINT default 1;");
        }catch(Exception e){}
        try
        {
            db.execSQL("ALTER TABLE region ADD COLUMN dlt1 TINYINT default 1;");
       }catch(Exception e){}



        try
        {
            db.execSQL("ALTER TABLE t_qseli ADD COLUMN price_mn money default 0;");
        }catch(Exception e){}


        try
        {
            // Existing t_zedd rows read 1 for fasd_proc after this step, matching the default
            // onCreate declares.
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN fasd_proc money default 1;");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE klients ADD COLUMN fasd_proc money default 1;");
        }catch(Exception e){}

        try
        {
            // The UPDATE shares the try with the ALTER, so it runs only in the pass where the
            // column is actually added; on later upgrades the ALTER throws first and stored cona
            // values are left alone.
            db.execSQL("ALTER TABLE goods ADD COLUMN cona money default 0;");
            db.execSQL("UPDATE goods SET cona=0;");
        }catch(Exception e){}

        try
        {
            // Same pairing as for goods: cona in goods_sh is zeroed only in the pass that creates
            // the column.
            db.execSQL("ALTER TABLE goods_sh ADD COLUMN cona money default 0;");
            db.execSQL("UPDATE goods_sh SET cona=0;");
        }catch(Exception e){}



        try
        {

            db.execSQL("ALTER TABLE klients ADD COLUMN shen_my NCHAR(25);");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE klients ADD COLUMN shen_srv NCHAR(25);");
        }catch(Exception e){}


        try
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS datvirtva (key_p integer primary key,PRICE money,raod money,nashti money,STATUS int default 1,key_srv long default 0);");
        }catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE distrib ADD COLUMN srv1 NCHAR(30);");
        }catch(Exception e){}




        try
        {
            db.execSQL("ALTER TABLE distrib ADD COLUMN port1 int;");
        }catch(Exception e){}

		try
		{
			// Added without the default 0 that onCreate declares for klients.fasd, so on an
			// upgraded file, rows that do not set fasd read NULL rather than 0; the same holds for
			// kt_knt (0) and sak_raod (1) in goods.
			db.execSQL("ALTER TABLE klients ADD COLUMN fasd money;");
		}catch(Exception e){}

		try
		{
			db.execSQL("ALTER TABLE goods ADD COLUMN kt_knt int;");
		}catch(Exception e){}

		try
		{
			db.execSQL("ALTER TABLE goods ADD COLUMN sak_raod money;");
		}catch(Exception e){}

        try
        {
            db.execSQL("ALTER TABLE klients ADD COLUMN inv_sia NCHAR(50);");// saidentifikacio siebi
        }catch(Exception e){}
        try
        {
            db.execSQL("ALTER TABLE price_sab ADD COLUMN key_ps int;");
        }catch(Exception e){}
		try
		{
			// With default 0, existing goods rows read k_prise_sb as 0; prise_sb and fasd_ak are
			// handled the same way below.
			db.execSQL("ALTER TABLE goods ADD COLUMN k_prise_sb money default 0;");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE goods ADD COLUMN fasd_ak TINYINT default 0;");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN sab_fasi int default 0;");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN sb_price int default 0;");
		}catch(Exception e){}

		try
		{
			db.execSQL("ALTER TABLE goods ADD COLUMN prise_sb money default 0;");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN promo int default 0;");

		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE zedd ADD COLUMN promo int default 0;");

		}catch(Exception e){}

		try
		{
			// Existing client rows read 0 for latitude and longitude until a value is written,
			// matching onCreate's default.
			db.execSQL("ALTER TABLE klients ADD COLUMN latitude double default 0");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN longitude double default 0");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN fli_blk int default 0");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN kat0 int default 0");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN maxvali money default 0");
		}catch(Exception e){}

		try
		{
			db.execSQL("ALTER TABLE klients ADD COLUMN key_pgr int default 0");
		}catch(Exception e){}
		try
		{
			// price1 gets no default, so existing dabr_kont rows read NULL; key_p in the next step
			// defaults to 0.
			db.execSQL("ALTER TABLE dabr_kont ADD COLUMN price1 money");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE dabr_kont ADD COLUMN key_p int default 0");
		}catch(Exception e){}

		try
		{
			// Created without mokle; the step after pric_gr adds it, so one pass yields the full
			// shape.
			db.execSQL("CREATE TABLE IF NOT EXISTS pric_grs (_id integer primary key,name NCHAR(50),enb1 TINYINT default 1);");
		}catch(Exception e){}
		try
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS pric_gr (_id integer primary key,key_gr int,key_p int,price money,enb1 TINYINT default 1);");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE pric_grs ADD COLUMN mokle NCHAR(5)");
		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN ang_nom int default 0");

		}catch(Exception e){}
		try
		{
			// cr_time has no default, so existing t_zedd and db_zedd rows read NULL; sh_zedd never
			// gets this column. New steps go after this last one.
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN cr_time DATETIME");

		}catch(Exception e){}
		try
		{
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN cr_time DATETIME");

		}catch(Exception e){}
		}
}
