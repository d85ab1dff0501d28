import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The settings record: every saved field reads back as written, the fields outside the record
 * keep their values, and a missing record leaves everything as it was.
 */
public class SaveTest {

	@Test
	public void everySavedFieldReadsBackAndAMissingRecordChangesNothing() throws Exception {
		Phone.start();
		SaveStore.playerName = "Ann";
		SaveStore.teamName = "Reds";
		SaveStore.flagA = true;
		SaveStore.flagB = false;
		SaveStore.flagC = false;
		for (int i = 0; i < 8; i++) {
			SaveStore.timeRecords[i] = 1000L * i + 7;
		}
		SaveStore.savedShort = 12;
		int[] ints = {4, 31, 32, 1, 2, 3, 4, 5, 6};
		setInts(ints);
		SaveStore.optionE = false;
		SaveStore.optionF = true;
		SaveStore.optionG = false;
		SaveStore.optionH = true;
		SaveStore.writeSave();

		SaveStore.playerName = "";
		SaveStore.teamName = "";
		SaveStore.flagA = false;
		SaveStore.flagB = true;
		SaveStore.flagC = true;
		SaveStore.timeRecords = new long[8];
		SaveStore.savedShort = 0;
		setInts(new int[9]);
		SaveStore.optionE = true;
		SaveStore.optionF = false;
		SaveStore.optionG = true;
		SaveStore.optionH = false;
		SaveStore.savedIntE = 9;
		SaveStore.loadSave();
		assertEquals("Ann", SaveStore.playerName);
		assertEquals("Reds", SaveStore.teamName);
		assertEquals(true, SaveStore.flagA);
		assertFalse(SaveStore.flagB);
		assertFalse(SaveStore.flagC);
		assertEquals(7007L, SaveStore.timeRecords[7]);
		assertEquals(12, SaveStore.savedShort);
		assertArrayEquals(ints, ints());
		assertFalse(SaveStore.optionE);
		assertEquals(true, SaveStore.optionF);
		assertFalse(SaveStore.optionG);
		assertEquals(true, SaveStore.optionH);
		assertEquals(9, SaveStore.savedIntE);

		RecordStore.deleteRecordStore("PenaltyCup");
		SaveStore.savedIntA = 3;
		SaveStore.flagB = true;
		SaveStore.loadSave();
		assertEquals(3, SaveStore.savedIntA);
		assertEquals(true, SaveStore.flagB);
	}

	private static void setInts(int[] v) {
		SaveStore.savedIntA = v[0];
		SaveStore.savedIntI = v[1];
		SaveStore.savedIntJ = v[2];
		SaveStore.savedIntK = v[3];
		SaveStore.savedIntL = v[4];
		SaveStore.savedIntM = v[5];
		SaveStore.savedIntN = v[6];
		SaveStore.savedIntO = v[7];
		SaveStore.savedIntP = v[8];
	}

	private static int[] ints() {
		return new int[] {SaveStore.savedIntA, SaveStore.savedIntI, SaveStore.savedIntJ, SaveStore.savedIntK,
				SaveStore.savedIntL, SaveStore.savedIntM, SaveStore.savedIntN, SaveStore.savedIntO, SaveStore.savedIntP};
	}
}
