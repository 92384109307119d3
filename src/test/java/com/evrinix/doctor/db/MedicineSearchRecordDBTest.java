/*
 * Checks MedicineSearchRecordDB's search history on the Robolectric application: after twelve adds
 * it keeps the ten newest, newest first, rejects a repeat, and deleteAll leaves it empty.
 */
package com.evrinix.doctor.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedicineSearchRecordDBTest {

    @Test
    public void keepsTenNewestFirstWithoutRepeats() {
        MedicineSearchRecordDB db = new MedicineSearchRecordDB(RuntimeEnvironment.getApplication());
        db.open();
        for (int i = 1; i <= 12; i++) {
            db.addRecord("drug" + i);
        }
        // Adding drug12 again returns 0, and the list below shows it has no second entry.
        assertEquals(0, db.addRecord("drug12"));
        ArrayList<String> all = db.getAllRecord();
        // drug1 and drug2, the two oldest of the twelve, have been dropped.
        assertEquals(Arrays.asList("drug12", "drug11", "drug10", "drug9", "drug8", "drug7", "drug6", "drug5", "drug4", "drug3"), all);
        db.deleteAll();
        assertEquals(0, db.getAllRecord().size());
        db.close();
    }
}
