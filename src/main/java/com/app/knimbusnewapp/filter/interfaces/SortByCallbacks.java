/*
 * Callback a listener implements to be told that sort-by was clicked.
 */
package com.app.knimbusnewapp.filter.interfaces;

public interface SortByCallbacks {
    void onSortByClicked();
}
