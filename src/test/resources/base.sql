-- Base data of the test company that Login2Act loads: one office with its storehouse, the ADMIN employee (group 1 =
-- super user), product categories of the three levels, slip types, customer category, card and bank book.
INSERT INTO offices (code, comp_name, comp_sn, ceo_name) VALUES (1, '본사', '123-45-67890', '홍길동');
INSERT INTO storehouses (code, name) VALUES (1, '본창고');
INSERT INTO office_x_storehouse (ocode, scode) VALUES (1, 1);
INSERT INTO employees (code, login_id, passwd, name, gcode, ocode, scode, hidden) VALUES (1, 'ADMIN', '1234', '관리자', 1, 1, 1, 0);
INSERT INTO product_category (code, code2, lv, name) VALUES (1, '001000', 0, '식품'), (2, '001001', 1, '음료'), (3, '001001001', 2, '탄산');
INSERT INTO office_x_product_category (ocode, prod_cate_code) VALUES (1, 1);
INSERT INTO code_dictionary (cate_code, code, name) VALUES (23, 0, '일반'), (23, 1, '반품');
INSERT INTO customer_category (code, name) VALUES (1, '일반');
INSERT INTO credit_card (name, ocode) VALUES ('국민카드', 1);
INSERT INTO bank (code, bankalias) VALUES (1, '국민');
INSERT INTO bankbook (nidx, name, bankcode, acntnumber, ocode) VALUES (1, '주거래', 1, '111-222', 1);
