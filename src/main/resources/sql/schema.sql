-- Schema and minimal seed data for the operations console back end (MariaDB 10.11).
-- The code runs its Oracle SQL with sql_mode=ORACLE; this file is loaded the same way:
--   mariadb -h127.0.0.1 -P3317 -usecurity -psecurity < schema.sql   (scripts/db-start does this)
-- It drops and recreates the four databases. It uses the client's DELIMITER command, so load
-- it through the mariadb client, not through JDBC.
-- Times are text 'yyyy.MM.dd HH:mm:ss'. Columns that the code reads with .trim() or
-- increments, on rows inserted without them, are NOT NULL with a default.
SET sql_mode = 'ORACLE';
SET NAMES utf8mb4;

DROP DATABASE IF EXISTS zxinsys;
DROP DATABASE IF EXISTS zxin;
DROP DATABASE IF EXISTS zxdbm_ismp;
DROP DATABASE IF EXISTS crgw_user;
CREATE DATABASE zxinsys CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
CREATE DATABASE zxin CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
CREATE DATABASE zxdbm_ismp CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
CREATE DATABASE crgw_user CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;

-- ===================================================================== zxinsys
USE zxinsys;

-- Operators. The first 21 columns are in the order of addOper's INSERT.
CREATE TABLE oper_information2 (
  operid int NOT NULL,
  opername varchar(64) NOT NULL,
  operpwd varchar(64),
  operdescription varchar(255),
  operallname varchar(128),
  operstatus int NOT NULL DEFAULT 0,
  nextupdpwd int NOT NULL DEFAULT 0,
  pwdneverupd int NOT NULL DEFAULT 0,
  pwdmustchange int NOT NULL DEFAULT 0,
  pwdchangedate varchar(19) DEFAULT (DATE_FORMAT(NOW(), '%Y.%m.%d %H:%i:%s')),
  usedate varchar(19) NOT NULL DEFAULT '999',
  maxnousedays int NOT NULL DEFAULT 0,
  maxwrglog int NOT NULL DEFAULT 0,
  workday varchar(7) NOT NULL DEFAULT '1111111',
  begintime varchar(8) NOT NULL DEFAULT '999',
  endtime varchar(8) NOT NULL DEFAULT '999',
  registrycode varchar(16) NOT NULL DEFAULT '0',
  creatorid int NOT NULL DEFAULT 0,
  phonenumber varchar(32),
  phonenumtype int,
  email varchar(128),
  loginstatus int NOT NULL DEFAULT 0,
  hostname varchar(64) NOT NULL DEFAULT ' ',
  changetime varchar(19) NOT NULL DEFAULT (DATE_FORMAT(NOW(), '%Y.%m.%d %H:%i:%s')),
  wrglogined int NOT NULL DEFAULT 0,
  reserve3 varchar(32),
  PRIMARY KEY (operid),
  KEY (opername)
);

CREATE TABLE oper_ip (operid int NOT NULL, ipaddr varchar(64) NOT NULL, allowflag int NOT NULL DEFAULT 0, KEY (operid));
CREATE TABLE oper_online (operid int NOT NULL, servicekey varchar(32) NOT NULL, KEY (operid));
CREATE TABLE oper_code (servicekey varchar(32), operid int NOT NULL, regcode varchar(32), status int, activetime varchar(19), KEY (operid));
-- Oracle stores '' as NULL: an operator added without a code has a NULL regcode (getAllRegCode reads it with getInt)
CREATE TRIGGER oper_code_nocode BEFORE INSERT ON oper_code FOR EACH ROW SET NEW.regcode = NULLIF(NEW.regcode, '');
CREATE TABLE oper_resource (servicekey varchar(32) NOT NULL, operid int NOT NULL, restype int NOT NULL, resvalue int NOT NULL, KEY (operid));
-- positional INSERT: (servicekey, operid, serflag, serindex)
CREATE TABLE oper_service (servicekey varchar(32) NOT NULL, operid int NOT NULL, serflag int NOT NULL DEFAULT 0, serindex bigint NOT NULL DEFAULT 0, KEY (operid));
-- operator -> operator group (opergrpid = oper_virtual_grpscript.v_opergrpid)
CREATE TABLE oper_rights2 (operid int NOT NULL, servicekey varchar(32) NOT NULL, opergrpid int NOT NULL,
  param1 int, param2 int, param3 int, param4 int, KEY (operid));

-- function groups and functions (read only for the code)
CREATE TABLE oper_funcgrp2 (servicekey varchar(32) NOT NULL, funcgrpid int NOT NULL, funcgrpname varchar(64) NOT NULL DEFAULT ' ',
  fdescription varchar(255) NOT NULL DEFAULT ' ', serflag int NOT NULL DEFAULT 0, PRIMARY KEY (servicekey, funcgrpid));
CREATE TABLE oper_function (servicekey varchar(32) NOT NULL, funcgrpid int NOT NULL, funcid int NOT NULL, funcname varchar(64) NOT NULL DEFAULT ' ',
  funcdescription varchar(255) NOT NULL DEFAULT ' ', allowflag int NOT NULL DEFAULT 1, PRIMARY KEY (servicekey, funcgrpid, funcid));

-- roles, and role -> functions (positional INSERT: opergrpid, funcgrpid, funcid, servicekey)
CREATE TABLE oper_grpscript2 (opergrpid int NOT NULL, grpscript varchar(64) NOT NULL DEFAULT '', grpdetail varchar(255) NOT NULL DEFAULT '',
  creatorid int NOT NULL DEFAULT 0, servicekey varchar(32) NOT NULL, serflag int NOT NULL DEFAULT 0, KEY (opergrpid));
CREATE TABLE oper_grpdef (opergrpid int NOT NULL, funcgrpid int NOT NULL, funcid int NOT NULL, servicekey varchar(32) NOT NULL, KEY (opergrpid));

-- operator groups, and group -> roles
CREATE TABLE oper_virtual_grpscript (v_opergrpid int NOT NULL, v_grpscript varchar(64) NOT NULL DEFAULT '', v_grpdetail varchar(255) NOT NULL DEFAULT '',
  creatorid int NOT NULL DEFAULT 0, servicekey varchar(32) NOT NULL, param1 int, param2 int, param3 int, param4 int,
  serflag int NOT NULL DEFAULT 0, KEY (v_opergrpid));
CREATE TABLE oper_virtual_grpdef (v_opergrpid int NOT NULL, opergrpid int NOT NULL, servicekey varchar(32) NOT NULL, KEY (v_opergrpid));

-- area-level pick lists per service (paramorder 1..4); none configured by default
CREATE TABLE oper_serviceparam (servicekey varchar(32) NOT NULL, paramorder int NOT NULL, ptablename varchar(128), pfieldname varchar(64),
  pcfieldname varchar(64) NOT NULL DEFAULT ' ', pvaluefield varchar(64), swhere varchar(1000));

-- password history, written by proc_insert_operpwdhistory
CREATE TABLE t_operpwdhistory (operid int NOT NULL, operpwd varchar(64) NOT NULL, updatetime varchar(19) NOT NULL, KEY (operid, updatetime));

CREATE TABLE zxin_servicekey (servicekey varchar(32) NOT NULL PRIMARY KEY, description varchar(255) NOT NULL DEFAULT ' ');
CREATE TABLE zxin_device (deviceid varchar(32) NOT NULL, ipaddr varchar(64) NOT NULL DEFAULT ' ');
CREATE TABLE zxin_webgroup (groupcode varchar(32) NOT NULL PRIMARY KEY, password varchar(64) NOT NULL, groupname varchar(64));
CREATE TABLE zxin_webgroupset (groupcode varchar(32) NOT NULL, servicekey varchar(32) NOT NULL);
CREATE TABLE zxin_webservice (servicekey varchar(32) NOT NULL PRIMARY KEY, servicename varchar(64), serviceurl varchar(255));
CREATE TABLE zxin_webuser (usercode varchar(32) NOT NULL PRIMARY KEY, userpwd varchar(64), groupcode varchar(32) NOT NULL,
  logontype int NOT NULL DEFAULT 0, logonaddr varchar(64), logonstatus int NOT NULL DEFAULT 0);
-- card-number prefix -> SCP (zxdb_access.getScpid)
CREATE TABLE zxin_cardprefix (servicekey varchar(32), prefix varchar(32), scpid varchar(32));

-- id counters for sp_getmaxvalue
CREATE TABLE sys_maxvalue (tablename varchar(64) NOT NULL PRIMARY KEY, lastid int NOT NULL DEFAULT 0);

DELIMITER $$
-- Next id for p_tablename (Purview.getOperID: 'oper_information', 1, OUT).
-- Never returns an operid that already exists in oper_information2.
CREATE PROCEDURE sp_getmaxvalue(p_tablename IN VARCHAR2, p_step IN INT, p_value OUT INT) AS
  v_step INT := NVL(p_step, 1);
  v_id INT;
  v_n INT := 1;
BEGIN
  IF v_step < 1 THEN v_step := 1; END IF;
  WHILE v_n > 0 LOOP
    UPDATE zxinsys.sys_maxvalue SET lastid = lastid + v_step WHERE tablename = p_tablename;
    IF SQL%ROWCOUNT = 0 THEN
      INSERT INTO zxinsys.sys_maxvalue (tablename, lastid) VALUES (p_tablename, v_step);
    END IF;
    SELECT MAX(lastid) INTO v_id FROM zxinsys.sys_maxvalue WHERE tablename = p_tablename;
    IF p_tablename = 'oper_information' THEN
      SELECT COUNT(*) INTO v_n FROM zxinsys.oper_information2 WHERE operid = v_id;
    ELSE
      v_n := 0;
    END IF;
  END LOOP;
  p_value := v_id;
END
$$
-- Records an operator's (encrypted) password. Plain reads only: the caller may hold an
-- open transaction on oper_information2 (a new operator is then not visible: nothing is
-- recorded). Keeps the newest usednum rows of the level set for (p_param, p_servicekey).
CREATE PROCEDURE proc_insert_operpwdhistory(p_opername IN VARCHAR2, p_operpwd IN VARCHAR2,
                                            p_param IN VARCHAR2, p_servicekey IN VARCHAR2) AS
  v_operid INT;
  v_keep INT;
  v_cut VARCHAR2(19);
BEGIN
  SELECT MAX(operid) INTO v_operid FROM zxinsys.oper_information2 WHERE opername = p_opername;
  IF v_operid IS NOT NULL AND p_operpwd IS NOT NULL THEN
    INSERT INTO zxinsys.t_operpwdhistory (operid, operpwd, updatetime)
      VALUES (v_operid, p_operpwd, DATE_FORMAT(NOW(), '%Y.%m.%d %H:%i:%s'));
    SELECT MAX(a.usednum) INTO v_keep FROM zxin.zxin_pwdsafeset a, zxin.zxin_safelevelset b
      WHERE a.levelindex = b.value AND b.param = NVL(p_param, 'operatorpwd') AND b.servicekey = NVL(p_servicekey, '0');
    IF v_keep > 0 THEN
      SELECT MIN(updatetime) INTO v_cut FROM (SELECT updatetime FROM zxinsys.t_operpwdhistory
        WHERE operid = v_operid ORDER BY updatetime DESC LIMIT v_keep) t;
      DELETE FROM zxinsys.t_operpwdhistory WHERE operid = v_operid AND updatetime < v_cut;
    END IF;
  END IF;
END
$$
DELIMITER ;

-- ======================================================================== zxin
USE zxin;

-- monthly operation logs, log type 0 (oper_<servicekey>_logMM; writeLog inserts positionally)
CREATE TABLE oper_all_log01 (operid int, opername varchar(64) NOT NULL, opertime varchar(19) NOT NULL, opertype int, result int,
  para1 varchar(255), para2 varchar(255), para3 varchar(255), para4 varchar(255), para5 varchar(255), para6 varchar(255),
  description varchar(255), KEY (opertime));
CREATE TABLE oper_all_log02 LIKE oper_all_log01;
CREATE TABLE oper_all_log03 LIKE oper_all_log01;
CREATE TABLE oper_all_log04 LIKE oper_all_log01;
CREATE TABLE oper_all_log05 LIKE oper_all_log01;
CREATE TABLE oper_all_log06 LIKE oper_all_log01;
CREATE TABLE oper_all_log07 LIKE oper_all_log01;
CREATE TABLE oper_all_log08 LIKE oper_all_log01;
CREATE TABLE oper_all_log09 LIKE oper_all_log01;
CREATE TABLE oper_all_log10 LIKE oper_all_log01;
CREATE TABLE oper_all_log11 LIKE oper_all_log01;
CREATE TABLE oper_all_log12 LIKE oper_all_log01;
-- read by getMinLogYear (no month suffix)
CREATE VIEW oper_all_log AS
  SELECT * FROM oper_all_log01 UNION ALL SELECT * FROM oper_all_log02 UNION ALL SELECT * FROM oper_all_log03
  UNION ALL SELECT * FROM oper_all_log04 UNION ALL SELECT * FROM oper_all_log05 UNION ALL SELECT * FROM oper_all_log06
  UNION ALL SELECT * FROM oper_all_log07 UNION ALL SELECT * FROM oper_all_log08 UNION ALL SELECT * FROM oper_all_log09
  UNION ALL SELECT * FROM oper_all_log10 UNION ALL SELECT * FROM oper_all_log11 UNION ALL SELECT * FROM oper_all_log12;

-- monthly operation logs, log type 1 (servicekey first)
CREATE TABLE oper_log01 (servicekey varchar(32) NOT NULL, operid int, opername varchar(64) NOT NULL, opertime varchar(19) NOT NULL,
  opertype int, result int, para1 varchar(255), para2 varchar(255), para3 varchar(255), para4 varchar(255), para5 varchar(255),
  para6 varchar(255), description varchar(255), KEY (servicekey, opertime));
CREATE TABLE oper_log02 LIKE oper_log01;
CREATE TABLE oper_log03 LIKE oper_log01;
CREATE TABLE oper_log04 LIKE oper_log01;
CREATE TABLE oper_log05 LIKE oper_log01;
CREATE TABLE oper_log06 LIKE oper_log01;
CREATE TABLE oper_log07 LIKE oper_log01;
CREATE TABLE oper_log08 LIKE oper_log01;
CREATE TABLE oper_log09 LIKE oper_log01;
CREATE TABLE oper_log10 LIKE oper_log01;
CREATE TABLE oper_log11 LIKE oper_log01;
CREATE TABLE oper_log12 LIKE oper_log01;

-- operation types: log type 0 (oper_<servicekey>_opertype) and log type 1 (oper_paratype)
CREATE TABLE oper_all_opertype (opertype int NOT NULL, opertypename varchar(64) NOT NULL, para1name varchar(64), para2name varchar(64),
  para3name varchar(64), para4name varchar(64), para5name varchar(64), para6name varchar(64), servicekey varchar(32) NOT NULL DEFAULT 'all',
  PRIMARY KEY (servicekey, opertype));
CREATE TABLE oper_paratype (servicekey varchar(32) NOT NULL, opertype int NOT NULL, opertypename varchar(64) NOT NULL, para1name varchar(64),
  para2name varchar(64), para3name varchar(64), para4name varchar(64), para5name varchar(64), para6name varchar(64),
  PRIMARY KEY (servicekey, opertype));

-- password rule levels, and which level applies to (param, servicekey)
CREATE TABLE zxin_pwdsafeset (levelindex int NOT NULL PRIMARY KEY, minlen int NOT NULL DEFAULT 1, maxlen int NOT NULL DEFAULT 18,
  chrtype int NOT NULL DEFAULT 0, createtype int NOT NULL DEFAULT 0, defaultpwd varchar(32), checkflag int NOT NULL DEFAULT 0,
  updateflag int NOT NULL DEFAULT 1, maxwrglog int NOT NULL DEFAULT 3, pwdmaxday int NOT NULL DEFAULT 90, hintflag int NOT NULL DEFAULT 0,
  usednum int NOT NULL DEFAULT 1, prerequisite int NOT NULL DEFAULT 0, description varchar(255));
CREATE TABLE zxin_safelevelset (param varchar(32) NOT NULL, paramname varchar(64), servicekey varchar(32) NOT NULL, value int NOT NULL,
  defaultvalue int NOT NULL, description varchar(255), PRIMARY KEY (param, servicekey));

-- ================================================================== zxdbm_ismp
USE zxdbm_ismp;
CREATE TABLE ssys_province (provindex int NOT NULL PRIMARY KEY, provid int NOT NULL, provname varchar(64) NOT NULL);
CREATE TABLE ssys_city (cityid int NOT NULL PRIMARY KEY, cityname varchar(64) NOT NULL, provindex int NOT NULL);
CREATE TABLE ssys_service_type (servicetype int NOT NULL PRIMARY KEY, srvtypeshortname varchar(64) NOT NULL);
CREATE TABLE susr_corp (corpindex int NOT NULL PRIMARY KEY, corpid varchar(32), corpcnshortname varchar(128), status int NOT NULL DEFAULT 1);
CREATE TABLE channel_basic (cpindex int NOT NULL PRIMARY KEY, cpid varchar(32), cpcnshortname varchar(128), status int NOT NULL DEFAULT 0);
CREATE TABLE scp_basic (cpindex int NOT NULL PRIMARY KEY, cpid varchar(32), cpcnshortname varchar(128), status int NOT NULL DEFAULT 0);

-- =================================================================== crgw_user
USE crgw_user;
CREATE TABLE s50groupinf (groupindex int NOT NULL PRIMARY KEY, groupid varchar(32) NOT NULL);
CREATE TABLE s50spinf (spindex int NOT NULL PRIMARY KEY, spname varchar(128), spcode varchar(32));

-- ======================================================================== seed
-- Service 'all', its web entry, and the web group that may use it.
INSERT INTO zxinsys.zxin_servicekey VALUES ('all', 'Operations console');
INSERT INTO zxinsys.zxin_webservice VALUES ('all', 'Operations console', 'http://127.0.0.1:8080/security/');
INSERT INTO zxinsys.zxin_webgroup VALUES ('webgrp', 'web123', 'Web group');
INSERT INTO zxinsys.zxin_webgroupset VALUES ('webgrp', 'all');

-- Function groups (areas of the console) and their functions for service 'all'.
INSERT INTO zxinsys.oper_funcgrp2 VALUES
  ('all', 1, 'opermanage', 'Operator management', 0),
  ('all', 2, 'rolemanage', 'Role management', 0),
  ('all', 3, 'groupmanage', 'Operator group management', 0),
  ('all', 4, 'logquery', 'Operation log query', 0),
  ('all', 5, 'pwdrule', 'Password rules', 0);
INSERT INTO zxinsys.oper_function VALUES
  ('all', 1, 1, 'operquery', 'Query operators', 1),
  ('all', 1, 2, 'operadd', 'Add operator', 1),
  ('all', 1, 3, 'opermodify', 'Modify operator', 1),
  ('all', 1, 4, 'operdelete', 'Delete operator', 1),
  ('all', 1, 5, 'operunlock', 'Unlock or sign out operator', 1),
  ('all', 2, 1, 'rolequery', 'Query roles', 1),
  ('all', 2, 2, 'roleedit', 'Add, modify or delete roles', 1),
  ('all', 3, 1, 'groupquery', 'Query operator groups', 1),
  ('all', 3, 2, 'groupedit', 'Add, modify or delete operator groups', 1),
  ('all', 3, 3, 'groupgrant', 'Grant or revoke operator groups', 1),
  ('all', 4, 1, 'logquery', 'Query operation logs', 1),
  ('all', 4, 2, 'logdelete', 'Delete operation logs', 1),
  ('all', 5, 1, 'pwdrulequery', 'Query password rules', 1),
  ('all', 5, 2, 'pwdruleedit', 'Modify password rules', 1);

-- Role 5100 with every function; operator group 5100 holding that role.
INSERT INTO zxinsys.oper_grpscript2 VALUES (5100, 'Administrators', 'All functions of the console', 0, 'all', 0);
INSERT INTO zxinsys.oper_grpdef SELECT 5100, funcgrpid, funcid, servicekey FROM zxinsys.oper_function WHERE servicekey = 'all';
INSERT INTO zxinsys.oper_virtual_grpscript VALUES (5100, 'Administrators', 'Super operators', 0, 'all', 0, 0, 0, 0, 0);
INSERT INTO zxinsys.oper_virtual_grpdef VALUES (5100, 5100, 'all');

-- Super operator admin (operid 1, creatorid 0). Password 'admin123', stored as
-- encrypt.VarLenEncrypt("admin123" + "11", 30).
INSERT INTO zxinsys.oper_information2 (operid, opername, operpwd, operdescription, operallname, operstatus, nextupdpwd,
  pwdneverupd, pwdmustchange, pwdchangedate, usedate, maxnousedays, maxwrglog, workday, begintime, endtime, registrycode, creatorid)
  VALUES (1, 'admin', 'iLuxX8QrzJ3IdX2HfsquVsom8Oym88', 'Super operator', 'Administrator', 0, 0, 0, 0,
  DATE_FORMAT(NOW(), '%Y.%m.%d %H:%i:%s'), '999', 0, 5, '1111111', '999', '999', '0', 0);
INSERT INTO zxinsys.oper_rights2 (operid, servicekey, opergrpid) VALUES (1, 'all', 5100);
INSERT INTO zxinsys.oper_service VALUES ('all', 1, 0, 0);
INSERT INTO zxinsys.sys_maxvalue VALUES ('oper_information', 1);

-- Password rule level 1, the current and default level for operator passwords.
INSERT INTO zxin.zxin_pwdsafeset (levelindex, minlen, maxlen, chrtype, createtype, defaultpwd, checkflag, updateflag, maxwrglog,
  pwdmaxday, hintflag, usednum, prerequisite, description)
  VALUES (1, 6, 18, 0, 0, '123456', 0, 1, 5, 90, 0, 3, 0, 'Default level');
INSERT INTO zxin.zxin_safelevelset VALUES ('operatorpwd', 'Operator password', '0', 1, 1, 'Operator password rule');

-- Operation types written by the code (log types 0 and 1).
INSERT INTO zxin.oper_all_opertype (opertype, opertypename, para1name, para2name, para3name, para4name, para5name, para6name) VALUES
  (1, 'Login', 'Operator', ' ', ' ', ' ', ' ', ' '),
  (2, 'Logoff', 'Operator', ' ', ' ', ' ', ' ', ' '),
  (3, 'Add operator', 'Operator', ' ', ' ', ' ', ' ', ' '),
  (4, 'Delete operator', 'Operator', ' ', ' ', ' ', ' ', ' '),
  (5, 'Modify operator', 'Operator', ' ', ' ', ' ', ' ', ' '),
  (6, 'Sign out operator', 'Operator', ' ', ' ', ' ', ' ', ' '),
  (7, 'Unlock operator', 'Operator', ' ', ' ', ' ', ' ', ' '),
  (8, 'Grant operator group', 'Operator', 'Operator group', 'Area 1', 'Area 2', 'Area 3', 'Area 4'),
  (9, 'Revoke operator group', 'Operator', 'Operator group', 'Area 1', 'Area 2', 'Area 3', 'Area 4'),
  (10, 'Add role or group', 'Role or group', ' ', ' ', ' ', ' ', ' '),
  (11, 'Modify role or group', 'Role or group', ' ', ' ', ' ', ' ', ' '),
  (12, 'Delete role or group', 'Role or group', ' ', ' ', ' ', ' ', ' '),
  (13, 'Delete operation log', 'Operator', ' ', ' ', ' ', ' ', ' ');
INSERT INTO zxin.oper_paratype SELECT servicekey, opertype, opertypename, para1name, para2name, para3name, para4name, para5name, para6name
  FROM zxin.oper_all_opertype;

-- Reference data for the pick lists.
INSERT INTO zxdbm_ismp.ssys_province VALUES (1, 10, 'Capital province');
INSERT INTO zxdbm_ismp.ssys_city VALUES (100, 'Capital city', 1);
INSERT INTO zxdbm_ismp.ssys_service_type VALUES (1, 'Voice');
