import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * State of the running game (mode, stage, spare lives and score), the saved
 * progress and high scores kept in the record store "GameData", and the
 * glyph tables of the bitmap fonts.
 */
public final class GameData {

	// glyphs of each font, cut in this order from a one-row strip image
	public static final char[] labelChars = "abcdefghijklmnopqrstuvwxyz ".toCharArray();
	/**
	 * One entry per character of labelChars, at the same index, so the two arrays must stay the
	 * same length (27 here); the same pairing holds for each font below.
	 */
	public static final byte[] labelGlyphs = {
			5, 5, 5, 5, 5, 4, 5, 5, 2, 3, 5, 2, 8, 5, 5, 5, 5, 4, 5, 4, 5, 6, 8, 6, 6, 5, 3 };
	public static final char[] headerChars = "abcdefghijklmnopqrstuvwxyz 0123456789".toCharArray();
	public static final byte[] headerGlyphs = {
			7, 7, 7, 7, 7, 6, 7, 7, 3, 5, 7, 3, 9, 7, 7, 7, 7, 6, 7, 6, 7, 7, 9, 7, 7, 7, 4,
			7, 4, 7, 7, 7, 7, 7, 7, 7, 7 };
	public static final char[] bodyChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 .,!?:()-"
			.toCharArray();
	public static final byte[] bodyGlyphs = {
			5, 5, 5, 5, 5, 4, 5, 5, 2, 3, 5, 2, 8, 5, 5, 5, 5, 4, 5, 4, 5, 6, 8, 6, 6, 5,
			6, 6, 6, 6, 5, 5, 6, 6, 2, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 10, 6, 6, 6,
			5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 3, 2, 2, 2, 5, 2, 3, 3, 4 };
	public static final char[] smallChars = "x0123456789".toCharArray();
	public static final byte[] smallGlyphs = { 6, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6 };

	private static final String STORE = "GameData";
	/**
	 * Static, so the running score is shared by every GameData and is read without an instance.
	 */
	private static int score;

	private byte mode;
	private byte stage;
	private byte lives;
	/**
	 * Rows shown until a table has been saved; an empty row reads as name "-----" with score 0, so
	 * any positive score enters it.
	 */
	private String[] names = { "-----", "-----", "-----", "-----", "-----" };
	private short[] scores = new short[5];

	/**
	 * Reads the saved stage and high scores back, or creates the store.
	 */
	public GameData() {
		if (RecordStoreUtil.storeExists(STORE)) {
			// Record 1 holds the one stage byte and record 2 the high score table; the
			// constructor's two appends fix this numbering.
			this.stage = RecordStoreUtil.readRecord(STORE, 1)[0];
			// If record 2 is short or unreadable, the rows read before the failure are kept and
			// the rest keep their defaults.
			try {
				DataInputStream table = new DataInputStream(new ByteArrayInputStream(RecordStoreUtil.readRecord(STORE, 2)));
				for (int i = 0; i < this.names.length; ++i) {
					this.names[i] = table.readUTF();
					this.scores[i] = table.readShort();
				}
			} catch (Exception e) {
			}
		} else {
			RecordStoreUtil.createStore(STORE);
			// Appended before the table so that it takes record id 1 and the table takes id 2, the
			// ids that save and saveName write.
			RecordStoreUtil.appendRecord(STORE, new byte[] { this.stage });
			RecordStoreUtil.appendRecord(STORE, this.tableRecord());
		}
	}

	/**
	 * Five pairs of writeUTF name and writeShort score, in table order, the layout the constructor
	 * reads back.
	 */
	private final byte[] tableRecord() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream table = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < this.names.length; ++i) {
				table.writeUTF(this.names[i]);
				table.writeShort(this.scores[i]);
			}
		} catch (Exception e) {
		}
		return bytes.toByteArray();
	}

	/**
	 * Keeps the stage that "continue" starts from.
	 */
	public final void save() {
		// Only the stage is stored; mode, lives and score live in memory only.
		RecordStoreUtil.writeRecord(STORE, 1, new byte[] { this.stage });
	}

	public final byte getMode() {
		return this.mode;
	}

	public final void setMode(byte mode) {
		this.mode = mode;
	}

	public final byte getStage() {
		return this.stage;
	}

	public final void setStage(byte stage) {
		this.stage = stage;
	}

	public final byte getLives() {
		return this.lives;
	}

	public final void setLives(byte lives) {
		this.lives = lives;
	}

	public static final int getScore() {
		return score;
	}

	public static final void setScore(int value) {
		score = value;
	}

	public final String[] getNames() {
		return this.names;
	}

	public final short[] getScores() {
		return this.scores;
	}

	/**
	 * True when the running score enters the high score table.
	 */
	public final boolean hasNewScore() {
		// The table is kept in descending order, so its last row is the lowest; a score equal to
		// it does not enter.
		return score > this.scores[this.scores.length - 1];
	}

	/**
	 * Enters the running score under the given name, in order, and keeps
	 * the table in the record store.
	 */
	public final void saveName(String name) {
		// Callers check hasNewScore first: with a score not above the last row the loop does not
		// run and the last row is overwritten.
		int row = this.scores.length - 1;
		// Rows with a lower score move down one, dropping the old last row; a score equal to a row
		// goes below it. With {60,50,40,30,20} and 45, the rows become {60,50,45,40,30}.
		for (; row > 0 && score > this.scores[row - 1]; --row) {
			this.names[row] = this.names[row - 1];
			this.scores[row] = this.scores[row - 1];
		}
		this.names[row] = name;
		this.scores[row] = (short) score;
		RecordStoreUtil.writeRecord(STORE, 2, this.tableRecord());
	}
}
