package com.app.knimbusnewapp.interfaces;

public interface MyLibraryAdapterCallbacks {

    /**
     * Called with the login and book ids of the favourite being removed.
     */
    void clickOnRemoveFavourite(String login_id, String book_id);
}
