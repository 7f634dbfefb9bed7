/*
 * Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database). The in-memory
 * database never cancels a listener, so none is ever made; listeners still name the type.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
