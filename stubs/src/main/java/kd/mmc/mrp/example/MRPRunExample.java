// Stand-in for the MRP run that calls the peg job after its calculation.
// Arguments: a SQL data file, a run log number and a plan date (yyyy-MM-dd).
package kd.mmc.mrp.example;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.mmc.mrp.algox.job.MRPCreatePegInfoJob;

public class MRPRunExample {
    public static void main(String[] args) throws Exception {
        DB.executeBatch("RUNSCRIPT FROM ?", Collections.singletonList(new Object[] {args[0]}));
        RequestContext.get().setCurrUserId(1L);
        int count = new MRPCreatePegInfoJob(new SimpleDateFormat("yyyy-MM-dd").parse(args[2])).execute("example", args[1]);
        System.out.println("peg entry rows written: " + count);
        print("SELECT * FROM T_MRP_PEGINFODATA WHERE FBILLNO = ?", args[1]);
        print("SELECT e.* FROM T_MRP_PEGINFODATAENTRY e JOIN T_MRP_PEGINFODATA h ON h.FID = e.FID"
                + " WHERE h.FBILLNO = ? ORDER BY e.FSEQ", args[1]);
    }

    private static void print(String sql, String runLogNumber) {
        DB.query(sql, runLogNumber).forEach(row -> System.out.println(Arrays.toString(row)));
    }
}
