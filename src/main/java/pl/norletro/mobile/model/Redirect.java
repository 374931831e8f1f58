package pl.norletro.mobile.model;

/**
 * Body of RedirectResponse; the app reads none of its fields.
 */
public class Redirect {
}
