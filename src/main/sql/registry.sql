-- Registry database jego3s_registry of the backend stand-in: the companies login_corp.php knows, the login log
-- app_admin.php writes and the posts of the SG community board.
CREATE TABLE IF NOT EXISTS corp (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  passwd VARCHAR(255),
  dbname VARCHAR(64),
  dbip VARCHAR(64),
  edate DATE,
  hide_emsg TINYINT DEFAULT 0,
  grp_id VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS login_log (
  nidx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ip VARCHAR(64),
  homepageid VARCHAR(64),
  userid VARCHAR(255),
  app_version VARCHAR(64),
  androidcode VARCHAR(16),
  screensize VARCHAR(32),
  logdate DATE,
  data_created DATETIME
);

-- posts of the SG community board (shop…/sk/): board_cnt.php counts them, the board page lists them
CREATE TABLE IF NOT EXISTS sg_board (
  nidx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  subject VARCHAR(255),
  data_created DATETIME
);
