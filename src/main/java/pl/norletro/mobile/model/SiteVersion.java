/*
 * Holds a list of versions, each tying a language and market pair to a path, filled by Gson from
 * the type and versions keys. getLink picks the path for a requested market and language.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SiteVersion {

    @SerializedName("type")
    private String type;
    @SerializedName("versions")
    private ArrayList<Version> versions;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Version> getVersions() {
        return versions;
    }

    public void setVersions(ArrayList<Version> versions) {
        this.versions = versions;
    }

    /**
     * Scans twice: first for an entry matching both market and language, then for any entry in the
     * language. With entries (pl, en, a) and (de, en, b), getLink("de", "en") gives b,
     * getLink("fr", "en") gives a, and getLink("de", "fr") gives null.
     */
    public String getLink(String market, String language){
        for(Version version : versions){
            if(version.getMarket().equals(market) && version.getLang().equals(language)){
                return version.getPath();
            }
        }

        // no exact market match, fall back to the first version in the language
        for(Version version : versions){
            if(version.getLang().equals(language)) {
                return version.getPath();
            }
        }

        // Reached when no entry has the language, so callers must handle a null result.
        return null;
    }

    public class Version{
        @SerializedName("lang")
        private String lang;
        @SerializedName("market")
        private String market;
        @SerializedName("path")
        private String path;

        public String getMarket() {
            return market;
        }

        public void setMarket(String market) {
            this.market = market;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getLang() {
            return lang;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }
    }
}
