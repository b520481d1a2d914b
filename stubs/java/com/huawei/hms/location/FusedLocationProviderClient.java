// Stand-in for Huawei HMS (not served by Maven Central): HMS Core is never available here, so
// LocationManager always takes the platform location path. Called members only.
package com.huawei.hms.location;

import android.location.Location;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

public class FusedLocationProviderClient {

    private static <T> Task<T> unavailable() {
        return Task.forException(new ApiException(HuaweiApiAvailability.SERVICE_MISSING, "HMS Core is not available"));
    }

    public Task<Location> getLastLocation() {
        return unavailable();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return unavailable();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return unavailable();
    }
}
