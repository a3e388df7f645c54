/*
 * Serializable holder for a home's id, name and type. The name starts as a fixed non-empty
 * literal, and the id and type start at 0.
 */
package com.valleren.plugin.model;

import java.io.Serializable;

public class MiniHomeInfoInPlugin implements Serializable
{
	private long homeId;
	private String homeName="圈子";
	
	public long getHomeId()
	{
		return homeId;
	}
	
	public String getHomeName()
	{
		return homeName;
	}
	
	public int getHomeType()
	{
		return homeType;
	}
	
	public void setHomeId(long homeId)
	{
		this.homeId = homeId;
	} 
	
	public void setHomeName(String homeName)
	{
		this.homeName = homeName;
	}

	public void setHomeType(int homeType) {
		this.homeType = homeType;
	}

	private int homeType;
	private static final long serialVersionUID = -6676467588283921214L;
}
