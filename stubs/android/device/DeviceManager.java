package android.device;

/**
 * Stand-in for a vendor's device API (android.device.DeviceManager), which only exists on that
 * vendor's devices; the settings screen only constructs it.
 */
public class DeviceManager {
}
