package app.highscore;

/**
 * One event of XmlReader: the end of the document, a start tag (with the
 * element's text) or an end tag.
 */
public final class XmlEvent {
	public static final int END_DOCUMENT = 1;
	public static final int START_TAG = 2;
	public static final int END_TAG = 3;

	private int type;
	private String name;
	private String text;

	XmlEvent(int type, String name, String text) {
		this.type = type;
		this.name = name;
		this.text = text;
	}

	public final int getType() {
		return this.type;
	}

	/** The tag's name; null at the end of the document. */
	public final String getName() {
		return this.name;
	}

	/** For a start tag, the text that follows it up to the next tag; else null. */
	public final String getText() {
		return this.text;
	}
}
