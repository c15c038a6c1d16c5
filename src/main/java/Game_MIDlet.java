/*
 * Runs the platform's MIDlet lifecycle: while started is false, startApp creates and shows the
 * game screen. Otherwise a resume restarts track 0 looping if music is enabled. Pausing stops all
 * music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game_MIDlet extends MIDlet {

	@Override
	public final void startApp() throws MIDletStateChangeException {
		if (!GameData.started) {
			GameData.gameScreen = new GameScreen(false, this);
			Display.getDisplay(this).setCurrent(GameData.gameScreen);
		} else if (GameScreen.musicOn) {
			// 启动音乐
			GameData.musicPlayer.playTrack(0, -1);
		}
	}

	@Override
	public final void pauseApp() {
		// 停止音乐
		GameData.musicPlayer.stopAll();
	}

	@Override
	public void destroyApp(boolean arg0) throws MIDletStateChangeException {

	}

	// 退出游戏
	public void exit() {
		// Clearing started means a later startApp builds a fresh game screen instead of only
		// resuming music.
		GameData.started = false;
		notifyDestroyed();
	}

}
