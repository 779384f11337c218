-- The tables of src/main/sql/proxy.sql for a proxy on MySQL or MariaDB
-- (MelmeDor.ProxyCentral mysql://...). Load into the database demo:
--   mariadb -h localhost -u priverel -p demo < src/main/sql/proxy-mysql.sql

DROP TABLE IF EXISTS towns;
CREATE TABLE towns (tuple_id int auto_increment primary key, location geometry not null);

DROP TABLE IF EXISTS roads;
CREATE TABLE roads (tuple_id int auto_increment primary key, location geometry not null);
