package app.ge.mgs.distribucia.interf;

/** Receives rs.ge answers; for get_name_from_tin the name, "" when not found. */
public interface RsGe_Listener {
    void onRsGeReturn(String funq_nm1, int cr_vrt1, String name, Object object);
}
