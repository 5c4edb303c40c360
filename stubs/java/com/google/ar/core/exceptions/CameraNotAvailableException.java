// Stand-in for ARCore's CameraNotAvailableException (ARCore needs the device and its camera).
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
}
