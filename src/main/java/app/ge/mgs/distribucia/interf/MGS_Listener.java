package app.ge.mgs.distribucia.interf;

/** Receives the company service's answers; a non-empty third argument is the error text. */
public interface MGS_Listener {
    void onMGSReturn(String funq_nm1, int cr_vrt1, String error, Object object);
}
