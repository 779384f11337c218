-- Tables of the proxy (MelmeDor.ProxyCentral) for the example catalog entry demo,
-- one for each relation that demo displays with it. Load into the database demo:
--   psql -h localhost -U priverel -d demo -f src/main/sql/proxy.sql

DROP TABLE IF EXISTS towns;
CREATE TABLE towns (tuple_id serial, location point, bbox box);

DROP TABLE IF EXISTS roads;
CREATE TABLE roads (tuple_id serial, location lseg, bbox box);
