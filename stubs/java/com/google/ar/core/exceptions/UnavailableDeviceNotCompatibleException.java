// Stand-in for ARCore's UnavailableDeviceNotCompatibleException (ARCore needs the device and its camera).
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends Exception {
}
