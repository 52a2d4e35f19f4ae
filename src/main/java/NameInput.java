/**
 * The name for a new high score. The player picks the name on ScoreScreen before addScore runs,
 * and addScore runs inside ScoreScreen.keyPressed, so no other screen can take keys while it
 * waits: prompt takes the picked name, or the default name when that is empty, cut to the maximum
 * length, and open hands it over at once.
 */
public final class NameInput {
  private static int maxLength;
  private static String defaultName = "";
  private static String name;

  /** The name that the last open handed over. */
  public static String result;

  /** True once open has handed over the name. */
  public boolean done;

  public static void setMaxLength(int maxLength) {
    NameInput.maxLength = maxLength;
  }

  public static void setDefaultName(String defaultName) {
    NameInput.defaultName = defaultName;
  }

  /** Nothing waits for the player here, so the timeout is not needed. */
  public static void setTimeout(int seconds) {
  }

  public static void prompt(String defaultName, int score, String scoreText) {
    String picked = defaultName == null || defaultName.length() == 0 ? NameInput.defaultName : defaultName;
    if (picked.length() > NameInput.maxLength) {
      picked = picked.substring(0, NameInput.maxLength);
    }
    NameInput.name = picked;
  }

  public final void open() {
    NameInput.result = NameInput.name;
    this.done = true;
  }
}
