/*
 * Realm-stored geofence whose fields are set only through the full constructor; it has getters and
 * no setters, so a changed geofence is stored as a new object with the same id.
 */
package app.telvarix.realmModels;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A geofence of the user, as served by the tracking server (area in WKT).
 */
public class GeofenceRealm extends RealmObject {

    @PrimaryKey
    private int id;
    private String name;
    private String description;
    private String area;
    private String colorCode;

    public GeofenceRealm() {
    }

    /**
     * Takes every field at once; the area string is stored as passed, with no check that it is
     * valid WKT.
     */
    public GeofenceRealm(int id, String name, String description, String area, String colorCode) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.area = area;
        this.colorCode = colorCode;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getArea() {
        return area;
    }

    public String getColorCode() {
        return colorCode;
    }
}
