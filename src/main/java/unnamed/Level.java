/*
 * Builds one level's content, either by parsing a level resource through loadNext or by generating
 * a fixed-size level through initStep, and then runs that level each frame. Both loaders are
 * driven by loadStep. Each call does one stage and returns true only once the counter wraps back
 * to 0, so the caller keeps calling until then. Loading fills the tile map's byte records, the
 * score-item spawn slots, the Projectile objects and at most one special entity; updateFrame,
 * paint and the two pools of 10 then work on that state. enemyCount and hitCount gathered during
 * play feed rateMedal.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class Level {
	
	/**
	 * Stage counter shared by initStep and loadNext; 0 means idle or finished, and each call moves
	 * it on by at most one stage.
	 */
	public int loadStep;
	/**
	 * Open only while loadNext runs its stages; closed and set to null at stage 7 or when a read
	 * fails.
	 */
	public java.io.ByteArrayInputStream dataStream;
	public java.io.DataInputStream dataInput;
	/**
	 * Raw 7-value object records, read at load stage 5, turned into Projectile objects at stage 6,
	 * then dropped.
	 */
	private int[] objectData;
	/**
	 * Cursor for stage 6: the next record to build, one per call.
	 */
	private int objectIndex;
	private int levelIndex;
	private int widthTiles;
	private int heightTiles;
	/**
	 * Level width in pixels, 11 per tile, never wider than the screen.
	 */
	public int width;
	/**
	 * Full level height in pixels, 11 per tile, not clamped.
	 */
	public int viewHeight;
	private GameScreen2 game;
	/**
	 * Pixel centre of each spawn entry (11 * tile + 5) in file order; spawnKind holds each entry's
	 * kind byte.
	 */
	private int[] spawnX;
	private int[] spawnY;
	private int[] spawnKind;
	public int startX;
	public int startY;
	/**
	 * Makes refreshObjects call updateArc instead of updateStraight.
	 */
	public boolean useAltUpdate;
	/**
	 * True while a score item is selected; selectedIndex then names its slot, and timer counts
	 * down after the item reaches phase 4.
	 */
	public boolean active;
	private int selectedIndex;
	private int timer;
	/**
	 * Receives the 6-byte records in dataB and the 8-byte records in active that are built during
	 * loading.
	 */
	public EntityPool tileMap;
	public SpawnSlot[] entities;
	public Projectile[] objects;
	/**
	 * Holds at most one entity; a later type 7 to 9 record replaces an earlier one.
	 */
	public Enemy specialEntity;
	/**
	 * Fixed pool of 10. A slot is in use while its effectActive flag is set, and freed slots are
	 * reused rather than reallocated.
	 */
	public Alien[] effects;
	public boolean[] effectActive;
	public Shooter[] projectiles;
	public boolean[] projectileActive;
	/**
	 * Targets counted toward the medal rating; hitCount counts the ones removed.
	 */
	public int enemyCount;
	public int hitCount;
	/**
	 * Bitmask built up by ORing single bits; nothing in this class clears a bit.
	 */
	public int flags;
	public int effectCount;
	public int finishedEffectCount;
	
	/**
	 * Preallocates both pools of 10 and sets up the tile map on the game's effect layer; content
	 * is loaded later through initStep or loadNext.
	 */
	public Level(GameScreen2 game, int levelIndex) {
		loadStep = 0;
		objectIndex = 0;
		objectData = null;
		spawnX = null;
		spawnY = null;
		spawnKind = null;
		useAltUpdate = false;
		active = false;
		selectedIndex = -1;
		timer = 0;
		tileMap = null;
		entities = null;
		specialEntity = null;
		effects = null;
		effectActive = null;
		projectiles = null;
		projectileActive = null;
		enemyCount = 0;
		hitCount = 0;
		effectCount = 0;
		finishedEffectCount = 0;
		this.game = game;
		this.levelIndex = levelIndex;
		useAltUpdate = false;
		active = false;
		selectedIndex = -1;
		// Starts from a fixed set of bits; loading ORs in more.
		flags = 8;
		flags |= 131072;
		flags |= 1;
		flags |= 2;
		flags |= 4;
		effectActive = new boolean[10];
		projectileActive = new boolean[10];
		effects = new Alien[10];
		projectiles = new Shooter[10];
		for (int i = 0; i < 10; ++i) {
			effects[i] = new Alien(this.game);
			projectiles[i] = new Shooter(this.game);
			effectActive[i] = false;
			projectileActive[i] = false;
		}
		tileMap = new EntityPool(this.game);
		tileMap.initA(this.game.effectLayer);
		tileMap.initB(this.game.effectLayer);
	}
	
	/**
	 * Needs objects, which exists only once loading has passed stage 5.
	 */
	public final void sortObjects() {
		Projectile.quickSort(objects, 0, objects.length-1);
	}
	
	/**
	 * Counts a target toward enemyCount: priority 0 on any difficulty but 2, and on difficulty 2
	 * only priority 1 with a speed other than 2.
	 */
	public final void tallyTarget(Entity entity) { 
		if(entity.priority == 0 && PlayerShip.getDifficulty() != 2) {
			++enemyCount;
		}
		if(entity.priority == 1 && PlayerShip.getDifficulty() == 2 && entity.speed != 2) {
			++enemyCount;
		}
	}
	
	public final int countEntities() {
		int activeCount = tileMap.countActive();
		if(specialEntity != null && !specialEntity.destroyed) {
			++activeCount;
		}
		return activeCount;
	}
	
	/**
	 * Counts a hit for priority 1 targets on difficulty 2, and for priority 0 targets on
	 * difficulties 0, 1 and 3; any other combination is not counted.
	 */
	public final void remove(Entity entity) {
		if(PlayerShip.getDifficulty() == 2 && entity.priority == 1) {
			++hitCount;
		} else if(PlayerShip.getDifficulty() == 0 && entity.priority == 0) {
			++hitCount;
		} else if(PlayerShip.getDifficulty() == 1 && entity.priority == 0) {
			++hitCount;
		} else if(PlayerShip.getDifficulty() == 3 && entity.priority == 0) {
			++hitCount;
		}
	}
	
	/**
	 * Returns {tier, bonus}. The thresholds use integer division and need strictly more hits. With
	 * enemyCount 20 they are 18, 16 and 14, so 17 hits give tier 2. With enemyCount 0, any hit
	 * gives tier 3.
	 */
	public final int[] rateMedal() {
		int[] result = new int[2];
		int tier;
		if(hitCount > (9 * enemyCount) / 10) { // 90%
			tier = 3;
		} else if(hitCount > (8 * enemyCount) / 10) { // 80%
			tier = 2;
		} else if(hitCount > (7 * enemyCount) / 10) { // 70%
			tier = 1;
		} else {
			tier = 0;
		}
		int bonus;
		// A bonus is paid only when the tier beats the best stored for the current stage. Going
		// from a stored 1 to a 3 pays phaseOffsets[3] - phaseOffsets[1] and stores 3; an equal or
		// lower tier pays 0 and keeps the record.
		if(PlayerShip.stageTiers[PlayerShip.stage] < tier) {
			bonus = LayoutConstants.phaseOffsets[tier] - LayoutConstants.phaseOffsets[PlayerShip.stageTiers[PlayerShip.stage]];
			PlayerShip.stageTiers[PlayerShip.stage] = tier;
		} else {
			bonus = 0;
		}
		result[0] = tier;
		result[1] = bonus;
		return result;
	}
	
	/**
	 * Takes the first free slot of 10; when all are busy the effect is dropped and effectCount is
	 * not raised.
	 */
	public final void spawnEffect(byte type, int x, int y) {
		int slot;
		for(slot = 0; slot < 10 && effectActive[slot]; ++slot) {}
		if(slot < 10) {
			++effectCount;
			effectActive[slot] = true;
			effects[slot].setup(type, x, y);
		}
	}
	
	/**
	 * Uses the same first-free-slot rule as spawnEffect but keeps no counter; init receives the
	 * fixed value 27, then kind, then type.
	 */
	public final void spawnProjectile(byte type, byte kind, int x, int y) {
		int slot;
		for(slot = 0; slot < 10 && projectileActive[slot]; ++slot) {}
		if(slot < 10) {
			projectileActive[slot] = true;
			projectiles[slot].init((byte) 27, kind, type, game.effectLayer, x, y);
		}
	}
	
	/**
	 * Calls startAttack on every active projectile; their slots stay in use.
	 */
	public final void tickProjectiles() {
		for(int i = 0; i < 10; ++i) {
			if(projectileActive[i]) {
				projectiles[i].startAttack();
			}
		}
	}
	
	/**
	 * Runs tickState on each active projectile and frees its slot once it is no longer alive.
	 */
	public final void advanceProjectiles() {
		for(int i = 0; i < 10; ++i) {
			if(projectileActive[i]) {
				projectiles[i].tickState();
				if(!projectiles[i].isAlive()) {
					projectileActive[i] = false;
				}
			}
		}
	}
	
	public final int countProjectiles() {
		int count = 0;
		for(int i = 0; i < 10; ++i) {
			if(projectileActive[i]) {
				++count;
			}
		}
		return count;
	}
	
	/**
	 * Builds a generated level with no resource, one stage per call, and returns true only after
	 * stage 7 resets loadStep to 0. Stages 1, 2 and 6 only advance the counter.
	 */
	public final boolean initStep() {
		switch(loadStep) {
			case 0:
				// Fixed size of 22 by 720 tiles, with a single start position and no score items.
				widthTiles = 22;
				heightTiles = 720;
				int clampedWidth = widthTiles * 11;
				if(clampedWidth > GameScreen2.getScreenWidth()) {
					clampedWidth = GameScreen2.getScreenWidth();
				}
				width = clampedWidth;
				viewHeight = heightTiles * 11;
				startY = -1;
				startX = -1;
				int spawnCount=1;
				spawnX = new int[spawnCount];
				spawnY = new int[spawnCount];
				entities = new SpawnSlot[0];
				spawnX[0] = 126;
				spawnY[0] = 7903;
				startX = spawnX[0];
				startY = spawnY[0];
				// startX is fixed at 126 here, so this stage always advances.
				if(startX < 0) {
					Screen.shutdown();
					
				} else {
					loadStep++;
				}
				break;
			case 1:
				loadStep++;
				break;
			case 2:
				loadStep++;
				break;
			case 3:
				tileMap.dataB = new byte[0];
				loadStep++;
				break;
			case 4:
				// place one item at a random tile
				int triggerCount=1;
				tileMap.active = new byte[triggerCount*8];
				for (int i = 0; i < triggerCount; i++) {
					int offset = i * 8;
					flags |= 16;
					// Picks a tile 0..21 across and 0..699 down, then stores its pixel centre as
					// low and high bytes. Tile (3, 300) gives x 38 and y 3305, stored as 38, 0,
					// 233, 12.
					int tileX = Math.abs(Game.random.nextInt()) % 22;
					int tileY = Math.abs(Game.random.nextInt()) % 700;
					int tilePixelX = 11 * tileX + 5;
					int tilePixelY = 11 * tileY + 5;
					int objectX = tilePixelX & 255;
					int objectXHi = tilePixelX >> 8 & 255;
					int objectY = tilePixelY & 255;
					int objectYHi = tilePixelY >> 8 & 255;
					// The byte cast happens before the remainder, so values run -10..10 until
					// Math.abs turns them into 0..10; the next two draws give 0..1 and 0..2 the
					// same way.
					byte variant = (byte) Math.abs((byte) Game.random.nextInt() % 11);
					byte tilePatternIndex = (byte) Math.abs((byte) Game.random.nextInt() % 2);
					byte tilePatternBase;
					if(tilePatternIndex == 0) {
						tilePatternBase = 2;
					} else {
						tilePatternBase = 6;
					}
					byte terrainType = (byte) Math.abs((byte) Game.random.nextInt() % 3);
					flags |= 256;
					// Uses the 8-byte layout that loadNext stage 4 also writes: kind, x low, x
					// high, y low, y high, then three attribute bytes.
					tileMap.active[offset] = 18;
					tileMap.active[offset+1] = (byte) objectX;
					tileMap.active[offset+2] = (byte) objectXHi;
					tileMap.active[offset+3] = (byte) objectY;
					tileMap.active[offset+4] = (byte) objectYHi;
					tileMap.active[offset+5] = (byte) variant;
					tileMap.active[offset+6] = (byte) tilePatternBase;
					tileMap.active[offset+7] = (byte) terrainType;
				}
				loadStep++;
				break;
			case 5:
				objects=new Projectile[0];
				loadStep++;
				break;
			case 6:
				loadStep++;
				break;
			case 7:
				objectData = null;
				loadStep = 0;
				break;
			default:
				// nothing
		}
		if(loadStep != 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Parses the level resource chosen by levelIndex, one stage per call, with stage 6 repeating
	 * once per object record. Returns true only when stage 7 has closed the streams and reset
	 * loadStep to 0.
	 */
	public final boolean loadNext() {
		try {
			int levelX;
			int levelY;
			int entityCount;
			switch(loadStep) {
				case 0:
					int levelAssetIndex = LayoutConstants.spriteIdsB[levelIndex];
					byte[] byteArray = ResourceLoader.readResourceBytes(levelAssetIndex);
					dataStream = new ByteArrayInputStream(byteArray);
					dataInput = new DataInputStream(dataStream);
					// skip the header
					dataInput.skip(4);
					dataInput.skip(4);
					// Width is one byte; height is a little-endian 16-bit value, low byte first.
					widthTiles = dataInput.readUnsignedByte();
					levelY = dataInput.readUnsignedByte();
					heightTiles = (dataInput.readUnsignedByte() << 8) | levelY;
					int clampedWidth = widthTiles * 11;
					if(clampedWidth > GameScreen2.getScreenWidth()) {
						clampedWidth = GameScreen2.getScreenWidth();
					}
					width = clampedWidth;
					viewHeight = heightTiles * 11;
					startY = -1;
					startX = -1;
					// Section length in bytes, little-endian. Each spawn entry is 4 bytes: kind,
					// tile x, then tile y as 16 bits.
					levelX = dataInput.readUnsignedByte() + (dataInput.readUnsignedByte() << 8);
					entityCount = levelX / 4;
					spawnX = new int[entityCount];
					spawnY = new int[entityCount];
					spawnKind = new int[entityCount];
					// Has room for every entry except the kind-0 start entry, so the file is
					// expected to list exactly one start.
					entities = new SpawnSlot[entityCount-1];
					int j = 0;
					for(int i = 0; i < entityCount; i++) {
						levelY = dataInput.readUnsignedByte();
						int dataTileX = dataInput.readUnsignedByte();
						int dataTileY = dataInput.readUnsignedByte();
						dataTileY |= dataInput.readUnsignedByte() << 8;
						spawnX[i] = 11 * dataTileX + 5;
						spawnY[i] = 11 * dataTileY + 5;
						spawnKind[i] = levelY;
						if(levelY == 0) { // kind 0 is the start position
							startX = spawnX[i];
							startY = spawnY[i];
						} else {
							entities[j] = new SpawnSlot();
							// The slot fires once GameScreen2.field.getTop() falls below this
							// pixel row, a test made in updateFrame.
							entities[j].activateRange = 11 * dataTileY + 5;
							SpawnSlot.setEnabled(entities[j], true);
							SpawnSlot.setHandler(entities[j], new ScoreItem());
							SpawnSlot.getHandler(entities[j]).compact = true;
							// The item's text is string 161 + kind. Its icon comes from iconIds by
							// kind, or is icon 325 once PlayerShip.kills reaches 5.
							SpawnSlot.getHandler(entities[j]).text = Strings.getString(161 + levelY);
							if(PlayerShip.kills >= 5) {
								SpawnSlot.getHandler(entities[j]).iconId = 325;
							} else {
								SpawnSlot.getHandler(entities[j]).iconId = LayoutConstants.iconIds[levelY];
							}
							SpawnSlot.getHandler(entities[j]).init();
							SpawnSlot.getHandler(entities[j]).reset(false);
							SpawnSlot.getHandler(entities[j]).refreshDetail();
							flags |= 2048;
							++j;
						}
					}
					// With no start entry the game is shut down and loadStep stays 0.
					if(startX < 0) {
						Screen.shutdown();
					} else {
						loadStep++; // 1
					}
					break;
				case 1:
					// Consumes one byte so the next section's length is read from the right place.
					int drop=dataInput.readUnsignedByte();
					loadStep++; // 2
					break;
				case 2:
					// Each 4-byte record is a kind, a tile x and a 16-bit tile y, and places an
					// effect at the tile centre: tile (2, 10) gives (27, 115). Records beyond the
					// 10 free effect slots are dropped by spawnEffect.
					levelY=dataInput.readUnsignedByte()+(dataInput.readUnsignedByte() << 8);
					entityCount=levelY/4;
					int[] entitySpawnTable=new int[levelY];
					for(int i = 0; i < entityCount; i++) {
						int offset = i * 4;
						entitySpawnTable[offset] = dataInput.readUnsignedByte();
						entitySpawnTable[offset+1] = dataInput.readUnsignedByte();
						entitySpawnTable[offset+2] = dataInput.readUnsignedByte() + (dataInput.readUnsignedByte() << 8);
					}
					for(int i = 0; i < entityCount; i++) {
						int base = i * 4;
						int spawnTileX = entitySpawnTable[base+1];
						int spawnTileY = entitySpawnTable[base+2];
						byte effectKind = (byte) (entitySpawnTable[base]);
						spawnEffect(effectKind, 11 * spawnTileX + 5, 11 * spawnTileY + 5);
					}
					loadStep++; // 3
					break;
				case 3:
					levelY=dataInput.readUnsignedByte()+(dataInput.readUnsignedByte() << 8); // size
					entityCount=levelY/4; // count
					int[] tileReplaceTable = new int[levelY];
					for(int i = 0; i < entityCount; i++) {
						int offset = i * 4;
						tileReplaceTable[offset] = dataInput.readUnsignedByte();
						tileReplaceTable[offset+1] = dataInput.readUnsignedByte();
						tileReplaceTable[offset+2] = dataInput.readUnsignedByte() + (dataInput.readUnsignedByte() << 8);
					}
					// Each 4-byte source record becomes a 6-byte record: kind, x low, x high, y
					// low, y high, type id.
					tileMap.dataB = new byte[entityCount*6];
				
					for(int i = 0; i < entityCount; ++i) {
						int startIndex = i * 6;
						int sourceIndex = i * 4;
						int maskX = tileReplaceTable[sourceIndex+1];
						int maskY = tileReplaceTable[sourceIndex+2];
						int listedX = (11 * maskX) + 5;
						int listedY = (11 * maskY) + 5;
						int replacedTile = tileReplaceTable[sourceIndex];
						byte tileX1 = (byte) (listedX & 255);
						byte tileXHi = (byte) (listedX >> 8 & 255);
						byte tileY1 = (byte) (listedY & 255);
						byte tileYHi = (byte) (listedY >> 8 & 255);
						byte tileTypeId = 1;
						byte tileKind;
						// Source value 18 maps to kind 17, and 19 or 20 to kind 16, each with type
						// id 1. Any other value v gives type id v / 6 and kind 9 + v % 6, so 13
						// gives type id 2 and kind 10.
						if(replacedTile == 18) {
							tileKind = 17;
							flags |= 65536;
							Graphics2.loadImage(351);
						} else if (replacedTile == 19 || replacedTile == 20) {
							tileKind = 16;
							flags |= 512;
						} else {
							tileTypeId = (byte) (replacedTile / 6);
							tileKind = (byte) (9 + (byte) (replacedTile % 6));
							// Difficulty 2 sets two extra bits on top of 4096.
							if(PlayerShip.getDifficulty() != 2) {
								flags |= 4096;
							} else {
								flags |= 4096;
								flags |= 2097152;
								flags |= 4194304;
							}
							flags |= 16;
						}
						tileMap.dataB[startIndex] = tileKind;
						tileMap.dataB[startIndex+1] = tileX1;
						tileMap.dataB[startIndex+2] = tileXHi;
						tileMap.dataB[startIndex+3] = tileY1;
						tileMap.dataB[startIndex+4] = tileYHi;
						tileMap.dataB[startIndex+5] = tileTypeId;
					}
					loadStep++; // 4
					break;
				case 4:
					levelY=dataInput.readUnsignedByte()+(dataInput.readUnsignedByte() << 8);
					entityCount=levelY/8;
					// The first pass keeps every 8-byte record and counts the placed ones, so
					// tileMap.active is sized exactly for them.
					int[] levelBytes = new int[levelY+1];
					int placedCount = 0;
					for(int i = 0; i < entityCount; ++i) {
						int base = i * 8;
						levelBytes[base] = dataInput.readUnsignedByte();
						levelBytes[base+1] = dataInput.readUnsignedByte();
						// kinds below 7 are written into the tile map
						if(levelBytes[base+1] < 7) {
							++placedCount;
						}
						levelBytes[base+2] = dataInput.readUnsignedByte();
						levelBytes[base+3] = dataInput.readUnsignedByte();
						levelBytes[base+4] = dataInput.readUnsignedByte();
						levelBytes[base+5] = dataInput.readUnsignedByte();
						levelBytes[base+6] = dataInput.readUnsignedByte();
						levelBytes[base+7] = dataInput.readUnsignedByte();
					}
					int placedIndex = 0;
					tileMap.active = new byte[placedCount*8];
					for(int i = 0; i < entityCount; ++i) {
						// Taken before placedIndex is raised, so each written record lands in the
						// next free 8-byte slot.
						int targetOffset = placedIndex * 8;
						flags |= 16;
						int base = i * 8;
						int locationIndex = levelBytes[base+2];
						// Byte 2 is the tile x and bytes 3 and 4 a little-endian tile y; both
						// become pixel centres.
						int locationRow = levelBytes[base+3] + (levelBytes[base+4] << 8);
						int listedX = 11 * locationIndex + 5;
						int listedY = 11 * locationRow + 5;
						byte type = (byte) levelBytes[base+1];
						int levelGroup;
						// Levels 1..8 give group 0. Any other level up to 16 gives group 1, so
						// level 0 also lands in group 1. Higher levels give group 2.
						if(levelIndex > 0 && levelIndex <= 8) {
							levelGroup = 0;
						} else if(levelIndex <= 16) {
							levelGroup = 1;
						} else {
							levelGroup = 2;
						}
						byte objectKind = 18;
						switch(type) {
							// Types 0 to 6 become tile-map kinds 18 to 24 and request the images
							// they need. Types 7 to 9 create the special entity instead, and any
							// other type is skipped.
							case 0:
							case 1:
								objectKind = (byte) (18 + type);
								++placedIndex;
								flags |= 256;
								Graphics2.loadImage(217);
								Graphics2.loadImage(345);
								break;
							case 2:
								objectKind = (byte) (18 + type);
								++placedIndex;
								flags |= 32;
								flags |= 128;
								Graphics2.loadImage(345);
								break;
							case 3:
								objectKind = (byte) (18 + type);
								++placedIndex;
								flags |= 16384;
								flags |= 128;
								Graphics2.loadImage(345);
								break;
							case 4:
								objectKind = (byte) (18 + type);
								++placedIndex;
								flags |= 32768;
								flags |= 128;
								Graphics2.loadImage(345);
								break;
							case 5:
								objectKind = (byte) (18 + type);
								++placedIndex;
								flags |= 262144;
								flags |= 128;
								Graphics2.loadImage(220);
								Graphics2.loadImage(340);
								break;
							case 6:
								objectKind = (byte) (18 + type);
								++placedIndex;
								flags |= 524288;
								Graphics2.loadImage(220);
								flags |= 128;
								Graphics2.loadImage(340);
								break;
							case 7:
								objectKind = (byte) (18 + type);
								// Placed 100 pixels above the listed position; on difficulties
								// other than 2 it counts as a target.
								specialEntity = new Boss(game, game.effectLayer, type, listedX, listedY-100);
								flags |= 128;
								if(PlayerShip.getDifficulty() != 2) {
									++enemyCount;
								}
								break;
							case 8:
								objectKind = (byte) (18 + type);
								specialEntity = new Boss2(game, game.effectLayer, type, listedX, listedY);
								flags |= 128;
								if(PlayerShip.getDifficulty() != 2) {
									++enemyCount;
								}
								break;
							case 9:
								objectKind = (byte) (18 + type);
								specialEntity = new Boss4(game, game.effectLayer, type, listedX, listedY);
								if(PlayerShip.getDifficulty() != 2) {
									++enemyCount;
								}
								break;
							default:
								break;
						}
						// Record layout: kind, x low, x high, y low, y high, source byte 7, source
						// byte 5, level group.
						if(type < 7) {
							tileMap.active[targetOffset] = objectKind;
							tileMap.active[targetOffset+1] = (byte) (listedX & 255);
							tileMap.active[targetOffset+2] = (byte) (listedX >> 8);
							tileMap.active[targetOffset+3] = (byte) (listedY & 255);
							tileMap.active[targetOffset+4] = (byte) (listedY >> 8);
							tileMap.active[targetOffset+5] = (byte) levelBytes[base+7];
							tileMap.active[targetOffset+6] = (byte) levelBytes[base+5];
							tileMap.active[targetOffset+7] = (byte) levelGroup;
						}
					}
					loadStep++; // 5
					break;
				case 5:
					// Object section of 7 bytes per record, stored as-is in objectData.
					int tileDataLength = dataInput.readUnsignedByte()+(dataInput.readUnsignedByte() << 8);
					entityCount = tileDataLength/7;
					objectData = new int[tileDataLength];
					int obj = 0;
					for(int i = 0; i < entityCount; ++i) {
						int tileDataBase = i*7;
						objectData[tileDataBase] = dataInput.readUnsignedByte();
						objectData[tileDataBase + 1] = dataInput.readUnsignedByte();
						objectData[tileDataBase + 2] = dataInput.readUnsignedByte();
						objectData[tileDataBase + 3] = dataInput.readUnsignedByte();
						objectData[tileDataBase + 4] = dataInput.readUnsignedByte();
						objectData[tileDataBase + 5] = dataInput.readUnsignedByte();
						objectData[tileDataBase + 6] = dataInput.readUnsignedByte();
						++obj;
					}
					objects = new Projectile[obj];
					objectIndex = 0;
					loadStep++; // 6
					break;
				case 6:
					// Builds one Projectile per call, and moves to stage 7 on the call after the
					// last one.
					if(objectIndex >= objects.length) {
						loadStep++; // 7
					} else {
						int objBase = objectIndex*7;
						// Bytes 2-3 and 4-5 are little-endian positions in eighths of a tile: 88
						// becomes 11 * (88 / 8) = 121. Byte 0 is passed as tileId and byte 6 as
						// type.
						int tileX = objectData[objBase+2] + (objectData[objBase+3] << 8);
						int tileY = objectData[objBase+4] + (objectData[objBase+5] << 8);
						int spawnX = 11 * (tileX/8);
						int spawnY = 11 * (tileY/8);
						int tileId = objectData[objBase];
						int type = objectData[objBase + 6];
						objects[objectIndex] = new Projectile(spawnX, spawnY, type, tileId);
						++objectIndex;
					}
					break;
				case 7:
					// Final stage: releases the buffer and both streams and resets loadStep, so
					// this call returns true.
					objectData = null;
					dataInput.close();
					dataStream.close();
					dataStream = null;
					dataInput = null;
					loadStep = 0;
					break;
				default:
			}
		} catch(Exception exception) {
			// On a read error the streams are closed and false is returned, with loadStep left at
			// the stage that failed.
			exception.printStackTrace();
			try {
				dataInput.close();
				dataStream.close();
				dataStream = null;
				dataInput = null;
			} catch(Exception ignored) {}
			return false;
		}
		if(loadStep != 0) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Frees everything the level built and clears game, so this Level cannot be used afterwards.
	 * It needs objects and entities, which exist once a load has passed stages 5 and 0.
	 */
	public final void release() {
		tileMap.release();
		tileMap = null;
		for(int i=0;i<10;i++) {
			effects[i].release();
			effects[i]=null;
		}
		effects=null;
		effectActive=null;
		for(int i=0;i<10;i++) {
			projectiles[i].release();
			projectiles[i]=null;
		}
		projectiles=null;
		projectileActive=null;
		int objectCount=objects.length;
		for(int i=0;i < objectCount;i++) {
			objects[i].release();
			objects[i]=null;
		}
		objects=null;
		int spawnCount=entities.length;
		for(int i=0;i<spawnCount;i++) {
			// Each score item is stopped, disposed and has its text cleared before the slot drops
			// it.
			if(SpawnSlot.getHandler(entities[i]) != null) {
				SpawnSlot.getHandler(entities[i]).stop();
				SpawnSlot.getHandler(entities[i]).dispose();
				SpawnSlot.getHandler(entities[i]).text = null;
				SpawnSlot.setHandler(entities[i],null);
			}
			entities[i]=null;
		}
		entities=null;
		spawnX=null;
		spawnY=null;
		spawnKind=null;
		if(specialEntity!=null) {
			specialEntity.release();
			specialEntity=null;
		}
		game=null;
		// Requests a collection now that the level's objects are no longer referenced here.
		System.gc();
	}
	/**
	 * Draws every object in array order, with no activity check here.
	 */
	public final void renderObjects(Graphics2 graphics) {
		int objectCount=objects.length;
		for(int index=0;index<objectCount;index++) {
			objects[index].draw(graphics,game);
		}
	}
	
	/**
	 * Draws active effects, then active projectiles, then the tile map, then the special entity,
	 * in that order.
	 */
	public final void paint(Graphics2 graphics) {
		int effectCount = effects.length;
		for(int ei = 0; ei < effectCount; ei++) {
			if(effectActive[ei]) {
				effects[ei].draw(graphics);
			}
		}
		int projectileCount = projectiles.length;
		for(int pi = 0; pi < projectileCount; pi++) {
			if(projectileActive[pi]) {
				projectiles[pi].draw(graphics);
			}
		}
		tileMap.draw(graphics);
		if(specialEntity != null) {
			specialEntity.draw(graphics);
		}
	}
	
	/**
	 * Updates every object with updateArc or updateStraight, depending on useAltUpdate; does
	 * nothing before loading has created objects.
	 */
	public final void refreshObjects() {
		if(useAltUpdate) {
			if(objects != null) {
				int objectCount = objects.length;
				for(int index = 0; index < objectCount; index++) {
					objects[index].updateArc();
				}
			}
		} else if(objects != null) {
			int objectCount = objects.length;
			for(int index = 0; index < objectCount; index++) {
				objects[index].updateStraight();
			}
		}
	}
	
 	/**
 	 * Starts playback of one score item and pauses the board until deselectEntity runs; timer is
 	 * armed for the countdown that follows the item's end.
 	 */
 	public final void selectEntity(int index) {
 		SpawnSlot.getHandler(entities[index]).detail.allShown = true;
 		selectedIndex = index;
 		// Disabled at once, or updateFrame would select it again every frame and restart it.
 		SpawnSlot.setEnabled(entities[index], false);
 		active = true;
 		SpawnSlot.setTimestamp(entities[index], System.currentTimeMillis());
 		SpawnSlot.getHandler(entities[index]).start();
 		game.pauseBoard();
 		timer = 2500;
 	}
 	
 	/**
 	 * Needs a current selection, because selectedIndex must still index a slot when this runs.
 	 */
 	public final void deselectEntity() {
 		active = false;
 		SpawnSlot.setEnabled(entities[selectedIndex], false);
 		game.resumeBoard();
 		selectedIndex = -1;
 	}

 	/**
 	 * Feeds the selected item the frame delta and the milliseconds since selection until it
 	 * reaches phase 4, then spends timer. With Game.delta 50, 51 frames take 2500 below 0, and the
 	 * next frame deselects.
 	 */
 	public final void updateSelection() {
 		if(SpawnSlot.getHandler(entities[selectedIndex]).phase != 4) {
 			SpawnSlot.getHandler(entities[selectedIndex]).onTick(Game.delta, (int) (System.currentTimeMillis() - SpawnSlot.getTimestamp(entities[selectedIndex])));
 		} else {
	 		if(timer < 0) {
	 			deselectEntity();
	 		} else {
	 			timer -= Game.delta;
	 		}
 		}
 	}
 	
 	public final void renderSelection(Graphics2 graphics) {
 		// Moves the origin to the item's position, paints it, then moves the origin back so later
 		// drawing isn't offset.
 		graphics.translate(((ScoreItem) SpawnSlot.getHandler(entities[selectedIndex])).x, SpawnSlot.getHandler(entities[selectedIndex]).y);
 		SpawnSlot.getHandler(entities[selectedIndex]).paint(graphics);
 		graphics.translate(-((ScoreItem) SpawnSlot.getHandler(entities[selectedIndex])).x, -SpawnSlot.getHandler(entities[selectedIndex]).y);
 	}
 	
 	public final void updateFrame() {
		int entityCount = entities.length;
		for(int i = 0; i < entityCount; ++i) {
			// Selects every enabled slot whose row the field top has passed. Several passing in
			// one frame are each started, and the last one keeps selectedIndex.
			if(GameScreen2.field.getTop() < entities[i].activateRange && SpawnSlot.isEnabled((entities[i]))) {
				selectEntity(i);
			}
		}
		updateEffects();
		for(int i = 0; i < 10; ++i) {
			if(projectileActive[i]) {
				projectiles[i].update();
				// Hit-tests against the three layers in turn, skipping later ones once the
				// projectile is destroyed or no longer dirty. A slot is freed once its projectile
				// stops being alive.
				if(projectiles[i].dirty && !projectiles[i].destroyed) {
					game.topLayer.hitTest(projectiles[i]);
				}
				if(projectiles[i].dirty && !projectiles[i].destroyed) {
					game.bottomLayer.hitTest(projectiles[i]);
				}
				if(projectiles[i].dirty && !projectiles[i].destroyed) {
					game.sideLayer.hitTest(projectiles[i]);
				}
				if(!projectiles[i].isAlive()) {
					projectileActive[i] = false;
				}
			}
		}
		tileMap.update();
		if(specialEntity != null) {
			specialEntity.update();
			// Uses the same three-layer hit-test for the special entity, which is never freed
			// here.
			if(specialEntity.dirty && !specialEntity.destroyed) {
				game.topLayer.hitTest(specialEntity);
			}
			if(specialEntity.dirty && !specialEntity.destroyed) {
				game.bottomLayer.hitTest(specialEntity);
			}
			if(specialEntity.dirty && !specialEntity.destroyed) {
				game.sideLayer.hitTest(specialEntity);
			}
		}
	}
	
	/**
	 * Updates each active effect and adds to finishedEffectCount once for every frame in which it
	 * reports killed. The slot is freed once the effect is no longer alive.
	 */
	public final void updateEffects() {
		int effectCount = effects.length;
		for(int i = 0; i < effectCount; ++i) {
			if(effectActive[i]) {
				effects[i].update();
				if(effects[i].killed) {
					++finishedEffectCount;
				}
				if(!effects[i].isAlive()) {
					effectActive[i] = false;
				}
			}
		}
	}
}
