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
-- roles grouped in collections: -4 the engine roles, -3 recipe roles, -2 text roles
CREATE TABLE IF NOT EXISTS RoleCollectionMember (
  collectionId INT NOT NULL,
  roleId INT NOT NULL,
  PRIMARY KEY (collectionId, roleId)
);
-- operations whose custom fields are chosen per role (category ASSET or ORDER)
CREATE TABLE IF NOT EXISTS Operations (
  name VARCHAR(100) PRIMARY KEY,
  category VARCHAR(20) NOT NULL,
  operationId INT NOT NULL
);
-- settings and texts saved from the application; they override the bundle files (RM)
CREATE TABLE IF NOT EXISTS Property (
  propKey VARCHAR(400) NOT NULL,
  propValue VARCHAR(4000),
  propFunction VARCHAR(100) NOT NULL,
  propLanguage VARCHAR(20) NOT NULL,
  PRIMARY KEY (propKey, propLanguage)
);
CREATE TABLE IF NOT EXISTS NodeTable (
  nodeId INT IDENTITY(2,1) PRIMARY KEY,
  fatherId INT,
  leftSet INT NOT NULL,
  rigthSet INT NOT NULL,
  name VARCHAR(400) NOT NULL,
  type VARCHAR(50) NOT NULL
);
CREATE TABLE IF NOT EXISTS Session (
  sessionId INT IDENTITY(1,1) PRIMARY KEY,
  login VARCHAR(100) NOT NULL,
  [timestamp] BIGINT NOT NULL,
  ended INT DEFAULT 0 NOT NULL
);
-- the finished requests the monitor stores when Statistics/enableDBOutput is true (duration in ms)
CREATE TABLE IF NOT EXISTS RequestLog (
  id INT IDENTITY(1,1) PRIMARY KEY,
  actionName VARCHAR(200),
  clientName VARCHAR(100),
  userName VARCHAR(100),
  sessionId VARCHAR(20),
  userIP VARCHAR(50),
  userAgent VARCHAR(400),
  jspName VARCHAR(200),
  requestDate TIMESTAMP NOT NULL,
  duration BIGINT
);
-- Users' end date, self-identification and anonymous flags and parent user; anonymous users' address
-- ranges; self-identified downloaders and user sessions (visits); user options; the folder tree (nested sets).
ALTER TABLE Users ADD COLUMN IF NOT EXISTS expireDate VARCHAR(10) DEFAULT '' NOT NULL;
ALTER TABLE Users ADD COLUMN IF NOT EXISTS selfIdentifiedUser INT DEFAULT 0 NOT NULL;
ALTER TABLE Users ADD COLUMN IF NOT EXISTS anonymousUser INT DEFAULT 0 NOT NULL;
ALTER TABLE Users ADD COLUMN IF NOT EXISTS parent VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Users ADD COLUMN IF NOT EXISTS publicationId INT;
-- the kind of role: -4 the application's roles (RoleManager.getRoleCollection)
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
ALTER TABLE NodeTable ADD COLUMN IF NOT EXISTS description VARCHAR(4000) DEFAULT '';
ALTER TABLE NodeTable ADD COLUMN IF NOT EXISTS created TIMESTAMP;
ALTER TABLE NodeTable ADD COLUMN IF NOT EXISTS [user] VARCHAR(100);
-- the folders an asset lies in; a role's root folder and the folders hidden from it
CREATE TABLE IF NOT EXISTS AssetNode (
  dataId INT NOT NULL,
  nodeId INT NOT NULL,
  PRIMARY KEY (dataId, nodeId)
);
CREATE TABLE IF NOT EXISTS RoleFolderRoot (
  roleId INT PRIMARY KEY,
  nodeId INT NOT NULL
);
CREATE TABLE IF NOT EXISTS RoleRestrictedNode (
  roleId INT NOT NULL,
  nodeId INT NOT NULL,
  PRIMARY KEY (roleId, nodeId)
);
-- publications (status New until saved; login the user the link logs in as, the recipients' users
-- carry Users.publicationId; dates "yyyy-MM-dd HH:mm:ss"), their assets, distribution lists and members
-- (memberType 0: name and e-mail, 1: a user's login)
CREATE TABLE IF NOT EXISTS Publication (
  publicationId INT IDENTITY(1,1) PRIMARY KEY,
  sessionId INT,
  login VARCHAR(100) DEFAULT '' NOT NULL,
  name VARCHAR(200) DEFAULT '' NOT NULL,
  companyName VARCHAR(200) DEFAULT '' NOT NULL,
  projectName VARCHAR(200) DEFAULT '' NOT NULL,
  message VARCHAR(4000) DEFAULT '' NOT NULL,
  email VARCHAR(200) DEFAULT '' NOT NULL,
  beginDate VARCHAR(19) DEFAULT '' NOT NULL,
  endDate VARCHAR(19) DEFAULT '' NOT NULL,
  invoice INT DEFAULT 0 NOT NULL,
  notifyUser INT DEFAULT 0 NOT NULL,
  anonymous INT DEFAULT 0 NOT NULL,
  status VARCHAR(20) DEFAULT 'New' NOT NULL,
  editor VARCHAR(100) DEFAULT '' NOT NULL
);
CREATE TABLE IF NOT EXISTS PublicationAsset (
  publicationId INT NOT NULL,
  assetId INT NOT NULL,
  PRIMARY KEY (publicationId, assetId)
);
CREATE TABLE IF NOT EXISTS DistributionList (
  id INT IDENTITY(1,1) PRIMARY KEY,
  name VARCHAR(200) NOT NULL,
  owner VARCHAR(100) DEFAULT '' NOT NULL
);
CREATE TABLE IF NOT EXISTS DistributionListMember (
  id INT IDENTITY(1,1) PRIMARY KEY,
  listId INT NOT NULL,
  memberType INT NOT NULL,
  name VARCHAR(200) DEFAULT '' NOT NULL,
  email VARCHAR(200) DEFAULT '' NOT NULL,
  login VARCHAR(100) DEFAULT '' NOT NULL
);
-- news articles (dates in milliseconds, assetId the image, -1 none) and the roles that may read them
CREATE TABLE IF NOT EXISTS NewsItem (
  id INT IDENTITY(1,1) PRIMARY KEY,
  header VARCHAR(400),
  body VARCHAR(8000),
  summary VARCHAR(4000),
  author VARCHAR(200),
  assetId INT DEFAULT -1 NOT NULL,
  created BIGINT NOT NULL,
  publicationDate BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS NewsItemAccess (
  newsId INT NOT NULL,
  role VARCHAR(100) NOT NULL,
  PRIMARY KEY (newsId, role)
);
CREATE TABLE IF NOT EXISTS CustomField (
  id INT PRIMARY KEY,
  type VARCHAR(20) NOT NULL,
  implementedBy VARCHAR(20),
  mandatory INT DEFAULT 0 NOT NULL,
  hardFact INT DEFAULT 0 NOT NULL,
  domainName VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS CustomFieldLabel (
  customFieldId INT NOT NULL,
  language VARCHAR(10) NOT NULL,
  label VARCHAR(200) NOT NULL,
  PRIMARY KEY (customFieldId, language)
);
-- how a field is shown per operation (1 search, 2 preview, 3 index, 16/17 order, 20 asset permission)
CREATE TABLE IF NOT EXISTS WebCustomField (
  customFieldId INT NOT NULL,
  operationId INT NOT NULL,
  displayType VARCHAR(40),
  PRIMARY KEY (customFieldId, operationId)
);
-- ordered field lists; collection 60 is the general one holding every field
CREATE TABLE IF NOT EXISTS CustomFieldCollection (
  collectionId INT NOT NULL,
  customFieldId INT NOT NULL,
  priority INT,
  [type] VARCHAR(20),
  PRIMARY KEY (collectionId, customFieldId)
);
-- the field list each role sees per operation
CREATE TABLE IF NOT EXISTS RoleOperationCollection (
  roleId INT NOT NULL,
  operationId INT NOT NULL,
  collectionId INT NOT NULL,
  PRIMARY KEY (roleId, operationId)
);
-- pick-list values: one row per field (indexId), code and language
CREATE TABLE IF NOT EXISTS IndexDomain (
  indexId INT NOT NULL,
  code VARCHAR(100) NOT NULL,
  element VARCHAR(400),
  language VARCHAR(10) NOT NULL,
  priority INT
);
CREATE TABLE IF NOT EXISTS AssetCFCollection (
  assetId INT NOT NULL,
  collectionId INT NOT NULL
);
CREATE TABLE IF NOT EXISTS AssetFreeCFValue (
  collectionId INT NOT NULL,
  customFieldId INT NOT NULL,
  [value] VARCHAR(4000)
);
CREATE TABLE IF NOT EXISTS AssetDateCFValue (
  collectionId INT NOT NULL,
  customFieldId INT NOT NULL,
  [value] TIMESTAMP
);
-- the users allowed to download a restricted asset
CREATE TABLE IF NOT EXISTS AssetRestriction (
  assetId INT NOT NULL,
  login VARCHAR(100) NOT NULL,
  PRIMARY KEY (assetId, login)
);
-- the search history: term, user, what was searched ("qs" quick search, else a field id), found or not
CREATE TABLE IF NOT EXISTS SearchStatistics (
  id INT IDENTITY(1,1) PRIMARY KEY,
  searchTerm VARCHAR(400),
  login VARCHAR(100),
  family VARCHAR(20),
  successful INT NOT NULL,
  searchDate TIMESTAMP NOT NULL
);

-- the baskets of a session (index 1 to 4) with their assets in the order they were added; baskets saved
-- by name (bong) with their assets
CREATE TABLE IF NOT EXISTS Selection (
  selectionId INT IDENTITY(1,1) PRIMARY KEY,
  sessionId INT NOT NULL,
  selectionIndex INT NOT NULL
);
CREATE TABLE IF NOT EXISTS SelectionAsset (
  id INT IDENTITY(1,1) PRIMARY KEY,
  selectionId INT NOT NULL,
  assetId INT NOT NULL
);
CREATE TABLE IF NOT EXISTS UserSelections (
  selectionKey INT IDENTITY(1,1) PRIMARY KEY,
  login VARCHAR(100) NOT NULL,
  name VARCHAR(200),
  createdBy VARCHAR(200),
  expireDate VARCHAR(19)
);
CREATE TABLE IF NOT EXISTS UserSelectionsAsset (
  id INT IDENTITY(1,1) PRIMARY KEY,
  selectionKey INT NOT NULL,
  assetId INT NOT NULL
);

-- Seed rows. Those the jobs may change (roles, their rights and field lists, the seeded users) are
-- inserted once, while SeedDone lacks their block's name; definitions (actions, fields) are merged.
CREATE TABLE IF NOT EXISTS SeedDone (
  name VARCHAR(100) PRIMARY KEY
);
INSERT INTO Roles (id, name) SELECT v.id, v.name FROM (VALUES (1, 'ADMIN'), (2, 'COMMON'), (3, 'GUEST')) AS v(id, name)
  WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='base') AND NOT EXISTS (SELECT 1 FROM Roles r WHERE r.id = v.id);
INSERT INTO Users (login, password, name, lastPwModified)
  SELECT 'admin', 'admin', 'Administrator', DATEDIFF(MILLISECOND, TIMESTAMP '1970-01-01 00:00:00', CURRENT_TIMESTAMP)
  WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='base') AND NOT EXISTS (SELECT 1 FROM Users WHERE login='admin');
INSERT INTO UserRole (login, roleId, isDefault) SELECT 'admin', 1, 1
  WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='base') AND NOT EXISTS (SELECT 1 FROM UserRole WHERE login='admin');
MERGE INTO Actions (name, parent) KEY (name) VALUES
  ('ENGINE.RIGHT_FRAME.VIEW_SEARCH', NULL),
  ('ENGINE.NEWS', NULL), ('ENGINE.OVERVIEW_NEWS', 'ENGINE.NEWS'), ('ENGINE.NEWS.NEW', 'ENGINE.NEWS'),
  ('ENGINE.NEWS.EDIT', 'ENGINE.NEWS'),
  ('ENGINE.ASSET', NULL), ('ENGINE.ASSET.EDIT', 'ENGINE.ASSET'), ('deleteAssets.do', 'ENGINE.ASSET'),
  ('deleteFromSelection.do', 'ENGINE.ASSET'), ('directDownload.do', 'ENGINE.ASSET'),
  ('ENGINE.FOLDER', NULL), ('newFolder.do', 'ENGINE.FOLDER'), ('downloadFolder.do', 'ENGINE.FOLDER'),
  ('addFolderToBasket.do', 'ENGINE.FOLDER'),
  ('ENGINE.UPLOAD', NULL), ('uploadHome.do', 'ENGINE.UPLOAD'), ('uploadContentProviderHome.do', 'ENGINE.UPLOAD'),
  ('ENGINE.PUBLICATION', NULL), ('newPub.do', 'ENGINE.PUBLICATION'), ('processPubCreation.do', 'ENGINE.PUBLICATION'),
  ('remPub.do', 'ENGINE.PUBLICATION'),
  ('ENGINE.FOLDER.CONTENTPROVIDER', NULL),
  ('ENGINE.FOLDER.CONTENTPROVIDER.OVERVIEW', 'ENGINE.FOLDER.CONTENTPROVIDER'),
  ('ENGINE.FOLDER.CONTENTPROVIDER.REJECTOVERVIEW', 'ENGINE.FOLDER.CONTENTPROVIDER'),
  ('ENGINE.FOLDER.PUBLISH_FILES', 'ENGINE.FOLDER.CONTENTPROVIDER'),
  ('ENGINE.FOLDER.REJECT_FILES', 'ENGINE.FOLDER.CONTENTPROVIDER'),
  ('ENGINE.USER', NULL), ('userHome.do', 'ENGINE.USER'), ('newUser.do', 'ENGINE.USER'),
  ('editUserList.do', 'ENGINE.USER'), ('removeUserList.do', 'ENGINE.USER'),
  ('ENGINE.ROLE', NULL), ('ENGINE.ROLE.ACCESSPERMISSIONS', 'ENGINE.ROLE'), ('ENGINE.ROLEDETAILS.ADMIN', 'ENGINE.ROLE'),
  ('ENGINE.ROLEDETAILS.BAADMIN', 'ENGINE.ROLE'), ('ENGINE.ROLEDETAILS.SUPERADMIN', 'ENGINE.ROLE'),
  ('ENGINE.ROLEDETAILS.CONTENTPROVIDER', 'ENGINE.ROLE');
-- ADMIN holds every right but the content-provider role's own one; COMMON may search.
INSERT INTO RoleAction (roleId, action)
  SELECT 1, a.name FROM Actions a WHERE a.name <> 'ENGINE.ROLEDETAILS.CONTENTPROVIDER' AND NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='base')
    AND NOT EXISTS (SELECT 1 FROM RoleAction r WHERE r.roleId = 1 AND r.action = a.name);
INSERT INTO RoleAction (roleId, action) SELECT 2, 'ENGINE.RIGHT_FRAME.VIEW_SEARCH'
  WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='base') AND NOT EXISTS (SELECT 1 FROM RoleAction WHERE roleId = 2);
INSERT INTO RoleCollectionMember (collectionId, roleId) SELECT v.c, v.r FROM (VALUES (-4, 1), (-4, 2)) AS v(c, r)
  WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='base') AND NOT EXISTS (SELECT 1 FROM RoleCollectionMember m WHERE m.collectionId = v.c AND m.roleId = v.r);
MERGE INTO Operations (name, category, operationId) KEY (name) VALUES
  ('search', 'ASSET', 1), ('preview', 'ASSET', 2), ('index', 'ASSET', 3), ('order', 'ORDER', 17);

-- Custom fields the code names by id, with labels, display types and the field lists of the roles.
MERGE INTO CustomField (id, type, implementedBy, hardFact) KEY (id) VALUES
  (91, 'Number', 'Number', 1), (92, 'Date', 'Date', 1), (93, 'Free', 'Free', 1), (98, 'Free', 'Free', 1),
  (101, 'Domain', 'Domain', 0), (140, 'Free', 'Free', 0), (300, 'Domain', 'Domain', 0), (301, 'Domain', 'Domain', 0),
  (1077, 'Domain', 'Domain', 0);
MERGE INTO CustomFieldLabel (customFieldId, language, label) KEY (customFieldId, language) VALUES
  (91, 'en', 'Size'), (91, 'sv', 'Storlek'), (92, 'en', 'Insertion date'), (92, 'sv', 'Inlagd'),
  (93, 'en', 'Inserted by'), (93, 'sv', 'Inlagd av'), (98, 'en', 'File name'), (98, 'sv', 'Filnamn'),
  (101, 'en', 'Category'), (101, 'sv', 'Kategori'), (140, 'en', 'EAN'),
  (300, 'en', 'Upload status'), (300, 'sv', 'Uppladdningsstatus'), (301, 'en', 'Restricted'), (301, 'sv', 'Begränsad'),
  (1077, 'en', 'Image standard'), (1077, 'sv', 'Bildstandard');
MERGE INTO WebCustomField (customFieldId, operationId, displayType) KEY (customFieldId, operationId) VALUES
  (92, 1, 'StandardDate'), (92, 2, 'StandardDate'), (92, 3, 'StandardDate'),
  (93, 2, 'EditBox'), (98, 1, 'EditBox'), (98, 2, 'EditBox'), (98, 3, 'EditBox'), (140, 3, 'EditBox'),
  (101, 1, 'Select'), (101, 2, 'Select'), (101, 3, 'Select'), (300, 2, 'Select'), (301, 2, 'Select'),
  (1077, 1, 'Select'), (1077, 2, 'Select'), (1077, 3, 'Select');
MERGE INTO CustomFieldCollection (collectionId, customFieldId, priority, [type]) KEY (collectionId, customFieldId) VALUES
  (60, 91, 1, 'Number'), (60, 92, 2, 'Date'), (60, 93, 3, 'Free'), (60, 98, 4, 'Free'), (60, 101, 5, 'Domain'),
  (60, 140, 6, 'Free'), (60, 300, 7, 'Domain'), (60, 301, 8, 'Domain'), (60, 1077, 9, 'Domain'),
  (1, 98, 1, 'Free'), (1, 101, 2, 'Domain'), (1, 1077, 3, 'Domain'), (1, 92, 4, 'Date');
INSERT INTO RoleOperationCollection (roleId, operationId, collectionId) SELECT v.r, v.o, v.c FROM (VALUES
  (1, 1, 1), (1, 2, 60), (1, 3, 60), (2, 1, 1), (2, 2, 60), (2, 3, 60)) AS v(r, o, c)
  WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='base') AND NOT EXISTS (SELECT 1 FROM RoleOperationCollection x WHERE x.roleId = v.r AND x.operationId = v.o);
-- pick-list values
INSERT INTO IndexDomain (indexId, code, element, language, priority)
  SELECT v.indexId, v.code, v.element, v.language, v.priority FROM (VALUES
    (101, 'photo', 'Photo', 'en', 1), (101, 'photo', 'Foto', 'sv', 1),
    (101, 'logo', 'Logo', 'en', 2), (101, 'logo', 'Logotyp', 'sv', 2),
    (300, '0', 'New', 'en', 0), (300, '1', 'Publish requested', 'en', 1), (300, '2', 'Rejected', 'en', 2),
    (300, '3', 'Published', 'en', 3), (301, '0', 'No', 'en', 0), (301, '1', 'Yes', 'en', 1),
    (1077, 'web', 'Web', 'en', 1), (1077, 'web', 'Webb', 'sv', 1), (1077, 'office', 'Office', 'en', 2),
    (1077, 'office', 'Kontor', 'sv', 2), (1077, 'print', 'Print', 'en', 3), (1077, 'print', 'Tryck', 'sv', 3))
    AS v(indexId, code, element, language, priority)
  WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='base') AND NOT EXISTS (SELECT 1 FROM IndexDomain d WHERE d.indexId = v.indexId);

-- The anonymous user of Settings/anonymousUser and AirportAccess/AcceptedIPs; the root folder.
INSERT INTO Users (login, password, name, lastPwModified)
  SELECT 'anonymous', 'anonymous', 'Anonymous', DATEDIFF(MILLISECOND, TIMESTAMP '1970-01-01 00:00:00', CURRENT_TIMESTAMP)
  WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='base') AND NOT EXISTS (SELECT 1 FROM Users WHERE login='anonymous');
INSERT INTO UserRole (login, roleId, isDefault) SELECT 'anonymous', 3, 1
  WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='base') AND NOT EXISTS (SELECT 1 FROM UserRole WHERE login='anonymous');
INSERT INTO NodeTable (nodeId, fatherId, leftSet, rigthSet, name, type)
  SELECT 1, 0, 0, 1, 'Archive', 'Asset' WHERE NOT EXISTS (SELECT 1 FROM NodeTable WHERE nodeId=1);
-- the trash, the root's last child when it is made
UPDATE NodeTable SET rigthSet=rigthSet+2 WHERE nodeId=1 AND NOT EXISTS (SELECT 1 FROM NodeTable WHERE type='AssetTrash');
INSERT INTO NodeTable (fatherId, leftSet, rigthSet, name, type)
  SELECT 1, rigthSet-2, rigthSet-1, 'Trash', 'AssetTrash' FROM NodeTable
  WHERE nodeId=1 AND NOT EXISTS (SELECT 1 FROM NodeTable WHERE type='AssetTrash');
MERGE INTO SeedDone (name) KEY (name) VALUES ('base');
-- the direct download, which the publication recipients' (GUEST) task list offers, for ADMIN and GUEST
INSERT INTO RoleAction (roleId, action) SELECT v.r, 'directDownload.do' FROM (VALUES (1), (3)) AS v(r)
  WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='directDownload')
    AND NOT EXISTS (SELECT 1 FROM RoleAction r WHERE r.roleId = v.r AND r.action = 'directDownload.do');
MERGE INTO SeedDone (name) KEY (name) VALUES ('directDownload');

-- The home page (bong): header, text and picture (asset id, -1 none), who saved it last; one row.
CREATE TABLE IF NOT EXISTS HomePage (
  login VARCHAR(100),
  assetId INT DEFAULT -1 NOT NULL,
  header VARCHAR(400) DEFAULT '' NOT NULL,
  infoText VARCHAR(4000) DEFAULT '' NOT NULL
);
INSERT INTO HomePage (login, header) SELECT 'admin', 'Welcome' WHERE NOT EXISTS (SELECT 1 FROM SeedDone WHERE name='homePage');
MERGE INTO SeedDone (name) KEY (name) VALUES ('homePage');
-- an inserted file's status and access (content-provider insert)
MERGE INTO CustomField (id, type, implementedBy, hardFact) KEY (id) VALUES (90, 'Free', 'Free', 1), (99, 'Free', 'Free', 1);
MERGE INTO CustomFieldLabel (customFieldId, language, label) KEY (customFieldId, language) VALUES
  (90, 'en', 'Access'), (90, 'sv', 'Åtkomst'), (99, 'en', 'Status'), (99, 'sv', 'Status');

-- Assets: the asset rows with their file family, and their stored files (one per format code:
-- 5 original, 9 thumbnail, ...; file <format>_<assetId><extension> in file repository pathId).
CREATE TABLE IF NOT EXISTS Family (
  id INT PRIMARY KEY,
  name VARCHAR(50) NOT NULL
);
CREATE TABLE IF NOT EXISTS Asset (
  assetId INT IDENTITY(1,1) PRIMARY KEY,
  entityType VARCHAR(50) NOT NULL,
  familyId INT NOT NULL
);
CREATE TABLE IF NOT EXISTS FileReference (
  assetId INT NOT NULL,
  format VARCHAR(10) NOT NULL,
  pathId INT NOT NULL,
  fileExtension VARCHAR(20) DEFAULT '' NOT NULL,
  PRIMARY KEY (assetId, format)
);
MERGE INTO Family (id, name) KEY (id) VALUES
  (0, 'UNKNOWN'), (1, 'PICTURE'), (2, 'PDF'), (3, 'MOVIE'), (4, 'SOUND'), (5, 'GENERAL');
-- the owner and the last update the system keeps for each asset
MERGE INTO CustomField (id, type, implementedBy, hardFact) KEY (id) VALUES (110, 'Free', 'Free', 1), (111, 'Date', 'Date', 1);
MERGE INTO CustomFieldLabel (customFieldId, language, label) KEY (customFieldId, language) VALUES
  (110, 'en', 'Owner'), (110, 'sv', 'Ägare'), (111, 'en', 'Last updated'), (111, 'sv', 'Senast ändrad');

-- Deleted assets: who deleted them, and when.
CREATE TABLE IF NOT EXISTS AssetDeleteHistory (
  assetId INT NOT NULL,
  deletedBy VARCHAR(100),
  deleted TIMESTAMP NOT NULL
);
-- who changed an asset last; a free-text description to index; how fields show in preview (2) and index (3)
MERGE INTO CustomField (id, type, implementedBy, hardFact) KEY (id) VALUES (100, 'Free', 'Free', 0), (112, 'Free', 'Free', 1);
MERGE INTO CustomFieldLabel (customFieldId, language, label) KEY (customFieldId, language) VALUES
  (100, 'en', 'Description'), (100, 'sv', 'Beskrivning'), (112, 'en', 'Updated by'), (112, 'sv', 'Ändrad av');
MERGE INTO CustomFieldCollection (collectionId, customFieldId, priority, [type]) KEY (collectionId, customFieldId) VALUES
  (60, 100, 10, 'Free');
MERGE INTO WebCustomField (customFieldId, operationId, displayType) KEY (customFieldId, operationId) VALUES
  (100, 2, 'EditBox'), (100, 3, 'EditBox'), (140, 2, 'EditBox'), (300, 3, 'Select'), (301, 3, 'Select');
-- Orders: the assets with their formats and file names, the custom-order field values; downloads.
CREATE TABLE IF NOT EXISTS Orders (
  orderId INT IDENTITY(1,1) PRIMARY KEY,
  login VARCHAR(100) NOT NULL,
  name VARCHAR(200),
  orderType VARCHAR(50),
  propertiesFile VARCHAR(50),
  folder VARCHAR(100) NOT NULL,
  status VARCHAR(20) NOT NULL,
  created BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS OrderAsset (
  orderId INT NOT NULL,
  assetId INT NOT NULL,
  fileFormat VARCHAR(20) NOT NULL,
  fileName VARCHAR(400)
);
CREATE TABLE IF NOT EXISTS OrderCFValue (
  orderId INT NOT NULL,
  customFieldId INT NOT NULL,
  [value] VARCHAR(400)
);
CREATE TABLE IF NOT EXISTS downloadInformation (
  id INT IDENTITY(1,1) PRIMARY KEY,
  assetId INT NOT NULL,
  format VARCHAR(20),
  message VARCHAR(400),
  login VARCHAR(100),
  userSessionId VARCHAR(20),
  email VARCHAR(200),
  [date] BIGINT DEFAULT 0 NOT NULL
);
-- a picture's width and height in pixels (stored by the insert) and resolution, which the order page reads
MERGE INTO CustomField (id, type, implementedBy, hardFact) KEY (id) VALUES (94, 'Number', 'Number', 1),
  (95, 'Number', 'Number', 1), (96, 'Number', 'Number', 1);
MERGE INTO CustomFieldLabel (customFieldId, language, label) KEY (customFieldId, language) VALUES
  (94, 'en', 'Width'), (94, 'sv', 'Bredd'), (95, 'en', 'Height'), (95, 'sv', 'Höjd'),
  (96, 'en', 'Resolution'), (96, 'sv', 'Upplösning');
