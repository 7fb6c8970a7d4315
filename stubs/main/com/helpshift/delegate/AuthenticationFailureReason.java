// Stand-in for the Helpshift SDK's AuthenticationFailureReason: see README.
package com.helpshift.delegate;

public enum AuthenticationFailureReason { }
