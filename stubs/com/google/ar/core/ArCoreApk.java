/**
 * Stand-in for ARCore's ArCoreApk (com.google.ar.core), the check and install of the Google Play
 * Services for AR, a device service that is not served here. It answers that ARCore is supported
 * and installed; a test or a ./start step may make it answer that the device is not capable
 * ({@link #setDeviceSupported}).
 */
package com.google.ar.core;

import android.app.Activity;
import android.content.Context;

/** ARCore's availability on the device, and its installation. */
public class ArCoreApk {

    /** What the device offers. */
    public enum Availability {
        UNKNOWN_ERROR, UNKNOWN_CHECKING, UNKNOWN_TIMED_OUT, UNSUPPORTED_DEVICE_NOT_CAPABLE,
        SUPPORTED_NOT_INSTALLED, SUPPORTED_APK_TOO_OLD, SUPPORTED_INSTALLED;

        /** Whether the device can run ARCore (installed or not). */
        public boolean isSupported() {
            return this == SUPPORTED_NOT_INSTALLED || this == SUPPORTED_APK_TOO_OLD || this == SUPPORTED_INSTALLED;
        }

        /** Whether the answer is not final yet. */
        public boolean isTransient() {
            return this == UNKNOWN_CHECKING;
        }
    }

    /** Where an installation request stands. */
    public enum InstallStatus {
        INSTALLED, INSTALL_REQUESTED
    }

    private static final ArCoreApk INSTANCE = new ArCoreApk();
    private static volatile boolean deviceSupported = true;

    /** The one instance. */
    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    /**
     * Stand-in control: whether the device is taken as able to run ARCore (true unless a test or a
     * ./start step says otherwise).
     */
    public static void setDeviceSupported(boolean supported) {
        deviceSupported = supported;
    }

    /** ARCore's availability on this device: installed, or the device is not capable. */
    public Availability checkAvailability(Context context) {
        return deviceSupported ? Availability.SUPPORTED_INSTALLED : Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
    }

    /**
     * Asks for ARCore to be installed: it is already. On a device that is not capable, throws
     * {@link UnsupportedOperationException}, as ARCore throws its UnavailableDeviceNotCompatibleException.
     */
    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall) {
        if (!deviceSupported) {
            throw new UnsupportedOperationException("This device does not support AR");
        }
        return InstallStatus.INSTALLED;
    }
}
