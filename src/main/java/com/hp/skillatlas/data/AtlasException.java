/*
 * Unchecked data error that keeps a translation key and its argument strings, joining both into
 * the message; args() returns a fixed-size list view over the stored array.
 */
package com.hp.skillatlas.data;

import java.util.Arrays;
import java.util.List;

/** Data error carrying a translation key and its arguments. */
public final class AtlasException extends RuntimeException {
	private final String key;
	private final String[] args;

	public AtlasException(String key, String... args) {
		super(key + " " + String.join(", ", args));
		this.key = key;
		this.args = args;
	}

	public String key() {
		return key;
	}

	public List<String> args() {
		return Arrays.asList(args);
	}
}
