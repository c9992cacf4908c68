import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * One Player per trackNames entry, created up front. A failed load leaves that slot null.
 */
public final class MidiPlayer extends AudioManager implements javax.microedition.media.PlayerListener {
	private Player[] p;
	private VolumeControl[] v;
	private boolean soundReady;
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
		p = new Player[trackCount];
		v = new VolumeControl[trackCount];
		for(int i = 0; i < trackCount; i++) {
			try {
				InputStream is = getClass().getResourceAsStream("/" + trackNames[i]);
				// we are using MIDI files
				p[i] = Manager.createPlayer(is,"audio/midi");
				if (p[i] != null)
				{
					p[i].realize();
					p[i].prefetch();
					p[i].setLoopCount(1);
				}
			} catch (Exception ignore) {
			}
			
			// When the player is null, getControl throws, the exception is caught, and v[i] stays
			// null. setVolume then ignores that index.
			if (p[i] != null) p[i].addPlayerListener(this);
			try {
				v[i] = (VolumeControl)p[i].getControl("VolumeControl");
			} catch (Exception ignore) { }
		}
	}
	
	/**
	 * A missing control or an index past trackCount is silently ignored.
	 */
	private void setVolume(int index, int tempVolume) {
		try {
			v[index].setLevel(tempVolume);
		} catch (Exception ignore) { }
	}
	
	public final void stopTrack(int index, int mode) {
		if (p[index] != null && p[index].getState() == Player.STARTED) {
			try {
				switch (mode)
				{
					case 0:
						p[index].stop();
					break;
				
					default:
						p[index].stop();
					break;
						
				}
				
			} catch (Exception ex) { 
				try {
					p[index].stop();
				} catch (Exception ignore) {} 
			}
		}
	}
	
	/**
	 * Any failure, including an index past trackCount, is caught and the call does nothing.
	 */
	public final void playTrack(int index, int tempVolume, int mode, int loops) {
		setVolume(index, tempVolume);
		
		try {
			if (enabled){
				p[index].setLoopCount(loops);
			
				boolean playingTrack = false;
				// playingTrack ends up true only when this same player is already started, so a
				// running track is not restarted.
				for(int i = 0; i < trackCount; i++) {
					if (p[index] != null && p[index].getState() == Player.STARTED){
						playingTrack = true;
					}
				}
				if(!playingTrack && p[index] != null && soundReady) {
					try {
						switch (mode) 
						{
							case 0:
								// After stop() a player is back in PREFETCHED, so it can be
								// started again here.
								if (p[index].getState() == Player.PREFETCHED || p[index].getState() == Player.REALIZED) p[index].start();
							break;
							
							default:
								if (p[index].getState() == Player.PREFETCHED || p[index].getState() == Player.REALIZED) p[index].start();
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
		// DEVICE_UNAVAILABLE blocks playTrack until DEVICE_AVAILABLE arrives.
		if (event == PlayerListener.DEVICE_UNAVAILABLE) {
			enabled = false;
			soundReady = false;
		} else if (event == PlayerListener.DEVICE_AVAILABLE) {
			enabled = true;
			soundReady = true;
		}

	}
}
