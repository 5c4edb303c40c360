// Stand-in for ARCore's UnavailableArcoreNotInstalledException (ARCore needs the device and its camera).
package com.google.ar.core.exceptions;

public class UnavailableArcoreNotInstalledException extends Exception {
}
