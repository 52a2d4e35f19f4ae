import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** The high score table that stores scores along with string names. */
public final class HighScoreTable extends RecordStoreBase {

  /** The high scores array of strings. */
  private String[] names;

  /** The array of scores parallel to the names array. */
  private int[] scores;

  /** The input dialog to ask for the name. */
  private NameInput nameInput;

  /**
   * Create a high score table for the given scores file. If the file does
   * not exist, it will be created and filled with default values when
   * {@link RecordStoreBase#openStore()} is invoked.
   *
   * @param fileName the name of the scores file
   */
  public HighScoreTable(String fileName) {
    // The arrays must exist before initialize(), since openStore calls back into loadRecords or
    // createDefaultRecords, which index them.
    super(fileName);
    this.names = new String[GameUi.scoreCount];
    this.scores = new int[GameUi.scoreCount];
    this.nameInput = new NameInput();
    // Store is opened and closed here only to load or seed it; the table then lives in memory.
    initialize();
    // Default startup configuration for the name input dialog
    NameInput.setMaxLength(7);
    NameInput.setDefaultName("player");
    NameInput.setTimeout(40);
  }

  /** Fill the in-memory high score table with default values. */
  private void fillDefaults() {
    for (int i = 0; i < this.names.length; i++) {
      String init = new String();
      // Default names are nameLength copies of "A".
      for (int j = 0; j < GameUi.nameLength; j++) {
        init += "A";
      }
      this.names[i] = init;
      this.scores[i] = 0;
    }
  }

  /**
   * Load the high scores from the record store and close it again.
   */
  private void initialize() {
    try {
      // A null store after opening means opening failed; the defaults are then not even filled in.
      this.openStore();
      if (this.getStore() != null) {
        this.closeStore();
      }
    } catch (Exception e) {
      GameUi.showError(null, "Unable to load the high scores. ", e);
    }
  }

  /**
   * Get a reference to the internal high scores data. This array must be
   * considered readonly, use {@link #addScore(int, String)} to add a new
   * entry to the score table.
   *
   * @return the scores array
   */
  public final int[] getScores() {
    return this.scores;
  }

  /**
   * Get a reference to the internal high scores data. This array must be
   * considered readonly, use {@link #addScore(int, String)} to add a new
   * entry to the score table.
   *
   * @return the names array
   */
  public final String[] getNames() {
    return this.names;
  }

  /**
   * Add a score to the high scores table. The score is added before the first
   * entry that is equal or smaller to this score.
   *
   * @param score the score to add
   * @param defaultName a default name suggestion for the name
   */
  public final void addScore(final int score, final String defaultName) {
    String name = defaultName;
    // Blocks the calling thread up to 30 seconds, polling every half second, for the name dialog.
    NameInput.prompt(defaultName, score, String.valueOf(score));
    this.nameInput.open();
    long start = System.currentTimeMillis();
    while (this.nameInput.done != true
        && (System.currentTimeMillis() - start) < 30 * 1000) {
      try {
        // wait needs this object's monitor; without it an IllegalMonitorStateException is thrown
        // and swallowed, so the loop spins instead of sleeping.
        this.wait(500);
      } catch (Exception e) {
      }
    }
    // A null result keeps defaultName exactly as given, without the upper-casing, trimming or
    // filtering below.
    if (NameInput.result != null) {
      name = NameInput.result.toUpperCase();
      if (name.length() > GameUi.nameLength) {
        name = name.substring(0, GameUi.nameLength);
      }
      // Remove all unallowed characters
      for (int i = 0; i < name.length(); i++) {
        if (name.charAt(i) < 65 || name.charAt(i) > 90) {
          if (name.charAt(i) < 48 || name.charAt(i) > 57) {
            name = name.replace(name.charAt(i), ' ');
          }
        }
      }
    }
    try {
      for (int i = 0; i < this.names.length; i++) {
        // Ties go above the existing entry. A score below every entry is dropped, and the store is
        // not touched.
        if (score >= this.scores[i]) {
          this.openStore();
          // Move all entries one down, ignore last entry
          for (int j = this.names.length - 1; j > i; j--) {
            this.scores[j] = this.scores[j - 1];
            this.names[j] = this.names[j - 1];
          }
          this.scores[i] = score;
          this.names[i] = name;
          this.saveRecords();
          if (this.getStore() != null) {
            this.closeStore();
          }
          break;
        }
      }
    } catch (Exception e) {
      GameUi.showError(null,
          "The high score table could not be updated. ", e);
    }
  }

  /**
   * Check if the given score is higher than the worst score in the score
   * table.
   * @param score the score to check
   * @return true when this score makes it into the top x, false otherwise
   */
  public final boolean qualifies(final int score) {
    // Uses >= like addScore, so a tie with the lowest entry qualifies; names and scores must have
    // equal length.
    if (score >= this.scores[this.names.length - 1]) {
      return true;
    }
    return false;
  }

  protected final void loadRecords() {
    try {
      for (int i = 0; i < this.names.length; i++) {
        // Record ids start at 1, so record i+1 holds entry i, matching the order in
        // createDefaultRecords.
        byte[] data = this.getStore().getRecord(i + 1);
        DataInputStream ds = new DataInputStream(
            new ByteArrayInputStream(data, 0, data.length));
        // Read order int then UTF must match the write order in createDefaultRecords and
        // saveRecords.
        this.scores[i] = ds.readInt();
        this.names[i] = ds.readUTF();
      }
    } catch (Exception e) {
      GameUi.showError(null,
          "The data could not be loaded from the record store. ", e);
    }
  }

  /**
   * addRecord assigns ids 1..n in call order, which loadRecords and saveRecords rely on.
   */
  protected final void createDefaultRecords() {
    this.fillDefaults();
    try {
      for (int i = 0; i < this.names.length; i++) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(100);
        DataOutputStream out = new DataOutputStream(bout);
        out.writeInt(this.scores[i]);
        out.writeUTF(this.names[i]);
        out.flush();
        out.close();
        byte[] data = bout.toByteArray();
        this.getStore().addRecord(data, 0, data.length);
      }
    } catch (Exception e) {
      GameUi.showError(null, "Unable to create default data for the "
          + "record store. ", e);
    }
  }

  /**
   * Once the content of the high score array has changed, we call this method
   * to persist the new values.
   */
  private void saveRecords() {
    try {
      for (int i = 0; i < this.names.length; i++) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(100);
        DataOutputStream out = new DataOutputStream(bout);
        out.writeInt(this.scores[i]);
        out.writeUTF(this.names[i]);
        out.flush();
        out.close();
        byte[] data = bout.toByteArray();
        // Overwrites records in place by id; assumes all scoreCount records already exist.
        this.getStore().setRecord(i + 1, data, 0, data.length);
      }
    } catch (Exception e) {
      GameUi.showError(null,
          "Unable to update the record store. ", e);
    }
  }
}
