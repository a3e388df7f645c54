/*
 * Holds extra profile details (occupation, constellation, hometown, company and university) that
 * CloudContact.toCloudContact copies from the profile object. It is a plain serializable holder
 * with no logic of its own.
 */
package com.valleren.core.model;

import java.io.Serializable;

public class CloudContactExt  implements Serializable {
	private static final long serialVersionUID = 840470097410958487L;
	private String occupation; //行业
	/**
	 * Stored as read with optInt, so it is 0 when the profile omits it.
	 */
	private int constellation;
	private String hometown; //家乡
	private String company;
	private String university; //大学
	
	
	
	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getUniversity() {
		return university;
	}

	public void setUniversity(String university) {
		this.university = university;
	}

	
	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public int getConstellation() {
		return constellation;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}
	
	
}
