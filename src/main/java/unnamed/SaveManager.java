/*
 * Stores the player's progress, held in PlayerShip's static fields, as one binary record (resource
 * 167) through ResourceLoader. saveState writes the fields with DataOutputStream in a fixed order,
 * and loadState reads them back in that same order, so the two lists must change together.
 * resetState returns every saved field to its starting value and writes that record at once. Array
 * lengths are not stored, so a record reads back correctly only while the PlayerShip arrays keep
 * the sizes they had when it was written.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveManager
{
	/**
	 * Starting values are stage 1, three lives, enabled true, and zero or cleared for everything
	 * else. Saving at the end means a later loadState gets this fresh state instead of the old
	 * record.
	 */
	public static final void resetState()
	{
		PlayerShip.setFireHeld(false);
		PlayerShip.setDifficulty(0);
		PlayerShip.hits = 0;
		PlayerShip.sessionCount = 0;
		PlayerShip.stage = 1;
		PlayerShip.lives = 3;
		PlayerShip.bombType = 0;
		PlayerShip.levelCounter = 0;
		PlayerShip.kills = 0;
		PlayerShip.wavePattern = 0;
		PlayerShip.chargeLevel = 0;
		PlayerShip.weaponTier = 0;
		PlayerShip.missileTier = 0;
		PlayerShip.sidePattern = 0;
		PlayerShip.mainPattern = 0;
		for(int i = 0; i < PlayerShip.stageTiers.length; i++)
			PlayerShip.stageTiers[i] = 0;

		for(int i = 0; i < PlayerShip.playerName.length; i++)
			PlayerShip.playerName[i] = 0;

		for(int i = 0; i < PlayerShip.tierThresholds.length; i++)
			PlayerShip.tierThresholds[i] = 0;

		for(int i = 0; i < PlayerShip.patternThresholds.length; i++)
			PlayerShip.patternThresholds[i] = 0;

		PlayerShip.bonusCount = 0;
		PlayerShip.enabled = true;
		saveState();
	}

	public static final boolean saveState()
	{
		// Holds what writeRecord reports. Exceptions thrown while encoding or writing are caught
		// below and not rethrown.
		boolean result = true;
		try{
			byte abyte0[];
			ByteArrayOutputStream byteArrayOutputStream;
			byteArrayOutputStream = new ByteArrayOutputStream();
			try{
				DataOutputStream dataOutputStream;
				dataOutputStream = new DataOutputStream(byteArrayOutputStream);
				try{
					// The write order is the record layout: fire flag, difficulty, twelve ints,
					// then the four arrays element by element, then bonusCount, enabled and
					// levelCounter.
					dataOutputStream.writeBoolean(PlayerShip.isFireHeld());
					dataOutputStream.writeInt(PlayerShip.getDifficulty());
					dataOutputStream.writeInt(PlayerShip.hits);
					dataOutputStream.writeInt(PlayerShip.sessionCount);
					dataOutputStream.writeInt(PlayerShip.stage);
					dataOutputStream.writeInt(PlayerShip.lives);
					dataOutputStream.writeInt(PlayerShip.bombType);
					dataOutputStream.writeInt(PlayerShip.kills);
					dataOutputStream.writeInt(PlayerShip.wavePattern);
					dataOutputStream.writeInt(PlayerShip.chargeLevel);
					dataOutputStream.writeInt(PlayerShip.weaponTier);
					dataOutputStream.writeInt(PlayerShip.missileTier);
					dataOutputStream.writeInt(PlayerShip.sidePattern);
					dataOutputStream.writeInt(PlayerShip.mainPattern);
					int ai[] = PlayerShip.stageTiers;
					for(int l = 0; l < ai.length; l++)
						dataOutputStream.writeInt(ai[l]);

					char ac[] = PlayerShip.playerName;
					// writeChar stores each name char as two bytes, including the zero chars
					// resetState leaves.
					for(int i1 = 0; i1 < ac.length; i1++)
						dataOutputStream.writeChar(ac[i1]);

					int ai1[] = PlayerShip.tierThresholds;
					for(int j1 = 0; j1 < ai1.length; j1++)
						dataOutputStream.writeInt(ai1[j1]);

					int ai2[] = PlayerShip.patternThresholds;
					for(int k1 = 0; k1 < ai2.length; k1++)
						dataOutputStream.writeInt(ai2[k1]);

					dataOutputStream.writeInt(PlayerShip.bonusCount);
					dataOutputStream.writeBoolean(PlayerShip.enabled);
					dataOutputStream.writeInt(PlayerShip.levelCounter);
					// Flushing before toByteArray makes sure every buffered byte reaches the
					// array.
					dataOutputStream.flush();
					abyte0 = byteArrayOutputStream.toByteArray();
					result = ResourceLoader.writeRecord(167, abyte0, null);

				} finally{
					dataOutputStream.close();
				}
			} finally{
				byteArrayOutputStream.close();
			}
		} catch(Exception exception){
		}
		return result;
	}

	public static final void loadState()
	{
		byte abyte0[];
		// With no stored record, the in-memory values stay as they are.
		if((abyte0 = ResourceLoader.readResourceBytes(167)) == null)
			return;
		// A record shorter than expected makes a read throw EOFException, an IOException. Fields
		// read before that point keep their new values and the rest keep their old ones.
		try{
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(abyte0);
			try{
				DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
				try{
					// Reads must follow saveState's write order exactly; each value is assigned as
					// soon as it is read.
					PlayerShip.setFireHeld(dataInputStream.readBoolean());
					PlayerShip.setDifficulty(dataInputStream.readInt());
					PlayerShip.hits = dataInputStream.readInt();
					PlayerShip.sessionCount = dataInputStream.readInt();
					PlayerShip.stage = dataInputStream.readInt();
					PlayerShip.lives = dataInputStream.readInt();
					PlayerShip.bombType = dataInputStream.readInt();
					PlayerShip.kills = dataInputStream.readInt();
					PlayerShip.wavePattern = dataInputStream.readInt();
					PlayerShip.chargeLevel = dataInputStream.readInt();
					PlayerShip.weaponTier = dataInputStream.readInt();
					PlayerShip.missileTier = dataInputStream.readInt();
					PlayerShip.sidePattern = dataInputStream.readInt();
					PlayerShip.mainPattern = dataInputStream.readInt();
					int ai[] = PlayerShip.stageTiers;
					// Arrays are filled in place, so their current length decides how many values
					// are read.
					for(int i = 0; i < ai.length; i++)
						ai[i] = dataInputStream.readInt();

					char ac[] = PlayerShip.playerName;
					for(int j = 0; j < ac.length; j++)
						ac[j] = dataInputStream.readChar();

					int ai1[] = PlayerShip.tierThresholds;
					for(int k = 0; k < ai1.length; k++)
						ai1[k] = dataInputStream.readInt();

					int ai2[] = PlayerShip.patternThresholds;
					for(int l = 0; l < ai2.length; l++)
						ai2[l] = dataInputStream.readInt();

					PlayerShip.bonusCount = dataInputStream.readInt();
					PlayerShip.enabled = dataInputStream.readBoolean();
					PlayerShip.levelCounter = dataInputStream.readInt();

				} finally{
					dataInputStream.close();
				}
			} finally{
				byteArrayInputStream.close();
			}
		} catch(IOException ioexception){
		}
	}

}
