/*
 * Makes a random UUID string of 32 hex characters, with hyphens removed.
 */
package com.peldevik.overseas.sdk.common.util;

import java.util.UUID;

public class UuidUtil {

	public static String randomUuid(){
		return UUID.randomUUID().toString().replace("-", "");
	}
}
