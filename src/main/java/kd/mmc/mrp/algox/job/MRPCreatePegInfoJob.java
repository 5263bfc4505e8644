/*
 * Builds peg (demand-to-supply link) records for one MRP run: it saves a header record, reads the
 * run's calculation-detail entries, groups them and writes the grouped rows as entry rows of that
 * header. The constructor fills the shared select list, change-field list and INSERT statement;
 * execute then loads material base units and builds the AlgoX pipeline. The pipeline runs two
 * branches, entries with a request source bill number and entries without, each reduced by
 * PegInfoReduceFunction and then unioned. Commit runs the job into a PegInfoOutPut and returns its
 * row count.
 */
package kd.mmc.mrp.algox.job;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.OrmInput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.Collector;
import kd.bos.algox.DataSetX;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.JobSession;
import kd.bos.algox.RowX;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.algox.function.PegInfoOutPut;
import kd.mmc.mrp.algox.util.TimeLog;

public class MRPCreatePegInfoJob {
    /**
     * Entity keys for the peg header, the calculation detail that is read and the material master
     * that supplies base units.
     */
    private static final String TB_PEG = "mrp_peginfodata";
    private static final String TB_DETAIL = "mrp_calcdetail";
    private static final String TB_MT = "bd_material";

    /**
     * Written by init on every construction and read by all instances and by
     * PegInfoReduceFunction, so the last constructed job's layout is the one in use.
     */
    private static String DETAIL_FIELD;
    private static String[] FIELD_NEED_CHANGE;
    private static String INSERT_SQL;

    /**
     * Material id to base unit id, replaced wholesale by fetchUnit.
     */
    private Map<Long, Long> mtUnitMap = new HashMap<>();
    private Date planDate;
    /**
     * Created inside getDataSetX, so execute must build the data set before it can commit.
     */
    private JobSession session;

    public MRPCreatePegInfoJob(Date planDate) {
        this.planDate = planDate;
        init();
    }

    /**
     * Returns the number of rows the output reports after the session commits; contextId and the
     * prebuilt INSERT_SQL go to the output sink.
     */
    public int execute(String contextId, String runLogNumber) {
        QFilter logFilter = new QFilter("caculatelog", "=", runLogNumber);
        // Only entries of this run log with positive demand and supply quantities and a non-blank
        // supply bill type are pegged.
        QFilter demandFilter = new QFilter("entryentity.demandqty", ">", 0);
        QFilter supplyFilter = new QFilter("entryentity.supplyqty", ">", 0);
        QFilter typeFilter = new QFilter("entryentity.supplybilltype", "!=", ' ');
        QFilter[] filters = new QFilter[] {logFilter, demandFilter, supplyFilter, typeFilter};
        // llc, billid and billentryid are read only for grouping and reduction and are dropped
        // before output.
        String sel = DETAIL_FIELD + ",entryentity.llc llc,entryentity.billid billid,entryentity.billentryid billentryid";

        // Must run before getDataSetX: the reduce functions capture the map reference, and
        // fetchUnit swaps in a new map, so a later call would leave them holding the old empty
        // one.
        fetchUnit();
        DataSetX dataSetX = getDataSetX(filters, sel, runLogNumber);

        RowMeta rowMeta = dataSetX.getRowMeta();
        PegInfoOutPut output = new PegInfoOutPut(contextId, INSERT_SQL, rowMeta);
        dataSetX.output(output);

        try (TimeLog timeLog = TimeLog.get("CreatePegInfoTimeLog")){
            // Four-way parallelism matches the four modulo-split inputs of the first branch; the
            // commit waits at most 60 minutes.
            session.getContext().setParallelism(4);
            session.commit(60, TimeUnit.MINUTES);
            int rowSize = output.getRowSize();
            output.removeCache();
            timeLog.cost();
            return rowSize;
        }
    }

    /**
     * Saves a new peg header (billno set to the run log, status C, current user as creator) and
     * returns the union of the two reduced branches, whose rows all carry that header's id.
     */
    private DataSetX getDataSetX(QFilter[] filters, String sel, String runLog) {

        DynamicObject dyn = BusinessDataServiceHelper.newDynamicObject(TB_PEG);
        dyn.set("billno", runLog);
        dyn.set("billstatus", "C");
        dyn.set("creator", RequestContext.get().getCurrUserId());
        Object[] save = SaveServiceHelper.save(new DynamicObject[] {dyn});
        Object id = ((DynamicObject) save[0]).getPkValue();

        String billKey = "reqsourcebillno";
        String eBillKey = "entryentity." + billKey;
        String eeKey =  "entryentity.id";

        QFilter hasBillno = new QFilter(eBillKey, "!=", ' ');
        QFilter noBillno = new QFilter(eBillKey, "=", ' ');
        // Splits the first branch into four inputs by entry id remainder mod 4 so the reads can
        // proceed side by side.
        QFilter ekF1 = QFilter.of(eeKey + " % 4 = 0");
        QFilter ekF2 = QFilter.of(eeKey + " % 4 = 1");
        QFilter ekF3 = QFilter.of(eeKey + " % 4 = 2");
        QFilter ekF4 = QFilter.of(eeKey + " % 4 = 3");
        session = AlgoX.createSession(getClass().getName());

        List<QFilter> hasFilters = new ArrayList<>(Arrays.asList(filters));
        hasFilters.add(hasBillno);
       List<QFilter> noFilters = new ArrayList<>(Arrays.asList(filters));
       noFilters.add(noBillno);
       // Columns absent from the detail select. Units and configuredcodedem are filled by the
       // reducer, id is the header key, and entryid and seq default to 0.
       Field[] fields = { new Field("requireunit", DataType.LongType), new Field("supplyunit", DataType.LongType),
               new Field("configuredcodedem", DataType.LongType), new Field("id", DataType.LongType),
               new Field("entryid", DataType.LongType), new Field("seq", DataType.IntegerType)};
       Object[] vals = new Object[] {0L, 0L, 0L, id, 0L, 0};
       OrmInput input11 = new OrmInput("CreatePegInfoDataStep1", TB_DETAIL, sel, toArray(hasFilters, ekF1));
       OrmInput input12 = new OrmInput("CreatePegInfoDataStep2", TB_DETAIL, sel, toArray(hasFilters, ekF2));
       OrmInput input13 = new OrmInput("CreatePegInfoDataStep3", TB_DETAIL, sel, toArray(hasFilters, ekF3));
       OrmInput input14 = new OrmInput("CreatePegInfoDataStep4", TB_DETAIL, sel, toArray(hasFilters, ekF4));
       DataSetX ds1 = session.fromInput(new Input[] { input11, input12, input13, input14 });
       ds1 = ds1.addFields(fields, vals);
       // Entries that share a request source bill number form one peg group.
       ds1 = ds1.groupBy(new String[] {billKey})
               .reduceGroup(new PegInfoReduceFunction(ds1.getRowMeta(), mtUnitMap, planDate.getTime()));
       // After removal each row has the 30 mapped detail fields, then requireunit, supplyunit,
       // configuredcodedem, id, entryid and seq. This matches the column order of INSERT_SQL,
       // whose last three columns are FID, FENTRYID and FSEQ.
       ds1 = ds1.removeFields(fieldsToRemove);

       // Entries without a request source bill number are grouped by their own bill id and bill
       // entry id instead.
       OrmInput input2 = new OrmInput("CreatePegInfoDataStep2", TB_DETAIL, sel, noFilters.toArray(new QFilter[0]));
       DataSetX ds2 = session.fromInput(input2);
       ds2 = ds2.addFields(fields, vals);
       ds2 = ds2.groupBy(new String[] {"billid", "billentryid"})
               .reduceGroup(new PegInfoReduceFunction(ds2.getRowMeta(), mtUnitMap, planDate.getTime()));
       ds2 = ds2.removeFields(fieldsToRemove);

       return ds1.union(ds2);
    }

    private static String[] fieldsToRemove = new String[] {"llc", "billid", "billentryid"};

    /**
     * Copies the shared filters so that each modulo input gets its own array with one extra
     * condition.
     */
    private QFilter[] toArray(List<QFilter> hasFilters, QFilter extraFilter) {
        List<QFilter> list = new ArrayList<>(hasFilters.size() + 1);
        list.addAll(hasFilters);
        list.add(extraFilter);
        return list.toArray(new QFilter[0]);
    }

    /**
     * Reads every material with its base unit; a material missing here yields null units in the
     * reducer.
     */
    private void fetchUnit() {
        try (DataSet ds = QueryServiceHelper.queryDataSet("fetchUnit", TB_MT, "id,baseunit", null, null)) {
            mtUnitMap = new HashMap<>(1024);
            for (Row row : ds) {
                mtUnitMap.put(row.getLong(0), row.getLong(1));
            }
        }
    }

    /**
     * Reduces one group: the row with the lowest llc supplies the demand-side values for every row
     * in the group. The output layout is the same as the input layout.
     */
    private static class PegInfoReduceFunction extends GroupReduceFunction implements Serializable {
        static final long serialVersionUID = 42L;
        RowMeta rowMeta;
        int[] changeIndexes;
        int qtyIndex;
        int llcIndex;
        int dateIdx;
        int mtIdx;
        int supMtIdx;
        int requireUnitIdx;
        int supplyUnitIdx;
        int configuredcodesupIdx;
        int tracknumbersupIdx;
        int configuredcodedemIdx;
        int tracknumberdemIdx;
        Timestamp planDateStamp;
        Map<Long, Long> mtUnitMap;

        /**
         * Resolves field positions once against the row meta it will reduce; FIELD_NEED_CHANGE
         * must already be filled by init.
         */
        PegInfoReduceFunction(RowMeta rowMeta, Map<Long, Long> mtUnitMap, long planDate) {
            this.rowMeta = rowMeta;
            this.planDateStamp = new Timestamp(planDate);
            this.mtUnitMap = mtUnitMap;
            changeIndexes = new int[FIELD_NEED_CHANGE.length];
            int i = 0;
            for (String changeField : FIELD_NEED_CHANGE) {
                changeIndexes[i++] = rowMeta.getFieldIndex(changeField);
            }
            qtyIndex = rowMeta.getFieldIndex("demandqty");
            llcIndex = rowMeta.getFieldIndex("llc");
            dateIdx = rowMeta.getFieldIndex("origindemanddate");
            mtIdx = rowMeta.getFieldIndex("material");
            supMtIdx = rowMeta.getFieldIndex("supmaterial");
            requireUnitIdx = rowMeta.getFieldIndex("requireunit");
            supplyUnitIdx = rowMeta.getFieldIndex("supplyunit");
            configuredcodesupIdx = rowMeta.getFieldIndex("configuredcode");
            tracknumberdemIdx = rowMeta.getFieldIndex("tracknumber");
            tracknumbersupIdx = rowMeta.getFieldIndex("suptracknumber");
            configuredcodedemIdx = rowMeta.getFieldIndex("configuredcodedem");
        }

        /**
         * Example: rows (llc 2, qty 5), (llc 1, qty 3), (llc 1, qty 4). The first llc-1 row
         * becomes the source, qtySum is 3+4=7, and all three rows are emitted with demandqty 7 and
         * the source row's demand fields.
         */
        @Override
        public void reduce(Iterable<RowX> rows, Collector collector) {
            RowX minLLCRow = null;
            Integer minLLC = Integer.MAX_VALUE;
            Map<Integer, BigDecimal> llcToQty = new HashMap<>(16);
            List<RowX> result = new ArrayList<>(128);

            for (RowX rowX : rows) {
                Integer llc = rowX.getInteger(llcIndex);
                // Strict comparison keeps the first row met among equal lowest llc values.
                if (minLLC.compareTo(llc) > 0) {
                    minLLCRow = rowX;
                    minLLC = llc;
                }
                BigDecimal qty = rowX.getBigDecimal(qtyIndex);
                BigDecimal qtySum = llcToQty.getOrDefault(llc, BigDecimal.ZERO);
                qtySum = qtySum.add(qty);
                llcToQty.put(llc, qtySum);
                result.add(rowX);
            }

            // Only an empty group leaves no source row, and then nothing is emitted.
            if (minLLCRow == null) {
                return;
            }

            // A missing or pre-plan demand date is raised to the plan date before it is copied to
            // the other rows.
            Date date = minLLCRow.getDate(dateIdx);
            if (date == null || date.compareTo(planDateStamp) < 0) {
                minLLCRow.set(dateIdx, planDateStamp);
            }

            // Only demand at the lowest llc is summed; quantities at other levels are not added
            // in.
            BigDecimal qtySum = llcToQty.getOrDefault(minLLC, BigDecimal.ZERO);
            Long demUid = mtUnitMap.get(minLLCRow.getLong(mtIdx));
            minLLCRow.set(requireUnitIdx, demUid);
            // Set before the copy loop because requireunit and configuredcodedem are among the
            // fields copied to the other rows.
            minLLCRow.set(configuredcodedemIdx, minLLCRow.get(configuredcodesupIdx));

            for (RowX rowX : result) {
                if (rowX != minLLCRow) {
                    for (int idx : changeIndexes) {
                        rowX.set(idx, minLLCRow.get(idx));
                    }
                }
                // The supply unit comes from each row's own supply material, unlike the demand
                // fields, which come from the source row.
                Long supUid = mtUnitMap.get(rowX.getLong(supMtIdx));
                rowX.set(supplyUnitIdx, supUid);
                rowX.set(qtyIndex, qtySum);
                collector.collect(rowX);
            }
        }

        public RowMeta getResultRowMeta() {
            return rowMeta;
        }
    }

    /**
     * Builds the select list and INSERT statement from one ordered map of detail field to peg
     * entry property. The LinkedHashMap keeps the select columns and insert columns in the same
     * order.
     */
    private void init() {
        Map<String, String> DETAIL_PEG_FIELDS = new LinkedHashMap<>(32);
        DETAIL_PEG_FIELDS.put("requireorg", "requireorg");
        DETAIL_PEG_FIELDS.put("demandbilltype", "requirebilltpye");
        DETAIL_PEG_FIELDS.put("material", "requirematerial");
        DETAIL_PEG_FIELDS.put("demandauxpty", "demandauxpty");
        DETAIL_PEG_FIELDS.put("requireoperator", "requireoperator");
        DETAIL_PEG_FIELDS.put("reqsourcebillno", "requirebillno");

        DETAIL_PEG_FIELDS.put("billno", "reqbillno");
        DETAIL_PEG_FIELDS.put("billentryseq", "requirebillseq");
        DETAIL_PEG_FIELDS.put("demandqty", "requireqty");
        DETAIL_PEG_FIELDS.put("origindemanddate", "requiredate");
        DETAIL_PEG_FIELDS.put("reqpriority", "requirepriority");
        DETAIL_PEG_FIELDS.put("supplybillno", "supplybillno");

        DETAIL_PEG_FIELDS.put("supplybillentryseq", "supplybillentryseq");
        DETAIL_PEG_FIELDS.put("supmaterial", "supplymaterial");
        DETAIL_PEG_FIELDS.put("supplyauxpty", "supplyauxpty");
        DETAIL_PEG_FIELDS.put("supplybilltype", "supplybilltpye");
        DETAIL_PEG_FIELDS.put("supplyoperator", "supplyoperator");
        DETAIL_PEG_FIELDS.put("supplyqty", "supplyqty");

        DETAIL_PEG_FIELDS.put("demanddate", "supplydate");
        DETAIL_PEG_FIELDS.put("supplydate", "actualdate");
        DETAIL_PEG_FIELDS.put("supplyorg", "supplyorg");
        DETAIL_PEG_FIELDS.put("supplydetail", "supplydetail");

        DETAIL_PEG_FIELDS.put("demandbillf7", "demandbillf7");
        DETAIL_PEG_FIELDS.put("supplybillf7", "supplybillf7");

        DETAIL_PEG_FIELDS.put("supplantag", "supplantag");

        DETAIL_PEG_FIELDS.put("configuredcode", "configuredcodesup");
        DETAIL_PEG_FIELDS.put("tracknumber", "tracknumberdem");
        DETAIL_PEG_FIELDS.put("suptracknumber", "tracknumbersup");

        DETAIL_PEG_FIELDS.put("demandproject", "demandproject");
        DETAIL_PEG_FIELDS.put("supplyproject", "supplyproject");

        // Demand-side fields that every row in a group takes from its lowest-llc row.
        FIELD_NEED_CHANGE = new String[] {"requireorg", "demandbilltype", "material", "requireoperator", "billno",
                "billentryseq", "origindemanddate", "reqpriority", "demanddate", "requireunit", "configuredcodedem",
                "tracknumber", "demandauxpty"};

        StringBuilder sb = new StringBuilder(256);
        for (String key : DETAIL_PEG_FIELDS.keySet()) {
            // Each field is selected under its own name as an alias, e.g. "entryentity.material
            // material"; the trailing comma is cut off below.
            sb.append("entryentity.").append(key).append(' ').append(key).append(',');
        }
        String s = sb.toString();
        DETAIL_FIELD = s.substring(0, s.length() - 1);

        // Column names are the uppercased database aliases of the peg entry properties named by
        // the map values, followed by the three unit and config columns.
        MainEntityType pegType = MetadataServiceHelper.getDataEntityType(TB_PEG);
        EntryProp pegEntry = (EntryProp) pegType.getProperty("entryentity");
        DataEntityPropertyCollection pegProps = pegEntry.getItemType().getProperties();
        Collection<String> values = new ArrayList<>(DETAIL_PEG_FIELDS.values());
        values.add("requireunit");
        values.add("supplyunit");
        values.add("configuredcodedem");

        StringBuilder sql = new StringBuilder(128);
        StringBuilder placeholders = new StringBuilder(64);
        sql.append("INSERT INTO T_MRP_PEGINFODATAENTRY(");
        placeholders.append('(');
        for (String value : values) {
            IDataEntityProperty property = pegProps.get(value);
            String alias = property.getAlias().toUpperCase();
            sql.append(alias).append(',');
            placeholders.append("?,");
        }
        // The three extra placeholders are for FID, FENTRYID and FSEQ, giving 36 in all, one per
        // output column.
        placeholders.append("?,?,?)");
        sql.append("FID,FENTRYID,FSEQ) VALUES ").append(placeholders);
        INSERT_SQL = sql.toString();
    }
}
