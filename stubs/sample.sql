-- Sample calculation details of run RUN-001 (and one of RUN-002) with the materials' base units.
INSERT INTO T_BD_MATERIAL VALUES (101, 1), (102, 2), (103, 3);
INSERT INTO T_MRP_CALCDETAIL VALUES (1, 'RUN-001'), (2, 'RUN-002');
INSERT INTO T_MRP_CALCDETAILENTRY (FID, FENTRYID, FREQUIREORG, FDEMANDBILLTYPE, FMATERIAL, FREQSOURCEBILLNO,
  FBILLNO, FDEMANDQTY, FORIGINDEMANDDATE, FSUPPLYBILLNO, FSUPMATERIAL, FSUPPLYBILLTYPE, FSUPPLYQTY,
  FCONFIGUREDCODE, FLLC, FBILLID, FBILLENTRYID) VALUES
-- branch A: source bill SO-1, llc 0 is the source row, llc 1 takes its demand fields
(1, 11, 9, 'SO', 101, 'SO-1', 'D-1', 10, '2026-01-01 00:00:00', 'PO-1', 102, 'PO', 10, 501, 0, 1001, 1),
(1, 12, 9, 'SO', 101, 'SO-1', 'D-1', 5, '2026-01-01 00:00:00', 'PO-2', 102, 'PO', 5, 501, 0, 1001, 1),
(1, 13, 9, 'PLAN', 102, 'SO-1', 'D-2', 8, '2026-03-01 00:00:00', 'MO-1', 103, 'MO', 8, 502, 1, 1002, 1),
-- branch B: no source bill, grouped by bill id and bill entry id
(1, 14, 9, 'FC', 103, ' ', 'F-1', 4, '2026-04-01 00:00:00', 'PO-3', 103, 'PO', 4, 503, 0, 2001, 1),
(1, 15, 9, 'FC', 103, ' ', 'F-1', 6, '2026-04-01 00:00:00', 'PO-4', 104, 'PO', 6, 503, 2, 2001, 1),
-- not pegged: zero supply, blank supply bill type, another run
(1, 16, 9, 'FC', 103, ' ', 'F-2', 4, NULL, 'PO-5', 103, 'PO', 0, 503, 0, 2002, 1),
(1, 17, 9, 'FC', 103, ' ', 'F-3', 4, NULL, ' ', 103, ' ', 4, 503, 0, 2003, 1),
(2, 21, 9, 'SO', 101, 'SO-9', 'D-9', 4, NULL, 'PO-9', 101, 'PO', 4, 509, 0, 3001, 1);
