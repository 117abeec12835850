/*
 * Answers file reputation queries. query runs the request through a local cache, sends only the
 * uncached files to the remote service, then merges the remote, local and cached records and sorts
 * them. Remote calls go through queryRemote and queryWithRetry. These post a serialized payload
 * over HTTP, split the request on status 413, retry on 503 or on retryable IO errors, and turn
 * failures into per-file error records. The hourly window start and request count are kept in
 * PreferenceStore and shared by checkRateLimit and incrementRequestCount. Streaming queries are
 * handed to the TaskManager as named StreamingQueryTask callables, and cancelQueries removes them
 * by name.
 */
package com.lanretro.starmobile.beryllium.executor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.FileHashDao;
import com.lanretro.starmobile.beryllium.FileInfo;
import com.lanretro.starmobile.beryllium.FileInfoRecord;
import com.lanretro.starmobile.beryllium.FileReputationDao;
import com.lanretro.starmobile.beryllium.FileReputationInput;
import com.lanretro.starmobile.beryllium.FileReputationInputImpl;
import com.lanretro.starmobile.beryllium.FileReputationRecord;
import com.lanretro.starmobile.beryllium.FileReputationResult;
import com.lanretro.starmobile.beryllium.FileReputationResultImpl;
import com.lanretro.starmobile.beryllium.FileReputationStreamer;
import com.lanretro.starmobile.beryllium.LocalReputationCache;
import com.lanretro.starmobile.beryllium.ReputationHttpClient;
import com.lanretro.starmobile.beryllium.StreamingFileReputationCallback;
import com.lanretro.starmobile.beryllium.Version;
import com.lanretro.starmobile.beryllium.signing.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import com.lanretro.starmobile.beryllium.common.core.platform.device.PreferenceStore;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lanretro.starmobile.beryllium.protocol.Response;
import com.lanretro.starmobile.beryllium.reputation.ReputationCacher;
import com.lanretro.starmobile.beryllium.reputation.TokenGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ReputationClient {

    /**
     * Client settings are read by key. Key 1 holds the service base URL, and key 3 holds an
     * optional Boolean that blocks remote queries when false. The client id and the getCat value
     * feed the payload and the request token.
     */
    ClientIdentity clientInfo;
    private Context context = null;
    /**
     * Static, so a value set through setSignerKeySha2Supported applies to every instance in the
     * process. It is passed into each FileHashDao built for a request.
     */
    private static Boolean signerKeySha2Supported = true;
    // for HTTP Header
    private String userAgent = null;
    /**
     * Maximum requests per hourly window. The constructor replaces this default with the stored
     * queryLimitNum preference, and setQueryLimit updates it.
     */
    private long queryLimit = 1000000L;
    private String packageName = null;
    private int versionCode = 0;
    private String sdkVersion = null;
    TaskManager taskManager;
    QueryExecutor queryExecutor;

    public ReputationClient(Context context, ClientIdentity clientInfo, TaskManager taskManager, QueryExecutor queryExecutor) {
        this.context = context;
        this.clientInfo = clientInfo;
        this.taskManager = taskManager;
        this.queryExecutor = queryExecutor;
        packageName = context.getPackageName();
        // Sent in every payload, and falls back to 0 when the package info lookup fails.
        versionCode = getVersionCode();
        sdkVersion = Version.NAME;
        // build User-Agent to be "packagename/versioncode/OS/sdkversion"
        this.userAgent = packageName + "/" + getVersionCode() + "/Android/" + Version.NAME;

        // read query limit from preference store
        this.queryLimit = PreferenceStore.getLong(context, "queryLimitNum",
                1000000L);
    }

    /**
     * Return version code of package of the caller app. Return 0 if failed.
     * 
     * @return the version code of the caller.
     */
    private int getVersionCode() {
        // A missing package is only logged, so callers always get a number, with 0 as the
        // fallback.
        int version = 0;
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Beryllium", e.getMessage());
        }
        return version;
    }

    /**
     * Builds one error record per requested file. Each record carries errorCode in field 1, copies
     * fields 2 and 6 and the index from the matching FileInfo, and is followed by any supplied
     * local and cached records, so a failed remote part still returns a full list. Every FileInfo
     * must be a FileInfoRecord because of the cast. An empty request yields only the appended
     * lists.
     */
    private static FileReputationResult buildErrorResult(FileReputationInput request, int errorCode,
            List localReputations, List cachedReputations) {
        FileReputationResult result = new FileReputationResultImpl();
        List originalFileReputations = new ArrayList();
        List<FileInfo> requestFileInfos = request.getFileInfos();
        for (FileInfo fileInfo : requestFileInfos) {
            FileReputationRecord errorRecord = new FileReputationRecord();
            errorRecord.set(1, errorCode);
            errorRecord.set(2, fileInfo.get(2));
            errorRecord.setIndex(((FileInfoRecord)fileInfo).getIndex());
            errorRecord.set(6,
                    fileInfo.get(6));
            originalFileReputations.add(errorRecord);
        }

        if (localReputations != null) {
            originalFileReputations.addAll(localReputations);
        }

        if (cachedReputations != null) {
            originalFileReputations.addAll(cachedReputations);
        }

        result.setFileReputations(originalFileReputations);
        return result;
    }

    /**
     * Loops while both the retry policy and the global allowQuery flag permit. Each pass either
     * returns a result or, on a retryable IOException, raises the retry count and tries again. If
     * the loop never runs or retries run out, every file gets code 3.
     */
    private FileReputationResult queryWithRetry(FileReputationInput request,
            RetryPolicy retryPolicy) {
        FileReputationResult result = null;
        while (retryPolicy.canRetry() && RetryPolicy.isAllowQuery()) {
            // Reset on every pass, so a 413 split appends its sub-results to an empty list.
            result = new FileReputationResultImpl();
            result.setFileReputations(new ArrayList());
            try {
                // The payload is rebuilt on each attempt from the request, the package data, the
                // client id and the static SHA-2 flag.
                FileHashDao fileHashDao = new FileHashDao(context.getPackageManager(),
                        1, packageName, versionCode,
                        sdkVersion, request, this.clientInfo.getClientId(), signerKeySha2Supported);

                String url = (String) this.clientInfo
                        .get(1);
                // Without a configured base URL a built-in default is used, and the /insight path
                // is appended either way.
                if (url == null) {
                    url = "https://reputation-service.example";
                }
                url += "/insight";

                // A token is sent only when the client has a getCat value, which is converted from
                // hex into the generator's key bytes.
                byte[] token = null;
                if (this.clientInfo.getCat() != null) {
                    TokenGenerator tokenGenerator = new TokenGenerator(
                            FileUtils.hexToBytes(this.clientInfo.getCat()));
                    token = tokenGenerator.generate();
                }
                // Posts the payload bytes as application/octet-stream, with the optional token and
                // the User-Agent built in the constructor.
                HttpResponse httpResponse = new ReputationHttpClient()
                        .postQuery(url, fileHashDao.buildPayload().toByteArray(),
                                token,"application/octet-stream",
                                10000L,
                                this.userAgent);
                StringBuilder respString = new StringBuilder();
                respString.append("ReponseSize:").append(httpResponse.getEntity().getContentLength());
                //Update request count every time getting response.
                incrementRequestCount();
                // Only parseResponse reads a body, and only a 200 one; any other body is released
                // here so that its pooled connection is freed.
                if (httpResponse.getStatusLine().getStatusCode() != 200) {
                    EntityUtils.consumeQuietly(httpResponse.getEntity());
                }
                // A 413 for a single file cannot be split any further, so that file gets code 5.
                // With several files, the request is split and each part is sent on its own, and
                // the parts' records are concatenated.
                if (httpResponse.getStatusLine().getStatusCode() == 413) {
                    if (request.getFileInfos().size() == 1) {
                        result = buildErrorResult(request, 5,
                                null, null);
                    } else {
                        // Every sub-request shares this retryPolicy, so retries used by one part
                        // reduce those left for the parts after it.
                        for (Iterator iterator = RetryPolicy.split(request)
                                .iterator(); iterator
                                .hasNext();) {
                            FileReputationInput subRequest = (FileReputationInput) iterator.next();
                            FileReputationResult subResult = queryWithRetry(subRequest, retryPolicy);
                            result.getFileReputations().addAll(subResult.getFileReputations());
                        }
                    }
                } else if (httpResponse.getStatusLine().getStatusCode() == 503) {
                    // The same request is re-sent by recursion rather than by the loop. The
                    // recursive call's result, including its final error fallback, becomes this
                    // call's result.
                    retryPolicy.incrementRetry();
                    result = queryWithRetry(request, retryPolicy);
                } else {
                    // Every other status goes to parseResponse, which also maps 500 and other
                    // non-200 statuses to error records. Reaching this branch sets the global
                    // allowQuery flag back to true.
                    FileReputationResult tempResult = parseResponse(httpResponse, request);
                    result.getFileReputations().addAll(tempResult.getFileReputations());
                    RetryPolicy.setAllowQuery(true);
                }

            } catch (IOException e) {
                // Only retryable IO errors loop again. Any other IOException, and any
                // BerylliumException, returns error records for the whole request at once.
                if (retryPolicy.isRetryableError(e)) {
                    retryPolicy.incrementRetry();
                    continue;
                }
                result = buildErrorResult(request, 3, null, null);
            } catch (BerylliumException e) {
                result = buildErrorResult(request, e.getErrorCode(), null, null);
            }
            return result;
        }

        // Reached when retries are spent or querying is disallowed before any attempt, so every
        // file gets code 3.
        result = buildErrorResult(request, 3, null, null);

        return result;
    }
    private FileReputationResult parseResponse(HttpResponse httpResponse,
            FileReputationInput request) {
        InputStream responseStream = null;
        // Status 500 maps to code 2 and any other non-200 status to code 3. A 200 body is parsed
        // as a protobuf Response, turned into records by FileReputationDao, and stored through
        // ReputationCacher before the result is returned.
        if (httpResponse.getStatusLine().getStatusCode() == 500) {
            return buildErrorResult(request,
                    2, null, null);
        }
        if (httpResponse.getStatusLine().getStatusCode() != 200) {
            return buildErrorResult(request,
                    3, null, null);
        }
        Response resp;
        try {
            responseStream = httpResponse.getEntity().getContent();
            resp = Response.parseFrom(responseStream);
            // Closed here when parsing succeeds. closeQuietly in the finally block also covers the
            // failure paths, where it may still be open.
            responseStream.close();
        } catch (InvalidProtocolBufferException e) {
            Log.e("Beryllium",
                    "Exception happened when parsing Response: "
                            + e.getMessage());
            // Parse and read failures are logged and mark every file with code 3, and nothing is
            // cached.
            return buildErrorResult(request,
                    3, null, null);
        } catch (IOException e) {
            Log.e("Beryllium",
                    "Exception happened when handling response: "
                            + e.getMessage());
            return buildErrorResult(request,
                    3, null, null);
        } finally {
            FileUtils.closeQuietly(responseStream);
        }
        FileReputationDao fileReputationDao = new FileReputationDao(resp,
                request);
        // Only successfully parsed responses reach the cache.
        ReputationCacher.cacheReputations(request, fileReputationDao,
                context);
        return fileReputationDao.getResult();
    }

    // Remote query path for streaming tasks; skips the local cache.
    static FileReputationResult queryForStreaming(ReputationClient client, FileReputationInput request,
            boolean misoon) {
        // Static and package-private, and goes straight to the remote service without the local
        // cache. Key 3 set to false gives code 5 for every file. A spent hourly limit or
        // disallowed querying gives code 3. Otherwise queryRemote runs with true for misoon, so
        // resetRetry is skipped.
        Object allowQuery = client.clientInfo.get(3);
        // Assumes key 3 holds a Boolean whenever it is present.
        if (allowQuery != null && !((Boolean) allowQuery).booleanValue()) {
            return buildErrorResult(request, 5, null, null);
        }
        if (client.checkRateLimit() && RetryPolicy.isAllowQuery()) {
            return client.queryRemote(request, true);
        }
        return buildErrorResult(request, 3, null, null);
    }

    /**
     * Loads the request into LocalReputationCache, which splits it into cached records, local
     * records and uncached FileInfos. Only the uncached FileInfos form the remote sub-request,
     * which keeps the original timeout. Each branch appends the local and cached records to the
     * per-file results, so the output covers every requested file. When nothing is uncached, no
     * network call is made.
     */
    private FileReputationResult queryWithLocalCache(FileReputationInput request, boolean misoon) {

        FileReputationResult result = null;
        List originalFileReputations = null;
        LocalReputationCache localCache = new LocalReputationCache();
        try {
            localCache.load(request, context);
            List cachedReputations = localCache.getCachedReputations();
            List fileInfos = localCache.getUncachedFileInfos();
            List localReputations = localCache.getLocalReputations();
            if (!fileInfos.isEmpty()) {
                FileReputationInput requestFilterResult = new FileReputationInputImpl();
                requestFilterResult.setTimeout(request.getTimeout());
                requestFilterResult.setFileInfos(fileInfos);


                // Determine if we should even try to query.
                Object allowQuery = clientInfo.get(3);

                // The code 5 records are built only for the uncached files, and the local and
                // cached records are added to the same list afterwards.
                if (allowQuery != null && !(boolean) allowQuery) {
                    result = buildErrorResult(requestFilterResult, 5, null, null);
                    originalFileReputations = result.getFileReputations();
                    originalFileReputations.addAll(localReputations);
                    originalFileReputations.addAll(cachedReputations);
                } else if (checkRateLimit() && RetryPolicy.isAllowQuery()) {
                    result = queryRemote(requestFilterResult, misoon);
                    originalFileReputations = result.getFileReputations();
                    originalFileReputations.addAll(localReputations);
                    originalFileReputations.addAll(cachedReputations);
                } else {
                    // Passing the local and cached lists here lets buildErrorResult do the merge
                    // that the other branches do by hand.
                    result = buildErrorResult(requestFilterResult, 3, localReputations, cachedReputations);
                }

            } else {
                result = new FileReputationResultImpl();
                result.setFileReputations(new ArrayList());
                result.getFileReputations().addAll(localReputations);
                result.getFileReputations().addAll(cachedReputations);
            }

        } catch (IllegalStateException e) {
            // Failures from the cache surface to callers as a BerylliumException with code 4.
            throw new BerylliumException(e.getMessage(), e,
                    4);
        } finally {
            // Released on every path, including when the exception above is thrown.
            localCache.release();

        }

        return result;

    }

    /**
     * Returns true if the query is within the hourly limit, false otherwise.
     * 
     * @return true if the query is within the hourly limit, false otherwise
     */
    final synchronized boolean checkRateLimit() {
        // The window start (queryTime) and the count (reqNumInHour) live in PreferenceStore. On
        // the first call, queryTime is -1, so a window starts now with a zero count and the query
        // is allowed. Inside the hour, a query is refused once the count would exceed queryLimit.
        // For example, with a limit of 1000000 and a count of 1000000, 1000000 < 1000001, so the
        // result is false.
        long queryTime = PreferenceStore.getLong(this.context, "queryTime", -1L);
        long requestCount = PreferenceStore.getLong(this.context, "reqNumInHour", 0L);

        long currentTime = System.currentTimeMillis();
        long nextTime;
        if (queryTime == -1L) {
            PreferenceStore.put(this.context, "queryTime", currentTime);
            PreferenceStore.put(this.context, "reqNumInHour", 0L);
        }
        else {
            long timeSpan = currentTime - queryTime;
            if (timeSpan <= 3600000L) {
                if (queryLimit < requestCount + 1L) {
                    return false;
                }
            } else if (timeSpan > 3600000L) {
                // Moves the window start forward by whole hours. For queryTime 0 and now 9000000
                // ms, timeSpan / 3600000 is 2, so the new start is 7200000 and now falls inside
                // the fresh window, whose count is reset to 0.
                nextTime = queryTime + timeSpan / 3600000L * 3600000L;
                PreferenceStore.put(this.context, "queryTime",
                        nextTime);
                PreferenceStore.put(this.context, "reqNumInHour", 0L);
            }
        }
        return true;
    }

    final FileReputationResult queryRemote(FileReputationInput request, boolean misoon) {
        RetryPolicy retryPolicy = new RetryPolicy();
        FileReputationResult result = null;
        // With no network connection, every file gets code 3 and no request is sent. Otherwise a
        // new RetryPolicy drives queryWithRetry.
        if (!RetryPolicy.isNetworkConnected(context)) {
            result = buildErrorResult(request,
                    3, null, null);
        } else {
            // outside MISO mode, start the query with a fresh retry count
            if (!misoon) {
                retryPolicy.resetRetry();
            }

            result = queryWithRetry(request, retryPolicy);

        }
        return result;
    }

    private synchronized void incrementRequestCount() {
        // A read-modify-write of the stored hourly count. It is synchronized on the instance, like
        // checkRateLimit, so the two do not interleave within one client.
        long requestCount = PreferenceStore.getLong(context, "reqNumInHour",
                0L);
        long requestCountChanged = requestCount + 1L;
        PreferenceStore.put(context, "reqNumInHour",
                requestCountChanged);
    }

    public final FileReputationResult query(FileReputationInput request, boolean misoon) {
        FileReputationResult result = queryWithLocalCache(request, misoon);
        // Sorts the merged list in place with ReputationComparator, so the order does not depend
        // on whether a record came from the remote, local or cached source.
        Collections.sort(result.getFileReputations(), new ReputationComparator(this));
        return result;
    }

    public final void setQueryLimit(long limit) {
        // Takes effect at once for checkRateLimit and is persisted, so later instances read it
        // back in their constructor.
        this.queryLimit = limit;
        PreferenceStore.put(this.context, "queryLimitNum",
                limit);
    }

    public final void queryStreaming(FileReputationStreamer streamer, FileReputationInput request, StreamingFileReputationCallback callback, String taskName) {
        // Runs asynchronously on the TaskManager pool under taskName. Submitting a name that is
        // already present replaces its map entry, and submit throws IllegalStateException after
        // shutdown.
        StreamingQueryTask callable = new StreamingQueryTask(this, request, callback, streamer, taskName);
        taskManager.submit(callable, taskName);
    }

    public final void setSignerKeySha2Supported(Boolean supportKeySha2) {
        // A null or unchanged value is ignored. Any other value changes the static flag for all
        // instances and is persisted.
        if (supportKeySha2 == null || supportKeySha2 == signerKeySha2Supported) {
            return;
        }
        signerKeySha2Supported = supportKeySha2;

        // Update SignerKeySha2 preference store
        PreferenceStore.put(context, "severSupportSignerKeySha2", supportKeySha2);
    }

    /**
     * Method for removing a query from the query thread pool.
     *
     * Note: if the query is already running, this has not effect.
     *
     * @param taskNames names of the tasks to remove
     */
    public final void cancelQueries(List<String> taskNames) {
        // Each name goes to TaskManager.cancelTask. A BerylliumException ends the loop and is
        // swallowed, so the remaining names are skipped. An IllegalStateException after shutdown
        // still propagates.
        try {
            for (String taskName : taskNames) {
                taskManager.cancelTask(taskName);
            }
        } catch (BerylliumException e) {
            // errors while removing are ignored
        }
    }
}
