// Stand-in for ARCore's UnavailableSdkTooOldException (ARCore needs the device and its camera).
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends Exception {
}
