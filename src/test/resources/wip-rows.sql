-- Rows for a schema-5 stand-in WIP database: a few in each table, ids at and above 2^31 among them.
UPDATE SAS_KEYGEN SET KEY_CNT = 5000000001 WHERE IDENTIFIER_CD = 'SAS_WF_PROCESS';
UPDATE SAS_KEYGEN SET KEY_CNT = 7 WHERE IDENTIFIER_CD = 'SAS_WF_OPERAND';
INSERT INTO SAS_ATTACHMENT VALUES (1, 'report.pdf', 'Quarterly report', 'FILE', 'PDF', 5000000001, 2,
  '/files/report.pdf', 'alice', '2026-01-02 03:04:05');
INSERT INTO SAS_WF_PROCESS VALUES (5000000001, NULL, NULL, NULL, 1, 9),
  (5000000002, 5000000001, 5000000001, 5000000001, 0, NULL);
INSERT INTO SAS_WF_CONDITIONAL_CHANGE VALUES (1, NULL, 'first'), (2, 1, 'second');
INSERT INTO SAS_WF_OPERAND VALUES
  (5000000001, '2026-05-06 07:08:09', 'due date', 'i1', 1, NULL, 'Due', 'large', 12.5, 5000000001,
   'rb.name', 'rb.desc', 'schema', 0, '<xml/>', 3),
  (2, NULL, 'amount', NULL, 0, NULL, 'Amount', NULL, NULL, 5000000001, NULL, NULL, NULL, 0, NULL, NULL),
  (3, NULL, 'notes', NULL, 0, NULL, 'Notes', NULL, NULL, 5000000001, NULL, NULL, NULL, 0, NULL, NULL),
  (4, NULL, 'owner', NULL, 0, NULL, 'Owner', NULL, NULL, 5000000001, NULL, NULL, NULL, 0, NULL, NULL);
INSERT INTO SAS_WF_OPERAND_ATTRIBUTES VALUES (5000000001, 'dataType', 'Date'), (2, 'dataType', 'Number'),
  (3, 'dataType', 'Memo'), (4, 'label', 'Owner');
INSERT INTO SAS_AUDIT VALUES (5000000001, 'start', 5000000001, '2026-05-06 07:08:09', 'bob', 'user', '1.0');
INSERT INTO SAS_JES_TASKS VALUES (5000000001, 'nightly', 'alice', 0, 'a=1');
