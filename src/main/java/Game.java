import javax.microedition.rms.RecordStore;

/**
 * The game canvas that InitialD creates: it makes the screens and holds the race set-up's tables,
 * the saved records and the selection that the race set-up commits.
 */
public final class Game extends Engine
{
	/** Track ids: {city, direction}; city * 2 + direction picks the city picture and name. */
	static byte[][] trackInfo = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 1, 1 } };
	static String[][] cityNames = { { "北岭 上坡" }, { "北岭 下坡" }, { "南峡 上坡" }, { "南峡 下坡" } };
	/** Story stages: {track, car, rival}. */
	static byte[][] storyStages = { { 0, 0, 1 }, { 1, 0, 2 }, { 2, 1, 3 }, { 3, 1, 4 }, { 1, 2, 6 } };
	static String[] stageNames = { "初次对决", "雨夜下坡", "南峡之风", "五连发夹弯", "最终决战 北岭下坡 夜之王者的最后一战" };
	/** Time-attack courses: {track}. */
	static byte[][] courseStages = { { 0 }, { 1 }, { 2 }, { 3 } };
	static byte[][] challengeStages = { { 0 }, { 2 }, { 1 }, { 3 } };
	static String[][] challengeTexts = {
		{ "限时挑战", "在一分五十秒内", "跑完北岭上坡。" },
		{ "无碰撞", "跑完南峡上坡，", "不得碰撞护栏。" },
		{ "漂移得分", "在北岭下坡的弯道中", "以漂移得分。" },
		{ "极速", "在南峡下坡的直道上", "超过一百八十公里。" } };
	static byte[][] missionStages = { { 1 }, { 3 }, { 0 }, { 2 } };
	static String[][] missionTexts = {
		{ "送货", "把货物平安送下山，", "不得翻车。" },
		{ "追赶", "追上前方的赛车。" },
		{ "领跑", "全程领先对手。" },
		{ "夜路", "不开车灯跑完全程。" } };
	/** Rival races: {rival's car, difficulty, rival id}. */
	static short[][] rivalStages = { { 1, 0, 1 }, { 2, 0, 2 }, { 3, 1, 3 }, { 4, 1, 4 }, { 5, 2, 5 }, { 0, 2, 6 } };
	/** Cars and their drivers: {car, driver}; 0 to 5 the player's cars, 6 the last rival. */
	static String[][] driverNames = { { "白色跑车", "林风" }, { "黄色跑车", "陈雷" }, { "红色跑车", "周岩" }, { "蓝色跑车", "吴越" },
		{ "黑色跑车", "郑涛" }, { "银色跑车", "孙宁" }, { "白色跑车", "老板" } };

	/** Mission results, the rank in the top 8 bits. */
	static int[] missionResults = new int[4];
	/** Per car, a bit for each rival and course beaten. */
	static int[] unlockBits = new int[6];
	/**
	 * The saved records as stored: 0 the five stage times, 10 the 24 course records (unsigned
	 * shorts), 58 the four challenge ranks, 62 the race's own record (an int), 66 the mission
	 * results and 82 the unlock bits (ints).
	 */
	static byte[] records = new byte[106];

	static int selectedStage;
	static int selectedTrack;
	static int selectedCar;
	static int selectedRival = -1;
	static byte savedMode;
	static byte savedStage;
	static byte pendingStage = -1;
	static byte cityIndex;
	/** Shown and committed cars: 0 the player's, 1 the rival's. */
	static byte[] carIds = { -1, -1 };
	static int[] raceParams = new int[32];
	static int resultFlag;
	static int transition;
	static int lapCount;
	static int raceTime;
	static int raceScore;
	static int recordValue;

	Game()
	{
		try
		{
			Class.forName("javax.wireless.messaging.MessageConnection");
			uploadEnabled = true;
		}
		catch (Throwable e)
		{
		}
		loadRecords();
	}

	Screen createScreen(int state)
	{
		if (state == 2)
			return new RaceScreen();
		return new GameScreen();
	}

	/** Reads the saved records from the record store into records and the tables. */
	static void loadRecords()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("records", true);
			if (store.getNumRecords() > 0)
			{
				byte[] data = store.getRecord(1);
				System.arraycopy(data, 0, records, 0, Math.min(data.length, records.length));
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		for (int i = 0; i < 5; i++)
			stageTimes[i] = readRecord(records, i * 2) >>> 16;
		for (int i = 0; i < 24; i++)
			courseRecords[i][0] = readRecord(records, 10 + i * 2) >>> 16;
		for (int i = 0; i < 4; i++)
		{
			challengeRanks[i] = records[58 + i];
			missionResults[i] = readRecord(records, 66 + i * 4);
		}
		for (int i = 0; i < 6; i++)
			unlockBits[i] = readRecord(records, 82 + i * 4);
	}

	/** The big-endian int at offset. */
	static int readRecord(byte[] data, int offset)
	{
		return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
	}
}
