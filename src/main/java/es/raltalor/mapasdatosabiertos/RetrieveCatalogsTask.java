/*
 * Fetches the remote catalog modification date on a background thread and downloads the catalog
 * list only when the local CatalogElement registry needs refreshing. onPostExecute then reloads
 * the registry, stores the new date, shows a toast and refreshes the MapsActivity layer list.
 * Errors are caught in doInBackground and reported on the UI thread.
 */
package es.raltalor.mapasdatosabiertos;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import es.raltalor.mapasdatosabiertos.SparqlQueries.CamargoQueries;

import java.util.ArrayList;
import java.util.Date;

public class RetrieveCatalogsTask extends AsyncTask<String, Void, ArrayList<CatalogElement> > {
    private Exception exception;
    private Date lastModified;

    // The context in which to use Toast to show a message.
    private Context context;
    private String endpoint = null;

    public RetrieveCatalogsTask(Context context, String endpoint) {
        this.context = context;
        this.endpoint= endpoint;
    }

    // Only reloads the catalogs when none are loaded or the remote ones are newer.
    @Override
    protected ArrayList<CatalogElement> doInBackground(String... extraInfo) {
        try {
            ArrayList<CatalogElement> result = null;
            // This date is queried on every run, even when the registry is then left as it is.
            lastModified = CamargoQueries.getCatalogLastModified(endpoint);
            if (CatalogElement.isEmpty() ||
                    CatalogElement.lastModified == null ||
                    CatalogElement.lastModified.before(lastModified)) {
                result = CamargoQueries.getCatalogs(endpoint);
            }
            // A null here means no reload was needed, and onPostExecute then changes nothing.
            return result;
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    // This runs on the UI thread, so it is allowed to set text properties
    // of UI elements.
    @Override
    protected void onPostExecute(ArrayList<CatalogElement> result) {
        if (result !=null) {
            CatalogElement.reload(result);
            // Compares against the old stored date before it is overwritten below. On the first
            // load the stored date is null, so the plain message is shown.
            if (CatalogElement.lastModified != null && CatalogElement.lastModified.before(lastModified)) {
                Toast.makeText(context, String.format(context.getString(R.string.loaded_filters_due_modification),
                        CatalogElement.lastModified.toString(), lastModified.toString()), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.loaded_filters), Toast.LENGTH_LONG).show();
            }
            // The context must be a MapsActivity, because the next line casts it to reach its
            // layer adapter.
            CatalogElement.lastModified = lastModified;
            ((MapsActivity) context).mLayerAdapter.notifyDataSetChanged();
        }
        if (this.exception != null) {
            Log.w(context.getString(R.string.log_tag), "Get Catalogs: " + this.exception.getMessage());
            Toast.makeText(
                    context,
                    exception.getMessage(),
                    Toast.LENGTH_LONG
            ).show();
        }
    }
}
