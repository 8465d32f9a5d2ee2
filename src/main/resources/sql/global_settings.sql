-- The settings that SessionDumpDataBaseAccess reads; safe to run on every connection (H2's INIT).
CREATE TABLE IF NOT EXISTS GLOBAL_SETTINGS (Name VARCHAR(100) PRIMARY KEY, VALUE VARCHAR(255));
INSERT INTO GLOBAL_SETTINGS (Name, VALUE) SELECT 'IsSessionDumpEnabled', 'true'
    WHERE NOT EXISTS (SELECT * FROM GLOBAL_SETTINGS WHERE Name = 'IsSessionDumpEnabled');
