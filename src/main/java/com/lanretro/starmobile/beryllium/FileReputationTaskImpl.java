/*
 * Follows one lookup request that may be split into several tasks. splitInput names each group's
 * task "cookie_n" and marks it not done. Results and done flags are then stored under those names,
 * isAllDone checks the flags, and notifyCallback joins the results in group order. The cookie must
 * be set before splitInput, or the names start with -1.
 */
package com.lanretro.starmobile.beryllium;

import com.lanretro.starmobile.beryllium.executor.TaskManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileReputationTaskImpl implements FileReputationTask {

    private Beryllium client;
    private FileReputationInput mInput;
    private int cookie;
    private List taskIds;
    private Map doneFlags;
    private Map results;

    public FileReputationTaskImpl() {
        this.client = null;
        this.mInput = null;
        this.cookie = -1;
        this.taskIds = new ArrayList();
        this.doneFlags = new ConcurrentHashMap();
        this.results = new ConcurrentHashMap();
    }

    public final int getCookie() {
        return this.cookie;
    }

    // Inputs of more than 70 files are split into groups of at most 70 files each
    public final List splitInput(FileReputationInput input) {
        ArrayList groups = new ArrayList();
        int size = input.getFileInfos().size();
        if (size > 70) {
            int groupCount = size / 70;
            if (size % 70 > 0) {
                groupCount++;
            }

            for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                FileReputationInputImpl group = new FileReputationInputImpl();
                if (groupIndex == groupCount - 1) {
                    group.setTimeout(input.getTimeout());
                    group.setFileInfos(input.getFileInfos().subList(groupIndex * 70, input.getFileInfos().size()));
                } else {
                    group.setTimeout(input.getTimeout());
                    group.setFileInfos(input.getFileInfos().subList(groupIndex * 70, (groupIndex + 1) * 70));
                }

                groups.add(group);
                String taskId = this.cookie + "_" + (groupIndex + 1);
                this.taskIds.add(taskId);
                this.doneFlags.put(taskId, false);
            }
        } else {
            groups.add(input);
            String taskId = this.cookie + "_1";
            this.taskIds.add(taskId);
            this.doneFlags.put(taskId, false);
        }

        return groups;
    }

    public final void setCookie(int cookie) {
        this.cookie = cookie;
    }

    public final void setClient(Beryllium client) {
        this.client = client;
    }

    /**
     * Results are read under the names cookie_1 up to cookie_n, where n is the number of stored
     * results, so they must have been stored under exactly those names.
     */
    public final synchronized void notifyCallback(FileReputationCallback callback) {
        FileReputationResultImpl mergedResult = new FileReputationResultImpl();
        mergedResult.setFileReputations(new ArrayList());

        for (int i = 0; i < this.results.size(); ++i) {
            String taskId = this.cookie + "_" + (i + 1);
            mergedResult.getFileReputations().addAll(((FileReputationResult) this.results.get(taskId)).getFileReputations());
        }

        callback.onSuccess(this, mergedResult);
    }

    public final void removeTasks(TaskManager taskManager) {
        Iterator iterator = this.taskIds.iterator();

        while (iterator.hasNext()) {
            String taskId = (String) iterator.next();
            taskManager.removeTask(taskId);
        }

    }

    public final void putResult(String taskId, FileReputationResult result) {
        this.results.put(taskId, result);
    }

    public final void markDone(String taskId, boolean done) {
        this.doneFlags.put(taskId, done);
    }

    public final synchronized List getTaskIds() {
        return this.taskIds;
    }

    public final void cancelTasks(TaskManager taskManager) {
        Iterator iterator = this.taskIds.iterator();

        while (iterator.hasNext()) {
            String taskId = (String) iterator.next();
            taskManager.cancelTask(taskId);
        }

    }

    /**
     * Returns false at the first task whose flag is not true; with no task ids it returns true.
     */
    public final synchronized boolean isAllDone() {
        Iterator iterator = this.taskIds.iterator();

        String taskId;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            taskId = (String) iterator.next();
        } while ((Boolean) this.doneFlags.get(taskId));

        return false;
    }

    public final void cancel() {
        this.client.cancelRequest(this);
    }

    public final FileReputationInput getFileReputationInput() {
        return this.mInput;
    }

    public final void setFileReputationInput(FileReputationInput input) {
        this.mInput = input;
    }


}
