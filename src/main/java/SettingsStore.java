/**
 * The player's settings in one record of their own record store: difficulty 0 to 2, sound and
 * vibration 0 off / 1 on. A new store gets difficulty 0 with sound and vibration on.
 */
public final class SettingsStore extends RecordStoreBase {
  private int difficulty = 0;
  private int sound = 1;
  private int vibration = 1;

  public SettingsStore(String storeName) {
    super(storeName);
  }

  /** Load the settings, or seed a new store with the defaults, and close the store again. */
  public final void load() {
    this.openStore();
    this.closeStore();
  }

  public final int getDifficulty() {
    return this.difficulty;
  }

  public final int getSound() {
    return this.sound;
  }

  public final int getVibration() {
    return this.vibration;
  }

  /** Keep the given settings and write them back to the record store. */
  public final void update(int difficulty, int sound, int vibration) {
    // openStore reads the stored record first, so the new values are set after it.
    this.openStore();
    this.difficulty = difficulty;
    this.sound = sound;
    this.vibration = vibration;
    try {
      byte[] data = this.toBytes();
      this.getStore().setRecord(1, data, 0, data.length);
    } catch (Exception e) {
      GameUi.showError(null, "Unable to save the settings. ", e);
    }
    this.closeStore();
  }

  protected final void loadRecords() {
    try {
      byte[] data = this.getStore().getRecord(1);
      this.difficulty = data[0];
      this.sound = data[1];
      this.vibration = data[2];
    } catch (Exception e) {
      GameUi.showError(null, "The settings could not be loaded. ", e);
    }
  }

  protected final void createDefaultRecords() {
    try {
      byte[] data = this.toBytes();
      this.getStore().addRecord(data, 0, data.length);
    } catch (Exception e) {
      GameUi.showError(null, "Unable to create the default settings. ", e);
    }
  }

  private byte[] toBytes() {
    return new byte[] {(byte) this.difficulty, (byte) this.sound, (byte) this.vibration};
  }
}
