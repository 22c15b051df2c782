/*
 * Plays sounds through MIDP Player objects, all held in static state. load reads a table that maps
 * each sound id to a player slot, and each slot to a resource and a MIME type. Players are
 * created, realized and prefetched lazily per slot. startPlayback stops whatever is playing and
 * starts the requested id, then records current, playing, loop flag and media type. The single
 * instance listens for endOfMedia and stops sounds that do not loop. load must run before any
 * other call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener
{

	private static SoundManager instance;
	/**
	 * Maps each sound id to a player slot; several ids may share one slot and so one Player.
	 */
	private static short snd[];
	private static Player players[];
	/**
	 * Per slot: the resource to read and, in soundIndex, the position in MIME of its content type.
	 */
	private static int sndResIndex[];
	private static short soundIndex[];
	private static short totalSounds;
	private static boolean muted = false;
	private static int musicVolume = 60;
	private static int sfxVolume = 60;
	private static int lastSfxVolume = -1;
	private static int lastMusicVolume = -1;
	private static byte mediaTypeIndex[];
	private static boolean looping[];
	/**
	 * current is the id last requested through startPlayback; playing is the id whose player was
	 * last started. clearCurrent resets both together.
	 */
	private static int current = -1;
	private static int playing = -1;
	private static final String MIME[] = {
		"audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", "audio/x-tone-seq", "audio/amr", "audio/x-smaf", "audio/qcelp", "audio/x-pmd"
	};

	private SoundManager()
	{
		instance = this;
	}

	public static final void stopAll()
	{
		for(int i = 0; i < totalSounds; i++)
			stopPlayer(i, true, false);

	}

	/**
	 * Acts only on a change: muting stops the current type-2 sound, and unmuting restarts it only
	 * if it loops.
	 */
	public static final void setMuted(boolean mute){
		if(muted != mute){
			muted = mute;
			applyVolume(mute, (byte) 2);
		}
	}


	public static final void play(int index, boolean loop)
	{
		startPlayback(index, loop, muted, (byte) 2, false, sfxVolume);
	}

	public static final void restartCurrent()
	{
		if(playing < 0)
			return;
		if(mediaTypeIndex[playing] == 2)
			stopPlayer(playing, true, false);
	}

	/**
	 * True only when the id is current, its slot has a player, and the sound is either marked
	 * looping or its player reports STARTED.
	 */
	public static final boolean isPlaying(int soundIndex)
	{
		if(soundIndex < 0)
			return false;
		int index = mapIndex(soundIndex);
		if(players[index] != null && current == soundIndex && (looping[soundIndex] || players[index].getState() == Player.STARTED))
			return true;
		else
			return false;
	}

	public static final synchronized void prefetch2(int index)
	{
		createPlayer(index);
		try{
			players[mapIndex(index)].prefetch();
		} catch(Exception _ex){
		}
	}

	public static final synchronized void release(int index)
	{
		int i = mapIndex(index);
		clearCurrent(index);
		if(players[i] == null)
			return;
		try{
			players[i].removePlayerListener(instance);
			players[i].close();
		} catch(Exception _ex){
		}
		players[i] = null;
	}

	/**
	 * Format: id count, one short slot per id, then a slot count and, for each slot, an unsigned
	 * short resource and an unsigned byte MIME index. The arrays stay null until this runs;
	 * constructing the instance sets the listener.
	 */
	public static final void load(DataInputStream pStream) throws IOException
	{

		totalSounds = (short)pStream.readUnsignedShort();

		snd = new short[totalSounds];
		for(int i = 0; i < totalSounds; i++)
			snd[i] = pStream.readShort();

		int j = pStream.readUnsignedShort();
		sndResIndex = new int[j];
		soundIndex = new short[j];
		for(int k = 0; k < j; k++){
			sndResIndex[k] = pStream.readUnsignedShort();
			soundIndex[k] = (short)pStream.readUnsignedByte();
		}

		players = new Player[j];
		mediaTypeIndex = new byte[totalSounds];
		looping = new boolean[totalSounds];
		new SoundManager();
	}

	public static final void prefetchFirst()
	{
		if(players.length == 1)
			prefetch2(0);
	}

	public static final void releaseAll()
	{
		for(int i = 0; i < totalSounds; i++)
			release(i);

	}

	public static final void onVisibility(boolean pVisible)
	{
		stopAll();
	}

	public final synchronized void playerUpdate(Player pPlayer, String pMessage, Object pEvent)
	{

		// An endOfMedia from a player other than the playing id's slot is ignored, so a late event
		// from a replaced player cannot stop the new sound.
		if(playing >= 0 && pMessage.equals("endOfMedia")){
			int i = mapIndex(playing);
			if(pPlayer != players[i])
				return;
			if(!looping[playing])
				stopPlayer(playing, true, false);
		}
	}



	private static synchronized void startPlayback(int index, boolean loop, boolean ignore, byte mediaType, boolean force, int volume)
	{
		// Starts only when not muted and either forced, not already playing, or the same id is
		// playing with a different loop flag, type or volume. For example, play(4, false) while 4
		// already plays that way only updates the bookkeeping below.
		if(!ignore && (force || !isPlaying(index) || playing == index && (looping[playing] != loop || mediaTypeIndex[playing] != mediaType || mediaType == 2 && lastSfxVolume != volume || mediaType == 1 && lastMusicVolume != volume))){
			if(mediaType == 2)
				lastSfxVolume = volume;
			else if(mediaType == 1)
				lastMusicVolume = volume;
			boolean replace = mapIndex(playing) != mapIndex(index);
			stopPlayer(playing, true, replace);
			prefetch2(index);
			int resourceIndex = mapIndex(index);
			boolean loops = loop;
			try{
				// Volume is applied only within 1..100; a loop count of -1 repeats without end.
				if(volume > 0 && volume <= 100){
					VolumeControl volumeControl = (VolumeControl)players[resourceIndex].getControl("VolumeControl");
					if(volumeControl != null)
						volumeControl.setLevel(volume);
				}
				players[resourceIndex].setLoopCount(loops ? -1 : 1);
				players[resourceIndex].addPlayerListener(instance);
				playing = index;
				players[resourceIndex].start();
			} catch(Exception _ex){
				// A sound that did not start is not recorded as playing, so the next request tries again.
				return;
			}
		}
		// Also reached when playback was skipped, for example while muted, so the requested loop
		// flag and type are still recorded for applyVolume.
		looping[index] = loop;
		mediaTypeIndex[index] = mediaType;
		current = index;
	}

	private static synchronized void stopPlayer(int soundIndex, boolean clearIndex, boolean forceStop)
	{
		if(soundIndex < 0)
			return;
		if(clearIndex)
			clearCurrent(soundIndex);
		int resourceIndex = mapIndex(soundIndex);
		// stop and rewind are tried separately, so a failing stop still rewinds to the start.
		try{
			if(players[resourceIndex] != null){
				try{
					players[resourceIndex].removePlayerListener(instance);
					players[resourceIndex].stop();
				} catch(Exception _ex){
				}
				try{
					players[resourceIndex].setMediaTime(0L);
				} catch(Exception _ex){
				}
			}
		} catch(Exception _ex){
		}
	}

	private static void applyVolume(boolean allowMulti, byte mediaType)
	{
		if(current >= 0 && mediaType == mediaTypeIndex[current])
			if(allowMulti){
				stopPlayer(current, true, false);
			} else{
				if(looping[current])
					startPlayback(current, true, false, mediaType, true, mediaType == 2 ? sfxVolume : mediaType != 1 ? 0 : musicVolume);
			}
	}

	private static final void createPlayer(int index)
	{
		int resourceIndex = mapIndex(index);
		// Each slot's player is built once and reused until release closes it and clears the slot.
		if(players[resourceIndex] != null)
			return;
		try{
			players[resourceIndex] = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.readResourceBytes(sndResIndex[resourceIndex])), MIME[soundIndex[resourceIndex]]);
			players[resourceIndex].realize();
		} catch(Exception _ex){
		}
	}

	private static final void clearCurrent(int soundIndex)
	{
		if(playing == soundIndex){
			current = -1;
			playing = -1;
		}
	}

	private static final int mapIndex(int soundIndex)
	{
		// Negative ids map to -1 without reading snd, so startPlayback can compare slots while
		// nothing is playing.
		if(soundIndex < 0)
			return -1;
		int resourceIndex = snd[soundIndex];
		return resourceIndex;
	}
}
