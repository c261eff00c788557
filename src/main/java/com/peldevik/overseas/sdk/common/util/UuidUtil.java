package com.peldevik.overseas.sdk.common.util;

import java.util.UUID;

public class UuidUtil {

	public static String randomUuid(){
		UUID uuid = UUID.randomUUID();
		String localDeviceId = uuid.toString();
		return localDeviceId.replace("-", "");
	}
}
