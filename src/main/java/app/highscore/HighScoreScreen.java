/*
 * A high-score screen that moves through four states: 0 fetches the ranking, 1 submits the
 * player's score, 2 shows the list and 3 shows an error. setScore and the submit command call
 * setState, which starts a worker thread whose run method branches on the state. That thread
 * restores the saved name and user id from a record store, downloads the ranking as XML and parses
 * it into parallel arrays, then switches to state 2. Painting and key or pointer input also
 * dispatch on the state. paintEntries records the list's clip rectangle and scroll limit, and the
 * scroll and drag handlers read them back.
 */
package app.highscore;

import app.sprite.BitmapFont;
import app.util.StreamUtil;
import app.screens.MenuPanel;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.util.KeyCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class HighScoreScreen implements Runnable, CommandListener {
	private int width;
	private int height;
	/**
	 * Ranking scores, names and formatted labels share one index with the entries vector, filled
	 * together in run.
	 */
	private int[] scores;
	private String[] names;
	private BitmapFont font;
	private BitmapFont titleFont;
	private BitmapFont buttonFont;
	private Image icon;
	private String[] rowLabels;
	/**
	 * Vertical shift of the list, kept at or below zero; more negative moves rows further up.
	 */
	private int scrollOffset;
	/**
	 * Content height minus visible list height, recomputed on every paint; negative when all rows
	 * fit.
	 */
	private int maxScroll;
	private int state = 0;
	/**
	 * Visible list rectangle from the last paint, used by pointerDragged to accept drags only over
	 * the list.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private int score;
	private String userName = "";
	private Display display;
	private Canvas canvas;
	private TextBox nameBox;
	private Command backCommand = new Command("Back", Command.BACK, 0);
	private Command submitCommand = new Command("Submit", Command.OK, 1);
	/**
	 * -1 means the server has not assigned an id; the record store uses -2 for the same case.
	 */
	private int userId = -1;
	private MenuPanel listener;
	private Vector entries;
	/**
	 * Set when a fetch or submit starts so the next list paint scrolls once to the player's row.
	 */
	private boolean autoScroll = false;
	private String gameKey;
	/**
	 * The player's score as listed in the ranking, or -1 if not found; Submit is offered only
	 * while this is below the current score.
	 */
	private int rankedScore = -1;
	private int dotCount = 0;

	public HighScoreScreen(Canvas canvas, Display display, int width, int height, BitmapFont font, BitmapFont titleFont, BitmapFont buttonFont, Image icon, String gameKey) {
		this.width = width;
		this.height = height;
		this.font = font;
		this.titleFont = titleFont;
		this.buttonFont = buttonFont;
		this.icon = icon;
		this.display = display;
		this.canvas = canvas;
		// Names are limited to 10 characters; the commands route back to commandAction.
		this.nameBox = new TextBox("Please Enter name: ", "", 10, TextField.ANY);
		this.nameBox.addCommand(this.backCommand);
		this.nameBox.addCommand(this.submitCommand);
		this.nameBox.setCommandListener(this);
		this.gameKey = gameKey;
	}

	public final void setListener(MenuPanel listener) {
		this.listener = listener;
	}

	public final void setScore(int score) {
		this.score = score;
		// Entering state 0 starts a fetch thread, so each new score triggers a fresh download of
		// the ranking.
		this.setState(0);
	}

	private void paintEntries(Graphics g, int x, int y, int width, int height) {
		this.clipX = 0;
		this.clipY = y;
		this.clipWidth = width;
		this.clipHeight = height;
		int clipXP = g.getClipX();
		int clipYP = g.getClipY();
		int clipWidthP = g.getClipWidth();
		int clipHeightP = g.getClipHeight();
		g.setClip(0, y, width, height);
		// Rows are drawn from y = 0 in translated coordinates, so scrollOffset shifts the whole
		// list at once.
		g.translate(0, y + this.scrollOffset);
		y = 0;
		this.maxScroll = 0;

		for (int i = 0; i < this.rowLabels.length; ++i) {
			// The row whose user id matches the saved id is the player's, painted highlighted.
			if (((ScoreEntry) this.entries.elementAt(i)).userId == this.userId) {
				this.rankedScore = this.scores[i];
				int rowHeight = this.paintRow(g, i, y, 0x76a6, true);
				// bring the player's own row into view once after loading
				if (autoScroll && y > height - rowHeight) {
					scrollOffset = -y;
				}
				y += rowHeight;
			} else {
				y += this.paintRow(g, i, y, 0x192d5a, false);
			}
		}

		// Example: 10 rows of 14 in a 100-pixel area give 40, so the offset can reach -40.
		this.maxScroll = y - height;
		g.setClip(clipXP, clipYP, clipWidthP, clipHeightP);
		autoScroll = false;
	}

	/**
	 * Returns the row height (line height plus 4); highlighted rows fill it fully, others are
	 * inset 2 pixels top and bottom so a gap shows between rows.
	 */
	private int paintRow(Graphics g, int rowIndex, int y, int color, boolean highlighted) {
		int rowHeight = this.font.getLineHeight() + 4;
		g.setColor(color);
		if (highlighted) {
			g.fillRect(0, y, this.width, rowHeight);
		} else {
			System.out.println("Width::::::::::::::::" + width + " X:" + 0 + " clipX: " + (g.getClipWidth()) + " translate: " + (g.getTranslateX()));
			g.fillRect(0, y + 2, this.width, rowHeight - 4);
		}
		this.font.drawString(g, rowLabels[rowIndex], 0, y + 2, Graphics.TOP | Graphics.LEFT);
		this.font.drawString(g, ": " + this.scores[rowIndex], this.width - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
		return rowHeight;
	}

	public final void paint(Graphics g) {
		switch (this.state) {
		case 0:
		case 1:
			this.drawStatus(g);
			break;
		case 2: {
			int TopPadding = 4;
			int BottomPadding = 2;
			// Layout runs top-down for the title bar and up arrow, bottom-up for the soft-key
			// labels, score line and down arrow; the list gets what remains between them.
			int top = TopPadding;
			g.setColor(0x86bc);
			g.fillRect(0, 0, this.width, this.titleFont.getLineHeight()
					+ TopPadding);
			this.titleFont.drawString(g, "HighScores", this.width >> 1,
					TopPadding, Graphics.TOP | Graphics.HCENTER);
			top += this.titleFont.getLineHeight() + BottomPadding;
			if (this.canScrollUp()) {
				// The arrow icon is flipped for the up arrow; `width - iconWidth >> 1` centres it
				// because subtraction binds before the shift.
				g.drawRegion(this.icon, 0, 0, this.icon.getWidth(),
						this.icon.getHeight(), Sprite.TRANS_MIRROR_ROT180, this.width
								- this.icon.getWidth() >> 1, top,
						Graphics.TOP | Graphics.LEFT);
			}

			top += this.icon.getHeight();
			int bottom = this.height;
			this.buttonFont.drawString(g, "Back", 0, bottom
					- this.buttonFont.getLineHeight(), Graphics.TOP | Graphics.LEFT);
			// Submit appears only when the current score beats the listed one; an unlisted player
			// has -1, so any positive score qualifies.
			if (this.rankedScore < this.score) this.buttonFont.drawString(g, "Submit", this.width
					- this.buttonFont.getStringWidth("Submit"), bottom
					- this.buttonFont.getLineHeight(), Graphics.TOP | Graphics.LEFT);
			bottom -= this.buttonFont.getLineHeight();
			String scoreLine = "Your Score: ";
			// A stored non-blank name replaces the "Your Score" prefix.
			if (this.userName != null && this.userName.trim().length() != 0) {
				scoreLine = this.userName + ": ";
			}

			scoreLine += "" + this.score;
			g.setColor(0x76a6);
			g.fillRect(0, bottom - this.font.getLineHeight(), this.width,
					this.font.getLineHeight());
			this.font.drawString(g, scoreLine, 0, bottom - this.font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
			bottom -= this.font.getLineHeight();
			if (this.canScrollDown()) {
				g.drawImage(this.icon, this.width - this.icon.getWidth() >> 1,
						bottom - this.icon.getHeight(), Graphics.TOP | Graphics.LEFT);
			}

			this.paintEntries(g, 0, top, this.width, bottom - this.icon.getHeight() - top);
			break;
		}
		case 3:
			g.setColor(0);
			g.fillRect(0, 0, this.width, this.height);
			this.buttonFont.drawWrapped(g, "Error while fetching data.", 0, 2, this.width,
					-1, Graphics.TOP | Graphics.LEFT);

			this.buttonFont.drawString(g, "Back", 0, this.height - this.buttonFont.getLineHeight(), Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Builds "rank name" with the name clipped to fit beside the score. maxWidth leaves room for
	 * the score, " - ", 2 pixels and a rank prefix. Example with 6-pixel glyphs and maxWidth 30:
	 * "Alexander" takes 5 characters, reaching 30. "Alexa." would be 36, so the last character
	 * becomes a dot, giving "1 Alex." for index 0.
	 */
	private String formatEntry(int i) {
		int scoreWidth = this.font.getStringWidth(this.scores[i] + "") + 2;
		int dashWidth = this.font.getStringWidth(" - ");
		int maxWidth = this.width - scoreWidth - dashWidth - 2 - this.font.getStringWidth("9 ");
		String nameTrimmed = "";
		int idx = 0;

		while (true) {
			// Characters are added while the text so far is narrower than the limit, so the result
			// can end one character over it.
			if (idx < this.names[i].length() && this.font.getStringWidth(nameTrimmed) < maxWidth) {
				nameTrimmed = nameTrimmed + this.names[i].charAt(idx);
				++idx;
				continue;
			}

			// The dot is added only when characters were dropped and the text plus a dot would
			// exceed the limit.
			if (idx < this.names[i].length() && this.font.getStringWidth(nameTrimmed + ".") > maxWidth) {
				nameTrimmed = nameTrimmed.substring(0, nameTrimmed.length() - 1);
				nameTrimmed = nameTrimmed + ".";
			}

			return (i + 1) + " " + nameTrimmed;
		}
	}

	/**
	 * Returns true when the key was consumed. Up and down scroll by one font line, not a full row,
	 * and only while canScrollUp or canScrollDown allows.
	 */
	public final boolean handleKey(int gameAction, int keyCode) {
		switch (this.state) {
		case 2:
			if (keyCode == KeyCodes.primarySoftKey) {
				this.exitScreen();
				return true;
			} else {
				if (keyCode == KeyCodes.secondarySoftKey) {
					this.showNameInput();
					return true;
				}

				if (gameAction == Canvas.UP && this.canScrollUp()) {
					this.scrollOffset += this.font.getLineHeight();
					return true;
				}

				if (gameAction == Canvas.DOWN && this.canScrollDown()) {
					this.scrollOffset -= this.font.getLineHeight();
					return true;
				}

				return false;
			}
		// In the error state only the primary soft key acts; any other key falls through to return
		// false.
		case 3:
			if (keyCode == KeyCodes.primarySoftKey) {
				this.returnToMenu();
				return true;
			}
		default:
			return false;
		}
	}

	private boolean canScrollUp() {
		return this.scrollOffset < 0;
	}

	private boolean canScrollDown() {
		return this.scrollOffset > -this.maxScroll;
	}

	/**
	 * Last pointer y, set on press, so each drag adds only the movement since the previous event.
	 */
	private int lastY;

	public final void pointerPressed(int x, int y) {
		this.lastY = y;
		if (this.state == 3) {
			if (this.isBackHit(x, y)) {
				this.returnToMenu();
			}
		} else if (this.state == 2) {
			if (this.isBackHit(x, y)) {
				this.exitScreen();
				return;
			}

			// The Submit area is the right half of the button row; showNameInput itself ignores it
			// when the score does not beat the listed one.
			if (this.isInside(this.width >> 1, this.height - this.buttonFont.getLineHeight(), this.width >> 1,
					this.buttonFont.getLineHeight(), x, y)) {
				this.showNameInput();
				return;
			}
		}

	}

	/**
	 * Drags only move the list when the pointer is inside the last painted list area. The offset
	 * is clamped to the range -maxScroll to 0, and true is returned only when a clamp was applied.
	 */
	public final boolean pointerDragged(int x, int y) {
		if (this.state == 2) {
			int scrollY = y - this.lastY;
			this.lastY = y;
			if (this.isInside(this.clipX, this.clipY, this.clipWidth, this.clipHeight, x, y)) {
				this.scrollOffset += scrollY;
				if (this.scrollOffset < -this.maxScroll) {
					this.scrollOffset = -this.maxScroll;
					return true;
				} else if (this.scrollOffset > 0) {
					this.scrollOffset = 0;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Bounds are inclusive on all four edges.
	 */
	private boolean isInside(int x, int y, int w, int h, int x1, int y1) {
		return x1 >= x && x1 <= x + w && y1 >= y && y1 <= y + h;
	}

	/**
	 * Failure, such as the store not existing yet, is ignored so saving can always start from an
	 * empty store.
	 */
	private void deleteStore(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
		}

	}

	/**
	 * Stores the name (UTF) followed by the id as an int. Deleting the store first leaves exactly
	 * one record, which readRecord then takes as the first record. Errors are swallowed, so a
	 * failed save leaves the in-memory values unchanged.
	 */
	private void saveUserId() {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.writeUTF(this.userName);
			// -2 is stored when no id has been assigned by the server yet
			if (this.userId == -1) {
				dataOutputStream.writeInt(-2);
			} else {
				System.out.println("updateRecord userID: " + this.userId);
				dataOutputStream.writeInt(this.userId);
			}

			dataOutputStream.flush();
			byte[] data = outputStream.toByteArray();
			String storeName = "usernamerms";
			this.deleteStore(storeName);
			RecordStore recordStore = null;

			try {
				recordStore = RecordStore.openRecordStore(storeName, true);
				recordStore.addRecord(data, 0, data.length);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					recordStore.closeRecordStore();
				} catch (Exception e) {
				}

			}

			dataOutputStream.close();
			outputStream.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Returns null when the store is missing, empty or unreadable; run then fails reading it and
	 * keeps its defaults.
	 */
	private static byte[] readRecord(String storeName) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, false);
			if (recordStore.getNumRecords() > 0) {
				RecordEnumeration enumerateRecords = recordStore.enumerateRecords(null, null, false);
				if (enumerateRecords.hasNextElement()) {
					byte[] data = enumerateRecords.nextRecord();
					enumerateRecords.destroy();
					return data;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public final void run() {
		if (this.state == 0) {
			try {
				// Restoring the saved name and id is best-effort; any failure leaves the empty
				// name and -1 id.
				byte[] data = readRecord("usernamerms");
				ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
				DataInputStream dataInputStream = new DataInputStream(inputStream);
				this.userName = dataInputStream.readUTF();
				this.userId = dataInputStream.readInt();
				// Converts the stored marker -2 back to the in-memory -1.
				if (this.userId == -2) {
					this.userId = -1;
				}
				System.out.println("restoreRMS userID: " + this.userId);
				dataInputStream.close();
				inputStream.close();
			} catch (Exception e) {
			}

			try {
				byte[] data = fetchUrl("http://scores.example/PostScore.aspx?type=displayRank&GameKey=jetpack");
				ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
				XmlReader reader = new XmlReader(inputStream);
				XmlEvent event = reader.next();
				this.entries = new Vector();

				// Only <row> elements are collected; other top-level events are skipped.
				for (; event.getType() != XmlEvent.END_DOCUMENT; event = reader.next()) {
					switch (event.getType()) {
					case XmlEvent.START_TAG:
						if (event.getName().equals("row")) {
							ScoreEntry entry = new ScoreEntry(this);

							// Reads events until the matching </row>, taking username, score and
							// userid from child start tags; additionaldata and unknown tags are
							// ignored.
							while (event.getType() != XmlEvent.END_TAG
									|| !event.getName().equals(
											"row")) {
								if ((event = reader.next())
										.getType() == XmlEvent.START_TAG) {
									if (event.getName().equals(
											"username")) {
										entry.name = event.getText();
									} else if (event.getName()
											.equals("score")) {
										entry.score = Integer
												.parseInt(event
														.getText());
									} else if (!event.getName()
											.equals("additionaldata")) {
										if (event.getName()
												.equals("userid")) {
											entry.userId = Long
													.parseLong(event
															.getText()
															.trim());
											System.out
													.println(" entry.userId :"
															+ entry.userId);
										}
									}
								}
							}

							this.entries.addElement(entry);
						}
						break;
					default:
						break;
					}
				}

				// An empty ranking is treated like a failure and leads to the error state.
				if (this.entries.size() == 0) {
					throw new Exception();
				}

				this.scores = new int[this.entries.size()];
				this.names = new String[this.entries.size()];
				this.rowLabels = new String[this.entries
						.size()];

				for (int i = 0; i < this.entries.size(); ++i) {
					ScoreEntry entry = (ScoreEntry) this.entries
							.elementAt(i);
					this.scores[i] = entry.score;
					this.names[i] = entry.name;
					// Labels are built after all names and scores are copied, because formatEntry
					// reads the arrays by index.
					this.rowLabels[i] = this.formatEntry(i);
				}

				this.setState(2);
				return;
			} catch (Exception e) {
				this.setState(3);
				return;
			}
		} else {
			if (this.state == 1) {
				// Returns to the canvas first so the "Submitting" status is visible during the
				// post.
				this.display.setCurrent(this.canvas);
				this.userName = this.nameBox.getString();
				this.saveUserId();

				try {
					// With no assigned id the parameter is sent empty.
					String userIdStr = this.userId == -1 ? ""
							: ("" + this.userId).trim();
					byte[] data = fetchUrl("http://scores.example/PostScore.aspx?type=postscore&UserId="
							+ userIdStr + "&UserName="
							+ urlEncode(this.userName.trim()) + "&Score=" + this.score + "&Additional=null&GameKey=" + this.gameKey);
					ByteArrayInputStream inputStream = new ByteArrayInputStream(
							data);
					XmlReader reader = new XmlReader(inputStream);

					// The first element named UserId in the reply supplies the player's id; later
					// events are not read.
					for (XmlEvent event = reader.next(); event.getType() != XmlEvent.END_DOCUMENT; event = reader
							.next()) {
						if (event.getName() != null
								&& event.getName().equals("UserId")) {
							this.userId = Integer
									.parseInt(event.getText().trim());
							break;
						}
					}

					// Still having no id after posting means the score did not enter the ranking;
					// the alert stays until dismissed and then shows the canvas.
					if (this.userId == -1 || this.userId == -2) {
						Alert alert = new Alert("Score",
								"Sorry, Your score do not stand in top scorers list.", null, AlertType.INFO);
						alert.setTimeout(Alert.FOREVER);
						this.display.setCurrent(alert, this.canvas);
					} else {
						this.saveUserId();
					}

					System.out.println("After posting: " + this.userId);
					// Going back to state 0 downloads the ranking again so the new entry appears.
					this.setState(0);
					return;
				} catch (Exception e) {
					this.setState(3);
					return;
				}
			}

		}
	}

	/**
	 * States 0 and 1 each start a new thread running run, which reads the state to choose between
	 * fetching and submitting.
	 */
	private void setState(int state) {
		this.state = state;
		if (state == 0 || state == 1) {
			this.autoScroll = true;
			new Thread(this).start();
		}

	}

	/**
	 * Reads the whole body, closing the stream and connection even on error; an IOException
	 * reaches run's catch and produces the error state.
	 */
	private static byte[] fetchUrl(String url) throws IOException {
		HttpConnection conn = (HttpConnection) Connector.open(url, Connector.READ, true);
		InputStream inputStream = null;
		try {
			inputStream = conn.openInputStream();
			int contentLength = (int) conn.getLength();
			if (contentLength < 0) {
				// no length given: the body runs to the end of the stream
				return StreamUtil.readAll(inputStream);
			}

			byte[] data = new byte[contentLength];
			// a single read may return only part of the body
			int offset = 0;
			while (offset < contentLength) {
				int count = inputStream.read(data, offset, contentLength - offset);
				if (count < 0) {
					break;
				}
				offset += count;
			}
			return data;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			conn.close();
		}
	}

	/**
	 * Back is the left half of the bottom button row.
	 */
	private boolean isBackHit(int x, int y) {
		return this.isInside(0, this.height - this.buttonFont.getLineHeight(),
				this.width >> 1, this.buttonFont.getLineHeight(), x, y);
	}

	private void returnToMenu() {
		// Leaving goes to game-canvas state 5, and only when a listener was set.
		if (this.listener != null) {
			GameCanvas.getInstance().setState(5);
		}

	}

	private void exitScreen() {
		if (this.listener != null) {
			GameCanvas.getInstance().setState(5);
		}

	}

	private void showNameInput() {
		// Does nothing when the listed score already matches or beats the current one.
		if (rankedScore >= score) return;

		if (this.userName != null) {
			this.nameBox.setString(this.userName);
		}

		this.display.setCurrent(this.nameBox);
	}

	/**
	 * Back returns to the canvas without saving. Submit with a non-blank name starts the submit
	 * thread; a blank name shows an alert that returns to the text box when dismissed.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command.equals(this.backCommand)) {
			this.display.setCurrent(this.canvas);
		} else if (command.equals(this.submitCommand)) {
			String name = this.nameBox.getString();
			if (name != null && name.trim().length() != 0) {
				this.setState(1);
			} else {
				Alert alert = new Alert("Score", "Please enter valid name.", null, AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
				this.display.setCurrent(alert);
			}
		}

	}

	// a query value: each byte of its UTF-8 form as %XX, but for the unreserved characters
	private static String urlEncode(String value) throws IOException {
		StringBuffer encoded = new StringBuffer();
		byte[] bytes = value.getBytes("UTF-8");

		for (int i = 0; i < bytes.length; ++i) {
			// Masking maps negative bytes to 128..255, so `ch >> 4` stays a valid hex index.
			char ch = (char) (bytes[i] & 0xff);
			if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9' || "-._~".indexOf(ch) >= 0) {
				encoded.append(ch);
			} else {
				// Example: a space (0x20) becomes %20, and é (bytes 0xC3 0xA9) becomes %C3%A9.
				encoded.append('%').append("0123456789ABCDEF".charAt(ch >> 4)).append("0123456789ABCDEF".charAt(ch & 15));
			}
		}

		return encoded.toString();
	}

	/**
	 * Draws "Fetching" or "Submitting" with 0 to 3 dots that advance on each paint, so repeated
	 * repaints animate it.
	 */
	private void drawStatus(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.width, this.height);
		String statusStr = "Fetching";
		if (this.state == 1) {
			statusStr = "Submitting";
		}

		for (int i = 0; i < dotCount; ++i) {
			statusStr = statusStr + ".";
		}
		int upFrom = 25;

		// The text sits a quarter of the height above the bottom; for a height of 320 that is y =
		// 240.
		int y = this.height - this.height * upFrom / 100;
		this.buttonFont.drawString(g, statusStr, 0, y,
				Graphics.TOP | Graphics.LEFT);
		y += this.buttonFont.getLineHeight() + 2;
		++this.dotCount;
		if (this.dotCount > 3) {
			this.dotCount = 0;
		}

		g.setColor(0xffff00);
		g.drawLine(0, y, this.width, y);
		g.drawLine(0, y + 2, this.width, y + 2);
	}
}
