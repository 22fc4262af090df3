// A stand-in for Firebase Auth's FirebaseUser: a signed-in user's id. No instance is made here,
// since FirebaseAuth has no current user.
package com.google.firebase.auth;

public abstract class FirebaseUser {

    public abstract String getUid();
}
