/*
 * Runs after the grace period that stopTask schedules and ends any fused and system location
 * updates still running. initLocationManager sets locationManager before removeUpdates uses it.
 */
package com.syvitia.im.core.module.system;

final class LocationTimeoutTask implements Runnable {
    final LocationModule locationModule;

    LocationTimeoutTask(LocationModule locationModule) {
        this.locationModule = locationModule;
    }

    @Override
    public final void run() {
        locationModule.stopGoogleUpdates();
        locationModule.initLocationManager();
        locationModule.locationManager.removeUpdates(locationModule);
    }
}
