/*
 * Plain mutable holder for a LiveUpdate package's language, product, version and sequence number;
 * getProperty in BerylliumImpl fills one per installed package, and onLiveUpdate reads product and
 * sequence.
 */
package com.lanretro.starmobile.beryllium;

/** @exclude */
public final class LiveUpdatePackageImpl implements LiveUpdatePackage
{
	private String language = null;

	private String product = null;

	private String version = null;

	/**
	 * Stays -1 until setSequenceNumber is called.
	 */
	private long sequenceNumber = -1;

	public final String getLanguage()
	{
		return this.language;
	}

	@Override
	public final String getProduct()
	{
		return this.product;
	}

	@Override
	public final long getSequenceNumber()
	{
		return this.sequenceNumber;
	}

	public final String getVersion()
	{
		return this.version;
	}

	public final void setLanguage(String language)
	{
		this.language = language;
	}

	public final void setProduct(String product)
	{
		this.product = product;
	}

	public final void setSequenceNumber(long sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public final void setVersion(String version)
	{
		this.version = version;
	}
}
