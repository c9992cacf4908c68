/*
 * Reads hex-encoded sound clips from a bundled resource into the shared clips array and wraps each
 * clip in a Nokia Sound player; playTrack and stopTrack then address those players by index.
 * initPlayers must run first, because it fills clips and builds the players. Until then the sounds
 * array is null and every play or stop call fails silently in its catch. The enabled flag only
 * gates playing, not stopping.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.InputStream;

public class AudioManager implements SoundListener {
	public boolean enabled ;
	private Sound[] sounds;
	public static byte[][] clips;

	public AudioManager() {
		this.enabled = true;
	}
	
	/**
	 * Plays only when enabled and mode is 1; any other mode does nothing. Failures such as an
	 * index past the loaded clips are swallowed.
	 */
	public void playTrack(int index, int gain, int mode, int loops) {
		if(this.enabled) {
			try {
				if(mode == 1) {
					this.sounds[index].setGain(gain);
					this.sounds[index].play(loops);
				}
			} catch (Exception e) {
			}
		}
	}

	public final void soundStateChanged(Sound sound, int event) {
	}

	public void stopTrack(int index, int mode) {
		try {
			if(mode == 0) {
				this.sounds[index].stop();
			}
		} catch (Exception e) {
		}

	}
	
	public void initPlayers() {

		this.loadClips();
		int count = clips.length;
		this.sounds = new Sound[count];

		for(int i = 0; i < count; ++i) {
			this.sounds[i] = new Sound(clips[i], 1);
			this.sounds[i].setSoundListener(this);
			this.sounds[i].init(clips[i], 1);
		}

	}

	private static byte[] hexToBytes(String hex) throws Exception {
		if (hex.length() % 2 != 0) {
			throw new Exception("Err 1");
		} else {
			byte[] bytes = new byte[hex.length() / 2];
			int count = bytes.length;

			for(int index = 0; index < count; ++index) {
				String substring;
				// parseInt would accept a leading sign, so a pair starting with '-' is refused
				// first. A pair such as "FF" parses to 255 and is stored as byte -1.
				if((substring = hex.substring(index * 2, index * 2 + 2)).charAt(0) == '-') {
					throw new Exception("Err 2");
				}

				int number;
				try {
					number = Integer.parseInt(substring, 16);
				} catch (NumberFormatException e) {
					throw new Exception(new StringBuffer().append("Err 3: ").append(substring).toString());
				}

				bytes[index] = (byte)number;
			}

			return bytes;
		}
	}

	// reads one hex-encoded clip per line from /Sound.dat
	private void loadClips() {
		clips = new byte[9][0];
		StringBuffer line = new StringBuffer();
		int clipIndex = 0;

		try {
			InputStream in;
			if((in = "/Sound.dat".getClass().getResourceAsStream("/Sound.dat")) != null) {
				int read;
				while((read = in.read()) != -1) {
					if(read != '\n' && read != '\r') {
						line.append((char)read);
					} else if(read == '\n') {
						// A line is decoded only when its '\n' arrives, and '\r' is dropped. A
						// line after the ninth throws, and the catch ends loading with the clips
						// read so far.
						clips[clipIndex++] = hexToBytes(line.toString());
						line = new StringBuffer();
					}
				}

				in.close();
			}
		} catch (Exception e) {
		}

	}
}
