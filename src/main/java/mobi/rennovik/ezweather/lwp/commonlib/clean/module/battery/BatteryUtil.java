/*
 * Reads battery data and turns it into the remaining-use and time-to-full figures the battery
 * module reports. BatteryInfo copies the sticky ACTION_BATTERY_CHANGED broadcast. BatteryOther
 * adds readings parsed from the kernel power_supply uevent file, and on Lollipop and later fills
 * remaining gaps from the system BatteryManager properties. getUseTime and getFullTime combine one
 * of each into estimates, with optTime adding a random bonus per optimized item. Each public or
 * convenience call builds fresh snapshots, so no reading is kept between estimates.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.module.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

public class BatteryUtil {
    /**
     * Copy of the broadcast extras taken at construction; values stay as delivered, except that
     * getTemperature converts the temperature.
     */
    public static final class BatteryInfo {


        private int status;
        private int health;


        private boolean present ;
        private int level;
        private int scale;
        private int plugged;
        private int voltage;
        private int temperature;
        private String technology;

        /**
         * Private, so instances come only from getBatteryInfo, which passes a non-null intent; a
         * null intent throws. Missing extras fall back to 0, except health, which defaults to
         * BATTERY_HEALTH_UNKNOWN, and present, which defaults to false.
         */
        private BatteryInfo(Intent intent) {
            if (intent == null) {
                throw new NullPointerException("获取到的电池Intent 信息为空");
            }
            status = intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, 0);
            health = intent.getIntExtra(android.os.BatteryManager.EXTRA_HEALTH,
                    android.os.BatteryManager.BATTERY_HEALTH_UNKNOWN);
            present = intent.getBooleanExtra(android.os.BatteryManager.EXTRA_PRESENT, false);
            level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0);
            scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 0);
            plugged = intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
            voltage = intent.getIntExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 0);
            temperature = intent.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 0);
            technology = intent.getStringExtra(android.os.BatteryManager.EXTRA_TECHNOLOGY);
        }


        public int getStatus() {
            return status;
        }

        public int getHealth() {
            return health;
        }

        public boolean isPresent() {
            return present ;
        }

        public int getLevel() {
            return level;
        }

        public int getScale() {
            return scale;
        }

        public int getPlugged() {
            return plugged;
        }

        public int getVoltage() {
            return voltage;
        }

        /**
         * 获取温度，摄氏度温度
         */
        public double getTemperature() {
            // The extra is in tenths of a degree, so 315 becomes 31.5.
            return temperature / 10.0;
        }

        public String getTechnology() {
            return technology;
        }



    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky broadcast
     * without registering anything. Returns null when no such broadcast exists yet.
     */
    public static final BatteryInfo getBatteryInfo(Context ctx) {
        Intent batteryIntent = ctx.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            return new BatteryInfo(batteryIntent);
        } else {
            return null;
        }
    }

    /**
     * Each call rereads the uevent file and the system properties.
     */
    protected static final BatteryOther getBatteryOther(Context context) {
        return new BatteryOther(context);
    }

    /**
     * Normalizes a current reading's sign to the charge state and its scale. While charging, a
     * negative value is negated and divided by 1000; while discharging, a positive value is made
     * negative and divided by 1000; then anything above 2000 in magnitude is divided by 1000.
     * Charging with -500000 gives 500; discharging with 300000 gives -300; charging with 1500000
     * keeps its sign and becomes 1500.
     */
    private static int valueCompatible(boolean isCharging, int current) {
        if (isCharging) {
            if (current < 0) {
                current = -current / 1000;
            }
        } else {
            if (current > 0) {
                current = -current / 1000;
            }
        }
        if (Math.abs(current) > 2000) {
            current = current / 1000;
        }
        return current;
    }

    /**
     * Readings absent from the broadcast. voltageMax and voltageMin default to 4400 and 2860 and
     * bound the voltage-based estimates; every other field stays 0 when no source supplies it.
     */
    public static final class BatteryOther {

        private static final String POWER_SUPPLY_STATUS = "POWER_SUPPLY_STATUS=";
        private static final String POWER_SUPPLY_VOLTAGE_MAX = "POWER_SUPPLY_VOLTAGE_MAX=";
        private static final String POWER_SUPPLY_VOLTAGE_NOW = "POWER_SUPPLY_VOLTAGE_NOW=";
        private static final String POWER_SUPPLY_CHARGE_FULL = "POWER_SUPPLY_CHARGE_FULL=";
        private static final String POWER_SUPPLY_CHARGE_FULL_DESIGN = "POWER_SUPPLY_CHARGE_FULL_DESIGN=";
        private static final String POWER_SUPPLY_CURRENT_NOW = "POWER_SUPPLY_CURRENT_NOW=";
        private static final String POWER_SUPPLY_CURRENT_AVG = "POWER_SUPPLY_CURRENT_AVG=";

        private boolean isCharging = false;
        private int voltageMax = 4400;
        private int voltageNow;
        private int voltageMin = 2860;
        private int chargeFull;
        private int currentNow;
        private int currentAvg;
        private int energyCounter;
        private int chargeCounter;


        /**
         * The broadcast status sets the first charging flag, with both CHARGING and FULL counting.
         * A uevent STATUS line then overrides it by exact match on Charging, so a Full line reads
         * as not charging.
         */
        private BatteryOther(Context context) {
            if (context != null) {
                BatteryInfo batteryInfo = getBatteryInfo(context);
                isCharging = (batteryInfo.getStatus() == android.os.BatteryManager.BATTERY_STATUS_CHARGING)
                        || (batteryInfo.getStatus() == android.os.BatteryManager.BATTERY_STATUS_FULL);


                BufferedReader reader = null;
                String line = "";
                try {
                    reader = new BufferedReader(new FileReader("/sys/class/power_supply/battery/uevent"), 8192);
                    // Each line is KEY=value; a key matches only with something after it, and the
                    // checks use continue so each line sets at most one field.
                    while ((line = reader.readLine()) != null) {
                        Log.d("BATTERY", line);
                        if (TextUtils.isEmpty(line)) {
                            continue;
                        }
                        // Parsing is guarded per line, so one malformed value is printed and
                        // skipped while the rest of the file is still read.
                        try {
                            if (line.startsWith(POWER_SUPPLY_STATUS)
                                    && line.length() > POWER_SUPPLY_STATUS.length()) {
                                isCharging = TextUtils.equals(line.substring(POWER_SUPPLY_STATUS.length()), "Charging");
                                continue;
                            }
                            // Voltages and full charge are divided by 1000 from the file's units;
                            // a repeated key keeps the last value.
                            if (line.startsWith(POWER_SUPPLY_VOLTAGE_MAX)
                                    && line.length() > POWER_SUPPLY_VOLTAGE_MAX.length()) {
                                voltageMax = Integer.valueOf(line
                                        .substring(POWER_SUPPLY_VOLTAGE_MAX.length())) / 1000;
                                continue;
                            }
                            if (line.startsWith(POWER_SUPPLY_VOLTAGE_NOW)
                                    && line.length() > POWER_SUPPLY_VOLTAGE_NOW.length()) {
                                voltageNow = Integer.valueOf(line
                                        .substring(POWER_SUPPLY_VOLTAGE_NOW.length())) / 1000;
                                continue;
                            }
                            // The prefixes end in "=", so CHARGE_FULL does not match
                            // CHARGE_FULL_DESIGN lines; whichever of the two appears later sets
                            // chargeFull.
                            if (line.startsWith(POWER_SUPPLY_CHARGE_FULL)
                                    && line.length() > POWER_SUPPLY_CHARGE_FULL.length()) {
                                chargeFull = Integer.valueOf(line
                                        .substring(POWER_SUPPLY_CHARGE_FULL.length())) / 1000;
                                continue;
                            }
                            if (line.startsWith(POWER_SUPPLY_CHARGE_FULL_DESIGN)
                                    && line.length() > POWER_SUPPLY_CHARGE_FULL_DESIGN.length()) {
                                chargeFull = Integer.valueOf(line
                                        .substring(POWER_SUPPLY_CHARGE_FULL_DESIGN.length())) / 1000;
                                continue;
                            }
                            // Currents use the charging flag as known at this line, so a STATUS
                            // line appearing later in the file does not change them.
                            if (line.startsWith(POWER_SUPPLY_CURRENT_NOW)
                                    && line.length() > POWER_SUPPLY_CURRENT_NOW.length()) {
                                currentNow = valueCompatible(isCharging, Integer.valueOf(line
                                        .substring(POWER_SUPPLY_CURRENT_NOW.length())));
                                continue;
                            }
                            if (line.startsWith(POWER_SUPPLY_CURRENT_AVG)
                                    && line.length() > POWER_SUPPLY_CURRENT_AVG.length()) {
                                currentAvg = valueCompatible(isCharging, Integer.valueOf(line
                                        .substring(POWER_SUPPLY_CURRENT_AVG.length())));
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    // A missing or unreadable file leaves the defaults in place and falls through
                    // to the system properties below.
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Fills only fields still 0 after the file. Currents go through valueCompatible,
                // chargeFull takes the charge counter divided by 1000, and energyCounter and
                // chargeCounter take the raw values; a property reading 0 leaves its field at 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    android.os.BatteryManager batteryManager = (android.os.BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                    if (batteryManager != null) {
                        if (currentAvg == 0 && batteryManager.getIntProperty(
                                android.os.BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE) != 0) {
                            currentAvg = valueCompatible(isCharging, batteryManager.getIntProperty(
                                    android.os.BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE));
                        }
                        if (currentNow == 0 && batteryManager.getIntProperty(
                                android.os.BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) != 0) {
                            currentNow = valueCompatible(isCharging, batteryManager.getIntProperty(
                                    android.os.BatteryManager.BATTERY_PROPERTY_CURRENT_NOW));
                        }
                        if (chargeFull == 0 && batteryManager.getIntProperty(
                                android.os.BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) != 0) {
                            chargeFull = batteryManager.getIntProperty(
                                    android.os.BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) / 1000;
                        }
                        if(energyCounter==0) {
                            if(batteryManager.getIntProperty(
                                    android.os.BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER) != 0) {
                                energyCounter = batteryManager.getIntProperty(
                                        android.os.BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
                            }
                        }
                        if(chargeCounter==0) {
                            if(batteryManager.getIntProperty(
                                    android.os.BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) != 0) {
                                chargeCounter = batteryManager.getIntProperty(
                                        android.os.BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                            }
                        }
                    }
                }
            }
        }

        public int getVoltageMax() {
            return voltageMax;
        }

        public int getVoltageNow() {
            return voltageNow;
        }

        public int getChargeFull() {
            return chargeFull;
        }

        public int getCurrentNow() {
            return currentNow;
        }

        public int getCurrentAvg() {
            return currentAvg;
        }

        public int getEnergyCounter() {
            return energyCounter;
        }

        public int getChargeCounter() {
            return chargeCounter;
        }
    }




    /**
     * getBatteryInfo may return null here, which the main overload checks for.
     */
    protected static long getUseTime(Context context, int n) {
        return getUseTime(context, getBatteryInfo(context), getBatteryOther(context), n);
    }


    /**
     * Remaining use on a scale where a full battery is 900 (15 × 60). The level fraction gives a
     * first figure, e.g. level 50 of 100 gives 450. Only a positive result gets optTime(n) added;
     * 0 or -1 comes back without it.
     */
    protected static long getUseTime(Context context, BatteryInfo batteryInfo,
                                  BatteryOther batteryOther, int n) {
        long defaultTime = 15 * 60;
        long time = -1;
        if (batteryInfo != null && batteryInfo.getScale() > 0 && batteryInfo.getLevel() > 0) {
            time = batteryInfo.getLevel() * defaultTime / batteryInfo.getScale();
        }
        // A nonzero broadcast voltage replaces the level figure with its position between
        // voltageMin and voltageMax: 3860 in 2860..4400 gives 1000 × 900 / 1540 = 584. A voltage
        // below voltageMin returns -1 at once.
        if (batteryOther != null && batteryOther.getVoltageMax() > 0 && batteryOther.voltageMin > 0
                && batteryInfo != null && batteryInfo.getVoltage() != 0) {
            if (batteryInfo.getVoltage() < batteryOther.voltageMin) {
                return -1;
            }
            time = (batteryInfo.getVoltage() - batteryOther.voltageMin) * defaultTime
                    / (batteryOther.getVoltageMax() - batteryOther.voltageMin);
        }
        if (time > 0) {
            time += optTime(n);
        }
        return time;
    }

    /**
     * nextDouble is already in [0, 1), so the factor lies from 2 up to just under 3 and the cast
     * truncates: n = 4 gives 8 to 11, n = 0 gives 0. The seed is the current time, so calls in the
     * same millisecond get the same factor.
     */
    public static long optTime(int n) {
        double optMin = 2;
        optMin += (new Random(System.currentTimeMillis()).nextDouble() % 1);
        return (long) (optMin * n);
    }

    /**
     * Builds fresh snapshots for the main overload.
     */
    protected static long getFullTime(Context context, int n) {
        return getFullTime(context, getBatteryInfo(context), getBatteryOther(context), n);
    }

    /**
     * Time to full is -1 unless both snapshots exist and the status is CHARGING or FULL; FULL
     * gives 0. While charging, the plug type sets the current, and a voltage-based figure replaces
     * the charge-based one when the voltage is below voltageMax.
     */
    protected static long getFullTime(Context context, BatteryInfo batteryInfo,
                                      BatteryOther batteryOther, int n) {
        long fullTime = -1;
        if (batteryInfo != null && batteryOther != null) {
            if (batteryInfo.getStatus() == android.os.BatteryManager.BATTERY_STATUS_CHARGING) {
                int currentAvg = batteryOther.getCurrentAvg();
                if (currentAvg <= 0) {
                    currentAvg = batteryOther.getCurrentNow();
                }
                // Not plugged (0) and each plug type set the current that the estimates below
                // divide by.
                if (batteryInfo.getPlugged() == 0) {
                    currentAvg = 700;
                } else if (batteryInfo.getPlugged() == android.os.BatteryManager.BATTERY_PLUGGED_AC) {
                    currentAvg = 1100;
                } else if (batteryInfo.getPlugged() == android.os.BatteryManager.BATTERY_PLUGGED_USB) {
                    currentAvg = 500;
                } else if (batteryInfo.getPlugged() == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    currentAvg = 1300;
                } else {
                    currentAvg = 700;
                }
                fullTime = 0;
                // Remaining charge divided by current, times 60: chargeFull 3000, level 40 of 100
                // on AC (1100) gives 60 × 3000 × 60 / 100 / 1100 = 98. Integer division runs left
                // to right, so factor order affects rounding.
                if (batteryOther.getChargeFull() > 0 && batteryInfo.getScale() > 0) {
                    if(batteryInfo.getLevel()<batteryInfo.getScale()){
                        fullTime = 60 * batteryOther.getChargeFull()
                                * (batteryInfo.getScale() - batteryInfo.getLevel())
                                / batteryInfo.getScale() / currentAvg;
                    }

                }
                // Continuing the example with a voltage of 4000 and voltageMin 2860: 1140 × 60 /
                // 1100 = 62, which replaces the 98.
                if (batteryOther.getVoltageMax() > 0 && batteryInfo.getVoltage() > 0
                        && batteryOther.getVoltageMax() > batteryInfo.getVoltage()) {
                    int voltage = batteryInfo.getVoltage() - batteryOther.voltageMin;
                    if (voltage > 0 && currentAvg > 0) {
                        fullTime = voltage * 60 / currentAvg;
                    }
                }
                // A non-positive figure becomes 0; otherwise n from 1 to 99 takes n percent off,
                // so 62 with n = 20 becomes 49.
                if (fullTime <= 0) {
                    fullTime = 0;
                } else {
                    if (n > 0 && n < 100) {
                        fullTime = fullTime * (100 - n) / 100;
                    }
                }

            } else if (batteryInfo.getStatus() == android.os.BatteryManager.BATTERY_STATUS_FULL) {
                fullTime = 0;
            }
        }
        return fullTime;
    }

    /**
     * Level divided by scale, e.g. 50 of 100 gives 0.5; -1 when there is no broadcast or level or
     * scale is not positive, so a level of 0 also reads as -1.
     */
    public static Float getLevel(Context context) {
        BatteryUtil.BatteryInfo batteryInfo = getBatteryInfo(context);
        if (batteryInfo != null&&batteryInfo.getLevel()>0&&batteryInfo.getScale()>0) {
            return (float) batteryInfo.getLevel() / batteryInfo.getScale();
        }
        return -1f;
    }
}
