/*
 * Holds analytics context: site section, market language, page, currency and login status, stamped
 * with its creation time. Trip dates are optional and stay null unless the longer constructor or
 * the setters supply them. Promotion code defaults to "N/A" and os to "Android". The platform
 * value is a static shared by every instance, and toString lays all fields out over three lines.
 */
package pl.norletro.mobile.model;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class AnalyticsData {

    private String siteSection;
    private String marketLanguage;
    /**
     * Placeholder until setPromotionCode replaces it; neither constructor sets it.
     */
    private String promotionCode = "N/A";
    private String pageId;
    private String currency;
    private String loginStatus;
    private DateTime timestamp;
    /**
     * Static, so one value is shared by all instances; changing it through any instance changes
     * what every instance reports.
     */
    private static String platform = "MOBILE";
    private String os = "Android";
    /**
     * Null means no date was given; only the eight-argument constructor or the setters fill these.
     */
    private LocalDate saleDate = null;
    private LocalDate departureDate = null;
    private LocalDate returnDate = null;

    public AnalyticsData(String siteSection, String marketLanguage, String pageId, String currency, String loginStatus) {
        this.siteSection = siteSection;
        this.marketLanguage = marketLanguage;
        this.pageId = pageId;
        this.currency = currency;
        this.loginStatus = loginStatus;
        // Timestamp is the current moment at construction, in the default time zone.
        this.timestamp = new DateTime();
    }

    /**
     * Same as the five-argument constructor plus the three trip dates, any of which may be null.
     */
    public AnalyticsData(String siteSection, String marketLanguage, String pageId, String currency, String loginStatus, LocalDate saleDate, LocalDate departureDate, LocalDate returnDate) {
        this.siteSection = siteSection;
        this.marketLanguage = marketLanguage;
        this.pageId = pageId;
        this.currency = currency;
        this.loginStatus = loginStatus;
        this.timestamp = new DateTime();
        this.saleDate = saleDate;
        this.departureDate = departureDate;
        this.returnDate = returnDate;
    }

    public String getSiteSection() {
        return siteSection;
    }

    public void setSiteSection(String siteSection) {
        this.siteSection = siteSection;
    }

    public String getMarketLanguage() {
        return marketLanguage;
    }

    public void setMarketLanguage(String marketLanguage) {
        this.marketLanguage = marketLanguage;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }


    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Static getter, so it can be read without an instance.
     */
    public static String getPlatform() {
        return platform;
    }

    /**
     * Instance method that writes the static field, so the new value applies to every
     * AnalyticsData, including ones already built.
     */
    public void setPlatform(String platform) {
        AnalyticsData.platform = platform;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public LocalDate getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(LocalDate saleDate) {
        this.saleDate = saleDate;
    }

    public LocalDate getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(LocalDate departureDate) {
        this.departureDate = departureDate;
    }

    public LocalDate getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(LocalDate returnDate) {
        this.returnDate = returnDate;
    }

    @Override
    public String toString() {
        // The embedded newlines before currency and os split the output into three lines; null
        // fields print as "null".
        return "AnalyticsData{" +
                "siteSection='" + siteSection + '\'' +
                ", marketLanguage='" + marketLanguage + '\'' +
                ", promotionCode='" + promotionCode + '\'' +
                ", pageId='" + pageId + '\'' +
                ", \ncurrency='" + currency + '\'' +
                ", loginStatus='" + loginStatus + '\'' +
                ", timestamp=" + timestamp +
                ", platform='" + platform + '\'' +
                ", \nos='" + os + '\'' +
                ", saleDate=" + saleDate +
                ", departureDate=" + departureDate +
                ", returnDate=" + returnDate +
                '}';
    }
}
