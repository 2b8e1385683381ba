/*
 * Mutable record for one saved city: list id, auto-located flag, three name fields, coordinates,
 * raw weather JSON, last update time and weather data source id. toJson turns it into one JSON
 * object string; CityDataManager joins these into the stored array and builds new CityData objects
 * from it when it reparses. The stored cityId is not read back, since CityDataManager sets each
 * city's id to its list position.
 */
package mobi.rennovik.weather.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CityData {
    /**
     * A new CityData has weatherDataSourceId 0, which equals ACCU_WEATHER_DATA until set
     * otherwise.
     */
    public static final int ACCU_WEATHER_DATA = 0;
    public static final int AMBER_WEATHER_DATA = 1;
    /**
     * Written to JSON but replaced by the list position when CityDataManager reparses, so ids
     * shift after a city before it is deleted.
     */
    private int cityId;
    private boolean isAutoLocated;
    private String cityName;
    private String shownAddressName;
    private String longName;
    private double lat;
    private double lon;
    /**
     * Kept as a raw string and stored as an escaped string value inside the city's JSON object.
     */
    private String weatherDataJson;
    /**
     * Read by MulPreference.getLastUpdateWeatherTime for the current city.
     */
    private long lastUpdateTimeMills;
    private int weatherDataSourceId;

    public int getWeatherDataSourceId() {
        return weatherDataSourceId;
    }

    public void setWeatherDataSourceId(int weatherDataSource) {
        weatherDataSourceId = weatherDataSource;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public boolean isAutoLocated() {
        return isAutoLocated;
    }

    public void setAutoLocated(boolean autoLocated) {
        isAutoLocated = autoLocated;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getShownAddressName() {
        return shownAddressName;
    }

    public void setShownAddressName(String shownAddressName) {
        this.shownAddressName = shownAddressName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getWeatherDataJson() {
        return weatherDataJson;
    }

    public void setWeatherDataJson(String weatherDataJson) {
        this.weatherDataJson = weatherDataJson;
    }

    public long getLastUpdateTimeMills() {
        return lastUpdateTimeMills;
    }

    public void setLastUpdateTimeMills(long lastUpdateTimeMills) {
        this.lastUpdateTimeMills = lastUpdateTimeMills;
    }

    @Override
    public String toString() {
        // Includes the whole weatherDataJson, so the output can be long.
        return "CityData{" +
                "cityId=" + cityId +
                ", isAutoLocated=" + isAutoLocated +
                ", cityName='" + cityName + '\'' +
                ", shownAddressName='" + shownAddressName + '\'' +
                ", longName='" + longName + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", weatherDataJson='" + weatherDataJson + '\'' +
                ", lastUpdateTimeMills=" + lastUpdateTimeMills +
                ", weatherDataSourceId=" + weatherDataSourceId +
                '}';
    }

    /**
     * The JSON keys are crossed with the field names. cityName goes under "longName", longName
     * under "detailName", and shownAddressName under "cityName". CityDataManager.getAllCityData
     * reads the same mapping, so both must change together.
     */
    public String toJson() {
        JSONObject cityJson = new JSONObject();
        try {
            cityJson.put("cityId", cityId);
            cityJson.put("isAutoLocated", isAutoLocated);
            cityJson.put("longName", cityName);

            cityJson.put("detailName", longName);

            cityJson.put("cityName", shownAddressName);

            cityJson.put("lat", lat);
            cityJson.put("lon", lon);
            // A null weatherDataJson makes org.json drop the key, and it reads back as "" through
            // optString.
            cityJson.put("weatherDataJson", weatherDataJson);
            cityJson.put("lastUpdateTimeMills", lastUpdateTimeMills);
            cityJson.put("weatherDataSourceId", weatherDataSourceId);
        } catch (JSONException e) {

        }
        // Compact one-line JSON, ready to be joined into the stored array.
        return cityJson.toString();
    }


}
