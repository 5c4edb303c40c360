// Stand-in for ARCore's NotYetAvailableException (ARCore needs the device and its camera).
package com.google.ar.core.exceptions;

public class NotYetAvailableException extends Exception {
}
