/*
 * Saves one hand-built WCXF card into a fresh database, then reads its WCCardField rows back with
 * raw SQL to check how the phone numbers were stored. The model is filled with a name, three phone
 * kinds, a user-defined field, a company and an address before WCXF.saveWCXFModel writes it. The
 * test then checks two things: each phone kind kept its subtype, and no two rows share a FieldID.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A card imported from a WCXF backup is stored with the field numbering the rest of the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class WCXFTest {

    @After
    public void tearDown() {
        // Closing here means the next test opens its own database instead of reusing this one.
        DatabaseBase.closeDatabase();
    }

    @Test
    public void importedCardKeepsPhoneKindsAndDistinctFieldIDs() {
        Context context = ApplicationProvider.getApplicationContext();
        // The save and the raw query below both go through the database, so initialisation has to
        // come first; the query reads DatabaseBase.mSQL directly.
        DBManager.init(context);

        WCXFModel model = new WCXFModel("Front", "Back", "Photo");
        WCXFModel.WCCardRecord record = model.mWCCardRecord;
        // The raw query looks rows up by this ID as CardID, so the card is stored under this same
        // value.
        record.mUniqueID = "WCXF0000000000000001";
        WCXFModel.WCCardName name = new WCXFModel.WCCardName();
        name.mFirst = "Alice";
        name.mLast = "Smith";
        record.mNameArray.add(name);
        // Each phone kind goes into its own array, so the assertion can tell them apart by the
        // FieldSubtype they end up with.
        record.mPhone.mMobileArray.add("0912 345 678");
        record.mPhone.mHomeArray.add("02 2345 6789");
        record.mPhone.mWorkFaxArray.add("02 2345 0000");
        WCXFModel.WCCardUserDefine userDefined = new WCXFModel.WCCardUserDefine();
        userDefined.mLabel = "Hobby";
        userDefined.mContent = "Chess";
        record.mUserDefineArray.add(userDefined);
        WCXFModel.WCCardCompany company = new WCXFModel.WCCardCompany();
        company.mName = "Zenvetia";
        record.mCompanyArray.add(company);
        WCXFModel.WCCardAddressDetail address = new WCXFModel.WCCardAddressDetail();
        address.mStreet = "1 Main Street";
        record.mAddress.mOtherArray.add(address);

        GroupModel group = new GroupModel();
        // Group 201 is one of the groups the main screen seeds at start-up.
        group.mID = 201;
        ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
        groups.add(group);
        assertTrue(WCXF.saveWCXFModel(context, model, groups));

        Set<String> phones = new HashSet<String>();
        Set<Integer> fieldIDs = new HashSet<Integer>();
        int rows = 0;
        Cursor cursor = DatabaseBase.mSQL.rawQuery("SELECT FieldID, FieldType, FieldSubtype, FieldValue FROM WCCardField WHERE CardID=?",
                new String[] { record.mUniqueID });
        while (cursor.moveToNext()) {
            rows++;
            fieldIDs.add(cursor.getInt(0));
            // Only rows with FieldType 6 are collected as "subtype:value" pairs, the form the
            // phone assertion expects.
            if (cursor.getInt(1) == 6) {
                phones.add(cursor.getInt(2) + ":" + cursor.getString(3));
            }
        }
        cursor.close();

        // The expected pairings are mobile to 602, home to 603 and work fax to 605.
        assertTrue(phones.containsAll(List.of("602:0912 345 678", "603:02 2345 6789", "605:02 2345 0000")));
        // A set drops repeats, so the row count matches the set size only when every row has a
        // distinct FieldID.
        assertEquals(rows, fieldIDs.size());
    }
}
