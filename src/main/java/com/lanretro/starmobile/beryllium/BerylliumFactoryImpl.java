/*
 * Hands out new instances of the library's concrete types behind their interfaces; each create
 * method returns a fresh object, and only createBeryllium uses the Context given to the
 * constructor.
 */
package com.lanretro.starmobile.beryllium;

import android.content.Context;

public final class BerylliumFactoryImpl implements BerylliumFactory
{
	/**
	 * Passed to every BerylliumImpl that createBeryllium builds.
	 */
	private Context context = null;

	public BerylliumFactoryImpl(Context context)
	{
		this.context = context;
	}

	public final Beryllium createBeryllium()
	{
		return new BerylliumImpl(context);
	}

	public final FileInfo createFileInfo()
	{
		return new FileInfoRecord();
	}

	public final FileReputation createFileReputation()
	{
		return new FileReputationRecord();
	}

	public final FileReputationInput createFileReputationInput()
	{
		return new FileReputationInputImpl();
	}

	public final FileReputationResult createFileReputationResult()
	{
		return new FileReputationResultImpl();
	}

	public final FileReputationTask createFileReputationTask()
	{
		return new FileReputationTaskImpl();
	}

	public final LiveUpdatePackage createLiveUpdatePackage()
	{
		return new LiveUpdatePackageImpl();
	}
}
