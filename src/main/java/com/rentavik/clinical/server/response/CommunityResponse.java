/*
 * Adds nothing to BasicResponse; it only gives community requests their own type.
 */
package com.rentavik.clinical.server.response;

public class CommunityResponse extends BasicResponse {
}
