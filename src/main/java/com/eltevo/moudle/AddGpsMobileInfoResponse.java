package com.eltevo.moudle;

/**
 * Answer to AddGpsMobileInfoRequest; it carries nothing beyond the base fields.
 */
public class AddGpsMobileInfoResponse extends Response {
}
