// Stand-in for ARCore's UnavailableApkTooOldException (ARCore needs the device and its camera).
package com.google.ar.core.exceptions;

public class UnavailableApkTooOldException extends Exception {
}
