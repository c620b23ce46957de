// Stand-in for Firebase Realtime Database (com.google.firebase.database), which is not served.
// Entry point: hands out references to nodes that are read as JSON over HTTP from
// <base>/<path>.json, base from the system property "firebase.database.url".
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final String baseUrl;

    private FirebaseDatabase(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(System.getProperty("firebase.database.url", "http://localhost:8089/firebase"));
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(baseUrl, path);
    }
}
