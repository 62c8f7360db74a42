-- Tables of the application (SQL Server in production, H2 in MSSQLServer mode here).
CREATE TABLE IF NOT EXISTS Users (
  login VARCHAR(100) PRIMARY KEY,
  password VARCHAR(100) NOT NULL,
  name VARCHAR(200) DEFAULT '',
  email VARCHAR(200) DEFAULT '',
  company VARCHAR(200) DEFAULT '',
  phone VARCHAR(50) DEFAULT '',
  address VARCHAR(400) DEFAULT '',
  skipTimes INT DEFAULT 0 NOT NULL,
  lastPwModified BIGINT DEFAULT 0 NOT NULL,
  fixedPassword INT DEFAULT 0 NOT NULL,
  locked INT DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS Roles (
  id INT PRIMARY KEY,
  name VARCHAR(100) NOT NULL UNIQUE
);
CREATE TABLE IF NOT EXISTS UserRole (
  login VARCHAR(100) NOT NULL,
  roleId INT NOT NULL,
  isDefault INT DEFAULT 0 NOT NULL,
  PRIMARY KEY (login, roleId)
);
CREATE TABLE IF NOT EXISTS Actions (
  name VARCHAR(200) PRIMARY KEY,
  parent VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS RoleAction (
  roleId INT NOT NULL,
  action VARCHAR(200) NOT NULL,
  PRIMARY KEY (roleId, action)
);
CREATE TABLE IF NOT EXISTS Session (
  sessionId INT IDENTITY(1,1) PRIMARY KEY,
  login VARCHAR(100) NOT NULL,
  [timestamp] BIGINT NOT NULL,
  ended INT DEFAULT 0 NOT NULL
);
-- Users' end date and self-identification flag; anonymous users' address ranges; self-identified
-- downloaders and user sessions (visits); user options; the folder tree (nested sets).
ALTER TABLE Users ADD COLUMN IF NOT EXISTS expireDate VARCHAR(10) DEFAULT '' NOT NULL;
ALTER TABLE Users ADD COLUMN IF NOT EXISTS selfIdentifiedUser INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS AnonymousUser (
  login VARCHAR(100) NOT NULL,
  ipaddressFrom VARCHAR(50) DEFAULT '' NOT NULL,
  ipaddressTo VARCHAR(50) DEFAULT '' NOT NULL
);
CREATE TABLE IF NOT EXISTS SelfIdentifiedUser (
  id INT IDENTITY(1,1) PRIMARY KEY,
  login VARCHAR(100),
  name VARCHAR(200),
  company VARCHAR(200),
  phone VARCHAR(50),
  email VARCHAR(200),
  created BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS UserSession (
  id INT IDENTITY(1,1) PRIMARY KEY,
  regularUser VARCHAR(100),
  selfIdentifiedUser VARCHAR(20),
  created BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS UserOption (
  userLogin VARCHAR(100) NOT NULL,
  optionKey VARCHAR(100) NOT NULL,
  optionValue VARCHAR(400),
  PRIMARY KEY (userLogin, optionKey)
);
CREATE TABLE IF NOT EXISTS NodeTable (
  nodeId INT IDENTITY(2,1) PRIMARY KEY,
  fatherId INT,
  leftSet INT NOT NULL,
  rigthSet INT NOT NULL,
  name VARCHAR(400) NOT NULL,
  type VARCHAR(50) NOT NULL
);
CREATE TABLE IF NOT EXISTS Publication (
  publicationId INT IDENTITY(1,1) PRIMARY KEY,
  sessionId INT,
  infoUser VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS NewsItem (
  id INT IDENTITY(1,1) PRIMARY KEY,
  header VARCHAR(400),
  text VARCHAR(4000),
  image VARCHAR(400),
  role VARCHAR(100),
  published INT DEFAULT 0 NOT NULL,
  created TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS CustomField (
  id INT PRIMARY KEY,
  type VARCHAR(20) NOT NULL
);
CREATE TABLE IF NOT EXISTS CustomFieldLabel (
  customFieldId INT NOT NULL,
  language VARCHAR(10) NOT NULL,
  label VARCHAR(200) NOT NULL,
  PRIMARY KEY (customFieldId, language)
);
CREATE TABLE IF NOT EXISTS WebCustomField (
  roleId INT NOT NULL,
  operationId INT NOT NULL,
  customFieldId INT NOT NULL,
  position INT DEFAULT 0 NOT NULL,
  PRIMARY KEY (roleId, operationId, customFieldId)
);
CREATE TABLE IF NOT EXISTS AssetFreeCFValue (
  collectionId INT NOT NULL,
  customFieldId INT NOT NULL,
  [value] VARCHAR(4000)
);

-- Seed rows: roles, the administrator (admin/admin), the rights the code checks.
MERGE INTO Roles (id, name) KEY (id) VALUES (1, 'ADMIN'), (2, 'COMMON'), (3, 'GUEST');
INSERT INTO Users (login, password, name, lastPwModified)
  SELECT 'admin', 'admin', 'Administrator', DATEDIFF(MILLISECOND, TIMESTAMP '1970-01-01 00:00:00', CURRENT_TIMESTAMP)
  WHERE NOT EXISTS (SELECT 1 FROM Users WHERE login='admin');
MERGE INTO UserRole (login, roleId, isDefault) KEY (login, roleId) VALUES ('admin', 1, 1);
MERGE INTO Actions (name, parent) KEY (name) VALUES
  ('ENGINE.RIGHT_FRAME.VIEW_SEARCH', NULL),
  ('ENGINE.OVERVIEW_NEWS', NULL),
  ('ENGINE.NEWS.NEW', NULL),
  ('ENGINE.FOLDER.CONTENTPROVIDER.OVERVIEW', NULL),
  ('ENGINE.FOLDER.CONTENTPROVIDER.REJECTOVERVIEW', NULL),
  ('ENGINE.ROLEDETAILS.CONTENTPROVIDER', NULL),
  ('newUser.do', NULL),
  ('editUserList.do', NULL),
  ('removeUserList.do', NULL);
-- ADMIN holds every right but the content-provider role's own one; COMMON may search.
MERGE INTO RoleAction (roleId, action) KEY (roleId, action)
  SELECT 1, name FROM Actions WHERE name <> 'ENGINE.ROLEDETAILS.CONTENTPROVIDER';
MERGE INTO RoleAction (roleId, action) KEY (roleId, action) VALUES (2, 'ENGINE.RIGHT_FRAME.VIEW_SEARCH');
-- The anonymous user of Settings/anonymousUser and AirportAccess/AcceptedIPs; the root folder.
INSERT INTO Users (login, password, name, lastPwModified)
  SELECT 'anonymous', 'anonymous', 'Anonymous', DATEDIFF(MILLISECOND, TIMESTAMP '1970-01-01 00:00:00', CURRENT_TIMESTAMP)
  WHERE NOT EXISTS (SELECT 1 FROM Users WHERE login='anonymous');
MERGE INTO UserRole (login, roleId, isDefault) KEY (login, roleId) VALUES ('anonymous', 3, 1);
INSERT INTO NodeTable (nodeId, fatherId, leftSet, rigthSet, name, type)
  SELECT 1, 0, 0, 1, 'Archive', 'Asset' WHERE NOT EXISTS (SELECT 1 FROM NodeTable WHERE nodeId=1);
