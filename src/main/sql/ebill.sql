-- Shared e-bill database jego3s_ebill (ebill_sql_select.php / ebill_sql_exec.php).

CREATE TABLE IF NOT EXISTS members (
  companynum VARCHAR(255) DEFAULT '',
  pwd VARCHAR(255) DEFAULT '',
  userid VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS mj_config (
  cde VARCHAR(255) DEFAULT '',
  data1 VARCHAR(255) DEFAULT '',
  data2 VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS tn_aaaa (
  busnid VARCHAR(255) DEFAULT '',
  busnid_id VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS tn_eaaa_mjdata (
  app_code VARCHAR(255) DEFAULT '',
  app_ver INT,
  etaxbil_appv_no VARCHAR(255) DEFAULT '',
  pc_ip VARCHAR(255) DEFAULT '',
  pc_mac VARCHAR(255) DEFAULT '',
  pc_name VARCHAR(255) DEFAULT ''
);
