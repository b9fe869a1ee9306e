/*
 * Turns one in-memory byte stream into another and may fail with IOException.
 */
package com.garlevel.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public interface StreamFilter {
	ByteArrayInputStream filter(ByteArrayInputStream data) throws IOException;
}
