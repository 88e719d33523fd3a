// Stand-in for the Facebook SDK's LoginResult: a successful sign-in (the code reads the token through AccessToken.getCurrentAccessToken()).
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
