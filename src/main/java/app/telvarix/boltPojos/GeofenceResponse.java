/*
 * Carries a geofence with a setter for every top-level field, so it can be built on the phone as
 * well as read; its colour sits in a nested Attributes object.
 */
package app.telvarix.boltPojos;

import com.google.gson.annotations.SerializedName;

/**
 * A geofence as the tracking server serves it: area in WKT ("CIRCLE (lat lon, radius)", "POLYGON ((lat lon, ...))",
 * "LINESTRING (lat lon, ...)"), colour in attributes.color.
 */
public class GeofenceResponse {

    private int id;
    private String name;
    private String description;
    /**
     * The area text is stored raw; nothing here parses the CIRCLE, POLYGON or LINESTRING forms.
     */
    private String area;
    /**
     * Null until set, so reading the colour through getAttributes() needs a null check first.
     */
    private Attributes attributes;

    public GeofenceResponse() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    /**
     * Static, so it can be created without a GeofenceResponse, as setAttributes(new
     * Attributes(code)) needs.
     */
    public static class Attributes {

        /**
         * Maps the JSON key "color" to this field, so the field can be renamed without changing
         * the wire name.
         */
        @SerializedName("color")
        private String colorCode;

        public Attributes() {
        }

        public Attributes(String colorCode) {
            this.colorCode = colorCode;
        }

        public String getColorCode() {
            return colorCode;
        }
    }
}
