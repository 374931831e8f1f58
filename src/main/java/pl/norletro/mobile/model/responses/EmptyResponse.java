/*
 * Empty result type for requests whose response body carries no fields.
 */
package pl.norletro.mobile.model.responses;

public class EmptyResponse {
}
