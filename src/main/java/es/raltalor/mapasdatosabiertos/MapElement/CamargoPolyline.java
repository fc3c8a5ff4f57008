/*
 * Holds a fixed boundary outline, a map centre and a zoom level, and turns the outline into
 * PolylineOptions that a Google Maps caller can draw. Everything is static. build needs a Context
 * only to resolve the stroke colour from resources, and the two getters return the constants as
 * they are. The class never moves a camera or adds anything to a map itself.
 */
package es.raltalor.mapasdatosabiertos.MapElement;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import es.raltalor.mapasdatosabiertos.R;

import java.util.Arrays;

public class CamargoPolyline {
    /**
     * Google Maps zoom is a float, so a level between whole steps is allowed; getCamargoZoom
     * returns it and nothing in this class applies it.
     */
    private static final float MAP_INITIAL_ZOOM = 11.8f;
    /**
     * The getters pair this centre with MAP_INITIAL_ZOOM; it is a separate value and is not
     * computed from the outline's vertices.
     */
    private static final LatLng CAMARGO_LATLNG = new LatLng(43.410, -3.865);
    /**
     * Vertices run in drawing order as latitude, longitude. There are 63 entries and the last
     * repeats the first, because a polyline is drawn open, unlike a polygon, and would otherwise
     * leave a gap between the final vertex and the first. When adding or moving points, keep that
     * closing entry equal to the first one.
     */
    private static final LatLng [] CAMARGO_POLYGON_LATLNG = new LatLng [] {
            new LatLng(43.42176217453524, -3.805742056600634),
            new LatLng(43.42131036058670, -3.808175330857689),
            new LatLng(43.41536116081336, -3.814258410110826),
            new LatLng(43.41366588569153, -3.817104365051077),
            new LatLng(43.41268028324456, -3.821871311493998),
            new LatLng(43.41037606070693, -3.827085571080183),
            new LatLng(43.40712023858948, -3.828436596448422),
            new LatLng(43.40658869275429, -3.832462335690117),
            new LatLng(43.40733201001464, -3.835654075894190),
            new LatLng(43.41012856491069, -3.837632710642746),
            new LatLng(43.41147187938829, -3.839874174665435),
            new LatLng(43.41329431560703, -3.841626686431003),
            new LatLng(43.41186845897496, -3.843473475623045),
            new LatLng(43.40953771962069, -3.845537160650340),
            new LatLng(43.40605219528397, -3.849576548443783),
            new LatLng(43.39798759355718, -3.857946319986600),
            new LatLng(43.39083083768418, -3.861110550927567),
            new LatLng(43.38806416066625, -3.875891261591745),
            new LatLng(43.38241847331864, -3.887362644817201),
            new LatLng(43.38395036340780, -3.898933907073132),
            new LatLng(43.37877701482429, -3.906992621923097),
            new LatLng(43.37765419715645, -3.910513105265772),
            new LatLng(43.37522254076487, -3.913088308947300),
            new LatLng(43.37531335816124, -3.919856904646645),
            new LatLng(43.37827301022763, -3.923942062420833),
            new LatLng(43.38149696253927, -3.921874778190882),
            new LatLng(43.39369450214083, -3.918929558097713),
            new LatLng(43.40794846213652, -3.921534592536476),
            new LatLng(43.40956643928799, -3.920112324818927),
            new LatLng(43.41111730788039, -3.910936806978287),
            new LatLng(43.41244387590217, -3.909151426874819),
            new LatLng(43.41269705006747, -3.905674649227466),
            new LatLng(43.41601520230124, -3.903325777971309),
            new LatLng(43.41807611537180, -3.900938810279306),
            new LatLng(43.42262418470109, -3.898137771011117),
            new LatLng(43.42961042445507, -3.899978134651908),
            new LatLng(43.43687842585111, -3.902858683413807),
            new LatLng(43.43864742340593, -3.898041160130961),
            new LatLng(43.44013706183821, -3.895226470928428),
            new LatLng(43.44065020767597, -3.890791601403421),
            new LatLng(43.44180763295112, -3.888031675179181),
            new LatLng(43.44046639650858, -3.886793072048311),
            new LatLng(43.43856544246178, -3.883127302870124),
            new LatLng(43.43845960573884, -3.877239848785772),
            new LatLng(43.43836605194451, -3.866966442807449),
            new LatLng(43.43788150744586, -3.861418446196377),
            new LatLng(43.43744007371414, -3.859451528677149),
            new LatLng(43.43769988445844, -3.856524922772061),
            new LatLng(43.43731515595767, -3.854747161011329),
            new LatLng(43.43731201649432, -3.844756168764497),
            new LatLng(43.43608274606748, -3.841915264586444),
            new LatLng(43.43484033009760, -3.841132591973504),
            new LatLng(43.43562656402457, -3.839149847242784),
            new LatLng(43.43525370542829, -3.834680920994247),
            new LatLng(43.43518047740240, -3.830710629900656),
            new LatLng(43.43237710170141, -3.827530329743901),
            new LatLng(43.43202348213353, -3.818820625537366),
            new LatLng(43.43036231951246, -3.814298614672556),
            new LatLng(43.43158169315115, -3.812039700020844),
            new LatLng(43.43090114843939, -3.807098942504830),
            new LatLng(43.42886829027567, -3.804512565675654),
            new LatLng(43.42569168029633, -3.804078479049490),
            new LatLng(43.42176217453524, -3.805742056600634)
    };

    /**
     * Returns a new PolylineOptions on each call, so setting width or colour on one result does
     * not affect another; the shared vertex array is never written.
     */
    public static PolylineOptions build(Context context) {
        PolylineOptions camargoPolylineOptions = new PolylineOptions();
        // Width 2 is in screen pixels. ContextCompat.getColor resolves the colour resource across
        // Android versions, which is why a Context is required.
        camargoPolylineOptions.width(2).color(ContextCompat.getColor(context, R.color.camargo_border1));
        // Arrays.asList wraps the static array as a List for addAll without building a new array.
        camargoPolylineOptions.addAll(Arrays.asList(CAMARGO_POLYGON_LATLNG));
        return camargoPolylineOptions;
    }

    public static LatLng getCamargoLatLng() {
        return CAMARGO_LATLNG;
    }

    public static float getCamargoZoom() {
        return MAP_INITIAL_ZOOM;
    }

}
