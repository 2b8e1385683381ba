/*
 * Keeps the saved cities as one JSON array string in MulPreference and the parsed list in
 * MyApplication.cacheList. getAllCityData reparses only when the stored save time differs from the
 * recorded parse time or the cache is empty. Each mutator takes that shared list, changes it in
 * place, and calls reSaveCityDatas, which rewrites the whole array and stamps a new save time so
 * the next read reparses. City ids are list positions reassigned on every parse, and the current
 * city id in preferences is an index into this list.
 */
package mobi.rennovik.weather.data;

import android.content.Context;

import java.util.ArrayList;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//This Class will manage city data
public class CityDataManager {
    /**
     * Holds the last value read or set; getCurrentCityId reads preferences again on each call
     * rather than trusting it.
     */
    private int currentCityId;
    private Context context;

    public CityDataManager(Context context) {
        this.context = context;
    }

    public int getCurrentCityId() {
        currentCityId = MulPreference.getCurrentCityId(context);
        return currentCityId;
    }

    public void setCurrentCityId(int currentCityId) {
        this.currentCityId = currentCityId;
        MulPreference.saveCurrentCityId(context, currentCityId);
    }

    public ArrayList<CityData> getAllCityData() {
        long lastCityDataListParseTime = MulPreference.getLastCityDataListParseTime(context);
        long lastCityDataSaveTime = MulPreference.getLastCityDataSaveTime(context);
        // Example: parse time 1000, save time 1000 and three cached cities return the cache; after
        // a save stamps 2000 the times differ and the list is rebuilt. An empty cache is always
        // reparsed.
        if (lastCityDataListParseTime == lastCityDataSaveTime && MyApplication.cacheList != null && MyApplication.cacheList.size() > 0) {
            return MyApplication.cacheList;
        } else {
            // stored list changed since the last parse, rebuild the cache
            ArrayList<CityData> list = new ArrayList<CityData>();
            String citiesJson = MulPreference.getCityDataJson(context);

            try {
                // An empty or malformed string throws JSONException, caught below, leaving the
                // list empty or holding only the cities parsed before the failure.
                JSONArray jsonArray = new JSONArray(citiesJson);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    CityData cityData = new CityData();
                    String cityJsonString = jsonArray.get(i).toString();
                    JSONObject cityJson = new JSONObject(cityJsonString);

                    // Missing lat or lon reads as NaN.
                    double lat = cityJson.optDouble("lat");
                    double lon = cityJson.optDouble("lon");
                    String cityName = cityJson.optString("longName");
                    String shownAddressName = cityJson.optString("cityName");
                    String detailName = cityJson.optString("detailName");

                    String weatherDataJson = cityJson.optString("weatherDataJson");
                    long lastUpdateTimeMills = cityJson.optLong("lastUpdateTimeMills");
                    boolean isAutoLocated = cityJson.optBoolean("isAutoLocated");
                    int weatherDataSource = cityJson.optInt("weatherDataSourceId");

                    cityData.setAutoLocated(isAutoLocated);
                    // The id is the position in the stored array, not the stored cityId.
                    cityData.setCityId(i);
                    cityData.setLat(lat);
                    cityData.setLon(lon);
                    cityData.setCityName(cityName);
                    cityData.setShownAddressName(shownAddressName);
                    cityData.setLongName(detailName);
                    cityData.setWeatherDataJson(weatherDataJson);
                    cityData.setLastUpdateTimeMills(lastUpdateTimeMills);
                    cityData.setWeatherDataSourceId(weatherDataSource);
                    list.add(i, cityData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyApplication.cacheList = list;
            // The parse time is set to the stored save time rather than to now, so the equality
            // check holds until the next save.
            MulPreference.saveLastCityDataListParseTime(context, MulPreference.getLastCityDataSaveTime(context));
            return MyApplication.cacheList;
        }
    }

    public CityData getCityDataById(int id) {
        ArrayList<CityData> cities = getAllCityData();
        CityData cityData = null;
        // Null for an empty list; an index outside the list throws inside get, which is caught and
        // also gives null.
        if (cities.size() == 0) {
            return null;
        } else {
            try {
                cityData = cities.get(id);
            } catch (Exception e) {
            }

        }
        return cityData;
    }

    public CityData getCurrentCityData() {
        // The index comes from preferences on every call, so a changed list can make it point at
        // another city or past the end.
        int currentCity = getCurrentCityId();
        return getCityDataById(currentCity);
    }

    public void addCity(CityData cityData) {
        ArrayList<CityData> beforeList = getAllCityData();
        // Appends at the end, so after the next parse the new city's id equals the old list size.
        beforeList.add(cityData);
        reSaveCityDatas(beforeList);
    }

    public void changeLocatedCity(CityData cityData) {
        ArrayList<CityData> beforeList = getAllCityData();
        if (beforeList.size() > 0) {
            try {
                // Position 0 holds the located city, and it is replaced by the given one; on an
                // empty list the city is simply inserted at 0.
                beforeList.remove(0);
            } catch (Exception e) {
            }
        }
        if (beforeList.size() >= 0) {
            beforeList.add(0, cityData);
        }

        reSaveCityDatas(beforeList);
    }


    public void updateCityDataById(int id, CityData cityData) {
        ArrayList<CityData> cityDatas = getAllCityData();
        if (cityDatas.size() == 0) {
            // On an empty list the city is appended whatever id was given; otherwise an id outside
            // 0 to size-1 makes set throw IndexOutOfBoundsException, which is not caught.
            cityDatas.add(cityData);
        } else {
            cityDatas.set(id, cityData);
        }
        reSaveCityDatas(cityDatas);
    }

    /**
     * Skips null entries, writes "[]" for an empty list and nothing for null. Stamps the save time
     * so the next getAllCityData reparses.
     */
    private void reSaveCityDatas(ArrayList<CityData> beforeList) {
        if (beforeList != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            // Iterates a shallow copy of the list; the CityData objects themselves are shared.
            ArrayList<CityData> copyList = (ArrayList<CityData>) beforeList.clone();
            for (int i = 0; i < copyList.size(); i++) {
                CityData c = copyList.get(i);
                if (c != null) {
                    stringBuilder.append(c.toJson());
                    stringBuilder.append(",");
                }
            }
            // Removes the trailing comma only when at least one city was written, so two cities
            // give "[{...},{...}]" and none give "[]".
            if (stringBuilder.length() > 1) stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
            stringBuilder.append("]");
            MulPreference.saveCityData(context, stringBuilder.toString());
            // The wall-clock time differs from the recorded parse time, which makes the next
            // getAllCityData rebuild the cache.
            MulPreference.saveLastCityDataSaveTime(context, System.currentTimeMillis());
        }
    }

    public void deleteCity(int index) {
        ArrayList<CityData> beforeList = getAllCityData();
        try {
            // An invalid index is ignored, but the list is still re-saved with a new timestamp;
            // later cities' ids drop by one, and the stored current city id is not adjusted here.
            beforeList.remove(index);
        } catch (Exception e) {
        }
        reSaveCityDatas(beforeList);
    }

}
