import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The settings record: a missing record leaves everything as it was (the round trip is ExitTest's).
 */
public class SaveTest {

	@Test
	public void aMissingRecordChangesNothing() throws Exception {
		Phone.start();
		// The record is written first, so that the store exists to be deleted and the load then
		// finds none.
		SaveStore.writeSave();
		RecordStore.deleteRecordStore("PenaltyCup");
		SaveStore.language = 3;
		SaveStore.soundOn = true;
		SaveStore.loadSave();
		assertEquals(3, SaveStore.language);
		assertEquals(true, SaveStore.soundOn);
	}
}
