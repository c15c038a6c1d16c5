/*
 * Loads each MIDI resource listed in resourcePaths into a realized Player and keeps its
 * VolumeControl, with both arrays indexed the same way as the paths. playTrack calls stopAll
 * before starting the chosen player with a loop count, so starting a track first stops the others.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放器
 */
public final class MusicPlayer {

	// 所有音乐的路径信息
	public final String[] resourcePaths = { "/res/music.mid" };

	// 播放器实例列表
	private Player[] players;

	// 音量控制器
	private VolumeControl[] volumeControls;

	// 构造函数
	public MusicPlayer() {
		// 初始化数组大小
		players = new Player[resourcePaths.length];
		volumeControls = new VolumeControl[resourcePaths.length];

		// 初始化Player
		InputStream inputStream;
		for (int i = 0; i < players.length; i++) {
			// A missing resource leaves that slot null, which playTrack checks before use.
			if ((inputStream = getClass().getResourceAsStream(resourcePaths[i])) != null) {
				try {
					// 获取音乐播放器对象
					players[i] = Manager.createPlayer(inputStream,
							"audio/midi");
					if (players[i] != null) {
						// 实现播放器
						players[i].realize();
						// 获取音量控制对象
						volumeControls[i] = (VolumeControl) players[i]
								.getControl("VolumeControl");
					}
				} catch (Exception e) {
				}
			}
		}

	}

	// 播放指定曲目
	public final void playTrack(int track, int count) {
		try {
			// An out-of-range track number throws here and is caught and printed like any playback
			// error.
			if (players[track] != null) {// 播放器实例已创建
				stopAll(); // 停止所有之前的播放音乐
				// Under MMAPI a count of -1 repeats forever, as startApp uses, while 1 plays once.
				players[track].setLoopCount(count);// 设置播放次数
				players[track].start(); // 开始播放
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 停止所有音乐
	public final void stopAll() {
		if (players != null) {
			try {
				for (int i = 0; i < players.length; i++) {
					players[i].stop(); // 停止播放音乐
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
