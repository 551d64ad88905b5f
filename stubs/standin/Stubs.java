/*
 * Starts the three stand-ins (SQL Server over TDS, rs.ge, the company web service) on loopback
 * ports, for running the app against them by hand. Arguments: [srv_baza] [tds port] [rs port] [ws port].
 */
package standin;

public class Stubs {
    public static void main(String[] args) throws Exception {
        String db = args.length > 0 ? args[0] : "mgs";
        TdsServer tds = new TdsServer(args.length > 1 ? Integer.parseInt(args[1]) : 1433, db);
        int rs = RsGeStub.start(args.length > 2 ? Integer.parseInt(args[2]) : 8081).getAddress().getPort();
        int ws = CompanyWsStub.start(args.length > 3 ? Integer.parseInt(args[3]) : 8082, tds.h2Url()).getAddress().getPort();
        System.out.println("srv_IP=127.0.0.1 srv_port=" + tds.port() + " srv_baza=" + db + " srv_user=sa (any password)");
        System.out.println("rs_url=http://127.0.0.1:" + rs + "/  ws_url=http://127.0.0.1:" + ws + "/");
        Thread.currentThread().join();
    }
}
