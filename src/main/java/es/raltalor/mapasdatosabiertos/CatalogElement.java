package es.raltalor.mapasdatosabiertos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * One catalog of georeferenced data. The static ITEMS hold the loaded catalogs, shared like
 * MapElement's items, and lastModified the root catalog's dct:modified when they were loaded.
 */
public class CatalogElement {
    /**
     * The loaded catalogs. The map screen's adapter shows this same list, so it is changed in place.
     */
    private static final ArrayList<CatalogElement> ITEMS = new ArrayList<CatalogElement>();

    public static Date lastModified;

    // The catalog URI in the <uri> form used as is by the catalog filter of the queries.
    public String id;
    public String name;

    public CatalogElement(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static boolean isEmpty () {
        return ITEMS.isEmpty();
    }

    public static void reload (Collection<CatalogElement> items) {
        ITEMS.clear();
        ITEMS.addAll(items);
    }

    public static ArrayList<CatalogElement> getItems () {
        return ITEMS;
    }

    // Shown by the map screen's catalog list.
    @Override
    public String toString() {
        return name;
    }
}
