/*
 * Holds the result of a building lookup: a status code, a building name and the package type it
 * came from. It is serializable so it can be passed around whole.
 */
package com.qualerix.location.core;

import java.io.Serializable;

public class BuildingInfo implements Serializable{

	private static final long serialVersionUID = 7999902919317346143L;
	public int Status=-1;
	public String BuildingName=null;
	public int type=0;
	public BuildingInfo(){}
	public BuildingInfo(int type,int Status,String BuildingName){
		this.Status=Status;
		this.BuildingName=BuildingName;
		this.type=type;
	}
	/**
	 * Joins the status and the name with no separator, so status 3 and name "A" give "3A".
	 */
	public String toString(){
		return new StringBuilder().append(Status).append(BuildingName).toString();
	}
}
