PRAGMA page_size=1024;
CREATE TABLE Parameters(ParaName TEXT PRIMARY KEY, ParaValue TEXT);
CREATE TABLE Area(AreaID INTEGER PRIMARY KEY, ParentAreaID INTEGER DEFAULT 0, [Index] INTEGER DEFAULT 0,
  AreaName TEXT, ImgIco TEXT, alarmState INTEGER DEFAULT 0, IsHide INTEGER DEFAULT 0, FloorName TEXT, AliasName TEXT, SceneModeID INTEGER);
CREATE TABLE GrpAuth(ID INTEGER PRIMARY KEY, AreaID INTEGER, GRP INTEGER, Descript TEXT);
CREATE TABLE DeviceTypeGrp(ID INTEGER PRIMARY KEY, GRPName TEXT, [Index] INTEGER, ImgIcon TEXT, Descrption TEXT, IsHide INTEGER DEFAULT 0);
CREATE TABLE DeviceTypeCfg(DeviceTypeID INTEGER PRIMARY KEY, DeviceTypeName TEXT, DeviceTypeDes TEXT, GrpID INTEGER, [Index] INTEGER);
CREATE TABLE Devices(ID INTEGER PRIMARY KEY, [Index] INTEGER, DeviceName TEXT, DeviceTypeID INTEGER, AreaID INTEGER,
  Enabled INTEGER DEFAULT 1, State INTEGER DEFAULT 0, DeviceDes TEXT, ImgIco TEXT, IrdaID INTEGER DEFAULT 0, IrdaModule INTEGER DEFAULT 0);
CREATE TABLE CommandCfg(ID INTEGER PRIMARY KEY, DeviceTypeID INTEGER, CommandTypeID INTEGER, CommandTypeName TEXT,
  CommandTypeDisplayName TEXT, aliasName TEXT, CommandTypeValue INTEGER, DisplayType INTEGER, Enabled INTEGER, ImgIco TEXT, [Index] INTEGER);
CREATE TABLE ComCmd(ID INTEGER PRIMARY KEY, DevID INTEGER, DispName TEXT, aliasName TEXT, [index] INTEGER, Description TEXT, Icon TEXT);
CREATE TABLE IrdaUser(ID INTEGER PRIMARY KEY, DevID INTEGER, CmdName TEXT, [Index] INTEGER, DispType TEXT);
CREATE TABLE Scene(SceneID INTEGER PRIMARY KEY, AreaID INTEGER, [Index] INTEGER, SceneDisplayName TEXT, ImgIco TEXT,
  SceneDelay INTEGER DEFAULT 0, Enabled INTEGER DEFAULT 1, IsSecvice INTEGER DEFAULT 0);
CREATE TABLE Task(ID INTEGER PRIMARY KEY, AreaID INTEGER, [Index] INTEGER, Name TEXT, Enabled INTEGER, ImgIco TEXT,
  ExecStyle INTEGER, FunctionID INTEGER, State INTEGER, Type INTEGER);
CREATE TABLE Video(ID INTEGER PRIMARY KEY, DevID INTEGER, UID TEXT, UserName TEXT, Password TEXT, Enabled INTEGER,
  Port INTEGER, IP TEXT, Resolution_X INTEGER, Resolution_Y INTEGER, DirID INTEGER);
CREATE VIEW DeviceTypeGrp_DeviceTypeCfg_Device_Area_View AS SELECT
  d.ID AS DeviceID, d.DeviceName, d.DeviceTypeID, d.AreaID, a.AreaName, a.[Index] AS AreaIndex,
  d.Enabled AS Enable, d.State AS DeviceState, d.ImgIco AS DeviceImg, d.[Index] AS DeviceIndex,
  d.IrdaID, d.IrdaModule, c.DeviceTypeName, c.DeviceTypeDes, c.[Index] AS DcfgIndex,
  g.ID AS DgrpID, g.GRPName, g.Descrption AS DgrpDescription
  FROM Devices d JOIN DeviceTypeCfg c ON c.DeviceTypeID=d.DeviceTypeID
  JOIN DeviceTypeGrp g ON g.ID=c.GrpID JOIN Area a ON a.AreaID=d.AreaID;
CREATE VIEW Scene_Area_View AS SELECT s.SceneID, s.AreaID, s.[Index] AS SceneIndex, s.SceneDisplayName,
  s.ImgIco AS SceneImgIco, s.SceneDelay, s.Enabled, a.[Index] AS AreaIndex, a.ParentAreaID, a.AreaName,
  a.ImgIco AS AreaImgIco, a.alarmState AS AreaAlarmState FROM Scene s JOIN Area a ON a.AreaID=s.AreaID;
CREATE VIEW Task_Area_view AS SELECT t.ID AS TaskID, t.AreaID, a.AreaName, a.ImgIco AS AreaImgIco, a.[Index] AS AreaIndex,
  t.[Index] AS TaskIndex, t.Name AS TaskName, t.ImgIco AS TaskImgIco, t.Enabled AS TaskEnable,
  t.ExecStyle AS TaskExecuStyle, t.FunctionID AS TaskFunctionID, t.State AS TastState, t.Type AS TaskType
  FROM Task t JOIN Area a ON a.AreaID=t.AreaID;
INSERT INTO Parameters VALUES('AppVersion',''),('DataVersion','0'),('IMEI',''),('LastUserName',''),('LastPassword',''),
 ('IsAutoLogin','false'),('isVoiceControl','false'),('OuterNetIP',''),('IntranetIP',''),('IntranetPort','8000'),('FTP','');
-- the demo home: two areas, a device of each kind the device list draws, a scene and a task
INSERT INTO Area(AreaID,ParentAreaID,[Index],AreaName,ImgIco) VALUES(1,0,1,'Living room','area_living.png'),(2,0,2,'Bedroom','area_bedroom.png');
INSERT INTO GrpAuth(ID,AreaID,GRP) VALUES(1,1,1),(2,2,1);
INSERT INTO DeviceTypeGrp VALUES(1,'Lights',1,'grp_light.png','',0),(2,'Curtains',2,'grp_curtain.png','',0),
 (3,'Appliances',3,'grp_appliance.png','',0),(4,'Sensors',4,'grp_sensor.png','',0),(5,'Cameras',5,'grp_camera.png','',0),
 (6,'Remotes',6,'grp_remote.png','',0),(7,'Doors',7,'grp_door.png','',0);
INSERT INTO DeviceTypeCfg VALUES(10,'Switch light','',1,1),(13,'Dimmer','',1,2),(15,'Colour light','',1,3),
 (21,'Socket','',3,1),(22,'Double-sided socket','',3,2),(31,'Blind','',2,1),(32,'Outdoor blind','',2,2),(117,'Window opener','',2,3),
 (41,'IR TV','',6,1),(42,'IR air conditioner','',6,2),(43,'IR DVD','',6,3),(90,'IR TV box','',6,4),(63,'Music','',3,3),
 (72,'Water filter','',3,4),(73,'Humidifier','',3,5),(75,'VRV air conditioner','',3,6),(76,'Fresh-air unit','',3,7),
 (59,'Temperature sensor','',4,1),(60,'Humidity sensor','',4,2),(74,'Smart door','',7,1),(98,'Door lock','',7,2),
 (56,'Camera','',5,1),(58,'P2P camera','',5,2),(71,'Cloud camera','',5,3);
INSERT INTO Devices(ID,[Index],DeviceName,DeviceTypeID,AreaID,ImgIco,State) VALUES
 (1,1,'Ceiling light',10,1,'light.png',0),(2,2,'Dimmer',13,1,'dimmer.png',0),(3,3,'Colour light',15,1,'colour.png',0),
 (4,4,'Blind',31,1,'blind.png',0),(5,5,'TV',41,1,'tv.png',0),(6,6,'Music',63,1,'music.png',0),
 (7,7,'Temperature',59,1,'sensor.png',0),(8,8,'Socket',21,1,'socket.png',0),(9,9,'Awning',32,1,'awning.png',0),
 (10,10,'Window',117,1,'window.png',0),(11,11,'TV box',90,1,'tvbox.png',0),
 (12,1,'Air conditioner',42,2,'air.png',0),(13,2,'Double socket',22,2,'socket2.png',0),(14,3,'Water filter',72,2,'filter.png',0),
 (15,4,'Humidifier',73,2,'humidifier.png',0),(16,5,'VRV',75,2,'vrv.png',0),(17,6,'Fresh air',76,2,'freshair.png',0),
 (18,7,'Smart door',74,2,'door.png',0),(19,8,'Door lock',98,2,'lock.png',0),(20,9,'DVD',43,2,'dvd.png',0),
 (21,10,'Camera',56,2,'camera.png',0),(22,11,'P2P camera',58,2,'camera.png',0),(23,12,'Cloud camera',71,2,'camera.png',0),
 (24,12,'Humidity',60,1,'sensor.png',0);
INSERT INTO Video(ID,DevID,UID,UserName,Password) VALUES(1,21,'VSTC000001ABCDE','admin','888888'),(2,22,'HSCAM0000001','admin','123456');
INSERT INTO CommandCfg VALUES(1,10,1,'ON','On','on',1,0,1,'',1),(4,10,2,'OFF','Off','off',0,0,1,'',2),
 (5,21,1,'ON','On','on',255,0,1,'',1),(6,21,2,'OFF','Off','off',0,0,1,'',2),(7,32,1,'OPEN','Open','open',255,0,1,'',1),
 (8,32,2,'CLOSE','Close','close',0,0,1,'',2),(9,32,3,'STOP','Stop','stop',240,0,1,'',3),
 (2,22,1,'OPEN','Open','open',255,0,1,'',1),(3,22,2,'CLOSE','Close','close',0,0,1,'',2);
INSERT INTO Scene VALUES(1,1,1,'Home','scene_home.png',0,1,0),(2,2,2,'Sleep','scene_sleep.png',0,1,0);
INSERT INTO Task VALUES(1,1,1,'Night lights',1,'task.png',0,0,0,0);
