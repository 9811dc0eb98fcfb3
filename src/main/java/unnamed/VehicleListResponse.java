package unnamed;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicles near a point ("move" reply result): the vehicle types, the drivers of each type
 * ({type: [{userId, cur: [lon, lat], prev: [lon, lat]}]}), the zone ids, the fleet's additional
 * services, the currency ({iso}) and a list of flags (info).
 */
public class VehicleListResponse {
    private List<VehicleNear> vehicleType = new ArrayList<>();
    private JsonElement drivers;
    private List<Object> zoneIds = new ArrayList<>();
    private JsonElement info;
    private GeoLocationResponse.AdditionalService additionalService;
    private JsonElement currency;

    public List<VehicleNear> getVehicleType() {
        return vehicleType;
    }

    /** The vehicle of a type, at the top level or one level into the groups; null when there is none. */
    public VehicleNear getVehicleNearByType(String type) {
        for (VehicleNear near : vehicleType) {
            if (near.getVehicleType().equals(type)) {
                return near;
            }
        }
        for (VehicleNear group : vehicleType) {
            if (group.getChild() != null) {
                for (VehicleNear child : group.getChild()) {
                    if (child.getVehicleType().equals(type)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    public JsonElement getDrivers() {
        return drivers;
    }

    public List getzoneIds() {
        return zoneIds;
    }

    public JsonElement getInfo() {
        return info;
    }

    public GeoLocationResponse.AdditionalService getAdditionalService() {
        return additionalService;
    }

    public JsonElement getCurrency() {
        return currency;
    }
}
