/*
 * Hands out date formatters chosen by market code; each is created on first request and cached in
 * a static field, so later calls return the same instance. Every getter lower-cases the code, then
 * picks month-first patterns for "us", year-first ones for "hu" and day-first ones for any other
 * code, and a null code throws NullPointerException from toLowerCase. The java.text formats serve
 * Date values and the Joda formatters serve Joda types, while the two public API formats are built
 * eagerly with fixed year-month-day patterns that do not vary by market.
 */
package pl.norletro.mobile.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormats {

    /**
     * Lazily filled caches, one per pattern and market; null means its getter has not built it
     * yet.
     */
    private static DateFormat slashDateFormat = null;
    private static DateFormat slashDateFormatUsa = null;
    private static DateFormat slashDateFormatHungary = null;
    private static DateFormat standardDateFormat = null;
    private static DateFormat standardDateFormatUsa = null;
    private static DateFormat standardDateFormatHungary = null;
    private static DateTimeFormatter jodaStandardDateFormat = null;
    private static DateTimeFormatter jodaStandardDateFormatUsa = null;
    private static DateTimeFormatter jodaStandardDateFormatHungary = null;

    /**
     * Built at class load in the default locale and default time zone; the date-time pattern
     * carries no offset, so parsing and formatting use the device's zone.
     */
    public final static DateFormat standardApiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public final static DateFormat standardApiDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    private static DateFormat slashDateTimeFormatUTC = null;
    private static DateFormat slashDateTimeFormatUTCUsa = null;
    private static DateFormat slashDateTimeFormatUTCHungary = null;

    private static DateTimeFormatter jodaSlashDateTimeFormat = null;
    private static DateTimeFormatter jodaSlashDateTimeFormatUsa = null;
    private static DateTimeFormatter jodaSlashDateTimeFormatHungary = null;

    /**
     * Example: day 7 of month 3 prints as 03.07 then the year for "us", the year then .03.07 for
     * "hu", and 07.03 then the year for any other code, "pl" included.
     */
    public static DateTimeFormatter getJodaStandardDateFormat(final String marketCode) {
        switch (marketCode.toLowerCase()) {
            case "us":{
                if(jodaStandardDateFormatUsa == null){
                    jodaStandardDateFormatUsa  = DateTimeFormat.forPattern("MM.dd.yyyy");
                }
                return jodaStandardDateFormatUsa;
            }
            case "hu":{
                if(jodaStandardDateFormatHungary == null){
                    jodaStandardDateFormatHungary  = DateTimeFormat.forPattern("yyyy.MM.dd");
                }
                return jodaStandardDateFormatHungary;
            }
            default:
                if(jodaStandardDateFormat == null){
                    jodaStandardDateFormat  = DateTimeFormat.forPattern("dd.MM.yyyy");
                }
                return jodaStandardDateFormat;
        }
    }

    /**
     * Same patterns as the Joda version, built as SimpleDateFormat in the default locale; the code
     * is case-insensitive, so "US" and "us" share one cached instance.
     */
    public static DateFormat getStandardDateFormat(final String marketCode) {
        switch (marketCode.toLowerCase()) {
            case "us":{
                if (standardDateFormatUsa == null) {
                    standardDateFormatUsa = new SimpleDateFormat("MM.dd.yyyy", Locale.getDefault());
                }
                return standardDateFormatUsa;
            }
            case "hu":{
                if(standardDateFormatHungary == null){
                    standardDateFormatHungary  = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                }
                return standardDateFormatHungary;
            }
            default:
                if (standardDateFormat == null) {
                    standardDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                }
                return standardDateFormat;
        }
    }

    /**
     * Slash-separated variants of the standard patterns, with the same market choice: month first
     * for us, year first for hu, day first otherwise.
     */
    public static DateFormat getSlashDateFormat(final String marketCode) {
        switch (marketCode.toLowerCase()) {
            case "us":{
                if (slashDateFormatUsa == null) {
                    slashDateFormatUsa = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                }
                return slashDateFormatUsa;
            }
            case "hu":{
                if(slashDateFormatHungary == null){
                    slashDateFormatHungary  = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                }
                return slashDateFormatHungary;
            }
            default: {
                if (slashDateFormat == null) {
                    slashDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                }
                return slashDateFormat;
            }
        }
    }

    /**
     * Formats in UTC rather than the device zone and appends the literal text UTC; for example, a
     * default-market value at 14:05 UTC prints the day-first date followed by 14:05 UTC, whatever
     * zone the device uses.
     */
    public static DateFormat getSlashDateTimeFormatUTC(final String marketCode) {
        switch (marketCode.toLowerCase()) {
            case "us":{
                if (slashDateTimeFormatUTCUsa == null) {
                    slashDateTimeFormatUTCUsa = new SimpleDateFormat("MM/dd/yyyy HH:mm 'UTC'", Locale.getDefault());
                    // The zone must be set before the instance is cached, since later calls return
                    // it without setting it again.
                    slashDateTimeFormatUTCUsa.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                return slashDateTimeFormatUTCUsa;
            }
            case "hu":{
                if(slashDateTimeFormatUTCHungary == null){
                    slashDateTimeFormatUTCHungary  = new SimpleDateFormat("yyyy/MM/dd HH:mm 'UTC'", Locale.getDefault());
                    slashDateTimeFormatUTCHungary.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                return slashDateTimeFormatUTCHungary;
            }
            default: {
                if (slashDateTimeFormatUTC == null) {
                    slashDateTimeFormatUTC = new SimpleDateFormat("dd/MM/yyyy HH:mm 'UTC'", Locale.getDefault());
                    slashDateTimeFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                return slashDateTimeFormatUTC;
            }
        }
    }

    /**
     * Joda slash date-time formatters with minutes but no zone suffix; unlike the UTC java.text
     * variants they set no zone, so printing uses the value's own zone.
     */
    public static DateTimeFormatter getSlashDateTimeFormat(final String marketCode) {
        switch (marketCode.toLowerCase()) {
            case "us":{
                if(jodaSlashDateTimeFormatUsa == null){
                    jodaSlashDateTimeFormatUsa = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm");
                }
                return jodaSlashDateTimeFormatUsa;
            }
            case "hu":{
                if(jodaSlashDateTimeFormatHungary == null){
                    jodaSlashDateTimeFormatHungary  = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm");
                }
                return jodaSlashDateTimeFormatHungary;
            }
            default:
                if(jodaSlashDateTimeFormat == null){
                    jodaSlashDateTimeFormat = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
                }
                return jodaSlashDateTimeFormat;
        }
    }
}
