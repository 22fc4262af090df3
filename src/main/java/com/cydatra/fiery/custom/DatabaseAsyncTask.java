/*
 * Runs a caller-supplied DoTask on AsyncTask's worker thread, then calls an optional
 * OnTaskCompleted on the main thread once that work returns.
 */
package com.cydatra.fiery.custom;

import android.os.AsyncTask;

public class DatabaseAsyncTask extends AsyncTask<Void, Void, Integer> {

    public interface DoTask {
        void execute();
    }

    public interface OnTaskCompleted {
        void onTaskCompleted();
    }

    private DoTask doTask = null;

    private OnTaskCompleted onTaskCompleted = null;

    public DatabaseAsyncTask() {

        super();

    }

    public DatabaseAsyncTask(DoTask doTask) {

        super();
        this.doTask = doTask;

    }

    public DatabaseAsyncTask(OnTaskCompleted onTaskCompleted) {

        super();
        this.onTaskCompleted = onTaskCompleted;

    }

    public DatabaseAsyncTask(DoTask doTask, OnTaskCompleted onTaskCompleted) {

        super();
        this.doTask = doTask;
        this.onTaskCompleted = onTaskCompleted;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected Integer doInBackground(Void... voids) {

        // The work runs here, off the main thread; the constant 1 is only handed to onPostExecute,
        // which does not read it.
        this.doTask.execute();

        return 1;

    }

    @Override
    protected void onPostExecute(Integer integer) {

        super.onPostExecute(integer);

        // The completion listener is optional and runs on the main thread after doInBackground has
        // returned.
        if ( onTaskCompleted != null ) {
            onTaskCompleted.onTaskCompleted();
        }

    }
}
