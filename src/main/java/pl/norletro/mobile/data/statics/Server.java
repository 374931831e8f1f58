/*
 * Three server choices persisted by SharedUserData, which falls back to PRODUCTION when none is
 * saved.
 */
package pl.norletro.mobile.data.statics;

public enum Server {
    DEV, PRE, PRODUCTION
}
