-- Shared e-tax database jego3s_etax (etax_sql_select.php / etax_sql_exec.php).

CREATE TABLE IF NOT EXISTS member (
  mid VARCHAR(255),
  mpassword VARCHAR(255)
);
