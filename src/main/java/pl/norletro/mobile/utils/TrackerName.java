package pl.norletro.mobile.utils;

/**
 * Klasa będąca unikalnym identyfikatorem trackera (ew. trackerów), tj. referencją do profilu
 * implementacji na Google Analytics
 */
public class TrackerName {
  
  public static final String
  	APP_TRACKER				= "UA-00000000-0";
  
}
