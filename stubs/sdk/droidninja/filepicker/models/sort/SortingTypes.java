// Stand-in for the DroidNinja FilePicker library (not served by any registry here): how the
// document picker orders its files.
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    NAME, NONE
}
