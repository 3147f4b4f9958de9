/*
 * Stand-in for Firebase Auth's FirebaseAuth (firebase-auth is not served, and its sign-in service
 * is not reachable here): a phone credential signs in only when its code is the one
 * PhoneAuthProvider (a stand-in too) sent for that verification id. The Task comes from the served
 * play-services-tasks, so listeners are called on the main thread as with the real service.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String sent = PhoneAuthProvider.codeSentFor(credential.verificationId);
        if (sent == null || !sent.equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseException("The SMS verification code is invalid."));
        }
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }
}
