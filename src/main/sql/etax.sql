-- Shared e-tax database jego3s_etax (etax_sql_select.php / etax_sql_exec.php).

CREATE TABLE IF NOT EXISTS member (
  mid VARCHAR(255),
  mpassword VARCHAR(255)
);

-- The e-tax relay (stubs/server EtaxRelay): the certificate registered for each business number, and the invoices sent.
CREATE TABLE IF NOT EXISTS certificate (
  saupno VARCHAR(13) PRIMARY KEY,
  expire_date DATE
);

CREATE TABLE IF NOT EXISTS tax_invoice (
  nidx INT AUTO_INCREMENT PRIMARY KEY,
  pubcode VARCHAR(30),
  appv_no VARCHAR(30),
  submit_id VARCHAR(64),
  type_code VARCHAR(4),
  issue_date VARCHAR(8),
  invoicer_id VARCHAR(13),
  invoicee_id VARCHAR(13),
  charge_total DECIMAL(18,4),
  tax_total DECIMAL(18,4),
  grand_total DECIMAL(18,4),
  document MEDIUMTEXT,
  data_created DATETIME
);
