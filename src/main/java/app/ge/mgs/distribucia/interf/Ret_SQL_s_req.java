package app.ge.mgs.distribucia.interf;

/** Receives the result text of a SQL Server task; "" means done. */
public interface Ret_SQL_s_req {
    void Return_SQL_s_req(String result);
}
