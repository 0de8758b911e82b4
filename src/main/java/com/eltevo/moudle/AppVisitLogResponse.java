package com.eltevo.moudle;

/**
 * Answer to AppVisitLogRequest; it carries nothing beyond the base fields.
 */
public class AppVisitLogResponse extends Response {
}
