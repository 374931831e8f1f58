/*
 * Callback pair: open a picker for a given position and field, and set up a button.
 */
package pl.norletro.mobile.interfaces;

public interface MulticityPicker {
    void openPickerForField(int position, int field);

    void setupButton();
}
