/*
 * Searches places for each given word on a background thread and merges the results. Back on the
 * UI thread it closes the progress dialog, adds the results as markers to the MapsActivity and
 * reports how many were found for which words. The endpoint, catalog filter, result limit and
 * dialog come from the constructor.
 */
package es.raltalor.mapasdatosabiertos;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import es.raltalor.mapasdatosabiertos.MapElement.MapElement;
import es.raltalor.mapasdatosabiertos.SparqlQueries.CamargoQueries;

import java.util.Collection;
import java.util.Locale;

public class RetrieveMarkersByWordTask extends AsyncTask<String, Void, Collection<MapElement>> {
    private Exception exception;

    // The context in which to use Toast to show a message.
    private Context context;
    private int limit;
    private Dialog dialog = null;

    private String endpoint = null;

    private Collection<String> catalogs = null;
    private String word_string = null;

    public RetrieveMarkersByWordTask(Context context, String endpoint, int limit, Collection<String> catalogs, Dialog dialog) {
        this.endpoint = endpoint;
        this.context = context;
        this.limit = limit;
        this.dialog = dialog;
        this.catalogs = catalogs;
    }

    @Override
    protected Collection<MapElement> doInBackground(String ... params) {
        try {
            // The first word's collection is reused as the accumulator, so later results are
            // appended to it and the limit applies per word. With no words, result stays null and
            // no markers or toast appear.
            Collection<MapElement> result = null, aux;
            for (String s : params) {
                aux = CamargoQueries.getByWord(endpoint, catalogs, this.limit, s);
                if (result == null) {
                    result = aux;
                } else {
                    result.addAll(aux);
                }
            }
            // The words "a" and "b" become "a,b" for the toast; this is set only after every query
            // has succeeded.
            word_string = TextUtils.join(",", params);
            return result;
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    // This runs on the UI thread, so it is allowed to set text properties
    // of UI elements.
    @Override
    protected void onPostExecute(Collection<MapElement> result) {
        // dialog must be non-null; it is closed on success and on failure.
        if (this.dialog.isShowing()) {
            this.dialog.cancel();
        }

        if (result != null) {
            MapsActivity ma = (MapsActivity) context;
            // Markers are added even for an empty result, before the toast picks the found or
            // not-found message.
            ma.addCamargoMarkers(result);
            Locale current = context.getResources().getConfiguration().locale;
            if (result.size() > 0)
                Toast.makeText(context, String.format(current, context.getString(R.string.locations_that_contain),
                    result.size(), this.limit, word_string),
                    Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(context, String.format(current, context.getString(R.string.no_locations_that_contain),
                        word_string),
                        Toast.LENGTH_LONG).show();
            }
        }
        if (this.exception != null) {
            Log.w(context.getString(R.string.log_tag), "Get Markers By Word: " + this.exception.getMessage());
            Toast.makeText(
                    context,
                    exception.getMessage(),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }
}
