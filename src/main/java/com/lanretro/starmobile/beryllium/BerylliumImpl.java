/*
 * Implements the Beryllium service: initialize sets the storage directory and builds the
 * ReputationClient, and queries then run either synchronously, through a QueryRunnable thread
 * raced against a Timer, or asynchronously, as AsyncQueryTask subtasks on the TaskManager.
 * Asynchronous requests are tracked by integer cookie in pendingRequests; that map, the write lock
 * and the timeout thread are shared with AsyncQueryTask and TimeoutHandler so that each request
 * gets one callback. onLiveUpdate applies revocation-list and config packages under the write lock
 * and stores each sequence number, so updates must strictly advance. The query, cancel, update,
 * streaming and shutdown methods all require a prior successful initialize.
 */
package com.lanretro.starmobile.beryllium;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import com.lanretro.starmobile.beryllium.signing.FileUtils;
import com.lanretro.starmobile.beryllium.common.core.platform.device.PreferenceStore;
import com.lanretro.starmobile.beryllium.common.storage.local.revocation.RevocationFileReader;
import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;
import com.lanretro.starmobile.beryllium.executor.ClientIdentity;
import com.lanretro.starmobile.beryllium.executor.FormatVersions;
import com.lanretro.starmobile.beryllium.executor.QueryExecutor;
import com.lanretro.starmobile.beryllium.executor.ReputationClient;
import com.lanretro.starmobile.beryllium.executor.TaskManager;
import com.lanretro.starmobile.beryllium.reputation.RevocationFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BerylliumImpl implements Beryllium
{
	static final String TAG = BerylliumImpl.class.getSimpleName();

	private Context context = null;

	/**
	 * The read lock guards getProperty's reads of stored sequence numbers; the write lock
	 * serializes onLiveUpdate and is also taken by AsyncQueryTask and TimeoutHandler around
	 * checking and removing pendingRequests entries.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	Lock writeLock = lock.writeLock();

	/**
	 * Source of request cookies; nextRequestCookie pre-increments it, so the first cookie is 1.
	 */
	private int requestCounter = 0;
	TaskManager taskManager = null;

	private File storageDir = null;
	private ClientIdentity settingStore;
	/**
	 * Null until initialize builds it; checkInitialized treats null as uninitialized.
	 */
	ReputationClient queryEngine;
	private QueryExecutor queryExecutor;

	/**
	 * Maps each outstanding asynchronous request's cookie to Boolean.FALSE; whichever thread
	 * removes the entry under writeLock delivers that request's only callback, so a missing entry
	 * means cancelled, timed out or already reported.
	 */
	Map pendingRequests = new ConcurrentHashMap();

	/**
	 * Time of the last timeout message, set by TimeoutHandler to decide when the idle timeout
	 * thread may stop.
	 */
	Date lastActivity = null;
	HandlerThread timeoutThread = null;
	TimeoutHandler timeoutHandler = null;

	/**
	 * Leaves storageDir and queryEngine null, so the instance is unusable until initialize runs.
	 */
	public BerylliumImpl(Context context)
	{
		this.context = context;

		this.settingStore = new ClientIdentity(context,
				new DefaultPropertyBag());
		this.taskManager = new TaskManager();
		this.queryExecutor = new QueryExecutor();
	}

	/**
	 * Describes an installed package for getProperty with fixed language and version strings; only
	 * product and sequence vary.
	 */
	private static LiveUpdatePackageImpl newLiveUpdatePackage(String product,
			long sequenceNumber)
	{
		LiveUpdatePackageImpl lup = new LiveUpdatePackageImpl();
		lup.setLanguage("SymAllLanguages");
		lup.setProduct(product);
		lup.setSequenceNumber(sequenceNumber);
		lup.setVersion("1.0");

		return lup;
	}

	/**
	 * Accepts an update only when its sequence strictly increases: with stored 5, a new 5 or 4
	 * throws BerylliumException, while 6 passes.
	 */
	private static void checkSequence(long initialSeq, long latestSeq,
			String product)
	{
		if (initialSeq >= latestSeq)
		{
			throw new BerylliumException(
					"Can't LiveUpdate " + product + " for new sequence is "
							+ latestSeq + ", old sequence is " + initialSeq,
					4);
		}
	}

	/**
	 * Applies revocations only when the reader returns a version above the stored maxFileVersion
	 * (0 if never saved); then every cached file reputation is deleted, each collected filter
	 * revokes, and the new version is saved. With stored 3 and returned 3, nothing changes.
	 */
	private void revokeFromFile(File revFile, File dir)
	{
		// Get the current maxFileVersion
		int fileVersion = PreferenceStore.getInt(context, "maxFileVersion", 0);
		List revFilters = new ArrayList();
		int maxFileVersion = RevocationFileReader.readRevocations(revFile,
				fileVersion, revFilters, dir);
		if (maxFileVersion > fileVersion)
		{
			List fileHashes = BerylliumDatabase.getInstance(context).findAllFileHashes();
			if(fileHashes != null && !fileHashes.isEmpty())
			{
				BerylliumDatabase.getInstance(context)
						.deleteFileReputations(fileHashes);
			}
			for (Iterator iter = revFilters.iterator(); iter.hasNext();)
			{
				((RevocationFilter) iter.next()).revoke(context);
			}

			PreferenceStore.put(context, "maxFileVersion",
					maxFileVersion);
		}

	}

	/** @exclude */
	final synchronized void ensureTimeoutThread()
	{
		// Synchronized so concurrent subtasks create one thread; TimeoutHandler nulls both fields
		// when it stops an idle looper, and the next call builds fresh ones.
		if (this.timeoutThread == null)
		{
			this.timeoutThread = new HandlerThread("TimeoutThread");
			this.timeoutThread.start();
		}
		if (this.timeoutHandler == null)
		{
			this.timeoutHandler = new TimeoutHandler(this,
					this.timeoutThread.getLooper());
		}
	}

	/**
	 * Synchronized so concurrent getFileReputationAsync calls never share a cookie.
	 */
	private synchronized int nextRequestCookie()
	{
		return ++this.requestCounter;
	}

	private void checkInitialized()
	{
		// Also fails after shutdown, through TaskManager.isShutdown, or if the storage directory
		// has since disappeared.
		if (this.storageDir == null || !this.storageDir.isDirectory()
				|| this.taskManager == null || this.taskManager.isShutdown()
                || this.queryEngine == null || this.settingStore == null)
		{
			throw new IllegalStateException(
					"Current Beryllium has not been initialized or has already been shut down");
		}
	}

	public void cancelAllRequests()
	{
		checkInitialized();
		try
		{
			this.taskManager.cancelAll();
			// Cleared after cancelling, so late-finishing subtasks and timeout messages find no
			// entry and stay silent.
			this.pendingRequests.clear();
		}
		catch (BerylliumException be)
		{
			Log.w(TAG, "Failed to cancel all requests for " + be.getMessage());
		}
	}

	@Override
	public void cancelRequest(FileReputationTask task)
	{
		this.checkInitialized();
		if (!(task instanceof FileReputationTaskImpl))
		{
			throw new IllegalArgumentException(
					"The input task is not a illegal FileReputationTask object.");
		}
    	FileReputationTaskImpl taskImpl = (FileReputationTaskImpl) task;
        int cookie = taskImpl.getCookie();

		try
		{
			taskImpl.cancelTasks(this.taskManager);
			// Reached only if cancelTasks does not throw; removing the cookie suppresses any
			// callback still pending from subtasks or the timeout handler.
			this.pendingRequests.remove(cookie);
		}
		catch (BerylliumException be)
		{
			Log.w(TAG, "Failed to cancel request " + cookie + " for "
					+ be.getMessage());
		}
	}

	public FileReputationResult getFileReputation(FileReputationInput input)
	{
		ResultFuture f = new ResultFuture(this);
		this.checkInitialized();

		/* Set up timer. A timer can only be used once */
		long to = input.getTimeout();
		// Zero, negative or oversized timeouts become Integer.MAX_VALUE ms, about 24.8 days, so a
		// timeout of 0 effectively waits that long.
		if (to >= Integer.MAX_VALUE || to <= 0)
		{
			to = Integer.MAX_VALUE;
		}

		Timer timer = new Timer();
		// The timer and the query thread race to complete f; ResultFuture keeps only the first
		// value, and each side cancels the timer.
		timer.schedule(new TimeoutTask(this, f, timer), to);
		Thread queryThread = new Thread(new QueryRunnable(this, f, input, timer));
		queryThread.start();

		// Polls every 200 ms; interrupts are swallowed, so the caller blocks until the query or
		// the timer completes f.
		while (!f.isDone())
		{
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException ie)
			{
				// ignored
			}
		}
		// Failures arrive as the result object and are rethrown here.
		if (f.getResult() instanceof BerylliumException)
		{
			throw (BerylliumException) f.getResult();
		}
		return (FileReputationResult) f.getResult();
	}

	public void getFileReputationAsync(FileReputationTask task,
			FileReputationCallback callback)
	{
		// Check whether the Beryllium is initialized.
		this.checkInitialized();

		if (!(task instanceof FileReputationTaskImpl))
		{
			throw new IllegalArgumentException(
					"The input task is not a illegal FileReputationTask object.");
		}
		{
			FileReputationInput input = task.getFileReputationInput();
			if (input == null)
			{
				// Checked before a cookie is taken, so a rejected task leaves no pendingRequests
				// entry.
				throw new BerylliumException("Null input from FileReputationTask.", 5);
			}
		}
		FileReputationTaskImpl taskImpl = (FileReputationTaskImpl) task;
		taskImpl.setClient(this);
		FileReputationInput fullInput = task.getFileReputationInput();
		int cookie = this.nextRequestCookie();
		taskImpl.setCookie(cookie);
		// Registered before any subtask is submitted, so an early finisher or timeout finds the
		// entry.
		this.pendingRequests.put(cookie, Boolean.FALSE);

		// Sub-input i runs under task id i, so getTaskIds must be index-aligned with the split
		// list and at least as long.
		List subInputs = taskImpl.splitInput(fullInput);
		for (int i = 0; i < subInputs.size(); i++)
		{
			FileReputationInput subInput = (FileReputationInput) subInputs
					.get(i);
			String subTaskId = (String) taskImpl.getTaskIds().get(i);
			AsyncQueryTask runnable = new AsyncQueryTask(this, callback,
					taskImpl, fullInput, cookie, subInput, subTaskId);
			this.taskManager.submit(runnable, subTaskId);
		}
	}

	public Object getProperty(int propertyId)
	{
		try
		{
			// Taken under the read lock, so this never sees a half-applied onLiveUpdate.
			this.readLock.lock();
			switch(propertyId)
			{
	            // integer version
	            case 2:
	                return Version.SEQUENCE;
	            // string version
	            case 3:
	                return Version.NAME;
				// installed LiveUpdate packages
				case 1:
					List lups = new ArrayList();
					// Packages never updated report sequence 0, the same default onLiveUpdate
					// compares against.
					long fileSeqNumber = PreferenceStore.getLong(context, "seqNum", 0L);
	        		long configSeqNumber = PreferenceStore.getLong(context, "seqNumOfBerylliumConfig", 0L);
					lups.add(newLiveUpdatePackage(
							"AppInsight Revocation List", fileSeqNumber));
					lups.add(newLiveUpdatePackage("Beryllium Config",
							configSeqNumber));
					return Collections.unmodifiableList(lups);
				default:
					throw new IllegalArgumentException(
							"Property is not supported, " + propertyId);
			}
		}
		finally
		{
			this.readLock.unlock();
		}
	}

	public Object getSetting(int settingId)
	{
		return this.settingStore.get(settingId);
	}

	public void initialize(File berylliumStorage)
	{
		if (berylliumStorage == null || !berylliumStorage.isDirectory())
		{
			throw new IllegalArgumentException(
					"Storage directory is not a directory.");
		}
		// storageDir is set before the ReputationClient is built; if loadCat throws, queryEngine
		// stays null and the instance stays uninitialized.
		this.storageDir = berylliumStorage;
		this.settingStore.loadCat();
		this.queryEngine = new ReputationClient(this.context, this.settingStore,
				this.taskManager, this.queryExecutor);
		// A RevokedFiles.db left in storage is the backup onLiveUpdate writes before revoking; it
		// remains only if that run did not reach its cleanup, so it is replayed here and then
		// deleted whether or not the replay succeeded.
		File backedupRevocation = new File(this.storageDir, "RevokedFiles.db");
		// Start updating revocation file
        if(backedupRevocation.exists() && backedupRevocation.isFile())
        {
        	try
            {
            	this.revokeFromFile(backedupRevocation, this.storageDir);
            }
            catch(Exception e)
            {
            	Log.w(TAG, "Failed to revoke from backup Revocation file " + backedupRevocation.getAbsolutePath());
            }
            finally
            {
            	try
                {
                	FileUtils.deleteRecursively(backedupRevocation);
                }
                catch(IOException ioe)
                {
                	Log.w(TAG, "Failed to delete the backup Revocation file " + backedupRevocation.getAbsolutePath() + " for " + ioe.getMessage());
                }
            }
        }
	}

	public void onLiveUpdate(LiveUpdatePackage lupPackage,
			File packageContentsDir)
	{
		this.checkInitialized();
		try
		{
			// Held for the whole update, so concurrent updates and getProperty wait; products
			// matching neither name are ignored.
			this.writeLock.lock();

	        if (lupPackage.getProduct().equalsIgnoreCase("AppInsight Revocation List"))
	        {
	        	File updatedRevFile = new File(packageContentsDir, "RevokedFiles.db");
	            if (!updatedRevFile.exists() || !updatedRevFile.isFile()) {
	                throw new BerylliumException("Revocation file is missing: "
	                        + updatedRevFile.getAbsolutePath(), 4);
	            }
	            long latestSeq = lupPackage.getSequenceNumber();
				long initialSeq = PreferenceStore.getLong(context,
						"seqNum", 0L);
				BerylliumImpl.checkSequence(initialSeq, latestSeq,
						"AppInsight Revocation List");
	            // The package's revocation file is first copied into storage as a backup that
	            // initialize can replay; a failed copy is only logged.
	            File storedRevFile = new File(this.storageDir, "RevokedFiles.db");
	            try
	            {
	            	FileUtils.copyFile(updatedRevFile, storedRevFile);
	            }
	            catch(IOException ioe)
	            {
	            	Log.w(TAG, "Failed to backup revocation file: " + updatedRevFile.getAbsolutePath() + " for " + ioe.getMessage());
	            }
	            
	            try
	            {
	                revokeFromFile(updatedRevFile, this.storageDir);

					// Saved only if revocation completed without throwing, so a failed update can
					// be retried with the same sequence.
					PreferenceStore.put(context, "seqNum",
							lupPackage.getSequenceNumber());
	            }
	            finally
	            {
	                try
	                {
	                	// The backup is deleted whether revocation succeeded or not.
	                	FileUtils.deleteRecursively(storedRevFile);
	                }
	                catch(IOException e)
	                {
	                	Log.w(TAG, "Failed to delete backup file " + storedRevFile.getAbsolutePath());
	                }
	            }
	        }
	        else if (lupPackage.getProduct().equalsIgnoreCase("Beryllium Config")) 
	        {
	            FileInputStream fis = null;
	            long latestSeq = lupPackage.getSequenceNumber();
	        	long initialSeq = PreferenceStore.getLong(context, "seqNumOfBerylliumConfig", 0L);
	        	
	        	BerylliumImpl.checkSequence(initialSeq, latestSeq, "Beryllium Config");
	        	
	            File fileReputationConfig = new File(packageContentsDir, "beryllium.conf");
	            if(!fileReputationConfig.exists())
	            {
	                throw new BerylliumException(
	                        "Cannot find the configuration file.",
	                        1);
	            }
	            
	            try
	            {
	                fis = new FileInputStream(fileReputationConfig);
	                Properties properties = new Properties();
	                properties.load(fis);
	                // Each key is optional; any parse failure, such as queries_per_hour=abc,
	                // surfaces as BerylliumException code 4 and leaves the stored sequence
	                // unchanged, though keys applied before the failure stay applied.
	                String queryLimits = properties.getProperty("queries_per_hour");
	                if(queryLimits != null)
	                {
	                	long limit = Long.valueOf(queryLimits).longValue();
	                    queryEngine.setQueryLimit(limit);
	                }

					String repuVersion = properties.getProperty("server_repu_format_version");
					if (repuVersion != null)
					{
						int version = Integer.valueOf(repuVersion).intValue();
						FormatVersions.getInstance(context)
								.setLiveUpdateVersion(version);
					}

					String signerKeySha2SupportiveString = properties
							.getProperty("server_support_signer_key_sha2");
					if (signerKeySha2SupportiveString != null)
					{
						// Boolean.valueOf yields true only for "true" in any letter case; any
						// other text gives false.
						Boolean signerKeySha2Supported = Boolean
								.valueOf(signerKeySha2SupportiveString);
						this.queryEngine.setSignerKeySha2Supported(signerKeySha2Supported);
					}
	            }
	            catch (Exception e)
	            {
	                throw new BerylliumException("Invalid config information in Beryllium Config file", e, 4);
	            }
	            finally
	            {
	                FileUtils.closeQuietly(fis);
	            }
				// Written after the stream is closed, and only when every present key was applied.
				PreferenceStore.put(context,
						"seqNumOfBerylliumConfig", lupPackage.getSequenceNumber());
	        }			
		}
		finally
		{
		    this.writeLock.unlock();
		}
	}

	public void setSetting(int settingId, Object value)
	{
		this.settingStore.set(settingId, value);
	}

	public void shutdown()
	{
		this.checkInitialized();
		try
		{
			// Each executor is shut down even if the other fails; failures are only logged.
			this.taskManager.shutdown();
		}
		catch (BerylliumException be)
		{
			Log.e(TAG, "Exception happened when shutting down Beryllium: "
					+ be.getMessage());
		}
		try
		{
			this.queryExecutor.shutdown();
		}
		catch (BerylliumException be)
		{
			Log.e(TAG, "Exception happened when shutting down Beryllium: "
					+ be.getMessage());
		}
		this.pendingRequests.clear();
	}

	public StreamingFileReputationTask startStreamingTask(StreamingFileReputationCallback callback)
	{
		this.checkInitialized();
		// Each streaming task gets its own streamer sharing this service's query engine, executor
		// and settings.
		return new FileReputationStreamer(this.context, callback, this.queryEngine, this.queryExecutor, this.settingStore);
	}

}
