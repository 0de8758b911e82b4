package com.eltevo.moudle;

/**
 * Answer to WriteRequestLogRequest; it carries nothing beyond the base fields.
 */
public class WriteRequestLogResponse extends Response {
}
