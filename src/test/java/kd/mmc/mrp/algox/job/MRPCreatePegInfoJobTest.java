/*
 * Checks the peg job end to end against the shared database. Each test seeds calculation-detail
 * header and entry rows under its own run log number, runs the job with one fixed plan date, and
 * reads back the peg header and entry rows stored for that run number. Because the H2 connection
 * and the `nextId` counter are static, data from earlier tests stays in the database, so every
 * test needs distinct run numbers and ids.
 */
package kd.mmc.mrp.algox.job;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;

public class MRPCreatePegInfoJobTest {
    /**
     * Every seeded row begins with these seven values in this order. A test that appends columns
     * puts their values after them in each row array.
     */
    private static final String COLS = "FREQSOURCEBILLNO, FBILLNO, FLLC, FDEMANDQTY, FSUPPLYQTY, FSUPPLYBILLTYPE, FSUPPLYBILLNO";
    private static final Timestamp PLAN = Timestamp.valueOf("2026-02-01 00:00:00");
    /**
     * Shared by all tests so that seeded `FID` and `FENTRYID` values never repeat in the database
     * the tests share.
     */
    private static long nextId = 1000;

    /**
     * Writes one header with a fresh `FID` and one entry per row, each prefixed with that `FID`
     * and its own new id. For example, with `nextId` at 1000 and two rows, the header gets 1001
     * and the entries get 1002 and 1003.
     */
    private static void insert(String runLog, String columns, Object[]... rows) {
        long fid = ++nextId;
        // There is no column list, so `T_MRP_CALCDETAIL` must have exactly two columns: the id
        // first, then the run log number.
        DB.executeBatch("INSERT INTO T_MRP_CALCDETAIL VALUES (?, ?)", Collections.singletonList(new Object[] {fid, runLog}));
        List<Object[]> params = new ArrayList<>();
        for (Object[] row : rows) {
            List<Object> values = new ArrayList<>(Arrays.asList(fid, ++nextId));
            values.addAll(Arrays.asList(row));
            params.add(values.toArray());
        }
        // The placeholder count comes from `rows[0]` plus the two prefixed ids. So at least one
        // row is required, and every row must be as long as the first.
        String marks = String.join(", ", Collections.nCopies(rows[0].length + 2, "?"));
        DB.executeBatch("INSERT INTO T_MRP_CALCDETAILENTRY (FID, FENTRYID, " + columns + ") VALUES (" + marks + ")", params);
    }

    private static int run(String runLog) {
        return new MRPCreatePegInfoJob(PLAN).execute("test", runLog);
    }

    /** The stored entry rows of a run, ordered by supply bill number, each as "value|value|...". */
    private static List<String> rows(String runLog, String columns) {
        // `BigDecimal` values are stripped of trailing zeros, so 2.00 reads as "2". The order
        // follows the supply bill, so tests name supply bills P1, P2 and so on in the order they
        // expect.
        return DB.query("SELECT " + columns + " FROM T_MRP_PEGINFODATAENTRY e JOIN T_MRP_PEGINFODATA h"
                + " ON h.FID = e.FID WHERE h.FBILLNO = ? ORDER BY e.FSUPPLYBILLNO", runLog).stream()
                .map(row -> Arrays.stream(row).map(v -> v instanceof BigDecimal
                        ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v))
                        .collect(Collectors.joining("|")))
                .collect(Collectors.toList());
    }

    @Test
    public void pegsBothBranchesOfTheRunOnly() {
        // Only D1, with a requirement source bill, and D2, with a blank one, should be pegged. D3
        // has zero demand, D4 has zero supply and D5 has a blank supply bill type.
        insert("J1", COLS + ", FBILLID, FBILLENTRYID",
                new Object[] {"S1", "D1", 0, 2, 2, "PO", "P1", 1, 1},
                new Object[] {" ", "D2", 0, 3, 3, "MO", "P2", 2, 1},
                new Object[] {" ", "D3", 0, 0, 3, "PO", "P3", 3, 1},
                new Object[] {" ", "D4", 0, 3, 0, "PO", "P4", 4, 1},
                new Object[] {"S5", "D5", 0, 3, 3, " ", "P5", 5, 1});
        // Belongs to another run number, so it must not appear among the J1 results.
        insert("J1-other", COLS + ", FBILLID, FBILLENTRYID", new Object[] {"S6", "D6", 0, 3, 3, "PO", "P6", 6, 1});
        // The J1 header's `FCREATOR` is expected to be this user id.
        RequestContext.get().setCurrUserId(7L);

        assertEquals(2, run("J1"));
        assertEquals("[[J1, C, 7]]", Arrays.deepToString(DB.query(
                "SELECT FBILLNO, FBILLSTATUS, FCREATOR FROM T_MRP_PEGINFODATA WHERE FBILLNO = ?", "J1").toArray()));
        assertEquals(Arrays.asList("S1|D1|2|PO|P1|2", " |D2|3|MO|P2|3"), rows("J1",
                "FREQUIREBILLNO, FREQBILLNO, FREQUIREQTY, FSUPPLYBILLTPYE, FSUPPLYBILLNO, FSUPPLYQTY"));
    }

    @Test
    public void groupTakesDemandFromItsLowestLlcRow() {
        // The S1 rows form one group and take demand from their lowest-LLC rows, so 3 + 4 = 7
        // reaches every row, Dhigh included. Rows with a blank source group on `FBILLID` and
        // `FBILLENTRYID`: P4 and P5 share (9, 1) and take B1's 2, while P6 is alone with 1. No row
        // is dropped, so 6 are written.
        insert("J2", COLS + ", FBILLID, FBILLENTRYID",
                new Object[] {"S1", "Dhigh", 1, 5, 1, "PO", "P1", 1, 1},
                new Object[] {"S1", "Dlow", 0, 3, 1, "PO", "P2", 2, 1},
                new Object[] {"S1", "Dlow", 0, 4, 1, "PO", "P3", 3, 1},
                new Object[] {" ", "B1", 0, 2, 1, "PO", "P4", 9, 1},
                new Object[] {" ", "B1high", 1, 9, 1, "PO", "P5", 9, 1},
                new Object[] {" ", "B2", 0, 1, 1, "PO", "P6", 9, 2});

        assertEquals(6, run("J2"));
        assertEquals(Arrays.asList("Dlow|7", "Dlow|7", "Dlow|7", "B1|2", "B1|2", "B2|1"),
                rows("J2", "FREQBILLNO, FREQUIREQTY"));
    }

    @Test
    public void demandDateBelowPlanDateBecomesPlanDate() {
        // A null demand date and one before the plan date both become the plan date. A later date
        // is kept.
        insert("J3", COLS + ", FORIGINDEMANDDATE",
                new Object[] {"S1", "D1", 0, 1, 1, "PO", "P1", null},
                new Object[] {"S2", "D2", 0, 1, 1, "PO", "P2", Timestamp.valueOf("2026-01-01 00:00:00")},
                new Object[] {"S3", "D3", 0, 1, 1, "PO", "P3", Timestamp.valueOf("2026-03-01 00:00:00")});

        run("J3");
        assertEquals(Arrays.asList("2026-02-01 00:00:00.0", "2026-02-01 00:00:00.0", "2026-03-01 00:00:00.0"),
                rows("J3", "FREQUIREDATE"));
    }

    @Test
    public void unitsAndConfigComeFromMaterialsAndSourceRow() {
        // Maps material 301 to unit 31 and 302 to unit 32. Material 399 has no row, so its unit
        // reads back as null.
        DB.executeBatch("INSERT INTO T_BD_MATERIAL VALUES (?, ?)",
                Arrays.asList(new Object[] {301L, 31L}, new Object[] {302L, 32L}));
        // The demand unit and demand configuration come from the group's lowest-LLC row. That is
        // why D2 gets 31 and 77 despite its own 399. The supply side uses each row's own
        // `FSUPMATERIAL` and `FCONFIGUREDCODE`.
        insert("J4", COLS + ", FMATERIAL, FSUPMATERIAL, FCONFIGUREDCODE",
                new Object[] {"S1", "D1", 0, 1, 1, "PO", "P1", 301, 302, 77},
                new Object[] {"S1", "D2", 1, 1, 1, "PO", "P2", 399, 399, 88},
                new Object[] {"S3", "D3", 0, 1, 1, "PO", "P3", 399, 301, 99});

        run("J4");
        assertEquals(Arrays.asList("31|32|77|77", "31|null|77|88", "null|31|99|99"),
                rows("J4", "FREQUIREUNIT, FSUPPLYUNIT, FCONFIGUREDCODEDEM, FCONFIGUREDCODESUP"));
    }

    @Test
    public void entryRowsTakeHeaderIdNewEntryIdsAndSeq() {
        // J5 holds three entries under two source bills. J5-next repeats J5's first row exactly,
        // yet it is counted and numbered on its own.
        insert("J5", COLS, new Object[] {"S1", "D1", 0, 1, 1, "PO", "P1"},
                new Object[] {"S1", "D1", 0, 1, 1, "PO", "P2"}, new Object[] {"S2", "D2", 0, 1, 1, "PO", "P3"});
        insert("J5-next", COLS, new Object[] {"S1", "D1", 0, 1, 1, "PO", "P1"});

        // FENTRYID is the table's key, so a repeated entry id in either run fails the insert.
        assertEquals(3, run("J5"));
        assertEquals(1, run("J5-next"));
        // The `e.FID = h.FID` check shows each entry carries its header's id. The seq values are
        // sorted because the query orders by supply bill, not by seq.
        List<String> first = rows("J5", "e.FID = h.FID, e.FSEQ");
        Collections.sort(first);
        assertEquals(Arrays.asList("true|1", "true|2", "true|3"), first);
        // Seq starts again at 1 for the next run rather than continuing from J5's 3.
        assertEquals(Arrays.asList("true|1"), rows("J5-next", "e.FID = h.FID, e.FSEQ"));
    }
}
