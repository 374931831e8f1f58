/*
 * Persists app settings and user state in one private Android SharedPreferences file, reached
 * through a lazily created singleton. Simple values such as airport codes, flags, counters and ids
 * are stored directly. Model objects are turned into JSON strings by one Gson instance and parsed
 * back on each read, and a missing key yields null or a fixed default. Login-dependent ids come
 * from the stored user, with a fallback to an anonymous id. It also builds a localized, sorted
 * country list from a JSON asset.
 */
package pl.norletro.mobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.norletro.mobile.data.statics.Server;
import pl.norletro.mobile.model.BookerConfig;
import pl.norletro.mobile.model.Country;
import pl.norletro.mobile.model.CountryName;
import pl.norletro.mobile.model.Language;
import pl.norletro.mobile.model.MarketOther;
import pl.norletro.mobile.model.MulticityData;
import pl.norletro.mobile.model.User;

public class SharedUserData {

    private static final String PREFS_NAME = "lot";
    /**
     * Created on the first getInstance call and reused after that, so the context passed on later
     * calls is ignored.
     */
    private static SharedUserData instance = null; // singleton
    private SharedPreferences sharedPreferences = null;

    private final Gson jsonParser;

    private SharedUserData(Context context) {
        super();
        jsonParser = new Gson();
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedUserData getInstance(Context context) {
        if (instance == null) {
            instance = new SharedUserData(context);
        }
        return instance;
    }

    public void saveMarketOther(MarketOther marketOther) {
        // commit() writes synchronously, unlike the apply() used for the cookie flag; the object
        // is kept as its Gson JSON text.
        sharedPreferences.edit().putString("marketOther", jsonParser.toJson(marketOther)).commit();
    }

    public MarketOther getMarketOther() {
        MarketOther marketOther = null;
        // Returns null when nothing has been saved; the other object getters below repeat this
        // JSON-or-null pattern.
        String marketOtherJson = sharedPreferences.getString("marketOther", null);
        if (marketOtherJson != null) {
            Type type = new TypeToken<MarketOther>() {
            }.getType();
            marketOther = jsonParser.fromJson(marketOtherJson, type);
        }
        return marketOther;
    }

    public void saveLanguage(Language language) {
        sharedPreferences.edit().putString("language", jsonParser.toJson(language)).commit();
    }

    public Language getLanguage() {
        Language language = null;
        String languageJson = sharedPreferences.getString("language", null);
        if (languageJson != null) {
            Type type = new TypeToken<Language>() {
            }.getType();
            language = jsonParser.fromJson(languageJson, type);
        }
        return language;
    }

    /**
     * Only ever sets the flag to true; apply() updates memory at once and writes to disk later.
     */
    public void cookieAccepted() {
        sharedPreferences.edit().putBoolean("cookieAccepted", true).apply();
    }

    public boolean isCookieAccepted() {
        return sharedPreferences.getBoolean("cookieAccepted", false);
    }

    /**
     * Arrival and departure use different keys, "defaultAirportArrival" and "defaultAirport";
     * renaming either key would lose values already stored.
     */
    public void saveDefaultArrivalAirportCode(String code) {
        sharedPreferences.edit().putString("defaultAirportArrival", code).commit();
    }

    public String getDefaultArrivalAirportCode() {
        return sharedPreferences.getString("defaultAirportArrival", null);
    }

    public void saveDefaultDepartureAirportCode(String code) {
        sharedPreferences.edit().putString("defaultAirport", code).commit();
    }

    public String getDefaultDepartureAirportCode() {
        return sharedPreferences.getString("defaultAirport", null);
    }

    public void saveDefaultCheckinAirportCode(String code) {
        sharedPreferences.edit().putString("defaultCheckinAirport", code).commit();
    }

    public String getDefaultCheckinAirportCode() {
        return sharedPreferences.getString("defaultCheckinAirport", null);
    }

    public void saveIsFirstRun(Boolean state) {
        sharedPreferences.edit().putBoolean("firstRun", state).commit();
    }

    /**
     * Defaults to true, so a fresh install counts as a first run until saveIsFirstRun(false) is
     * stored.
     */
    public Boolean getIsFirstRun() {
        return sharedPreferences.getBoolean("firstRun", true);
    }

    public void savePhoneLanguage(String phoneLanguage) {
        sharedPreferences.edit().putString("phoneLanguage", phoneLanguage).commit();
    }

    public String getPhoneLanguage() {
        return sharedPreferences.getString("phoneLanguage", null);
    }

    public void saveAnonymousUserId(long id) {
        sharedPreferences.edit().putLong("anonymousUserId", id).commit();
    }

    /**
     * Yields 0 when no anonymous id was saved; the primitive long is boxed, so the result is never
     * null.
     */
    public Long getAnonymousUserId() {
        return sharedPreferences.getLong("anonymousUserId", 0l);
    }

    public void saveUser(User user) {
        sharedPreferences.edit().putString("user", jsonParser.toJson(user)).commit();
    }

    public User getUser() {
        User user = null;
        String userJson = sharedPreferences.getString("user", null);
        if (userJson != null) {
            Type type = new TypeToken<User>() {
            }.getType();
            user = jsonParser.fromJson(userJson, type);
        }
        return user;
    }

    /**
     * Removes only the stored user and keeps the anonymous id and other settings, so getCustomerId
     * falls back to the anonymous id afterwards.
     */
    public void clearLoginData() {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.remove("user");
        editor.commit();
    }

    public Long getCustomerId() {
        // getUser parses the JSON on every call, so the logged-in branch parses it twice. Example:
        // with no user and anonymous id 42 the result is 42; with neither stored it is 0.
        return (this.getUser() != null) ? this.getUser().getCustomerId() : this.getAnonymousUserId();
    }

    public Long getProfileId() {
        return (this.getUser() != null) ? this.getUser().getProfileId() : null;
    }

    public void saveMulticity(List<MulticityData> multicity) {
        sharedPreferences.edit().putString("multicity", jsonParser.toJson(multicity)).commit();
    }

    public List<MulticityData> getMulticity() {
        List<MulticityData> multicityData = null;
        String multicityJson = sharedPreferences.getString("multicity", null);
        if (multicityJson != null) {
            // The TypeToken tells Gson the element type, so it rebuilds MulticityData objects
            // rather than generic maps.
            Type type = new TypeToken<ArrayList<MulticityData>>() {
            }.getType();
            multicityData = jsonParser.fromJson(multicityJson, type);
        }
        return multicityData;
    }

    /**
     * Reads countries.txt from the app assets as a JSON array of Country, sets each localized
     * name, then sorts by Country's natural ordering; returns null if the text could not be read.
     */
    public ArrayList<Country> getCountriesList(Context context, String marketOtherCode) {
        String jsonCountries = getFileContents(context, "countries.txt");
        ArrayList<Country> countryList = null;
        if (jsonCountries != null) {
            Type type = new TypeToken<ArrayList<Country>>() {
            }.getType();
            countryList = jsonParser.fromJson(jsonCountries, type);
            // The name whose language equals marketOtherCode is taken, and the last such match
            // wins. If the localized name is still null after that, the "EN" name is used instead.
            // Example: names [PL, EN] with code "DE" give the EN name.
            for (Country country : countryList) {
                for (CountryName cn : country.getNames()) {
                    if (cn.getLanguage().equals(marketOtherCode)) {
                        country.setLocalizedName(cn.getName());
                    }
                }
                if (country.getLocalizedName() == null) {
                    for (CountryName cn : country.getNames()) {
                        if (cn.getLanguage().equals(("EN"))) {
                            country.setLocalizedName(cn.getName());
                        }
                    }
                }
            }
            Collections.sort(countryList);
        }
        return countryList;
    }

    /**
     * Reads the whole asset as UTF-8 text; IOExceptions from reading are printed rather than
     * thrown, leaving the result null.
     */
    private String getFileContents(Context c, String filename) {
        // ucitaj plik, aby zobaczyc co jest w srodku
        InputStream is = null;
        try {
            is = c.getResources().getAssets().open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String textfile = null;
        try {
            textfile = convertStreamToString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textfile;
    }

    /**
     * Copies through a 2048-char buffer into a StringWriter until read returns -1. The stream is
     * closed in finally even when reading throws, so callers must not reuse it.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        Writer writer = new StringWriter();
        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return writer.toString();
    }

    public void saveBookerConfig(BookerConfig bookerConfig) {
        sharedPreferences.edit().putString("bookerConfig", jsonParser.toJson(bookerConfig)).commit();
    }

    public BookerConfig getBookerConfig() {
        BookerConfig bookerConfig = null;
        String bookerConfigJson = sharedPreferences.getString("bookerConfig", null);
        if (bookerConfigJson != null) {
            Type type = new TypeToken<BookerConfig>() {
            }.getType();
            bookerConfig = jsonParser.fromJson(bookerConfigJson, type);
        }
        return bookerConfig;
    }

    public void saveAdCounter(int adCouner) {
        sharedPreferences.edit().putInt("adCounter", adCouner).commit();
    }

    public int getAdCounter() {
        return sharedPreferences.getInt("adCounter", 1);
    }

    /**
     * This is a read-modify-write over two preference calls, starting from a default of 1. Nothing
     * clamps it: from 1, one call stores 0 and the next stores -1.
     */
    public void decrementAdCounter() {
        saveAdCounter(getAdCounter() - 1);
    }

    /**
     * Falls back to PRODUCTION when nothing is saved. Gson stores an enum as its quoted constant
     * name, so renaming a Server constant would stop a stored value from matching.
     */
    public Server getServer() {
        Server server;
        String serverString = sharedPreferences.getString("server", null);
        if (serverString != null) {
            Type type = new TypeToken<Server>() {
            }.getType();
            server = jsonParser.fromJson(serverString, type);
        } else {
            server = Server.PRODUCTION;
        }
        return server;
    }

    public void saveServer(Server server) {
        sharedPreferences.edit().putString("server", jsonParser.toJson(server)).commit();
    }
}
