package com.example.daltenia;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver that UninstallProtectionActivity activates, so the app cannot be
 * uninstalled while protection is on.
 */
public class MyAdmin extends DeviceAdminReceiver {
}
