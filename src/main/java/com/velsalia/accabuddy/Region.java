/*
 * A region with an id, name and short code. It prints as its name, and two regions are equal
 * exactly when their ids match, whatever their names.
 */
package com.velsalia.accabuddy;

public class Region
{
	private long id = 0;
	private String name = "";
	private String shortcode = "";

	public long getId()
	{
		return id;
	}

	public void setId(final long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public String getShortcode()
	{
		return shortcode;
	}

	public void setShortcode(final String shortcode)
	{
		this.shortcode = shortcode;
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int; id 7 gives 31 + 7 = 38.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		Region other = (Region) obj;
		if (id != other.id)
		{
			return false;
		}
		return true;
	}
}
