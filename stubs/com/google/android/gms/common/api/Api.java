// Plain stand-in for com.google.android.gms.common.api.Api (not the real SDK): only names an API
// to add to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
