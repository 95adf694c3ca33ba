/*
 * Runs OpenAirParser on an AsyncTask background thread while a horizontal progress dialog shows
 * its percent and lets the user cancel. execute takes the file path as its first argument. The
 * parser reports progress through an OpenAirParserProgress wrapper, which calls publishProgress,
 * so onProgressUpdate updates the dialog on the UI thread. Cancelling the dialog sets the parser's
 * cancel flag, so it stops reading, and also cancels the task. The listener then gets
 * OnOpenAirParserCanceled instead of OnOpenAirParserCompleted.
 */
package com.ns31.openair;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ns31.airspace.Airspace;
import com.ns31.commons.R;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class AsyncOpenAirParser extends AsyncTask<String, Integer, ArrayList<Airspace>> {

    private Context mCtx;
    /**
     * Assigned on the background thread in doInBackground and read by the dialog's cancel
     * listener. It is still null if the user cancels before that step runs, which is why the
     * listener checks for null.
     */
    private OpenAirParser openAirParser;
    private ProgressDialog dialog;
    private OpenAirParserProgress progress;
    private ArrayList<Airspace> parsedAirspaces;
    private OpenAirParserListener listener;

    public AsyncOpenAirParser(Context context) {
        progress = new OpenAirParserProgress(this);
        mCtx = context;
    }

    /**
     * Holds a single listener; a second call replaces the first.
     */
    public void addListener(OpenAirParserListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(mCtx);
        dialog.setMax(100);
        dialog.setTitle(mCtx.getString(R.string.airspace_parsing_in_progress));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (openAirParser != null) {
                    openAirParser.setIsCanceled(true);
                }
                AsyncOpenAirParser.this.cancel(true);
            }
        });
        dialog.show();
    }

    @Override
    protected ArrayList<Airspace> doInBackground(String... airspaceFileName) {
        // Only the first argument is used. An empty string makes the parser open its bundled asset
        // file instead of a path.
        String name = airspaceFileName[0];
        // initialize parser
        openAirParser = new OpenAirParser(mCtx, name, progress);
        // parse
        parsedAirspaces = openAirParser.parse();
        // return result
        return parsedAirspaces;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onCancelled() {
        dialog.setMax(0);
        dialog.dismiss();
        // call listener
        if (listener != null) {
            listener.OnOpenAirParserCanceled();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Airspace> parsedAirspaces) {
        dialog.dismiss();
        // call listener
        if (listener != null) {
            listener.OnOpenAirParserCompleted(parsedAirspaces);
        }
    }

    /**
     * Lets OpenAirParser trigger progress updates, since publishProgress can only be called from
     * the task. Values are meant as percents of the dialog's maximum of 100.
     */
    public class OpenAirParserProgress {

        private AsyncOpenAirParser myAsyncTask;

        public OpenAirParserProgress(AsyncOpenAirParser asyncTask) {
            myAsyncTask = asyncTask;
        }

        public void publish(int value) {
            myAsyncTask.publishProgress(value);
        }
    }

    public interface OpenAirParserListener {

        void OnOpenAirParserCompleted(ArrayList<Airspace> airspaces);

        void OnOpenAirParserCanceled();
    }
}
