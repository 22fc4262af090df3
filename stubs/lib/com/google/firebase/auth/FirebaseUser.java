// A stand-in for Firebase Auth's FirebaseUser: a signed-in user's id and id token. No instance is
// made here, since FirebaseAuth has no current user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseUser {

    public abstract String getUid();

    /**
     * Answers an empty token, as no token service exists here.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(""));
    }
}
