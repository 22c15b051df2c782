/*
 * Maps 109 part slots onto resource groups and loads them on demand. initParts fills parallel
 * per-slot arrays (group id PI, position in group PO, value PR handed to each entry, mask PF) and
 * builds BU and BF: the distinct group ids in first-registration order, each with the OR of its
 * slots' masks. loadGroup parses one group resource into SpriteEntry objects for the matching
 * slots. loadGroups runs that for every group matching mask BM and then calls show on every
 * matching slot, one step per call. initParts must run before any other method.
 */
package unnamed;

import java.util.Vector;

public final class SpriteBank
{
	private SpriteEntry[] PS;
	private int[] PI;
	private int[] PF;
	private short[] PR;
	private byte[] PO;
	private Vector BU;
	private Vector BF;
	public int BM;
	private int state = 0;
	private int count = 0;
	private int index = 0;
	private int step = 0;
	private int ticks = 0;

	/**
	 * Slots registered through this overload get -1 in PR.
	 */
	private final void registerPart(byte rel, int abs, int color, int mask) {
		registerPart(rel, abs, color, mask, -1);
	}

	private final void registerPart(byte rel, int abs, int color, int mask, int extra) {
		this.PI[rel] = abs;
		this.PR[rel] = ((short) extra);
		this.PO[rel] = ((byte) color);
		this.PF[rel] = mask;

		int i;

		// 遍历已存在 group（按 abs 匹配）
		for (i = 0; i < this.BU.size(); i++) {
			if (((Integer) this.BU.elementAt(i)).intValue() == abs) {
				break;
			}
		}

		// A repeated group ORs in the new mask, e.g. group 51 ends with 4096 | 2097152 | 4194304 =
		// 6295552, so any of those three masks selects it.
		if (i >= this.BU.size()) {
			this.BU.addElement(new Integer(abs));
			this.BF.addElement(new Integer(mask));
		} else {
			int j = ((Integer) this.BF.elementAt(i)).intValue();
			j |= mask;
			this.BF.setElementAt(new Integer(j), i);
		}
	}

	public final void initParts() {
		// Slots never registered (3, 4, 8 to 10, 16, 17, 94, 95, 99 and 100) keep PF 0 and PS
		// null, so no mask selects them.
		int nb = 109;
		this.PS = new SpriteEntry[nb];
		this.PI = new int[nb];
		this.PR = new short[nb];
		this.PO = new byte[nb];
		this.PF = new int[nb];
		this.BU = new Vector();
		this.BF = new Vector();
		try {
			registerPart((byte) 0, 47, 0, 1);
			registerPart((byte) 1, 47, 1, 1);
			registerPart((byte) 2, 47, 2, 1);
			registerPart((byte) 5, 48, 0, 2);
			registerPart((byte) 6, 48, 1, 2);
			registerPart((byte) 7, 48, 2, 2);

			registerPart((byte) 63, 59, 3, 4);
			registerPart((byte) 64, 59, 1, 4);
			registerPart((byte) 65, 59, 2, 4);
			registerPart((byte) 66, 59, 0, 4);

			registerPart((byte) 11, 49, 0, 8, 78);
			registerPart((byte) 12, 49, 0, 8, 77);
			registerPart((byte) 13, 49, 0, 8, 79);
			registerPart((byte) 14, 49, 0, 8);

			registerPart((byte) 68, 63, 0, 8);
			registerPart((byte) 69, 64, 0, 8);

			registerPart((byte) 42, 51, 0, 4096);
			registerPart((byte) 43, 51, 1, 4096);
			registerPart((byte) 44, 51, 2, 4096);
			registerPart((byte) 45, 51, 3, 4096);
			registerPart((byte) 46, 51, 4, 4096);
			registerPart((byte) 47, 51, 5, 4096);
			registerPart((byte) 48, 51, 6, 4096);
			registerPart((byte) 49, 51, 0, 2097152, 75);
			registerPart((byte) 50, 51, 1, 2097152, 75);
			registerPart((byte) 51, 51, 2, 2097152, 75);
			registerPart((byte) 52, 51, 3, 2097152, 75);
			registerPart((byte) 53, 51, 4, 2097152, 75);
			registerPart((byte) 54, 51, 5, 2097152, 75);
			registerPart((byte) 55, 51, 6, 2097152, 75);

			registerPart((byte) 56, 51, 0, 4194304, 76);
			registerPart((byte) 57, 51, 1, 4194304, 76);
			registerPart((byte) 58, 51, 2, 4194304, 76);
			registerPart((byte) 59, 51, 3, 4194304, 76);
			registerPart((byte) 60, 51, 4, 4194304, 76);
			registerPart((byte) 61, 51, 5, 4194304, 76);
			registerPart((byte) 62, 51, 6, 4194304, 76);

			registerPart((byte) 18, 52, 0, 16);
			registerPart((byte) 19, 52, 1, 16);
			registerPart((byte) 20, 54, 0, 16);
			registerPart((byte) 21, 53, 0, 8);
			registerPart((byte) 22, 53, 1, 8);
			registerPart((byte) 23, 55, 0, 32);
			registerPart((byte) 24, 55, 1, 32);
			registerPart((byte) 25, 55, 2, 32);
			registerPart((byte) 26, 55, 3, 32);
			registerPart((byte) 27, 55, 4, 32);
			registerPart((byte) 28, 55, 5, 32);
			registerPart((byte) 29, 55, 6, 32);
			registerPart((byte) 30, 55, 7, 32);
			registerPart((byte) 31, 56, 0, 128);
			registerPart((byte) 32, 56, 1, 128);
			registerPart((byte) 33, 50, 0, 256);
			registerPart((byte) 34, 50, 1, 256);
			registerPart((byte) 35, 50, 2, 256);
			registerPart((byte) 36, 50, 3, 256);
			registerPart((byte) 15, 57, 0, 512);
			registerPart((byte) 37, 58, 0, 1024);
			registerPart((byte) 38, 58, 1, 1024);
			registerPart((byte) 39, 58, 2, 1024);
			registerPart((byte) 40, 58, 3, 1024);
			registerPart((byte) 41, 58, 4, 1024);
			registerPart((byte) 67, 60, 0, 8192);
			registerPart((byte) 70, 61, 0, 16384);
			registerPart((byte) 71, 61, 1, 16384);
			registerPart((byte) 72, 61, 2, 16384);
			registerPart((byte) 73, 61, 3, 16384);
			registerPart((byte) 74, 61, 4, 16384);
			registerPart((byte) 75, 62, 0, 32768);
			registerPart((byte) 76, 62, 1, 32768);
			registerPart((byte) 77, 62, 2, 32768);
			registerPart((byte) 78, 62, 3, 32768);
			registerPart((byte) 79, 62, 4, 32768);
			registerPart((byte) 80, 65, 0, 65536);
			registerPart((byte) 81, 66, 0, 8);
			registerPart((byte) 82, 67, 0, 8);
			registerPart((byte) 83, 68, 0, 8);
			registerPart((byte) 84, 69, 0, 2048);
			registerPart((byte) 85, 70, 0, 2048);
			registerPart((byte) 86, 71, 0, 131072);
			registerPart((byte) 87, 71, 1, 131072);
			registerPart((byte) 88, 71, 2, 131072);
			registerPart((byte) 89, 71, 3, 131072);
			registerPart((byte) 90, 71, 4, 131072);
			registerPart((byte) 91, 72, 0, 262144);
			registerPart((byte) 92, 72, 1, 262144);
			registerPart((byte) 93, 72, 2, 262144);
			registerPart((byte) 96, 73, 0, 524288);
			registerPart((byte) 97, 73, 1, 524288);
			registerPart((byte) 98, 73, 2, 524288);
			registerPart((byte) 101, 74, 0, 1048576);
			registerPart((byte) 102, 74, 1, 1048576);
			registerPart((byte) 103, 74, 2, 1048576);
			registerPart((byte) 104, 74, 3, 1048576);
			registerPart((byte) 105, 74, 4, 1048576);
			registerPart((byte) 108, 74, 5, 1048576);
			registerPart((byte) 107, 74, 6, 1048576);
			registerPart((byte) 106, 74, 7, 1048576);
		}
		catch (Exception localException) {
			// An exception stops registration midway and leaves the later slots unset.
			localException.printStackTrace();
		}
	}

	public final void loadGroup(int paramInt) {
		// paramInt is an index into BU, not a group id.
		int groupId = ((Integer) this.BU.elementAt(paramInt)).intValue();
		byte[] buf = ResourceLoader.readResourceBytes(groupId);

		int pos = 0;
		// The entry count is a signed byte, so a value above 127 reads as negative and no entries
		// are built.
		int h = buf[(pos++)];

		for (int k = 0; k < h; k++) {
			SpriteEntry entry = new SpriteEntry();

			// Entry header: a little-endian 16-bit value, then a frame count byte. Each frame has
			// a part count byte followed by four bytes per part.
			int j = buf[(pos++)] & 0xFF | (buf[(pos++)] & 0xFF) << 8;
			int i = buf[(pos++)] & 0xFF;
			entry.width = ((short) j);
			entry.frames = new short[i][];

			for (int m = 0; m < i; m++) {
				int q = buf[(pos++)] & 0xFF;
				entry.frames[m] = new short[q * 3];

				for (int n = 0; n < q * 3; n += 3) {
					short ny = (short) buf[(pos++)];
					short ox = (short) buf[(pos++)];

					// Adding 256 makes both bytes unsigned, e.g. bytes 0x10 and 0x01 give 16 + 256
					// = 272, stored as 278 after the +6.
					if (ny < 0)
						ny = (short) (ny + 256);
					if (ox < 0)
						ox = (short) (ox + 256);

					entry.frames[m][(n + 0)] = ((short) (6 + (ny + (ox << 8))));

					// The two offset bytes stay signed, giving -128 to 127.
					entry.frames[m][(n + 1)] = ((short) buf[(pos++)]);
					entry.frames[m][(n + 2)] = ((short) buf[(pos++)]);
				}
			}

			// Each slot whose group and position match entry k gets its own SpriteEntry with its
			// PR value but the same frames array.
			for (int p = 0; p < this.PS.length; p++) {
				if ((this.PI[p] == groupId) && (this.PO[p] == k)) {
					this.PS[p] = new SpriteEntry(entry, this.PR[p]);
				}
			}
		}
	}

	public final void releaseAllGroups() {
		for (int i = 0; i < 109; i++)
			if (this.PS[i] != null) {
				this.PS[i].release();
				this.PS[i] = ((SpriteEntry) null);
			}

		System.gc();
	}

	public final void releaseGroups(int mask) {
		// E.g. mask 8 releases slots 11 to 14, 21, 22, 68, 69 and 81 to 83 where loaded.
		for (int i = 0; i < 109; i++)
			if (((this.PF[i] & mask) != 0) && (this.PS[i] != null)) {
				this.PS[i].release();
				this.PS[i] = ((SpriteEntry) null);
			}

		System.gc();
	}

	public final int countEnabled() {
		int count = 0;
		for (int i = 0; i < this.PF.length; i++)
			if ((this.PF[i] & this.BM) != 0) {
				count++;
			}

		return count;
	}

	public final int countEnabledGroups() {
		int count = 0;
		for (int i = 0; i < this.BF.size(); i++)
			if ((((Integer) this.BF.elementAt(i)).intValue() & this.BM) != 0) {
				count++;
			}

		return count;
	}

	/**
	 * Counts only slots matching BM, in slot order. PS[i] must already be loaded, which loadGroups
	 * arranges by loading every matching group first.
	 */
	public final void startNthPart(int n) {
		int c = 0;
		for (int i = 0; i < this.PF.length; i++)
			if ((this.PF[i] & this.BM) != 0) {
				if (c == n) {
					this.PS[i].show();
					return;
				}

				c++;
			}
	}

	/**
	 * n counts only groups whose combined mask meets BM; an n past the last match does nothing.
	 */
	public final void loadNthGroup(int n) {
		int c = 0;
		for (int i = 0; i < this.BF.size(); i++) {
			if ((((Integer) this.BF.elementAt(i)).intValue() & this.BM) != 0) {
				if (c == n) {
					loadGroup(i);
					return;
				}
				c++;
			}
		}
	}

	// Loads the enabled groups, then shows the enabled parts, one step per call; true once finished.
	public final boolean loadGroups(int mask) {
		boolean done = false;

		// mask is read only in state 0. With mask 8, seven groups and eleven slots match, so one
		// setup, seven loads and eleven shows follow, and the 19th call returns true and resets
		// state to 0.
		switch (this.state) {
			case 0:
				this.state = 0;
				this.count = 0;
				this.index = 0;
				this.step = 0;
				this.ticks = 0;

				this.BM = mask;

				this.count = countEnabledGroups();

				this.step = 0;
				this.state += 1;
				break;

			case 1:
				this.loadNthGroup(this.step);
				this.ticks += 1;
				// With no matching group the single load call finds nothing and count 0 is passed
				// at once; with zero slots, state 2 also ends at once, so the third call returns
				// true.
				if (++this.step >= this.count) {
					this.index = countEnabled();
					this.step = 0;
					this.state += 1;
					break;
				}
				return false;

			case 2:
				this.startNthPart(this.step);
				this.ticks += 1;
				if (++this.step < this.index)
					return false;
				done = true;
				this.state = 0;
				break;
		}

		return done;
	}

	/**
	 * Returns the 16-bit header value read for the entry in loadGroup.
	 */
	public final short getFrameDuration(int part) {
		return this.PS[part].width;
	}

	/**
	 * The byte cast turns frame counts of 128 to 255 negative, e.g. 200 gives -56.
	 */
	public final byte getFrameCount(int part) {
		return ((byte) this.PS[part].frames.length);
	}

	public final void drawPart(Graphics2 paramGraphics2, int part, int frame, int x, int y) {
		this.PS[part].draw(paramGraphics2, frame, x, y);
	}

	public final void drawPartTinted(Graphics2 paramGraphics2, int part, int frame, int x, int y, int paramInt4) {
		this.PS[part].drawTinted(paramGraphics2, frame, x, y, paramInt4);
	}

	public final int measurePart(int part, int paramInt2) {
		return this.PS[part].measure(paramInt2);
	}
}
