package com.eltevo.moudle;

/**
 * Answer to AddFeedbackRequest; it carries nothing beyond the base fields.
 */
public class AddFeedbackResponse extends Response {
}
