/*
 * Wraps one MMAPI Player built from a stream and a content type: play starts it unless it is
 * already STARTED, stop stops it only when it is STARTED, and close releases it. vibrate does not
 * use the player; it vibrates the midlet's display for GameUi.vibrationTime milliseconds.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
   private Player player;

   public SoundPlayer(InputStream stream, String contentType) throws Exception {
      this.createPlayer(stream, contentType);
   }

   private void createPlayer(InputStream stream, String contentType) throws Exception {
      this.player = Manager.createPlayer(stream, contentType);
   }

   public final void play() throws Exception {
      if (this.player != null && this.player.getState() != Player.STARTED) {
         this.player.start();
      }

   }

   public final void stop() throws Exception {
      if (this.player != null && this.player.getState() == Player.STARTED) {
         this.player.stop();
      }

   }

   public final void close() {
      if (this.player != null) {
         this.player.close();
      }

   }

   public final void vibrate(ArcticBlueGamesMidlet midlet) {
      midlet.getDisplay().vibrate(GameUi.vibrationTime);
   }
}
