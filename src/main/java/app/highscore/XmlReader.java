package app.highscore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A small pull reader of the plain XML the score server sends: elements and
 * their text, and an optional <?xml ...?> declaration. Each next() gives the
 * next start tag (with the text that follows it), end tag or the end of the
 * document. The five predefined entities are unescaped.
 */
public final class XmlReader {
	private Reader reader;
	/** True when the '<' of the next tag has already been read. */
	private boolean tagOpen = false;
	/** The end tag still to give for an empty element such as <a/>. */
	private String pendingEnd;
	private int depth = 0;

	public XmlReader(InputStream in) throws IOException {
		this.reader = new InputStreamReader(in, "UTF-8");
	}

	public final XmlEvent next() throws IOException {
		if (this.pendingEnd != null) {
			String name = this.pendingEnd;
			this.pendingEnd = null;
			--this.depth;
			return new XmlEvent(XmlEvent.END_TAG, name, null);
		}

		if (!this.tagOpen) {
			int c;
			while ((c = this.reader.read()) != '<') {
				if (c == -1) {
					if (this.depth != 0) {
						throw new IOException("unexpected end of document");
					}
					return new XmlEvent(XmlEvent.END_DOCUMENT, null, null);
				}
			}
		}
		this.tagOpen = false;

		StringBuffer tag = new StringBuffer();
		int c;
		while ((c = this.reader.read()) != '>') {
			if (c == -1) {
				throw new IOException("unexpected end of document");
			}
			tag.append((char) c);
		}
		String content = tag.toString();

		if (content.startsWith("?")) {
			// the <?xml ...?> declaration
			return this.next();
		}

		if (content.startsWith("/")) {
			--this.depth;
			return new XmlEvent(XmlEvent.END_TAG, content.substring(1).trim(), null);
		}

		boolean empty = content.endsWith("/");
		if (empty) {
			content = content.substring(0, content.length() - 1);
		}
		int end = 0;
		while (end < content.length() && content.charAt(end) > ' ') {
			++end;
		}
		String name = content.substring(0, end);
		++this.depth;
		if (empty) {
			this.pendingEnd = name;
			return new XmlEvent(XmlEvent.START_TAG, name, "");
		}
		return new XmlEvent(XmlEvent.START_TAG, name, this.readText());
	}

	/** The text up to the next tag, whose '<' it consumes. */
	private String readText() throws IOException {
		StringBuffer text = new StringBuffer();
		int c;
		while ((c = this.reader.read()) != -1) {
			if (c == '<') {
				this.tagOpen = true;
				break;
			}
			text.append((char) c);
		}
		return unescape(text.toString());
	}

	private static String unescape(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < s.length()) {
			char ch = s.charAt(i);
			int semi = s.indexOf(';', i);
			if (ch == '&' && semi > i) {
				String entity = s.substring(i + 1, semi);
				char value = 0;
				if (entity.equals("amp")) {
					value = '&';
				} else if (entity.equals("lt")) {
					value = '<';
				} else if (entity.equals("gt")) {
					value = '>';
				} else if (entity.equals("quot")) {
					value = '"';
				} else if (entity.equals("apos")) {
					value = '\'';
				}
				if (value != 0) {
					out.append(value);
					i = semi + 1;
					continue;
				}
			}
			out.append(ch);
			++i;
		}
		return out.toString();
	}
}
