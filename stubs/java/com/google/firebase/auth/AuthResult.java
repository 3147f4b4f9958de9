/*
 * Stand-in for Firebase Auth's AuthResult (firebase-auth is not served, and its sign-in service
 * is not reachable here): the outcome of a successful sign-in. The app reads nothing from it.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
