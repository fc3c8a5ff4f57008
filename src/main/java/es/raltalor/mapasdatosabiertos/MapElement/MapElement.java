/*
 * Models one map point of interest with its contact fields and keeps a process-wide registry of
 * loaded elements in two static collections: a list for ordered display and a map for lookup by
 * id. addItem, addAll and clear update both collections together. Elements travel between
 * components as Parcelables, and toString builds a plain-text contact block.
 */
package es.raltalor.mapasdatosabiertos.MapElement;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MapElement implements Parcelable {
    /**
     * The loaded items.
     */
    private static ArrayList<MapElement> ITEMS = new ArrayList<MapElement>();

    /**
     * The loaded items, by ID.
     */
    private static Map<String, MapElement> ITEM_MAP = new HashMap<String, MapElement>();

    /**
     * Serves as the key in ITEM_MAP. If an element is added twice, or two elements share an id,
     * ITEMS keeps both entries but the map keeps only the later one.
     */
    public String id;
    public String catalog;
    public String title;
    public LatLng location;
    public String address;
    public String postal;
    public String city;
    public String email;
    public String web;
    public String phone;
    public String fax;
    public String activities;

    /**
     * Leaves id and catalog null, so set catalog before calling getIcon and set id before
     * registering the element.
     */
    public MapElement(String title, LatLng location) {
        this.title = title;
        this.location = location;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, with web before email; any
     * mismatch shifts every later value into the wrong field.
     */
    public MapElement(Parcel in) {
        id = in.readString();
        catalog = in.readString();
        location = in.readParcelable(LatLng.class.getClassLoader());
        title = in.readString();
        address = in.readString();
        postal = in.readString();
        city = in.readString();
        web = in.readString();
        email = in.readString();
        phone = in.readString();
        fax = in.readString();
        activities = in.readString();
    }

    public static void addItem(MapElement item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * Builds a temporary map and merges it with one putAll; if items repeats an id, the later
     * element wins.
     */
    public static void addAll (Collection<MapElement> items) {
        ITEMS.addAll(items);

        Map<String, MapElement> itemsMap = new HashMap<String, MapElement>();
        for (MapElement e: items) {
            itemsMap.put(e.id, e);
        }
        ITEM_MAP.putAll(itemsMap);
    }

    public static void clear () {
        ITEMS.clear();
        ITEM_MAP.clear();
    }

    /**
     * Returns the live list rather than a copy, so changing it directly bypasses ITEM_MAP.
     */
    public static ArrayList<MapElement> getItems () {
        return ITEMS;
    }

    public static boolean isEmpty () {
        return ITEMS == null || ITEMS.isEmpty();
    }

    public static MapElement get (String id) {
        return ITEM_MAP.get(id);
    }

    @Override
    public String toString() {
        String line = System.getProperty("line.separator");
        // Address, postal code and city are always written and show as the text null when unset.
        // The other lines appear only when non-null, and web, being last, gets no trailing
        // separator.
        String description = "Dirección: " + address+line+
                             "Código Postal: " + postal+line+
                             "Localidad: " + city+line;
        if (phone != null) {
           description += "Teléfono: " + phone +line;
        }
        if (fax != null) {
           description += "Fax: " +fax+line;
        }
        if (email != null) {
           description += "Email: " + email+line;
        }
        if (web != null) {
           description += "Web: "+web;
        }
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(catalog);
        parcel.writeParcelable(location, i);
        parcel.writeString(title);
        parcel.writeString(address);
        parcel.writeString(postal);
        parcel.writeString(city);
        parcel.writeString(web);
        parcel.writeString(email);
        parcel.writeString(phone);
        parcel.writeString(fax);
        parcel.writeString(activities);
    }

    public static final Parcelable.Creator<MapElement> CREATOR = new Parcelable.Creator<MapElement>() {
        @Override
        public MapElement createFromParcel(Parcel in) {
            return new MapElement(in);
        }

        @Override
        public MapElement[] newArray(int size) {
            return new MapElement[size];
        }
    };

    // The icon is the drawable named after the last segment of the catalog URI.
    public int getIcon (Context context) {
        // For catalog "x/y/foo-bar", name becomes "foo-bar" and is looked up as drawable "foobar".
        // With no slash, lastIndexOf gives -1 and the whole string is used. getIdentifier yields 0
        // when no such drawable exists, the same value returned for the two excluded names.
        int lastSlash = this.catalog.lastIndexOf('/');
        String name = this.catalog.substring(lastSlash + 1, this.catalog.length());
        if (!"oegis".equals(name) && !"empresas".equals(name))
            return context.getResources().getIdentifier(name.replace("-", ""), "drawable", context.getPackageName());
        else
            return 0;
    }
}
