// Stand-in for the Facebook SDK's LoginResult (the app reads nothing of it): see README.
package com.facebook.login;

public class LoginResult {
}
