// Stand-in for Play services' Api token (the served play-services-location needs Google Play
// services, which Robolectric lacks): names an API given to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
