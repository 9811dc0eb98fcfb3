package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A vehicle type offered near the pickup ("move" and "carTypeMD" replies). A multi vehicle is a
 * group whose options are its child types. Read it with VehicleNearAdapter registered.
 */
public class VehicleNear {
    private String vehicleType;
    private String displayName;
    /** The vehicle types whose drivers count for this one; may be JSON null. */
    private JsonArray di;
    private boolean destRequired;
    private String icMap;
    private boolean showMap = true;
    private float ft = 1f;
    private String travelMode;
    private boolean showDestination = true;
    private boolean bLb = true;
    private boolean bNb = true;
    private boolean actualFare;
    private String icon;
    private String is;
    private transient List<VehicleNear> child;
    private transient boolean multi;

    public String getVehicleType() {
        return vehicleType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public JsonArray getDi() {
        return di;
    }

    public boolean isDestRequired() {
        return destRequired;
    }

    /** The drivers' map marker image, relative to the image base URL. */
    public String getIcMap() {
        return icMap;
    }

    /** Whether the drivers of this type are shown on the map. */
    public boolean isShowMap() {
        return showMap;
    }

    /** The factor applied to route durations for this type. */
    public float getFt() {
        return ft;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public boolean isShowDestination() {
        return showDestination;
    }

    /** Whether "book later" is offered. */
    public boolean isbLb() {
        return bLb;
    }

    /** Whether "book now" is offered. */
    public boolean isBNb() {
        return bNb;
    }

    public boolean isActualFare() {
        return actualFare;
    }

    public List<VehicleNear> getChild() {
        return child;
    }

    public boolean isMulti() {
        return multi;
    }

    /** The seek bar thumb image, relative to the image base URL. */
    public String getIcon() {
        return icon;
    }

    /** The radio button image, relative to the image base URL. */
    public String getIs() {
        return is;
    }

    /**
     * Reads a vehicle with its "child" options (each read the same way); a vehicle with options is
     * a multi vehicle. A null "di" is read as no list.
     */
    public static class VehicleNearAdapter implements JsonDeserializer<VehicleNear> {
        private static final Gson PLAIN = new Gson();

        @Override
        public VehicleNear deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject fields = json.getAsJsonObject().deepCopy();
            JsonElement types = fields.remove("di");
            JsonElement children = fields.remove("child");
            VehicleNear near = PLAIN.fromJson(fields, VehicleNear.class);
            near.di = types == null || !types.isJsonArray() ? null : types.getAsJsonArray();
            if (children != null && children.isJsonArray()) {
                near.child = new ArrayList<>();
                for (JsonElement option : children.getAsJsonArray()) {
                    near.child.add(context.deserialize(option, VehicleNear.class));
                }
            }
            near.multi = near.child != null && !near.child.isEmpty();
            return near;
        }
    }
}
