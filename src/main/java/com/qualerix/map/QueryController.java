/*
 * Looks up map elements in a Spatialite database opened by the constructor: rooms, or parking
 * spaces on floors B1 and B2. Each query prepares a statement, binds its values, reads only the
 * first row and closes the statement in finally. It returns a MapElement whose geometry is parsed
 * from WKT, or null when there is no row or the name is empty.
 */
package com.qualerix.map;

import android.app.Activity;
import android.text.TextUtils;

import com.esri.core.geometry.Point;
import com.qualerix.utils.ActivityHelper;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.FileNotFoundException;

import jsqlite.Database;
import jsqlite.Stmt;

public class QueryController {
	
	private Database db;
	private WKTReader wktReader;
	
	QueryController(Activity activity) {
		loadDataFromSpatialite(activity);
	}
	
	/**
	 * If opening fails, the exception is only printed and db and wktReader stay null; every query
	 * method needs both.
	 */
	private void loadDataFromSpatialite(Activity activity) {
		try {
			String dbPath = ActivityHelper.getDataBase(activity,"111");

			db = new Database();
			// read-write, create if missing
			db.open(dbPath, 6);

			wktReader = new WKTReader();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		} 

	}

	/** 
	 * 通过关键字获取和该点最近的一个位置。
	 * @param tag
	 * @param floorId
	 * @param point
	 * @return
	 * @throws jsqlite.Exception
	 * @throws ParseException
	 */
	public MapElement getClosestPoint(String floorId,Point point,String tag)	throws jsqlite.Exception, ParseException {
		
		String tableName="Room";
		String columns = "ROOMNAME,SNO,SFNO";
		// The park table has no SNO column, so column indexes shift. For park, the name is 0, the
		// floor 1 and the WKT 2; for Room, they are the name 0, SNO 1, floor 2 and WKT 3.
		if (floorId.equals("B1") || floorId.equals("B2")) {
			tableName="park";
			columns = "ROOMNAME,SFNO";
		}
		// The tag is bound as a LIKE prefix, so tag "Caf" matches "Cafe". Ordering by distance
		// from the bound point makes the first row the nearest match.
		String sql="SELECT "+ columns + ",AsWKT(geometry) FROM "+tableName+" where ROOMNAME like ? and sfno=? Order By "+
			    "Distance(Geometry,makepoint(? ,?)) asc";

		Stmt stmt=db.prepare(sql);
		stmt.clear_bindings();
		stmt.bind(1,tag+"%");
		stmt.bind(2,floorId);
		stmt.bind(3,point.getX());
		stmt.bind(4,point.getY());
		MapElement mapElement=null;
		try {
			if(stmt.step()){
				String name=stmt.column_string(0);
				mapElement=new MapElement();
				name=stmt.column_string(0);
				// A matching row with an empty name still yields null.
				if (TextUtils.isEmpty(name))return null;
				mapElement.name=name;
				String geoStr;
				if("park".equals(tableName)){
					mapElement.floor=stmt.column_string(1);
					geoStr=stmt.column_string(2);
				}else{
					mapElement.id=stmt.column_string(1);
					mapElement.floor=stmt.column_string(2);
					geoStr=stmt.column_string(3);
				}
				mapElement.geometry=wktReader.read(geoStr);
			}
		} finally {
			stmt.close();
		}
		return mapElement;
	}
	
	public MapElement getElementByName(String floorId,String sno) throws jsqlite.Exception, ParseException {
		String tableName="Room";
		if ("B1".equals(floorId) || "B2".equals(floorId)) 
			tableName="park";
		
		StringBuilder sql=new StringBuilder();
		sql.append("SELECT roomname, AsWKT(geometry) FROM ").append(tableName);
		sql.append(" WHERE ");
		// A null sno takes the sno branch. Only the name and geometry are filled; id and floor
		// stay unset.
		if(sno!=null&&!sno.startsWith("JH")){ // a room name, not a serial number
			sql.append("roomname=? AND sfno=?");
		}else{
			sql.append("sno=? AND sfno=?");
		}
		Stmt stmt=db.prepare(sql.toString());
		stmt.clear_bindings();
		stmt.bind(1, sno);
		stmt.bind(2,floorId);
		MapElement mapElement=null;
		try {
			if (stmt.step()) {
				String name = stmt.column_string(0);
				if (TextUtils.isEmpty(name))return null;
				mapElement = new MapElement();
				mapElement.name=name;
				mapElement.geometry=wktReader.read(stmt.column_string(1));
			}
		} finally {
			stmt.close();
		}
		return mapElement;
	}
	
	public MapElement getElement(String floor,Point point) throws  jsqlite.Exception, ParseException{
		String tableName="Room";
		String columns = "ROOMNAME,SNO,SFNO";
		if (floor.equals("B1") || floor.equals("B2")) {
			tableName="park";
			columns = "ROOMNAME,SFNO";
		}
		
		StringBuilder sql=new StringBuilder();
		sql.append("SELECT ").append(columns).append(", AsWKT(geometry), PK_UID FROM ").append(tableName);
		// Matches the element whose geometry contains the point; only the first such row is read.
		sql.append(" WHERE Within(MakePoint(?,?),Geometry)"); 
		sql.append(" AND sfno=?;");
		
		Stmt stmt=db.prepare(sql.toString());
		stmt.clear_bindings();
		stmt.bind(1, point.getX());
		stmt.bind(2, point.getY());
		stmt.bind(3,floor);
		MapElement mapElement=null;
		try {
			if (stmt.step()) {
				mapElement = new MapElement();
				String name = stmt.column_string(0);
				if (TextUtils.isEmpty(name))return null;
				mapElement.name=name;
				String geoStr;
				// Uses the same column layout as getClosestPoint, chosen by the table.
				if("park".equals(tableName)){
					mapElement.floor=stmt.column_string(1);
					geoStr=stmt.column_string(2);
				}else{
					mapElement.id=stmt.column_string(1);
					mapElement.floor=stmt.column_string(2);
					geoStr=stmt.column_string(3);
				}
				mapElement.geometry=wktReader.read(geoStr);
			}
		} finally {
			stmt.close();
		}
		return mapElement;
	}
}
