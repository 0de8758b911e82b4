/*
 * Carries only the failure kind, fixed when built; callers use instanceof to tell it from a parsed
 * answer, then read getFailType.
 */
package com.eltevo.moudle;

/**
 * Stands for a request that got no usable answer; the client builds it instead of parsing.
 */
public class FailResponse extends Response {

	public static enum FailType {
		TIMEOUT, NETERROR, NET_UNABLE, BAD_PORT, NOT_FOUND
	};

	private FailType failType;

	public FailResponse(FailType failType) {
		this.failType = failType;
	}

	public FailType getFailType() {
		return failType;
	}
}
