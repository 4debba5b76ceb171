/*
 * Holds one vehicle's values as plain fields behind getters and setters. No setter checks or
 * converts its argument, so nulls and out-of-range indexes are stored as given.
 */
package hu.galtatro.fuellog.database.dto;

/**
 * Plain holder for one vehicle, one field a column of the Vehichle table.
 */
public class VehicleDTO {

    /**
     * Row id, which stays 0 until setId is called.
     */
    private int id;

    private String make;
    private String model;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String date;
    /**
     * Index into consumption_array.
     */
    private int consumption;
    /**
     * The chosen items of distance_array and volume_array, unit word last.
     */
    private String distance;
    private String volume;
    /**
     * Free text, not tied to any array in this class.
     */
    private String currency;

    /**
     * Each accessor only reads or writes its matching field, with no other effect.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getConsumption() {
        return consumption;
    }

    public void setConsumption(int consumption) {
        this.consumption = consumption;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
