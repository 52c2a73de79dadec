/*
 * Holds one competition's id, region id, name and short code. Equality and hash codes use the id
 * alone, so two instances with the same id but different names compare equal.
 */
package com.velsalia.accabuddy;

public class Competition {
	
	private long id = 0;
	private long regionId = 0;	
	private String name = "";
	private String shortcode = "";
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortcode() {
		return shortcode;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}

	@Override
	public String toString() {
  	  return this.name;
	}
	
	public long getRegion_id() {
		return regionId;
	}

	public void setRegion_id(long region_id) {
		this.regionId = region_id;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its high and low halves; id 5 gives 31 * 1 + 5
		// = 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Competition other = (Competition) obj;
		if (id != other.id)
			return false;
		return true;
	}

}
