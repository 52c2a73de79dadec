/*
 * Holds one advert's id, name and two HTML bodies, one for low-density screens and one for all
 * others. Equality and hashCode both depend on the id alone, so two adverts with the same id count
 * as the same entry in sets and maps.
 */
package com.velsalia.accabuddy;

public class Advert {
	private String id = null;
	private String name = null;
	private String smallAdvertHTML = null;
	private String largeAdvertHTML = null;		

	public Advert(String id, String name, String smallAdvertHTML, String largeAdvertHTML) {
		super();
		this.id = id;
		this.name = name;
		this.smallAdvertHTML = smallAdvertHTML;
		this.largeAdvertHTML = largeAdvertHTML;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSmallAdvertHTML() {
		return smallAdvertHTML;
	}

	public void setSmallAdvertHTML(String smallAdvertHTML) {
		this.smallAdvertHTML = smallAdvertHTML;
	}

	public String getLargeAdvertHTML() {
		return largeAdvertHTML;
	}

	public void setLargeAdvertHTML(String largeAdvertHTML) {
		this.largeAdvertHTML = largeAdvertHTML;
	}

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (this == object) {
            sameSame = true;
        } else if (object != null && getClass() == object.getClass()) {
        	Advert compareWith = (Advert) object;
        	// Name and HTML are ignored; two adverts with the same id are equal.
        	sameSame = this.id.equals(compareWith.id);
        }

        return sameSame;
    }	
    
    @Override
    public int hashCode() {
        // Hashes only the id, to stay consistent with equals.
        return id.hashCode();
    }
}
