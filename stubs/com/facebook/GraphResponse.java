// Plain stand-in for com.facebook.GraphResponse (not the real SDK).
package com.facebook;

public final class GraphResponse {
}
