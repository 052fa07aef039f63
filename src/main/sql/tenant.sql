-- Schema of a tenant database (one per company; its name is the db_name the app sends, from login_corp's dbname=).
-- The tables and columns the app's SQL uses, plus the ones the backend stand-in needs (employees.passwd/hpno/scode/gcode,
-- audit columns of buy_d, stock_check, stock_move_plan). The app's SQL expects a permissive session (no strict mode,
-- no ONLY_FULL_GROUP_BY, backslash escapes on, utf8mb4): the stand-in sets sql_mode='' on its connections.

CREATE TABLE IF NOT EXISTS account_cust (
  biztype INT,
  card_code INT,
  ccode_type INT DEFAULT 0,
  co_name VARCHAR(255) DEFAULT '',
  code INT,
  hidden TINYINT DEFAULT 0,
  ocode INT
);

CREATE TABLE IF NOT EXISTS account_yearly_bs (
  account_code VARCHAR(255) DEFAULT '',
  cr_amt DECIMAL(18,4) DEFAULT 0,
  dr_amt DECIMAL(18,4) DEFAULT 0,
  ocode INT,
  yyyy VARCHAR(4) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS accountbook_d (
  ac_ccode VARCHAR(255) DEFAULT '',
  account_code VARCHAR(255) DEFAULT '',
  brief_cont VARCHAR(255) DEFAULT '',
  cr_amt DECIMAL(18,4) DEFAULT 0,
  dr_amt DECIMAL(18,4) DEFAULT 0,
  midx INT,
  seq INT
);

CREATE TABLE IF NOT EXISTS accountbook_m (
  dealdate DATE,
  midx INT,
  ocode INT
);

-- device settings backup
CREATE TABLE IF NOT EXISTS androidsettings (
  app_code VARCHAR(255) DEFAULT '',
  data_created DATETIME,
  data_updated DATETIME,
  devicename VARCHAR(255) DEFAULT '',
  settings LONGTEXT DEFAULT '',
  user_code INT,
  wifi_mac VARCHAR(255) DEFAULT '',
  adid VARCHAR(255) DEFAULT ''
);

-- legacy path
CREATE TABLE IF NOT EXISTS app_menu (
  menuid VARCHAR(255) DEFAULT '',
  menuname VARCHAR(255) DEFAULT ''
);

-- card approval details (server copy)
CREATE TABLE IF NOT EXISTS approval_details (
  auth_date VARCHAR(255) DEFAULT '',
  auth_number VARCHAR(255) DEFAULT '',
  auth_sum INT DEFAULT 0,
  cancel_flag VARCHAR(255) DEFAULT '',
  card_comp VARCHAR(255) DEFAULT '',
  card_name VARCHAR(255) DEFAULT '',
  card_number VARCHAR(255) DEFAULT '',
  code INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  franchise_number VARCHAR(255) DEFAULT '',
  installment VARCHAR(255) DEFAULT '',
  licensee_address VARCHAR(255) DEFAULT '',
  licensee_name VARCHAR(255) DEFAULT '',
  licensee_number VARCHAR(255) DEFAULT '',
  licensee_owner VARCHAR(255) DEFAULT '',
  licensee_phone VARCHAR(255) DEFAULT '',
  old_code INT,
  remarks TEXT DEFAULT '',
  tax_mode INT,
  trade_number VARCHAR(255) DEFAULT '',
  trade_type VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS authority_item (
  code VARCHAR(255) DEFAULT '',
  use_android TINYINT DEFAULT 0
);

-- permission rows per group
CREATE TABLE IF NOT EXISTS authority_set (
  auth_group_code INT NOT NULL,
  auth_item_code VARCHAR(255) NOT NULL,
  view_auth_allow TINYINT DEFAULT 0,
  input_auth_allow TINYINT DEFAULT 0,
  edit_auth_allow TINYINT DEFAULT 0,
  del_auth_allow TINYINT DEFAULT 0,
  PRIMARY KEY (auth_group_code, auth_item_code)
);

CREATE TABLE IF NOT EXISTS authority_user_group (
  authority_limit_yn TINYINT DEFAULT 0,
  code INT
);

CREATE TABLE IF NOT EXISTS bank (
  bankalias VARCHAR(255) DEFAULT '',
  code INT
);

CREATE TABLE IF NOT EXISTS bankbook (
  acntnumber VARCHAR(255) DEFAULT '',
  bankcode INT,
  hidden TINYINT DEFAULT 0,
  name VARCHAR(255) DEFAULT '',
  ocode INT,
  nidx INT NOT NULL PRIMARY KEY
);

-- legacy path
CREATE TABLE IF NOT EXISTS buy (
  code VARCHAR(20) DEFAULT '',
  dealdate DATE,
  dealtime VARCHAR(255) DEFAULT '',
  gcode INT,
  prnbigo VARCHAR(255) DEFAULT ''
);

-- purchase slip lines
CREATE TABLE IF NOT EXISTS buy_d (
  bowl_qty DECIMAL(18,4) DEFAULT 0,
  box_price DECIMAL(18,4) DEFAULT 0,
  box_qty DECIMAL(18,4) DEFAULT 0,
  cancel_qty DECIMAL(18,4) DEFAULT 0,
  charge_code INT,
  checkqty DECIMAL(18,4) DEFAULT 0,
  dc DECIMAL(18,4) DEFAULT 0,
  delivery_qty DECIMAL(18,4) DEFAULT 0,
  expriation_date DATE,
  expriation_midx VARCHAR(255) DEFAULT '',
  midx INT NOT NULL,
  origin_midx INT,
  origin_seq INT,
  out_tot_qty DECIMAL(18,4) DEFAULT 0,
  pce_qty DECIMAL(18,4) DEFAULT 0,
  pcode INT,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  price DECIMAL(18,4) DEFAULT 0,
  pricetype VARCHAR(255) DEFAULT '',
  qty DECIMAL(18,4) DEFAULT 0,
  rccode INT,
  rcode INT,
  remarks TEXT DEFAULT '',
  scode INT,
  seq INT NOT NULL,
  slip_type INT DEFAULT 0,
  sup_amt DECIMAL(18,4) DEFAULT 0,
  tax_type INT DEFAULT 0,
  taxno VARCHAR(255),
  tot_amt DECIMAL(18,4) DEFAULT 0,
  vat DECIMAL(18,4) DEFAULT 0,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  PRIMARY KEY (midx, seq)
);

-- set-product component lines of a purchase line
CREATE TABLE IF NOT EXISTS buy_d_set (
  midx INT,
  pcode INT,
  qty DECIMAL(18,4) DEFAULT 0,
  seq INT,
  KEY (midx, seq)
);

-- slip edit log
CREATE TABLE IF NOT EXISTS buy_log (
  amount DECIMAL(18,4) DEFAULT 0,
  app_code VARCHAR(255) DEFAULT '',
  app_ver INT,
  buyno VARCHAR(255) DEFAULT '',
  ccode INT,
  data_created DATETIME,
  data_creator INT,
  dc DECIMAL(18,4) DEFAULT 0,
  dealdate DATE,
  logno INT,
  logtime DATETIME,
  midx INT,
  ocode INT,
  part INT,
  pc_ip VARCHAR(255) DEFAULT '',
  pc_mac VARCHAR(255) DEFAULT '',
  pc_name VARCHAR(255) DEFAULT '',
  pcode INT,
  price DECIMAL(18,4) DEFAULT 0,
  qnt DECIMAL(18,4) DEFAULT 0,
  qty DECIMAL(18,4) DEFAULT 0,
  regucode INT,
  scode INT,
  seq INT,
  slip_data_created DATETIME,
  sup_amt DECIMAL(18,4) DEFAULT 0,
  tax DECIMAL(18,4) DEFAULT 0,
  tot_amt DECIMAL(18,4) DEFAULT 0,
  total DECIMAL(18,4) DEFAULT 0,
  vat DECIMAL(18,4) DEFAULT 0
);

-- purchase slip header (매입)
CREATE TABLE IF NOT EXISTS buy_m (
  accountbook_code INT,
  acnt_stat VARCHAR(255) DEFAULT '',
  ccode INT,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dealdate DATE,
  dealnum VARCHAR(255) DEFAULT '',
  deliverydate DATE,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  receipt_date DATE,
  receipt_yn TINYINT DEFAULT 0,
  remarks TEXT DEFAULT '',
  KEY (dealdate)
);

-- WMS receiving check of purchase orders
CREATE TABLE IF NOT EXISTS buy_ord_check (
  bowl_qty DECIMAL(18,4) DEFAULT 0,
  box_qty DECIMAL(18,4) DEFAULT 0,
  ccode INT,
  check_state INT DEFAULT 0,
  checkdate DATETIME,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  input_type INT DEFAULT 0,
  loaddate DATE,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  pallet_code INT,
  pallet_num VARCHAR(255) DEFAULT '',
  pce_qty DECIMAL(18,4) DEFAULT 0,
  pcode INT,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  qty DECIMAL(18,4) DEFAULT 0
);

-- purchase order lines
CREATE TABLE IF NOT EXISTS buy_ord_d (
  bowl_qty DECIMAL(18,4) DEFAULT 0,
  box_price DECIMAL(18,4) DEFAULT 0,
  box_qty DECIMAL(18,4) DEFAULT 0,
  cancel_qty DECIMAL(18,4) DEFAULT 0,
  check_code INT,
  check_state INT DEFAULT 0,
  checkqty DECIMAL(18,4) DEFAULT 0,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dc DECIMAL(18,4) DEFAULT 0,
  delay_qty DECIMAL(18,4) DEFAULT 0,
  delivery_qty DECIMAL(18,4) DEFAULT 0,
  input_type INT DEFAULT 0,
  keep_qtym DECIMAL(18,4) DEFAULT 0,
  midx INT NOT NULL,
  out_tot_qty DECIMAL(18,4) DEFAULT 0,
  pce_qty DECIMAL(18,4) DEFAULT 0,
  pcode INT,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  price DECIMAL(18,4) DEFAULT 0,
  qty DECIMAL(18,4) DEFAULT 0,
  remarks TEXT DEFAULT '',
  seq INT NOT NULL,
  sup_amt DECIMAL(18,4) DEFAULT 0,
  tax_type INT DEFAULT 0,
  tot_amt DECIMAL(18,4) DEFAULT 0,
  vat DECIMAL(18,4) DEFAULT 0,
  wrap_state INT DEFAULT 0,
  PRIMARY KEY (midx, seq)
);

-- purchase order header (발주)
CREATE TABLE IF NOT EXISTS buy_ord_m (
  ccode INT,
  charge_code INT,
  charge_code_delivery INT,
  consignee_addr_d VARCHAR(255) DEFAULT '',
  consignee_addr_m VARCHAR(255) DEFAULT '',
  consignee_hpno VARCHAR(255) DEFAULT '',
  consignee_name VARCHAR(255) DEFAULT '',
  consignee_telno VARCHAR(255) DEFAULT '',
  consignee_zipcode VARCHAR(255) DEFAULT '',
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dealdate DATE,
  dealnum VARCHAR(255) DEFAULT '',
  deliverydate DATE,
  freight_term VARCHAR(255) DEFAULT '',
  gcode INT,
  input_type INT DEFAULT 0,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  orddate DATE,
  ordstate INT DEFAULT 0,
  remarks TEXT DEFAULT '',
  route VARCHAR(255) DEFAULT '',
  tracking_number VARCHAR(255) DEFAULT '',
  transport_msg TEXT DEFAULT ''
);

-- purchase-order fulfilment history
CREATE TABLE IF NOT EXISTS buy_ord_sd (
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dealdate DATE,
  dealqty DECIMAL(18,4) DEFAULT 0,
  dealtype INT,
  dest_midx INT,
  dest_seq INT,
  midx INT,
  remarks TEXT DEFAULT '',
  seq INT,
  subseq INT,
  KEY (midx, seq)
);

CREATE TABLE IF NOT EXISTS buy_tax_d (
  data_created DATETIME,
  data_creator INT,
  data_updater INT,
  dealdate DATE,
  midx INT NOT NULL,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  price DECIMAL(18,4) DEFAULT 0,
  qty DECIMAL(18,4) DEFAULT 0,
  remarks TEXT DEFAULT '',
  seq INT NOT NULL,
  sup_amt DECIMAL(18,4) DEFAULT 0,
  unit VARCHAR(255) DEFAULT '',
  vat DECIMAL(18,4) DEFAULT 0,
  PRIMARY KEY (midx, seq)
);

-- purchase tax invoice header
CREATE TABLE IF NOT EXISTS buy_tax_m (
  blank INT,
  bookno1 INT,
  bookno2 INT,
  card_yn TINYINT DEFAULT 0,
  ccode INT,
  cng_reason TEXT DEFAULT '',
  data_created DATETIME,
  data_creator INT,
  data_updater INT,
  etax INT DEFAULT 0,
  etax_appv_no VARCHAR(255) DEFAULT '',
  etax_srvc_no VARCHAR(255) DEFAULT '',
  immd_yn TINYINT DEFAULT 0,
  issue_dttime DATETIME,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  recved_yn TINYINT DEFAULT 0,
  remarks TEXT DEFAULT '',
  tax_type INT DEFAULT 0,
  taxsn INT,
  writedate DATE
);

-- code lists; cate_code 23 = slip types (required at login)
CREATE TABLE IF NOT EXISTS code_dictionary (
  cate_code INT NOT NULL,
  code INT NOT NULL,
  name VARCHAR(255) DEFAULT '',
  PRIMARY KEY (cate_code, code)
);

-- legacy path
CREATE TABLE IF NOT EXISTS constrt (
  code INT,
  const_name VARCHAR(255) DEFAULT ''
);

-- legacy path
CREATE TABLE IF NOT EXISTS crcard (
  code INT,
  hidden TINYINT DEFAULT 0,
  name VARCHAR(255) DEFAULT ''
);

-- card companies / card-payment sub codes
CREATE TABLE IF NOT EXISTS credit_card (
  biztype INT,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  hidden TINYINT DEFAULT 0,
  name VARCHAR(255) DEFAULT '',
  nidx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT
);

-- legacy path
CREATE TABLE IF NOT EXISTS custgroup (
  code INT
);

-- legacy path
CREATE TABLE IF NOT EXISTS customer (
  biztype INT,
  charge VARCHAR(255) DEFAULT '',
  charge_code INT,
  code INT,
  compname VARCHAR(255) DEFAULT '',
  curn_baln_sale DECIMAL(18,4) DEFAULT 0,
  lastmodify DATETIME,
  part INT
);

CREATE TABLE IF NOT EXISTS customer_begin_balance (
  begin_arrear DECIMAL(18,4) DEFAULT 0,
  begin_recvbl DECIMAL(18,4) DEFAULT 0,
  ccode INT NOT NULL,
  yyyymm VARCHAR(6) NOT NULL,
  PRIMARY KEY (ccode, yyyymm)
);

CREATE TABLE IF NOT EXISTS customer_category (
  code INT,
  name VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS customer_category_sgdream (
  code INT,
  name VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS customer_x_product (
  biztype INT,
  ccode INT,
  pcode INT
);

CREATE TABLE IF NOT EXISTS customer_x_product_category (
  biztype INT,
  ccode INT,
  nidx INT,
  prod_cate_code INT
);

-- trading partners
CREATE TABLE IF NOT EXISTS customers (
  addr_d VARCHAR(255) DEFAULT '',
  addr_m VARCHAR(255) DEFAULT '',
  bcnccode VARCHAR(255) DEFAULT '',
  bef_arrear DECIMAL(18,4) DEFAULT 0,
  bef_recvbl DECIMAL(18,4) DEFAULT 0,
  biz_item VARCHAR(255) DEFAULT '',
  biz_status VARCHAR(255) DEFAULT '',
  biztype INT,
  buy_dcrate DECIMAL(18,4) DEFAULT 0,
  buy_price_no INT DEFAULT 0,
  ceo_name VARCHAR(255) DEFAULT '',
  charge_code INT,
  charge_code2 INT,
  code INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  code1 VARCHAR(255) DEFAULT '',
  code2 VARCHAR(255) DEFAULT '',
  comp_alias VARCHAR(255) DEFAULT '',
  comp_name VARCHAR(255) DEFAULT '',
  comp_sn VARCHAR(255) DEFAULT '',
  cur_arrear DECIMAL(18,4) DEFAULT 0,
  cur_pt DECIMAL(18,4) DEFAULT 0,
  cur_recvbl DECIMAL(18,4) DEFAULT 0,
  cust_cate_code INT,
  custshare INT,
  email VARCHAR(255) DEFAULT '',
  faxno VARCHAR(255) DEFAULT '',
  gcode INT,
  hidden TINYINT DEFAULT 0,
  hpno VARCHAR(255) DEFAULT '',
  limit_amt DECIMAL(18,4) DEFAULT 0,
  limit_amt_off_yn TINYINT DEFAULT 0,
  memo TEXT DEFAULT '',
  ocode INT,
  pt_card DECIMAL(18,4) DEFAULT 0,
  pt_cash DECIMAL(18,4) DEFAULT 0,
  pt_index INT DEFAULT 0,
  remarks TEXT DEFAULT '',
  sale_dcrate DECIMAL(18,4) DEFAULT 0,
  sale_price_no INT DEFAULT 0,
  tax_charge_email VARCHAR(255) DEFAULT '',
  tax_charge_hpno VARCHAR(255) DEFAULT '',
  tax_charge_name VARCHAR(255) DEFAULT '',
  taxptype VARCHAR(255) DEFAULT '',
  telno VARCHAR(255) DEFAULT '',
  tradestop_yn TINYINT DEFAULT 0,
  vattype DECIMAL(18,4) DEFAULT 0,
  zipcode VARCHAR(255) DEFAULT ''
);

-- schema version; row code='main' required at login (ver ≥ 74 enables newest paths)
CREATE TABLE IF NOT EXISTS db_version (
  code VARCHAR(64) NOT NULL PRIMARY KEY,
  ver INT
);

-- users
CREATE TABLE IF NOT EXISTS employees (
  auth_group_code INT,
  code INT NOT NULL PRIMARY KEY,
  hidden TINYINT DEFAULT 0,
  login_id VARCHAR(255) DEFAULT '',
  name VARCHAR(255) DEFAULT '',
  ocode INT,
  passwd VARCHAR(255) DEFAULT '',
  hpno VARCHAR(255) DEFAULT '',
  scode INT,
  gcode INT
);

CREATE TABLE IF NOT EXISTS equip (
  equip_code INT,
  equip_name VARCHAR(255) DEFAULT ''
);

-- quotation lines
CREATE TABLE IF NOT EXISTS estimate_d (
  box_price DECIMAL(18,4) DEFAULT 0,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  midx INT NOT NULL,
  pcode INT,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  price DECIMAL(18,4) DEFAULT 0,
  pricetype VARCHAR(255) DEFAULT '',
  qty DECIMAL(18,4) DEFAULT 0,
  remarks TEXT DEFAULT '',
  seq INT NOT NULL,
  sup_amt DECIMAL(18,4) DEFAULT 0,
  tax_type INT DEFAULT 0,
  tot_amt DECIMAL(18,4) DEFAULT 0,
  unit VARCHAR(255) DEFAULT '',
  vat DECIMAL(18,4) DEFAULT 0,
  PRIMARY KEY (midx, seq)
);

-- quotation header
CREATE TABLE IF NOT EXISTS estimate_m (
  amount DECIMAL(18,4) DEFAULT 0,
  ccode INT,
  code INT,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  deal_state INT DEFAULT 0,
  deliverydate DATE,
  estidate DATE,
  extra1 VARCHAR(255) DEFAULT '',
  extra2 VARCHAR(255) DEFAULT '',
  gcode INT,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  paytype VARCHAR(255) DEFAULT '',
  refer VARCHAR(255) DEFAULT '',
  remarks TEXT DEFAULT '',
  title VARCHAR(255) DEFAULT '',
  validate VARCHAR(255) DEFAULT '',
  vattype DECIMAL(18,4) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS event_price (
  ccode INT,
  code INT NOT NULL PRIMARY KEY,
  edate DATE,
  end_date DATE,
  hidden TINYINT DEFAULT 0,
  name VARCHAR(255) DEFAULT '',
  nidx INT,
  ocode INT,
  pcode INT,
  price DECIMAL(18,4) DEFAULT 0,
  sdate DATE,
  start_date DATE
);

CREATE TABLE IF NOT EXISTS event_x_customer (
  ccode INT,
  nidx INT
);

CREATE TABLE IF NOT EXISTS event_x_product (
  nidx INT,
  pcode INT,
  price DECIMAL(18,4) DEFAULT 0
);

-- expiry-date lots
CREATE TABLE IF NOT EXISTS expriation_stock (
  c_qty DECIMAL(18,4) DEFAULT 0,
  data_updated DATETIME,
  dealdate DATE,
  expriation_date DATE,
  f_qty DECIMAL(18,4) DEFAULT 0,
  in_type INT DEFAULT 0,
  link_key_det INT,
  link_key_mast INT,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  pcode INT,
  rccode INT,
  rcode INT,
  scode INT
);

-- legacy path
CREATE TABLE IF NOT EXISTS invn_real (
  lastmodify DATETIME,
  ocode INT,
  pcode INT,
  qnt DECIMAL(18,4) DEFAULT 0,
  scode INT
);

-- MES box packing
CREATE TABLE IF NOT EXISTS makeboxpacklist (
  boxpackbox_state INT DEFAULT 0,
  boxpackdate DATE,
  boxpackemp VARCHAR(255) DEFAULT '',
  boxpacklot VARCHAR(255) DEFAULT '',
  boxpackplace VARCHAR(255) DEFAULT '',
  boxpackqty DECIMAL(18,4) DEFAULT 0,
  midx INT,
  nightyn VARCHAR(255) DEFAULT '',
  packsumqty DECIMAL(18,4) DEFAULT 0,
  pcode INT,
  stock_nidx INT
);

-- production (생산) records
CREATE TABLE IF NOT EXISTS makelist_m (
  badqty DECIMAL(18,4) DEFAULT 0,
  bomtype INT,
  bomtype_seq INT,
  ccode INT,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dealdate DATE,
  makemode INT,
  makeord_midx INT,
  makeord_seq INT,
  maketype INT,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  ord_ccode INT,
  pccost DECIMAL(18,4) DEFAULT 0,
  pcode INT,
  pcucost DECIMAL(18,4) DEFAULT 0,
  price DECIMAL(18,4) DEFAULT 0,
  qty DECIMAL(18,4) DEFAULT 0,
  qty_bowl DECIMAL(18,4) DEFAULT 0,
  qty_box DECIMAL(18,4) DEFAULT 0,
  qty_ea DECIMAL(18,4) DEFAULT 0,
  recyleqty DECIMAL(18,4) DEFAULT 0,
  remarks TEXT DEFAULT '',
  scode INT
);

-- MES packing
CREATE TABLE IF NOT EXISTS makepacklist (
  boxpackno INT,
  makeno VARCHAR(255) DEFAULT '',
  midx INT,
  nightyn VARCHAR(255) DEFAULT '',
  ocode INT,
  packbox_state INT DEFAULT 0,
  packdate DATE,
  packemp VARCHAR(255) DEFAULT '',
  packlot VARCHAR(255) DEFAULT '',
  packmode VARCHAR(255) DEFAULT '',
  packqty DECIMAL(18,4) DEFAULT 0,
  packtype VARCHAR(255) DEFAULT '',
  pcode INT,
  scode INT
);

CREATE TABLE IF NOT EXISTS multi_price (
  biztype INT,
  nidx INT,
  ocode INT,
  pcode INT,
  price DECIMAL(18,4) DEFAULT 0,
  price_type INT DEFAULT 0,
  remarks TEXT DEFAULT '',
  seq INT
);

CREATE TABLE IF NOT EXISTS multi_price_name (
  biztype INT NOT NULL,
  pricename VARCHAR(255) DEFAULT '',
  seq INT NOT NULL,
  PRIMARY KEY (biztype, seq)
);

-- legacy path
CREATE TABLE IF NOT EXISTS ocustlink (
  ccode INT,
  ocode_to INT,
  scode INT,
  ocode_from INT
);

CREATE TABLE IF NOT EXISTS office_category (
  code INT,
  name VARCHAR(255) DEFAULT ''
);

-- SG-dream agencies and their DB (agency_dbname/agency_dbip used as db_name/db_ip of *_SG requests)
CREATE TABLE IF NOT EXISTS office_x_agency (
  agency_dbip VARCHAR(255) DEFAULT '',
  agency_dbname VARCHAR(255) DEFAULT '',
  agency_id VARCHAR(255) DEFAULT '',
  agency_name VARCHAR(255) DEFAULT '',
  ocode INT
);

CREATE TABLE IF NOT EXISTS office_x_product_category (
  ocode INT,
  prod_cate_code INT
);

-- storehouses of an office
CREATE TABLE IF NOT EXISTS office_x_storehouse (
  ocode INT NOT NULL,
  scode INT NOT NULL,
  PRIMARY KEY (ocode, scode)
);

-- offices / business places (사업장)
CREATE TABLE IF NOT EXISTS offices (
  addr_d VARCHAR(255) DEFAULT '',
  addr_m VARCHAR(255) DEFAULT '',
  biz_item VARCHAR(255) DEFAULT '',
  biz_status VARCHAR(255) DEFAULT '',
  ceo_name VARCHAR(255) DEFAULT '',
  code INT NOT NULL PRIMARY KEY,
  comp_name VARCHAR(255) DEFAULT '',
  comp_sn VARCHAR(255) DEFAULT '',
  faxno VARCHAR(255) DEFAULT '',
  hidden TINYINT DEFAULT 0,
  office_cate_code INT,
  telno1 VARCHAR(255) DEFAULT '',
  sub_comp_sn VARCHAR(255) DEFAULT '',
  tax_charge_name VARCHAR(255) DEFAULT '',
  tax_charge_hpno VARCHAR(255) DEFAULT '',
  tax_charge_email VARCHAR(255) DEFAULT '',
  tax_charge_type VARCHAR(255) DEFAULT ''
);

-- system options (optname → optvalue)
CREATE TABLE IF NOT EXISTS options (
  optname VARCHAR(64) NOT NULL PRIMARY KEY,
  optvalue VARCHAR(255) DEFAULT ''
);

-- legacy path
CREATE TABLE IF NOT EXISTS ordbook_d (
  bigo TEXT DEFAULT '',
  ordno INT,
  ordqnt DECIMAL(18,4) DEFAULT 0,
  parentseq INT,
  pcode INT,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  price DECIMAL(18,4) DEFAULT 0,
  seq INT
);

-- legacy path
CREATE TABLE IF NOT EXISTS ordbook_m (
  ccode INT,
  deldate DATE,
  ocode INT,
  orddate DATE,
  ordno INT,
  ordstate INT DEFAULT 0,
  part INT,
  ucode INT
);

CREATE TABLE IF NOT EXISTS pallet (
  code INT NOT NULL PRIMARY KEY,
  name VARCHAR(255) DEFAULT ''
);

-- money paid to suppliers (출금)
CREATE TABLE IF NOT EXISTS payment (
  amount DECIMAL(18,4) DEFAULT 0,
  bankbook_code INT,
  card_code INT,
  ccode INT,
  complexnum VARCHAR(255) DEFAULT '',
  data_created DATETIME,
  data_creator INT,
  dc DECIMAL(18,4) DEFAULT 0,
  dealdate DATE,
  dealidx INT,
  dealtype INT,
  fee DECIMAL(18,4) DEFAULT 0,
  nidx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  remarks TEXT DEFAULT '',
  savepoint DECIMAL(18,4) DEFAULT 0,
  subcode INT,
  submemo TEXT DEFAULT '',
  total DECIMAL(18,4) DEFAULT 0,
  usepoint DECIMAL(18,4) DEFAULT 0,
  KEY (ccode)
);

-- slip edit log
CREATE TABLE IF NOT EXISTS payment_log (
  amount DECIMAL(18,4) DEFAULT 0,
  app_code VARCHAR(255) DEFAULT '',
  app_ver INT,
  bankbook_code INT,
  card_code INT,
  ccode INT,
  charge_code INT,
  data_created DATETIME,
  data_creator INT,
  dc DECIMAL(18,4) DEFAULT 0,
  dealdate DATE,
  dealidx INT,
  deallistno VARCHAR(255) DEFAULT '',
  dealtype INT,
  expiredate DATE,
  fee DECIMAL(18,4) DEFAULT 0,
  gcode INT,
  input_type INT DEFAULT 0,
  logno INT,
  logtime DATETIME,
  nidx INT,
  ocode INT,
  part INT,
  paymentno INT,
  pc_ip VARCHAR(255) DEFAULT '',
  pc_mac VARCHAR(255) DEFAULT '',
  pc_name VARCHAR(255) DEFAULT '',
  regucode INT,
  remarks TEXT DEFAULT '',
  savepoint DECIMAL(18,4) DEFAULT 0,
  slip_data_created DATETIME,
  subcode INT,
  submemo TEXT DEFAULT '',
  total DECIMAL(18,4) DEFAULT 0,
  type INT,
  usepoint DECIMAL(18,4) DEFAULT 0
);

-- legacy path
CREATE TABLE IF NOT EXISTS priv_menu (
  menuid VARCHAR(255) DEFAULT '',
  ucode INT
);

-- MES production orders (addon 대일CST)
CREATE TABLE IF NOT EXISTS prod_order (
  code INT,
  confirm_yn TINYINT DEFAULT 0,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  equip_code INT,
  last_yn TINYINT DEFAULT 0,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  nightyn VARCHAR(255) DEFAULT '',
  order_dt VARCHAR(255) DEFAULT '',
  order_no VARCHAR(255) DEFAULT '',
  order_num INT,
  order_qty DECIMAL(18,4) DEFAULT 0,
  order_state INT DEFAULT 0,
  orderseq VARCHAR(255) DEFAULT '',
  plan_hour_e VARCHAR(255) DEFAULT '',
  plan_hour_s VARCHAR(255) DEFAULT '',
  plan_midx INT,
  remark TEXT DEFAULT '',
  rout_code INT
);

CREATE TABLE IF NOT EXISTS prod_poor_category (
  code INT NOT NULL PRIMARY KEY,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  name VARCHAR(255) DEFAULT '',
  remarks TEXT DEFAULT ''
);

-- MES production results
CREATE TABLE IF NOT EXISTS prod_result (
  bad_qty DECIMAL(18,4) DEFAULT 0,
  box_qty DECIMAL(18,4) DEFAULT 0,
  code INT,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  end_dt VARCHAR(255) DEFAULT '',
  end_dtm DATETIME,
  equip_code INT,
  los_weight DECIMAL(18,4) DEFAULT 0,
  lot_no VARCHAR(255) DEFAULT '',
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  night_yn TINYINT DEFAULT 0,
  order_midx INT,
  order_no VARCHAR(255) DEFAULT '',
  order_qty DECIMAL(18,4) DEFAULT 0,
  orderseq INT,
  out_ccode INT,
  out_qty DECIMAL(18,4) DEFAULT 0,
  prod_cnt INT,
  prod_qty DECIMAL(18,4) DEFAULT 0,
  remark TEXT DEFAULT '',
  rout_code INT,
  start_dt DATE,
  start_dtm DATETIME,
  stay_qty DECIMAL(18,4) DEFAULT 0,
  work_state INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS prod_result_poor (
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  midx INT NOT NULL,
  poor_code INT,
  qty DECIMAL(18,4) DEFAULT 0,
  seq INT NOT NULL,
  PRIMARY KEY (midx, seq)
);

CREATE TABLE IF NOT EXISTS prodplan_mmdd (
  color_name VARCHAR(255) DEFAULT '',
  midx INT,
  plan_hour INT,
  plan_hour_end VARCHAR(255) DEFAULT '',
  plan_minute INT,
  plan_minute_end VARCHAR(255) DEFAULT '',
  plandate DATE,
  plandate_end VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS product_buy (
  ccode INT,
  data_created DATETIME,
  data_creator INT,
  main_yn TINYINT DEFAULT 0,
  ocode INT,
  pcode INT
);

-- 3-level product category (lv 0/1/2, code2 = path)
CREATE TABLE IF NOT EXISTS product_category (
  code INT NOT NULL PRIMARY KEY,
  code2 VARCHAR(255) DEFAULT '',
  lv INT,
  name VARCHAR(255) DEFAULT ''
);

-- legacy path
CREATE TABLE IF NOT EXISTS product_category2 (
  code INT,
  name VARCHAR(255) DEFAULT ''
);

-- legacy path
CREATE TABLE IF NOT EXISTS product_category3 (
  code INT,
  name VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS product_category_dc (
  ccode INT,
  dc DECIMAL(18,4) DEFAULT 0,
  prod_cate_code INT
);

-- per-office prices of a product
CREATE TABLE IF NOT EXISTS product_d (
  baseprice DECIMAL(18,4) DEFAULT 0,
  buyprice DECIMAL(18,4) DEFAULT 0,
  cust_buy_code_d INT,
  data_updater INT,
  hidden TINYINT DEFAULT 0,
  loadplace VARCHAR(255) DEFAULT '',
  ocode INT,
  pcode INT,
  pointrate DECIMAL(18,4) DEFAULT 0,
  saleprice DECIMAL(18,4) DEFAULT 0,
  KEY (pcode, ocode)
);

CREATE TABLE IF NOT EXISTS product_loadplace (
  data_created DATETIME,
  data_creator INT,
  loadplace VARCHAR(255) DEFAULT '',
  ocode INT,
  pcode INT,
  scode INT
);

-- products
CREATE TABLE IF NOT EXISTS product_m (
  bcode VARCHAR(255) DEFAULT '',
  bowl_bcode1 VARCHAR(255) DEFAULT '',
  bowl_bcode2 VARCHAR(255) DEFAULT '',
  bowl_bcode3 VARCHAR(255) DEFAULT '',
  bowlpackqty DECIMAL(18,4) DEFAULT 0,
  box_bcode1 VARCHAR(255) DEFAULT '',
  box_bcode2 VARCHAR(255) DEFAULT '',
  box_bcode3 VARCHAR(255) DEFAULT '',
  box_qty DECIMAL(18,4) DEFAULT 0,
  brandname VARCHAR(255) DEFAULT '',
  code INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  code1 VARCHAR(255) DEFAULT '',
  code2 VARCHAR(255) DEFAULT '',
  cst_cutting_yn TINYINT DEFAULT 0,
  cst_pack_box_qty DECIMAL(18,4) DEFAULT 0,
  cst_pack_qty DECIMAL(18,4) DEFAULT 0,
  cust_buy_code INT,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  expriation_day DECIMAL(18,4) DEFAULT 0,
  expriation_yn TINYINT DEFAULT 0,
  grade VARCHAR(255) DEFAULT '',
  hidden TINYINT DEFAULT 0,
  itemname VARCHAR(255) DEFAULT '',
  maker_code INT,
  meaclassno VARCHAR(255) DEFAULT '',
  name VARCHAR(255) DEFAULT '',
  norm VARCHAR(255) DEFAULT '',
  packqnt DECIMAL(18,4) DEFAULT 0,
  packqty DECIMAL(18,4) DEFAULT 0,
  packquantity VARCHAR(255) DEFAULT '',
  pce_bcode1 VARCHAR(255) DEFAULT '',
  pce_bcode2 VARCHAR(255) DEFAULT '',
  pce_bcode3 VARCHAR(255) DEFAULT '',
  permitno VARCHAR(255) DEFAULT '',
  prod_cate_code INT,
  prod_cate_code2 INT,
  rcpersalarycode INT,
  remarks TEXT DEFAULT '',
  set_yn TINYINT DEFAULT 0,
  stock_mng_yn TINYINT DEFAULT 0,
  tax_yn TINYINT DEFAULT 0,
  taxmode VARCHAR(255) DEFAULT '',
  typename VARCHAR(255) DEFAULT '',
  udi_di VARCHAR(255) DEFAULT '',
  unit VARCHAR(255) DEFAULT '',
  useitemseq VARCHAR(255) DEFAULT '',
  uselotno VARCHAR(255) DEFAULT '',
  usemanufym VARCHAR(255) DEFAULT '',
  usetimelimit DECIMAL(18,4) DEFAULT 0,
  ptype INT
);

-- legacy path
CREATE TABLE IF NOT EXISTS product_maker (
  code INT,
  name VARCHAR(255) DEFAULT ''
);

-- set product BOM
CREATE TABLE IF NOT EXISTS product_set (
  child_pcode INT,
  child_qty DECIMAL(18,4) DEFAULT 0,
  child_seq INT,
  parent_pcode INT,
  KEY (parent_pcode)
);

-- money received from customers (입금)
CREATE TABLE IF NOT EXISTS receive (
  amount DECIMAL(18,4) DEFAULT 0,
  bankbook_code INT,
  card_code INT,
  ccode INT,
  complexnum VARCHAR(255) DEFAULT '',
  data_created DATETIME,
  data_creator INT,
  dc DECIMAL(18,4) DEFAULT 0,
  dealdate DATE,
  dealidx INT,
  dealtype INT,
  fee DECIMAL(18,4) DEFAULT 0,
  nidx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  remarks TEXT DEFAULT '',
  savepoint DECIMAL(18,4) DEFAULT 0,
  subcode INT,
  submemo TEXT DEFAULT '',
  total DECIMAL(18,4) DEFAULT 0,
  usepoint DECIMAL(18,4) DEFAULT 0,
  KEY (ccode)
);

-- slip edit log
CREATE TABLE IF NOT EXISTS receive_log (
  amount DECIMAL(18,4) DEFAULT 0,
  app_code VARCHAR(255) DEFAULT '',
  app_ver INT,
  bankbook_code INT,
  card_code INT,
  ccode INT,
  charge_code INT,
  data_created DATETIME,
  data_creator INT,
  dc DECIMAL(18,4) DEFAULT 0,
  dealdate DATE,
  dealidx INT,
  deallistno VARCHAR(255) DEFAULT '',
  dealtype INT,
  expiredate DATE,
  fee DECIMAL(18,4) DEFAULT 0,
  gcode INT,
  input_type INT DEFAULT 0,
  logno INT,
  logtime DATETIME,
  nidx INT,
  ocode INT,
  part INT,
  pc_ip VARCHAR(255) DEFAULT '',
  pc_mac VARCHAR(255) DEFAULT '',
  pc_name VARCHAR(255) DEFAULT '',
  receiveno INT,
  regucode INT,
  remarks TEXT DEFAULT '',
  savepoint DECIMAL(18,4) DEFAULT 0,
  slip_data_created DATETIME,
  subcode INT,
  submemo TEXT DEFAULT '',
  total DECIMAL(18,4) DEFAULT 0,
  type INT,
  usepoint DECIMAL(18,4) DEFAULT 0
);

-- legacy path
CREATE TABLE IF NOT EXISTS sale (
  amount DECIMAL(18,4) DEFAULT 0,
  boxqnt DECIMAL(18,4) DEFAULT 0,
  ccode INT,
  charge VARCHAR(255) DEFAULT '',
  code VARCHAR(20) DEFAULT '',
  dc DECIMAL(18,4) DEFAULT 0,
  dealdate DATE,
  dealtime VARCHAR(255) DEFAULT '',
  gcode INT,
  input_type INT DEFAULT 0,
  ocode INT,
  pcode INT,
  piceqnt DECIMAL(18,4) DEFAULT 0,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  price DECIMAL(18,4) DEFAULT 0,
  prnbigo VARCHAR(255) DEFAULT '',
  qnt DECIMAL(18,4) DEFAULT 0,
  regucode INT,
  scode INT,
  tax DECIMAL(18,4) DEFAULT 0,
  total DECIMAL(18,4) DEFAULT 0
);

-- sales slip lines
CREATE TABLE IF NOT EXISTS sale_d (
  bowl_qty DECIMAL(18,4) DEFAULT 0,
  box_price DECIMAL(18,4) DEFAULT 0,
  box_qty DECIMAL(18,4) DEFAULT 0,
  cancel_qty DECIMAL(18,4) DEFAULT 0,
  charge_code INT,
  checkqty DECIMAL(18,4) DEFAULT 0,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dc DECIMAL(18,4) DEFAULT 0,
  delivery_qty DECIMAL(18,4) DEFAULT 0,
  gcode INT DEFAULT 0,
  midx INT NOT NULL,
  origin_midx INT,
  origin_seq INT,
  out_tot_qty DECIMAL(18,4) DEFAULT 0,
  pce_qty DECIMAL(18,4) DEFAULT 0,
  pcode INT,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  price DECIMAL(18,4) DEFAULT 0,
  pricetype VARCHAR(255) DEFAULT '',
  qty DECIMAL(18,4) DEFAULT 0,
  rccode INT,
  rcode INT,
  remarks TEXT DEFAULT '',
  savepoint DECIMAL(18,4) DEFAULT 0,
  scode INT,
  seq INT NOT NULL,
  slip_type INT DEFAULT 0,
  sup_amt DECIMAL(18,4) DEFAULT 0,
  tax_type INT DEFAULT 0,
  taxno VARCHAR(255),
  tot_amt DECIMAL(18,4) DEFAULT 0,
  vat DECIMAL(18,4) DEFAULT 0,
  PRIMARY KEY (midx, seq)
);

CREATE TABLE IF NOT EXISTS sale_d_expriation (
  data_created DATETIME,
  expriation_date DATE,
  expriation_midx VARCHAR(255) DEFAULT '',
  expriation_seq INT,
  midx INT,
  pcode INT,
  qty DECIMAL(18,4) DEFAULT 0,
  seq INT,
  KEY (midx, seq)
);

-- set-product component lines of a sales line (stock math uses them)
CREATE TABLE IF NOT EXISTS sale_d_set (
  midx INT,
  pcode INT,
  qty DECIMAL(18,4) DEFAULT 0,
  seq INT,
  KEY (midx, seq)
);

-- UDI supply report lines
CREATE TABLE IF NOT EXISTS sale_d_udi (
  bcnccode VARCHAR(255) DEFAULT '',
  data_created DATETIME,
  dvyfgplacebcnccode VARCHAR(255) DEFAULT '',
  indvdlzsuplyqty DECIMAL(18,4) DEFAULT 0,
  isdiffdvyfg VARCHAR(255) DEFAULT '',
  midx INT,
  pcode INT,
  qty DECIMAL(18,4) DEFAULT 0,
  remark TEXT DEFAULT '',
  seq INT,
  suplyamt DECIMAL(18,4) DEFAULT 0,
  suplycontseq INT,
  suplycontstdmt DATE,
  suplydate DATE,
  suplyflagcode VARCHAR(255) DEFAULT '',
  suplyqty DECIMAL(18,4) DEFAULT 0,
  suplytypecode VARCHAR(255) DEFAULT '',
  suplyuntpc INT,
  udi VARCHAR(255) DEFAULT '',
  udi_midx INT,
  udi_seq INT
);

-- slip edit log
CREATE TABLE IF NOT EXISTS sale_log (
  amount DECIMAL(18,4) DEFAULT 0,
  app_code VARCHAR(255) DEFAULT '',
  app_ver INT,
  ccode INT,
  data_created DATETIME,
  data_creator INT,
  dc DECIMAL(18,4) DEFAULT 0,
  dealdate DATE,
  logno INT,
  logtime DATETIME,
  midx INT,
  ocode INT,
  part INT,
  pc_ip VARCHAR(255) DEFAULT '',
  pc_mac VARCHAR(255) DEFAULT '',
  pc_name VARCHAR(255) DEFAULT '',
  pcode INT,
  price DECIMAL(18,4) DEFAULT 0,
  qnt DECIMAL(18,4) DEFAULT 0,
  qty DECIMAL(18,4) DEFAULT 0,
  regucode INT,
  saleno VARCHAR(255) DEFAULT '',
  scode INT,
  seq INT,
  slip_data_created DATETIME,
  sup_amt DECIMAL(18,4) DEFAULT 0,
  tax DECIMAL(18,4) DEFAULT 0,
  tot_amt DECIMAL(18,4) DEFAULT 0,
  total DECIMAL(18,4) DEFAULT 0,
  vat DECIMAL(18,4) DEFAULT 0
);

-- sales slip header (매출); buy_m is the purchase twin (매입)
CREATE TABLE IF NOT EXISTS sale_m (
  accountbook_code INT,
  acnt_stat VARCHAR(255) DEFAULT '',
  ccode INT,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dealdate DATE,
  deallistno VARCHAR(255) DEFAULT '',
  dealnum VARCHAR(255) DEFAULT '',
  deliverydate DATE,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  receipt_date DATETIME,
  receipt_yn TINYINT DEFAULT 0,
  remarks TEXT DEFAULT '',
  sign_nidx INT,
  KEY (dealdate)
);

-- sales order lines
CREATE TABLE IF NOT EXISTS sale_ord_d (
  bowl_qty DECIMAL(18,4) DEFAULT 0,
  box_price DECIMAL(18,4) DEFAULT 0,
  box_qty DECIMAL(18,4) DEFAULT 0,
  cancel_qty DECIMAL(18,4) DEFAULT 0,
  check_bigo VARCHAR(255) DEFAULT '',
  check_date DATE,
  check_qnt DECIMAL(18,4) DEFAULT 0,
  check_state INT DEFAULT 0,
  check_suc INT DEFAULT 0,
  checker INT,
  checkqty DECIMAL(18,4) DEFAULT 0,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dc DECIMAL(18,4) DEFAULT 0,
  delay_qty DECIMAL(18,4) DEFAULT 0,
  delivery_qty DECIMAL(18,4) DEFAULT 0,
  input_type INT DEFAULT 0,
  isused TINYINT DEFAULT 0,
  keep_qtym DECIMAL(18,4) DEFAULT 0,
  midx INT NOT NULL,
  out_tot_qty DECIMAL(18,4) DEFAULT 0,
  pce_qty DECIMAL(18,4) DEFAULT 0,
  pcode INT,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  price DECIMAL(18,4) DEFAULT 0,
  pricetype VARCHAR(255) DEFAULT '',
  qty DECIMAL(18,4) DEFAULT 0,
  remarks TEXT DEFAULT '',
  seq INT NOT NULL,
  state_qty DECIMAL(18,4) DEFAULT 0,
  sup_amt DECIMAL(18,4) DEFAULT 0,
  tax_type INT DEFAULT 0,
  tot_amt DECIMAL(18,4) DEFAULT 0,
  vat DECIMAL(18,4) DEFAULT 0,
  wrap_state INT DEFAULT 0,
  PRIMARY KEY (midx, seq)
);

-- sales order header (수주)
CREATE TABLE IF NOT EXISTS sale_ord_m (
  ccode INT,
  charge_code INT,
  charge_code_delivery INT,
  consignee_addr_d VARCHAR(255) DEFAULT '',
  consignee_addr_m VARCHAR(255) DEFAULT '',
  consignee_hpno VARCHAR(255) DEFAULT '',
  consignee_name VARCHAR(255) DEFAULT '',
  consignee_telno VARCHAR(255) DEFAULT '',
  consignee_zipcode VARCHAR(255) DEFAULT '',
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dealdate DATE,
  dealnum VARCHAR(255) DEFAULT '',
  deliverydate DATE,
  freight_term VARCHAR(255) DEFAULT '',
  gcode INT,
  input_type INT DEFAULT 0,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  orddate DATE,
  ordstate INT DEFAULT 0,
  remarks TEXT DEFAULT '',
  route VARCHAR(255) DEFAULT '',
  tracking_number VARCHAR(255) DEFAULT '',
  transport_msg TEXT DEFAULT ''
);

-- WMS picking/release of sales orders
CREATE TABLE IF NOT EXISTS sale_ord_out (
  bowl_qty DECIMAL(18,4) DEFAULT 0,
  box_qty DECIMAL(18,4) DEFAULT 0,
  ccode INT,
  check_state INT DEFAULT 0,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  input_type INT DEFAULT 0,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  nidx_move INT,
  ocode INT,
  ocode_in INT,
  ord_midx INT,
  ord_seq INT,
  outdate DATE,
  packingdate DATE,
  pce_qty DECIMAL(18,4) DEFAULT 0,
  pcode INT,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  qty DECIMAL(18,4) DEFAULT 0,
  rcode INT,
  rcode_in INT,
  releasedate DATE,
  scode INT,
  scode_in INT
);

-- order-line fulfilment history (check/delivery sub-lines)
CREATE TABLE IF NOT EXISTS sale_ord_sd (
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dealdate DATE,
  dealqty DECIMAL(18,4) DEFAULT 0,
  dealtype INT,
  dest_midx INT,
  dest_seq INT,
  midx INT,
  remarks TEXT DEFAULT '',
  seq INT,
  subseq INT,
  KEY (midx, seq)
);

CREATE TABLE IF NOT EXISTS sale_tax_d (
  data_created DATETIME,
  data_creator INT,
  data_updater INT,
  dealdate DATE,
  midx INT NOT NULL,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  price DECIMAL(18,4) DEFAULT 0,
  qty DECIMAL(18,4) DEFAULT 0,
  remarks TEXT DEFAULT '',
  seq INT NOT NULL,
  sup_amt DECIMAL(18,4) DEFAULT 0,
  unit VARCHAR(255) DEFAULT '',
  vat DECIMAL(18,4) DEFAULT 0,
  PRIMARY KEY (midx, seq)
);

-- sales tax invoice header
CREATE TABLE IF NOT EXISTS sale_tax_m (
  blank INT,
  bookno1 INT,
  bookno2 INT,
  card_yn TINYINT DEFAULT 0,
  ccode INT,
  cng_reason TEXT DEFAULT '',
  data_created DATETIME,
  data_creator INT,
  data_updater INT,
  etax INT DEFAULT 0,
  etax_appv_no VARCHAR(255) DEFAULT '',
  etax_srvc_no VARCHAR(255) DEFAULT '',
  immd_yn TINYINT DEFAULT 0,
  issue_dttime DATETIME,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  recved_yn TINYINT DEFAULT 0,
  remarks TEXT DEFAULT '',
  tax_type INT DEFAULT 0,
  taxsn INT,
  writedate DATE
);

CREATE TABLE IF NOT EXISTS schedules (
  charge_code INT,
  hidden TINYINT DEFAULT 0,
  note TEXT DEFAULT '',
  ocode INT,
  start_date DATE,
  start_time VARCHAR(255) DEFAULT '',
  subject VARCHAR(255) DEFAULT ''
);

-- login time windows per user
CREATE TABLE IF NOT EXISTS security_time (
  isuse TINYINT DEFAULT 0,
  user_code INT,
  stime1 VARCHAR(8) DEFAULT '',
  etime1 VARCHAR(8) DEFAULT '',
  stime2 VARCHAR(8) DEFAULT '',
  etime2 VARCHAR(8) DEFAULT ''
);

-- electronic signature images
CREATE TABLE IF NOT EXISTS sign_img (
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  nidx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  sign LONGTEXT DEFAULT ''
);

-- per-customer special DC (stored by the slip and order scripts, mask bit 2)
CREATE TABLE IF NOT EXISTS special_dc (
  biztype INT,
  ccode INT,
  dc DECIMAL(18,4) DEFAULT 0,
  end_date DATE,
  pcode INT,
  start_date DATE,
  KEY (ccode, pcode)
);

-- per-customer special prices (stored by the slip and order scripts, mask bit 1)
CREATE TABLE IF NOT EXISTS special_price (
  biztype INT,
  ccode INT,
  end_date DATE,
  pcode INT,
  price DECIMAL(18,4) DEFAULT 0,
  start_date DATE,
  KEY (ccode, pcode)
);

-- opening stock
CREATE TABLE IF NOT EXISTS stock_begin (
  ocode INT NOT NULL,
  pcode INT NOT NULL,
  qty DECIMAL(18,4) DEFAULT 0,
  scode INT NOT NULL,
  yyyymm VARCHAR(6) NOT NULL,
  PRIMARY KEY (yyyymm, ocode, scode, pcode)
);

-- stock-taking (재고실사) — written by sql_stock_take_*
CREATE TABLE IF NOT EXISTS stock_check (
  dealdate DATE,
  nidx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  pcode INT,
  qty DECIMAL(18,4) DEFAULT 0,
  rcode INT,
  remarks TEXT DEFAULT '',
  scode INT,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  KEY (dealdate, pcode)
);

-- current stock cache (server scripts must keep it in step; app also updates it in a few screens)
CREATE TABLE IF NOT EXISTS stock_current (
  ocode INT NOT NULL,
  pcode INT NOT NULL,
  qty DECIMAL(18,4) DEFAULT 0,
  rccode INT NOT NULL DEFAULT 0,
  rcode INT NOT NULL DEFAULT 0,
  scode INT NOT NULL,
  UNIQUE KEY (pcode, ocode, scode, rcode, rccode)
);

-- stock adjustments (재고조정) — inserted by the app
CREATE TABLE IF NOT EXISTS stock_edit (
  data_created DATETIME,
  data_creator INT,
  data_updater INT,
  dealdate DATE,
  midx INT,
  nidx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  pcode INT,
  price DECIMAL(18,4) DEFAULT 0,
  qty DECIMAL(18,4) DEFAULT 0,
  remarks TEXT DEFAULT '',
  scode INT
);

-- stock transfers (재고이동) — written by sql_stock_move_*
CREATE TABLE IF NOT EXISTS stock_move (
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dealdate DATE,
  nidx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode_i INT,
  ocode_o INT,
  pcode INT,
  price DECIMAL(18,4) DEFAULT 0,
  qty DECIMAL(18,4) DEFAULT 0,
  qty_box DECIMAL(18,4) DEFAULT 0,
  qty_ea DECIMAL(18,4) DEFAULT 0,
  rccode_i INT,
  rccode_o INT,
  rcode_i INT,
  rcode_o INT,
  remarks TEXT DEFAULT '',
  scode_i INT,
  scode_o INT,
  KEY (dealdate)
);

CREATE TABLE IF NOT EXISTS stock_move_expriation (
  data_created DATETIME,
  expriation_date DATE,
  expriation_midx VARCHAR(255) DEFAULT '',
  expriation_seq INT,
  midx INT,
  pcode INT,
  qty DECIMAL(18,4) DEFAULT 0
);

-- planned transfers — written by sql_stock_moveplan_*
CREATE TABLE IF NOT EXISTS stock_move_plan (
  nidx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode_i INT,
  pcode INT,
  qty DECIMAL(18,4) DEFAULT 0,
  qty_box DECIMAL(18,4) DEFAULT 0,
  qty_ea DECIMAL(18,4) DEFAULT 0,
  remarks TEXT DEFAULT '',
  scode_i INT,
  scode_o INT,
  dealdate DATE,
  ocode_o INT,
  price DECIMAL(18,4) DEFAULT 0,
  rcode_i INT,
  rcode_o INT,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT
);

-- storehouses (창고)
CREATE TABLE IF NOT EXISTS storehouses (
  code INT NOT NULL PRIMARY KEY,
  hidden TINYINT DEFAULT 0,
  name VARCHAR(255) DEFAULT '',
  prodmakeyn TINYINT DEFAULT 0
);

-- legacy tax-invoice list
CREATE TABLE IF NOT EXISTS taxlist_m (
  code INT NOT NULL PRIMARY KEY,
  etax DECIMAL(18,4) DEFAULT 0,
  issuedate DATE
);

-- medical-device UDI lots
CREATE TABLE IF NOT EXISTS udi_stock (
  c_qty DECIMAL(18,4) DEFAULT 0,
  cur_qty_created DECIMAL(18,4) DEFAULT 0,
  dealdate DATE,
  f_qty DECIMAL(18,4) DEFAULT 0,
  in_type INT DEFAULT 0,
  itemseq VARCHAR(255) DEFAULT '',
  link_key_det INT,
  link_key_mast INT,
  lotno VARCHAR(255) DEFAULT '',
  manufym VARCHAR(255) DEFAULT '',
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  pcode INT,
  scode INT,
  timelimit VARCHAR(255) DEFAULT '',
  udi VARCHAR(255) DEFAULT ''
);

-- per-user options
CREATE TABLE IF NOT EXISTS user_config (
  config_key VARCHAR(255) NOT NULL,
  config_val VARCHAR(255) DEFAULT '',
  menu_name VARCHAR(255) DEFAULT '',
  user_code INT NOT NULL,
  PRIMARY KEY (user_code, config_key)
);

-- card approval records
CREATE TABLE IF NOT EXISTS vanindata (
  agreedate DATE,
  agreeno VARCHAR(255) DEFAULT '',
  allot VARCHAR(255) DEFAULT '',
  cardgu VARCHAR(255) DEFAULT '',
  cardno VARCHAR(255) DEFAULT '',
  cashcard VARCHAR(255) DEFAULT '',
  code INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  danno VARCHAR(255) DEFAULT '',
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dealdate DATE,
  dealidx INT,
  dealtime VARCHAR(255) DEFAULT '',
  fcode INT,
  ocode INT,
  price INT DEFAULT 0,
  sno VARCHAR(255) DEFAULT '',
  vat DECIMAL(18,4) DEFAULT 0,
  yearmon VARCHAR(255) DEFAULT ''
);

-- card cancel records
CREATE TABLE IF NOT EXISTS vanoutdata (
  agreedate DATE,
  agreeno VARCHAR(255) DEFAULT '',
  agreeweek VARCHAR(255) DEFAULT '',
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  dealdate DATE,
  dealidx INT,
  dealtime VARCHAR(255) DEFAULT '',
  fcode INT,
  memcom VARCHAR(255) DEFAULT '',
  memno VARCHAR(255) DEFAULT '',
  ocode INT,
  outcom VARCHAR(255) DEFAULT '',
  response TEXT DEFAULT '',
  tradeno VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS wms_auto_ordlist (
  bowl_qty DECIMAL(18,4) DEFAULT 0,
  box_qty DECIMAL(18,4) DEFAULT 0,
  check_state INT DEFAULT 0,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  pce_qty DECIMAL(18,4) DEFAULT 0,
  pcode INT,
  pname VARCHAR(255) DEFAULT '',
  pnorm VARCHAR(255) DEFAULT '',
  qty DECIMAL(18,4) DEFAULT 0,
  reqdate DATE
);

CREATE TABLE IF NOT EXISTS wms_pallet_in (
  ccode INT,
  data_created DATETIME,
  data_creator INT,
  data_updater INT,
  dealdate DATE,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  pallet_code INT,
  pallet_collect VARCHAR(255) DEFAULT '',
  pallet_qty DECIMAL(18,4) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS wms_pallet_out (
  ccode INT,
  data_created DATETIME,
  data_creator INT,
  data_updater INT,
  dealdate DATE,
  midx INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ocode INT,
  pallet_code INT,
  pallet_collect VARCHAR(255) DEFAULT '',
  pallet_qty DECIMAL(18,4) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS wms_rack (
  code INT NOT NULL PRIMARY KEY,
  data_created DATETIME,
  data_creator INT,
  data_updated DATETIME,
  data_updater INT,
  hidden TINYINT DEFAULT 0,
  name VARCHAR(255) DEFAULT '',
  r_bcode1 VARCHAR(255) DEFAULT '',
  r_bcode2 VARCHAR(255) DEFAULT '',
  r_bcode3 VARCHAR(255) DEFAULT '',
  rack_cate1_code INT,
  rack_cate2_code INT,
  rack_cate3_code INT,
  remarks TEXT DEFAULT '',
  scode INT
);

CREATE TABLE IF NOT EXISTS wms_rack_case (
  code INT NOT NULL PRIMARY KEY,
  name VARCHAR(255) DEFAULT '',
  rc_bcode VARCHAR(255) DEFAULT '',
  rcode INT,
  hidden VARCHAR(255) DEFAULT '',
  remarks TEXT DEFAULT '',
  ocode VARCHAR(255) DEFAULT '',
  scode VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS wms_rack_category1 (
  code INT,
  name VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS wms_rack_category2 (
  code INT,
  name VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS wms_rack_category3 (
  code INT,
  name VARCHAR(255) DEFAULT ''
);

INSERT INTO db_version (code, ver) VALUES ('main', 74);
