import javax.microedition.rms.RecordStore;

public abstract class RecordStoreBase {
  /** The name of the record store. */
  private String storeName;

  /** Reference to the record store for score storage and retrieval. */
  private RecordStore store;

  public RecordStoreBase(String storeName) {
    this.storeName = storeName;
  }

  /**
   * Open the record store for reading and writing;
   * if the record store does not exist, then it is created and filled with
   * default values using the {@link #createDefaultRecords()} method.
   * Otherwise, the existing values are loaded using the
   * {@link #loadRecords()} method.
   */
  public final void openStore() {
    try {
        // Creates the store if missing; an empty store is treated as new and seeded with defaults.
        this.store = RecordStore.openRecordStore(this.storeName, true);
        // Subclass hooks run while the store is open, so they can use getStore().
        if (this.store.getNumRecords() > 0) {
          this.loadRecords();
        } else {
          this.createDefaultRecords();
        }
    } catch (Exception e) {
      GameUi.showError(null, "Could not open the record store. ", e);
    }
  }


  /** Close the record store. */
  public final void closeStore() {
    if (this.store != null) {
      try {
        // The store reference is kept after closing, so getStore() stays non-null.
        this.store.closeRecordStore();
      } catch (Exception e) {
        GameUi.showError(null,
            "The record store could not be closed. ", e);
      }
    }
  }

  public final RecordStore getStore() {
    return this.store;
  }

  abstract void loadRecords();
  abstract void createDefaultRecords();
}
