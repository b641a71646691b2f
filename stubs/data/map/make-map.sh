#!/bin/sh
# Makes the library's map assets in src/main/assets: swd.zip (config.dat + each floor's tile folder) and
# the SpatiaLite database 111 (Room, park). Map units: origin 11587000,3583300 (LocationHelper.calculateXY).
set -e
A=$(cd "$(dirname "$0")/../../.." && pwd)/src/main/assets; T=$(mktemp -d); mkdir -p "$A"; cd "$T"
for f in F1 F2; do mkdir -p swd/$f/Layers
  echo "<EnvelopeN><XMin>11587000</XMin><YMin>3583300</YMin><XMax>11587060</XMax><YMax>3583340</YMax></EnvelopeN>" > swd/$f/Layers/conf.cdi
done
r='"rwurl":"http://map.qualerix.example/arcgis/rest/services'
echo "{\"version\":1,\"floor\":[{\"label\":\"F1\",\"path\":\"F1/Layers\",$r/F1/NAServer/Route\"},{\"label\":\"F2\",\"path\":\"F2/Layers\",$r/F2/NAServer/Route\"}]}" > swd/config.dat
rm -f "$A/swd.zip" "$A/111"; zip -q -X "$A/swd.zip" swd/F1/Layers/conf.cdi swd/F2/Layers/conf.cdi swd/config.dat
sqlite3 "$A/111" <<'SQL'
SELECT load_extension('mod_spatialite'); SELECT InitSpatialMetadata(1,'NONE');
CREATE TABLE Room(PK_UID INTEGER PRIMARY KEY AUTOINCREMENT, ROOMNAME TEXT, SNO TEXT, SFNO TEXT);
CREATE TABLE park(PK_UID INTEGER PRIMARY KEY AUTOINCREMENT, ROOMNAME TEXT, SFNO TEXT);
SELECT AddGeometryColumn(t,'Geometry',0,'POLYGON','XY') FROM (SELECT 'Room' t UNION SELECT 'park');
CREATE TEMP TABLE r(n,s,f,x0,y0,x1,y1);
INSERT INTO r VALUES('会议室101','JH101','F1',0,20,20,40),('会议室102','JH102','F1',20,20,40,40),
 ('办公室103','JH103','F1',40,20,60,40),('卫生间104','JH104','F1',40,0,60,12),('卫生间105','JH105','F1',10,0,20,12),
 ('楼梯','JH1S','F1',0,0,10,12),('办公室201','JH201','F2',0,20,20,40),('办公室202','JH202','F2',20,20,40,40),
 ('会议室203','JH203','F2',40,20,60,40),('卫生间204','JH204','F2',40,0,60,12),('楼梯','JH2S','F2',0,0,10,12),
 ('车位P1','','B1',0,0,5,10),('车位P2','','B1',5,0,10,10);
INSERT INTO Room(ROOMNAME,SNO,SFNO,Geometry) SELECT n,s,f,BuildMbr(11587000+x0,3583300+y0,11587000+x1,3583300+y1,0) FROM r WHERE f<>'B1';
INSERT INTO park(ROOMNAME,SFNO,Geometry) SELECT n,f,BuildMbr(11587000+x0,3583300+y0,11587000+x1,3583300+y1,0) FROM r WHERE f='B1';
SQL
rm -rf "$T"
