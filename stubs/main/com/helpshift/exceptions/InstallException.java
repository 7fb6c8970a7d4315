// Stand-in for the Helpshift SDK's InstallException: see README.
package com.helpshift.exceptions;

public class InstallException extends Exception { }
