// Stand-in for the Facebook SDK's FacebookException: see README.
package com.facebook;

public class FacebookException extends RuntimeException { }
