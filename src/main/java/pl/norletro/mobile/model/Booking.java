/*
 * Empty Serializable type with no fields or behaviour of its own.
 */
package pl.norletro.mobile.model;

import java.io.Serializable;

public class Booking implements Serializable {

}
