package ly.appt.util;

/**
 * Base 64 decoder exception thrown when an error occures
 * 
 */

public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String msg) {
		super(msg);
	}
}
