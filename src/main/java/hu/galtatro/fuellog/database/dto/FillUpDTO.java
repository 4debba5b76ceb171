/*
 * Holds the values of one fill-up as a mutable bean, with one getter and one setter per field. It
 * does no validation and no arithmetic, so each getter returns exactly what its setter last
 * stored. Fields that were never set keep Java's defaults of 0, 0L, 0.0f or false.
 */
package hu.galtatro.fuellog.database.dto;

public class FillUpDTO {

    private int id;

    private long date;
    private long kilometers;
    private float price;
    private boolean partialFillUp;
    /**
     * Stored separately from kilometers and date; this class never derives it from them, so
     * callers must set it themselves.
     */
    private long lastFillUp;
    private float volume;
    /**
     * Like lastFillUp, it is kept beside volume rather than computed from it, and stays 0.0f
     * unless setLastVolume is called.
     */
    private float lastVolume;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getKilometers() {
        return kilometers;
    }

    public void setKilometers(long kilometers) {
        this.kilometers = kilometers;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isPartialFillUp() {
        return partialFillUp;
    }

    public void setPartialFillUp(boolean partialFillUp) {
        this.partialFillUp = partialFillUp;
    }

    public long getLastFillUp() {
        return lastFillUp;
    }

    public void setLastFillUp(long lastFillUp) {
        this.lastFillUp = lastFillUp;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getLastVolume() {
        return lastVolume;
    }

    public void setLastVolume(float lastVolume) {
        this.lastVolume = lastVolume;
    }
}
