/*
 * Carries no data; its type alone identifies the signal.
 */
package pl.norletro.mobile.events;

public class NewsletterSignupEvent {
    public NewsletterSignupEvent() {
    }
}
