-- Shared e-bill database jego3s_ebill (ebill_sql_select.php / ebill_sql_exec.php).

CREATE TABLE IF NOT EXISTS members (
  companynum VARCHAR(255),
  pwd VARCHAR(255),
  userid VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mj_config (
  cde VARCHAR(255),
  data1 VARCHAR(255),
  data2 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS tn_aaaa (
  busnid VARCHAR(255),
  busnid_id VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS tn_eaaa_mjdata (
  app_code VARCHAR(255),
  app_ver INT,
  etaxbil_appv_no VARCHAR(255),
  pc_ip VARCHAR(255),
  pc_mac VARCHAR(255),
  pc_name VARCHAR(255)
);
