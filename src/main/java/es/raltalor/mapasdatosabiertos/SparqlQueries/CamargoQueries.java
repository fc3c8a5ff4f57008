/*
 * Builds SPARQL query strings from a fixed set of templates and sends them over HTTP to a
 * caller-supplied endpoint, then turns the JSON results into catalog entries, map elements or a
 * modification date. Each public method picks a template, and buildRawQuery prepends that
 * template's PREFIX lines and fills its placeholders. An optional catalog filter and LIMIT are
 * added, doQuery fetches and parses the response, and parseMapElements or inline loops read the
 * "results"/"bindings" array. The prefix and template maps are filled once in the static block and
 * only read afterwards.
 */
package es.raltalor.mapasdatosabiertos.SparqlQueries;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import es.raltalor.mapasdatosabiertos.CatalogElement;
import es.raltalor.mapasdatosabiertos.MapElement.MapElement;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to transform different logical Sparql queries in our application to a real
 * query string, and do the call to a Sparql endpoint
 */

public class CamargoQueries {
    /**
     * Written with angle brackets so it can be pasted directly as the subject IRI of the
     * ROOT_MODIFIED query.
     */
    private static final String ROOT_CATALOG = "<http://datos.raltalor.es/catalogo>";
    /**
     * Inlined between single quotes in the CATALOG query, so only datasets tagged with exactly
     * this keyword are listed.
     */
    private static final String KEYWORD_GEOREF = "georreferenciado";
    /**
     * Maps a prefix name to its namespace IRI; buildRawQuery looks names up here to emit PREFIX
     * declarations.
     */
    private static HashMap<String, String> prefixes;
    /**
     * Holds one template per CAMARGO_QUERY value; a key with no entry here would leave
     * buildRawQuery without a Query to read.
     */
    private static HashMap<CAMARGO_QUERY, Query> queries;
	/**
	 * Matches only up to the seconds; parsing stops there, so any text after the seconds in the
	 * returned literal is ignored.
	 */
	public static final String Sparql_DateTime_Format = "yyyy-MM-dd'T'HH:mm:ss";

    static {
        prefixes = new HashMap<String, String>();
        prefixes.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        prefixes.put("geo", "http://www.w3.org/2003/01/geo/wgs84_pos#");
        prefixes.put("gn", "http://www.geonames.org/ontology#");
        prefixes.put("dcat", "http://www.w3.org/ns/dcat#");
        prefixes.put("places", "http://purl.org/ontology/places#");
        prefixes.put("vcard", "http://www.w3.org/2006/vcard/ns#");
        prefixes.put("org", "http://www.w3.org/ns/org#");
        prefixes.put("schema", "http://schema.org/");
        prefixes.put("dct", "http://purl.org/dc/terms/");
        prefixes.put("spatial", "http://jena.apache.org/spatial#");
        prefixes.put("schema", "http://schema.org/");

        queries = new HashMap<CAMARGO_QUERY, Query>();
        // Placeholders in order are latitude, longitude and radius in metres (all %f), then the
        // catalog filter (%s), matching the args array built in getNear.
        queries.put(CAMARGO_QUERY.QUERY_NEAR, new Query(
                new String[]{"spatial", "gn", "vcard", "places", "geo", "rdf", "schema"},
                "SELECT DISTINCT * { " +
                        "?uri_elemento spatial:nearby(\"%f\" \"%f\" \"%f\" \"m\"); " +
                        "rdf:type ?uri_catalogo; " +
                        "gn:name ?nombre; " +
                        "geo:long ?longitud ; " +
                        "geo:lat ?latitud; " +
                        "OPTIONAL{?uri_elemento schema:description ?actividades} " +
                        "OPTIONAL{?uri_elemento vcard:street-address ?direccion} " +
                        "OPTIONAL{?uri_elemento vcard:postalcode ?postal} " +
                        "OPTIONAL{?uri_elemento places:Town ?ciudad} " +
                        "OPTIONAL{?uri_elemento vcard:Fax ?fax} " +
                        "OPTIONAL{?uri_elemento vcard:url ?web} " +
                        "OPTIONAL{?uri_elemento vcard:Email ?email} " +
                        "%s " +
						//subquery para agrupar los telefonos en un unico string con el separador
						"{SELECT ?uri_elemento (GROUP_CONCAT(?telefonos; separator=\"-\") as ?telefono) WHERE{ " +
						"?uri_elemento vcard:Tel ?telefonos} GROUP BY ?uri_elemento} " +
                        "} ORDER BY ?nombre"
        ));

        // Has no placeholders and a null prefix list because it uses full IRIs, so it is appended
        // verbatim without String.format.
        queries.put(CAMARGO_QUERY.CATALOG, new Query(
                null,
                "SELECT DISTINCT ?uri_catalogo ?nombre WHERE { " +
                        "?uri_catalogo a <http://www.w3.org/ns/dcat#Dataset>;  " +
                        "<http://purl.org/dc/terms/title> ?nombre;  " +
                        "<http://www.w3.org/ns/dcat#keyword> '" + KEYWORD_GEOREF + "' } ORDER BY ?nombre"
        ));

        queries.put(CAMARGO_QUERY.ROOT_MODIFIED, new Query(
                null,
                "SELECT DISTINCT * WHERE { " +
                        ROOT_CATALOG +
                        " <http://purl.org/dc/terms/modified>" +
                        " ?value" +
                        " }")
        );

        // The first %s receives the escaped search text for a case-insensitive regex over every
        // object value (?p ?o); the second receives the catalog filter. Because SELECT * also
        // returns ?p and ?o, an element can come back once for each property that matches.
        queries.put(CAMARGO_QUERY.SEARCH_BY_WORD, new Query(
                new String[]{"spatial", "gn", "vcard", "places", "geo", "rdf", "schema"},
                "SELECT DISTINCT * { " +
                        "?uri_elemento rdf:type ?uri_catalogo; " +
                        "gn:name ?nombre; " +
                        "geo:long ?longitud ; " +
                        "geo:lat ?latitud; " +
                        //compara cualquier palabra en cualquier campo
                        "?p ?o;" +
                        //optional fields
                        "OPTIONAL{?uri_elemento schema:description ?actividades} " +
                        "OPTIONAL{?uri_elemento vcard:street-address ?direccion} " +
                        "OPTIONAL{?uri_elemento vcard:postalcode ?postal} " +
                        "OPTIONAL{?uri_elemento places:Town ?ciudad} " +
                        "OPTIONAL{?uri_elemento vcard:Fax ?fax} " +
                        "OPTIONAL{?uri_elemento vcard:url ?web} " +
                        "OPTIONAL{?uri_elemento vcard:Email ?email} " +
                        "FILTER regex(?o, \"%s\", \"i\") " +
                        "%s " +
						//subquery para agrupar los telefonos en un unico string con el separador
						"{SELECT ?uri_elemento (GROUP_CONCAT(?telefonos; separator=\"-\") as ?telefono) WHERE{ " +
						"?uri_elemento vcard:Tel ?telefonos} GROUP BY ?uri_elemento} " +
                        "} ORDER BY ?nombre"
        ));
    }

    /**
     * Pairs a template with the prefix names it needs; a null prefixes array means no PREFIX lines
     * are emitted.
     */
    public static class Query {
        public String[] prefixes;
        public String query;

        public Query(String[] prefixes, String query) {
            this.prefixes = prefixes;
            this.query = query;
        }
    }

    /**
     * Keys into the queries map; each constant needs a matching entry there.
     */
    private enum CAMARGO_QUERY {
        QUERY_NEAR,
        CATALOG,
        ROOT_MODIFIED,
        SEARCH_BY_WORD
    }

	//region APIs
    public static Date getCatalogLastModified(String endpoint) throws IOException, JSONException, ParseException {
        StringBuilder query_string = new StringBuilder();
        buildRawQuery(query_string, CAMARGO_QUERY.ROOT_MODIFIED);
        Log.d("MyApp", query_string.toString());
        JSONObject response = doQuery(endpoint, query_string.toString());
        // Only the first binding is read; an empty result makes getJSONObject(0) throw
        // JSONException rather than returning null.
        JSONArray array = response.getJSONObject("results").getJSONArray("bindings");
        String dateString = array.getJSONObject(0).getJSONObject("value").getString("value");
        SimpleDateFormat formatter = new SimpleDateFormat(Sparql_DateTime_Format);
        return formatter.parse(dateString);
    }

    /**
     * Issues the CATALOG query and returns one CatalogElement per binding, in the endpoint's ORDER
     * BY ?nombre order.
     */
    public static ArrayList<CatalogElement> getCatalogs(String endpoint) throws IOException, JSONException {
        StringBuilder query_string = new StringBuilder();
        buildRawQuery(query_string, CAMARGO_QUERY.CATALOG);
        Log.d("MyApp", query_string.toString());
        JSONArray array = doQuery(endpoint, query_string.toString()).getJSONObject("results").getJSONArray("bindings");
        ArrayList<CatalogElement> catalogList = new ArrayList<CatalogElement>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject element = array.getJSONObject(i);

            // The URI is wrapped in angle brackets so these ids can be joined directly into the IN
            // (...) list that buildCatalogFilter builds.
            String id = "<" + element.getJSONObject("uri_catalogo").getString("value") + ">";
            String name = element.getJSONObject("nombre").getString("value");

            CatalogElement catalog = new CatalogElement(id, name);
            catalogList.add(catalog);
        }
        return catalogList;
    }

    /**
     * Searches the given catalogs (all catalogs if the collection is null or empty) for elements
     * with any property matching busqueda, returning at most limit rows when limit is positive.
     */
    public static Collection<MapElement> getByWord(String endpoint, Collection<String> uri_catalogs, int limit, String busqueda) throws IOException, JSONException {
        StringBuilder query_string = new StringBuilder();
        String catalogFilter = buildCatalogFilter(uri_catalogs);
		// Argument order must follow the template's two %s slots: the search text first, then the
		// filter.
		Object[] args = new Object[2];
		args[0] = escapeLiteral(busqueda);
		args[1] = catalogFilter;
        buildRawQuery(query_string, CAMARGO_QUERY.SEARCH_BY_WORD,args);
        // LIMIT goes after the template's ORDER BY clause, so the first rows by name are the ones
        // kept.
        appendLimit(query_string, limit);
        Log.d("MyApp", query_string.toString());
        JSONObject response = doQuery(endpoint, query_string.toString());
        return parseMapElements(response);
    }

    /**
     * Asks the spatial index for elements within metersRadius of the location, optionally
     * restricted to the given catalogs.
     */
    public static Collection<MapElement> getNear(String endpoint, Collection<String> uri_catalogs, int limit,
                                                 Location location, float metersRadius) throws IOException, JSONException {
        StringBuilder query_string = new StringBuilder();
        String catalogFilter = buildCatalogFilter(uri_catalogs);
		Object[] args = new Object[4];
		// With Locale.US formatting, latitude 43.4, longitude -3.9 and radius 500 become
		// "43.400000" "-3.900000" "500.000000", always with a dot as the decimal separator.
		args[0] = location.getLatitude();
		args[1] = location.getLongitude();
		args[2] = metersRadius;
		args[3] = catalogFilter;
        buildRawQuery(query_string, CAMARGO_QUERY.QUERY_NEAR, args);
        appendLimit(query_string, limit);
        Log.i("MyApp", query_string.toString());
        JSONObject response = doQuery(endpoint, query_string.toString());
        return parseMapElements(response);
    }
	//endregion

    // escapes backslashes and double quotes so the text stays inside the SPARQL string literal
    private static String escapeLiteral(String text) {
        // A null search text is passed through, and String.format then writes it as the text
        // "null".
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

	/**
	 * Appends to and returns the same builder. Formatting is skipped when no args are given, so
	 * templates without placeholders are copied unchanged.
	 */
	private static StringBuilder buildRawQuery(StringBuilder sb, CAMARGO_QUERY query_id, Object... args) {
        Query q = queries.get(query_id);
        //adds the necessary prefixes
        if (q.prefixes != null && q.prefixes.length > 0) {
            // Each entry becomes "PREFIX name:  <namespace> ", emitted before the query body as
            // SPARQL requires.
            for (String prefix : q.prefixes) {
                sb.append("PREFIX " + prefix + ":  <" + prefixes.get(prefix) + "> ");
            }
        }

        // Locale.US keeps %f output with a dot separator whatever the device locale is.
        if (args != null && args.length > 0) {
            sb.append(String.format(Locale.US, q.query, args));
        } else {
            sb.append(q.query);
        }
        return sb;
    }

    /**
     * Returns an empty string for null or empty input, so the template's %s slot vanishes and no
     * catalog restriction applies.
     */
    private static String buildCatalogFilter(Collection<String> uri_catalogs) {
        String filter = "";
        if (uri_catalogs != null && uri_catalogs.size() > 0) {
            // For ids "<a>" and "<b>" this yields FILTER (?uri_catalogo in (<a>,<b>)); ids must
            // already carry their angle brackets.
            filter = "FILTER (?uri_catalogo in (" + TextUtils.join(",", uri_catalogs) + "))";
        }
        return filter;
    }

    /**
     * Zero or negative limits add nothing; for example, a limit of 20 appends " LIMIT 20".
     */
    private static void appendLimit(StringBuilder sb, int limit) {
        if (limit > 0)
            sb.append(" LIMIT " + limit);
    }

    /**
     * Reads each binding into a MapElement. Name, coordinates, catalog and phone are read without
     * checks, while the other fields are copied only when the binding is present.
     */
    private static ArrayList<MapElement> parseMapElements(JSONObject response) throws JSONException {
        JSONArray array = response.getJSONObject("results").getJSONArray("bindings");
        ArrayList<MapElement> mapaElementos = new ArrayList<MapElement>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject element = array.getJSONObject(i);

            // Bindings are objects whose "value" holds the text; getDouble parses the coordinate
            // literals from that string.
            String nombre = element.getJSONObject("nombre").getString("value");
            double lat = element.getJSONObject("latitud").getDouble("value");
            double lng = element.getJSONObject("longitud").getDouble("value");

            MapElement mapElement = new MapElement(nombre, new LatLng(lat, lng));
            // uri_catalogo is stored here without the angle brackets that getCatalogs adds to ids.
            mapElement.catalog = element.getJSONObject("uri_catalogo").getString("value");
            if (element.has("direccion")) {
                mapElement.address = element.getJSONObject("direccion").getString("value");
            }
            if (element.has("postal")) {
                mapElement.postal = element.getJSONObject("postal").getString("value");
            }
            if (element.has("ciudad")) {
                mapElement.city = element.getJSONObject("ciudad").getString("value");
            }
            // Read unconditionally because the phone subquery is a required join, so every
            // returned row has ?telefono, which holds all numbers joined with "-".
            mapElement.phone = element.getJSONObject("telefono").getString("value");
            if (element.has("actividades")) {
                mapElement.activities = element.getJSONObject("actividades").getString("value");
            }

            if (element.has("email")) {
                mapElement.email = element.getJSONObject("email").getString("value");
            }

            if (element.has("web")) {
                mapElement.web = element.getJSONObject("web").getString("value");
            }

            if (element.has("fax")) {
                mapElement.fax = element.getJSONObject("fax").getString("value");
            }

            mapaElementos.add(mapElement);
        }
        return mapaElementos;
    }

    /**
     * Sends the query as a GET request with the text URL-encoded as UTF-8 and asks for JSON
     * output. It returns the parsed body and disconnects in the finally block.
     */
    private static JSONObject doQuery(String endpoint, String query_string)
            throws IOException, JSONException {

        String query_url = endpoint + "?" + "query=" + URLEncoder.encode(query_string, "UTF-8") + "&output=json";
        URL url = new URL(query_url);

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            // Lines are concatenated without separators, which the JSON parser does not need.
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
            // Throws JSONException if the body is not a JSON object, for example an HTML error
            // page.
            return new JSONObject(total.toString());
        } finally {
            urlConnection.disconnect();
        }
    }
}
