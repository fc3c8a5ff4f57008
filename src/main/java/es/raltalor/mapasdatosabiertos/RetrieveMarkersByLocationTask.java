/*
 * Runs a nearby-places query for each given Location on a background thread and merges the
 * results. Back on the UI thread it closes the progress dialog, adds the results as markers to the
 * MapsActivity and reports the count in a toast. The endpoint, catalog filter, result limit and
 * distance come from the constructor, and the locations arrive as execute arguments.
 */
package es.raltalor.mapasdatosabiertos;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import es.raltalor.mapasdatosabiertos.MapElement.MapElement;
import es.raltalor.mapasdatosabiertos.SparqlQueries.CamargoQueries;

import java.util.Collection;
import java.util.Locale;

public class RetrieveMarkersByLocationTask extends AsyncTask<Location, Void, Collection<MapElement>> {
    private Exception exception;

    // The context in which to use Toast to show a message.
    private Context context;
    private int limit;
    private float distance;
    private Dialog dialog = null;

    private String endpoint = null;

    private Collection<String> catalogs = null;
    private Location [] locations = null;

    public RetrieveMarkersByLocationTask(Context context, String endpoint, float distance, int limit, Collection<String> catalogs, Dialog dialog) {
        this.endpoint = endpoint;
        this.context = context;
        this.distance = distance;
        this.limit = limit;
        this.dialog = dialog;
        this.catalogs = catalogs;
    }

    @Override
    protected Collection<MapElement> doInBackground(Location ... params) {
        try {
            // The first query's collection becomes the accumulator and later results are appended
            // to it, so the limit applies per location rather than to the total. With no
            // locations, result stays null and nothing is shown.
            Collection<MapElement> result = null, aux;
            for (Location l : params) {
                aux = CamargoQueries.getNear(endpoint, catalogs, this.limit, l, this.distance);
                if (result == null) {
                    result = aux;
                } else {
                    result.addAll(aux);
                }
            }

            // Kept for the toast, which reports only the first location's coordinates.
            locations = params;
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
        // dialog must be non-null; it is closed whether the query succeeded or failed.
        if (this.dialog.isShowing()) {
            this.dialog.cancel();
        }

        if (result != null) {
            Locale current = context.getResources().getConfiguration().locale;
            MapsActivity ma = (MapsActivity) context;
            ma.addCamargoMarkers(result);
            if (result.size() > 0) {
                // Arguments fill the string resource's placeholders in order (count, limit,
                // distance, latitude, longitude), formatted with the device locale.
                Toast.makeText(context, String.format(current, ma.getString(R.string.locations_near_than),
                        result.size(), this.limit, this.distance, locations[0].getLatitude(), locations[0].getLongitude()),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, String.format(current, ma.getString(R.string.no_locations_near_than)),
                        Toast.LENGTH_LONG).show();
            }
        }
        if (this.exception != null) {
            Log.w(context.getString(R.string.log_tag), "Get Markers By Location: " + this.exception.getMessage());
            Toast.makeText(
                    context,
                    exception.getMessage(),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }
}
