/*
 * Two unchecked exception types for encryption and decryption failures; neither carries a message
 * or cause.
 */
package com.fenlazo.util.java;

public class Crypt {

	public static class CannotEncrypt extends RuntimeException{
	}

	public static class CannotDecrypt extends RuntimeException{
	}

}
