package com.app.knimbusnewapp.interfaces;

public interface MyLibraryAdapterCallbacks {

    /**
     * Called with the item id and item URL of the favourite being removed.
     */
    void clickOnRemoveFavourite(String itemId, String itemUrl);
}
