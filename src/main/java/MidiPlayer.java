/*
 * Loads each named resource as a MIDI player, readied ahead of time, and keeps a volume control
 * for each one. playTrack sets the volume and loop count, then starts the track if it is not
 * already running; stopTrack halts a running track. As the listener of every player, the class
 * turns sound off when the audio device becomes unavailable and back on when it returns.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer extends AudioManager implements PlayerListener {
	private Player[] players;
	private VolumeControl[] volumeControls;
	private boolean soundReady;
	/**
	 * trackCount comes from this array's length, so with one name only index 0 is backed by a
	 * player.
	 */
	public String[] trackNames = {"intro"};
	public int trackCount;
	
	public MidiPlayer() {
		super();
		trackCount = trackNames.length;
		initPlayers();
		enabled = true;
		soundReady = true;
	}

	public final void initPlayers() {
		players = new Player[trackCount];
		volumeControls = new VolumeControl[trackCount];
		for(int i = 0; i < trackCount; i++) {
			try {
				InputStream is = getClass().getResourceAsStream("/" + trackNames[i]);
				// we are using MIDI files
				players[i] = Manager.createPlayer(is,"audio/midi");
				if (players[i] != null)
				{
					// Realizing and prefetching here acquire the player's resources up front, so a
					// later start does not have to wait for them.
					players[i].realize();
					players[i].prefetch();
					players[i].setLoopCount(1);
				}
			} catch (Exception ignore) {
			}
			
			// When the player is null, getControl throws, the exception is caught, and volumeControls[i] stays
			// null. setVolume then ignores that index.
			if (players[i] != null) players[i].addPlayerListener(this);
			try {
				volumeControls[i] = (VolumeControl)players[i].getControl("VolumeControl");
			} catch (Exception ignore) { }
		}
	}
	
	private void setVolume(int index, int volume) {
		try {
			volumeControls[index].setLevel(volume);
		} catch (Exception ignore) { }
	}
	
	public final void stopTrack(int index, int mode) {
		if (players[index] != null && players[index].getState() == Player.STARTED) {
			try {
				switch (mode)
				{
					case 0:
						players[index].stop();
					break;
				
					default:
						players[index].stop();
					break;
						
				}
				
			} catch (Exception ex) { 
				try {
					players[index].stop();
				} catch (Exception ignore) {} 
			}
		}
	}
	
	/**
	 * An index at or past trackCount throws inside the try blocks, and the exception is swallowed,
	 * so the call has no effect.
	 */
	public final void playTrack(int index, int volume, int mode, int loops) {
		setVolume(index, volume);
		
		try {
			if (enabled){
				players[index].setLoopCount(loops);
			
				boolean playingTrack = false;
				for(int i = 0; i < trackCount; i++) {
					if (players[index] != null && players[index].getState() == Player.STARTED){
						playingTrack = true;
					}
				}
				if(!playingTrack && players[index] != null && soundReady) {
					try {
						switch (mode) 
						{
							case 0:
								// Only a realized or prefetched player is started; a player that
								// is already started was excluded by the check above.
								if (players[index].getState() == Player.PREFETCHED || players[index].getState() == Player.REALIZED) players[index].start();
							break;
							
							default:
								if (players[index].getState() == Player.PREFETCHED || players[index].getState() == Player.REALIZED) players[index].start();
							break;
						}	
					} catch (Exception ignore){}
				}
			}
		} catch (Exception ex)
		{
		}
	}
	
	public final void playerUpdate(Player player, String event, Object eventData) {
		// While the device is unavailable both flags are false, so playTrack starts nothing until
		// DEVICE_AVAILABLE arrives.
		if (event == PlayerListener.DEVICE_UNAVAILABLE) {
			enabled = false;
			soundReady = false;
		} else if (event == PlayerListener.DEVICE_AVAILABLE) {
			enabled = true;
			soundReady = true;
		}

	}
}
