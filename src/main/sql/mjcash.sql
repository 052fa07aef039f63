-- Shared point-cash database jego3s_mjcash (mjcash_sql_select.php / mjcash_sql_exec.php).

CREATE TABLE IF NOT EXISTS cash_price (
  use_type_cde INT,
  usepoint1 DECIMAL(18,4) DEFAULT 0,
  usepoint2 DECIMAL(18,4) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS cash_use (
  bigo TEXT DEFAULT '',
  cust_id VARCHAR(255) DEFAULT '',
  use_fkey VARCHAR(255) DEFAULT '',
  use_type INT DEFAULT 0,
  usepoint DECIMAL(18,4) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS cust_cash (
  curpoint DECIMAL(18,4) DEFAULT 0,
  expire_date DATE,
  id VARCHAR(255) DEFAULT ''
);
