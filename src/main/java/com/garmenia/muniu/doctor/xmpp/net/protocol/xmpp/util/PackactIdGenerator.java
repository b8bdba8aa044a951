/*
 * Makes packet ids from a random prefix of digits and letters followed by a counter. It uses one
 * shared, lazily created instance, so ids from that instance differ in their suffix even when
 * prefixes repeat.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.util;

import java.util.Random;

public class PackactIdGenerator {
	public static PackactIdGenerator mInstance;
	private char[] numbersAndLetters = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();
	private Random random = new Random(System.currentTimeMillis());
	private long msgNum;

	public static PackactIdGenerator getPackactIdGenerator() {
		if (mInstance == null) {
			mInstance = new PackactIdGenerator();
		}
		return mInstance;
	}

	public String getPackactId(int length) {
		// For length 3 and counter 7, the id is three random characters followed by "7". A length
		// below 1 gives the prefix "null".
		return randomString(length) + (msgNum++);
	}

	private String randomString(int length) {
		if (length < 1) {
			return null;
		}
		char[] randBuffer = new char[length];
		for (int i = 0; i < randBuffer.length; i++) {
			randBuffer[i] = numbersAndLetters[random.nextInt(71)];
		}
		return new String(randBuffer);
	}

}
